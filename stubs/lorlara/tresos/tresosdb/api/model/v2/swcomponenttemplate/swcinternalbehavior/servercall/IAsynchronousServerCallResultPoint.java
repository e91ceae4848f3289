/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR AsynchronousServerCallResultPoint (ARXML element ASYNCHRONOUS-SERVER-CALL-RESULT-POINT). */
public interface IAsynchronousServerCallResultPoint extends IIdentifiable {

	/** @return the asynchronous server call point */
	IAsynchronousServerCallPoint getAsynchronousServerCallPoint();
}
