/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model;

/** Makes the elements of a model database. */
public interface ITresosDBFactory {

	/**
	 * @param type      the model interface of the element
	 * @param shortName its short name, or null
	 * @return a new detached element
	 */
	<T extends IEntity> T create(Class<T> type, String shortName);

	/** @return the interface of the root element of a database (IAUTOSAR) */
	Class<? extends IEntity> getRootEntityType();
}
