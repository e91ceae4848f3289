/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

/** AUTOSAR InternalTriggerOccurredEvent (ARXML element INTERNAL-TRIGGER-OCCURRED-EVENT). */
public interface IInternalTriggerOccurredEvent extends IRTEEvent {

	/** @return the event source */
	IInternalTriggeringPoint getEventSource();
}
