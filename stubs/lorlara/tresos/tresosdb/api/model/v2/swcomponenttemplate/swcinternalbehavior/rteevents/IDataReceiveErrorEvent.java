/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRVariableInAtomicSwcInstanceRef;

/** AUTOSAR DataReceiveErrorEvent (ARXML element DATA-RECEIVE-ERROR-EVENT). */
public interface IDataReceiveErrorEvent extends IRTEEvent {

	/** @return the data */
	IRVariableInAtomicSwcInstanceRef getData();
}
