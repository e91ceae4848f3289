/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRVariableInAtomicSwcInstanceRef;

/** AUTOSAR DataReceivedEvent (ARXML element DATA-RECEIVED-EVENT). */
public interface IDataReceivedEvent extends IRTEEvent {

	/** @return the data */
	IRVariableInAtomicSwcInstanceRef getData();
}
