/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswInternalTriggerOccurredEvent (ARXML element BSW-INTERNAL-TRIGGER-OCCURRED-EVENT). */
public interface IBswInternalTriggerOccurredEvent extends IBswEvent {

	/** @return the event source */
	IBswInternalTriggeringPoint getEventSource();
}
