/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable;

/** A referrable element with category (CATEGORY) and UUID. */
public interface IIdentifiable extends IReferrable {

	/** @return the category */
	String getCategory();

	/** @param category the new category */
	void setCategory(String category);
}
