/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPOperationInAtomicSwcInstanceRef;

/** AUTOSAR OperationInvokedEvent (ARXML element OPERATION-INVOKED-EVENT). */
public interface IOperationInvokedEvent extends IRTEEvent {

	/** @return the operation */
	IPOperationInAtomicSwcInstanceRef getOperation();
}
