/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPOperationInAtomicSwcInstanceRef;

/** AUTOSAR TransformerHardErrorEvent (ARXML element TRANSFORMER-HARD-ERROR-EVENT). */
public interface ITransformerHardErrorEvent extends IRTEEvent {

	/** @return the operation */
	IPOperationInAtomicSwcInstanceRef getOperation();
}
