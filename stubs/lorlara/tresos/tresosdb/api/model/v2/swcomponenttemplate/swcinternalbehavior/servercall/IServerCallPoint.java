/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IROperationInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;

/** AUTOSAR ServerCallPoint (ARXML element SERVER-CALL-POINT). */
public interface IServerCallPoint extends IIdentifiable {

	/** @return the operation */
	IROperationInAtomicSwcInstanceRef getOperation();

	/** @return the runnable that holds this element */
	IRunnableEntity getRunnableEntity();

	/** @return the timeout in seconds, 0 when none is given */
	double getTimeout();
}
