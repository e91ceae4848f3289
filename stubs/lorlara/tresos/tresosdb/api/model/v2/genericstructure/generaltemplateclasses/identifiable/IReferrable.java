/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** An element with a short name (SHORT-NAME). */
public interface IReferrable extends IEntity {

	/** @return the short name */
	String getShortName();
}
