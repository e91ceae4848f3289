/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR ApplicationError (ARXML element APPLICATION-ERROR). */
public interface IApplicationError extends IIdentifiable {

	/** @return the error code */
	long getErrorCode();
}
