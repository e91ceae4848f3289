/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable;

/** A referrable element with category (CATEGORY) and admin data (ADMIN-DATA). */
public interface IIdentifiable extends IReferrable {

	/** @return the category */
	String getCategory();

	/** @param category the new category */
	void setCategory(String category);

	/**
	 * Reads special data of the admin data.
	 * @param key "AdminDataSd.&lt;SDG GID&gt;&lt;n&gt;.&lt;SD GID&gt;&lt;n&gt;": the n-th SD of that GID in the n-th SDG
	 *            of that GID (deeper SDGs add steps)
	 * @return the value, or null
	 */
	String getCustomAttribute(String key);

	/**
	 * Writes special data of the admin data, making the SDGs and SD that are missing.
	 * @param key   as for {@link #getCustomAttribute(String)}
	 * @param value the value
	 */
	void setCustomAttribute(String key, String value);
}
