/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model;

/**
 * An element of the AUTOSAR model database. Every element of a typed interface
 * (IAUTOSAR, IARPackage, ...) is an IEntity; its getters and setters are answered by
 * {@link EntityNode} from the element's ARXML content.
 */
public interface IEntity {

	/** @return the database that holds the tree this entity is attached to, or null when detached */
	TresosDB dbGetTresosDB();

	/** @return the factory that makes the entities of this database */
	ITresosDBFactory dbGetFactory();
}
