/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IVariableAccess;

/** AUTOSAR DataWriteCompletedEvent (ARXML element DATA-WRITE-COMPLETED-EVENT). */
public interface IDataWriteCompletedEvent extends IRTEEvent {

	/** @return the event source */
	IVariableAccess getEventSource();
}
