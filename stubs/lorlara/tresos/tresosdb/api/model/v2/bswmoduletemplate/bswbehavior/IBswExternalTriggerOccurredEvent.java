/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

/** AUTOSAR BswExternalTriggerOccurredEvent (ARXML element BSW-EXTERNAL-TRIGGER-OCCURRED-EVENT). */
public interface IBswExternalTriggerOccurredEvent extends IBswEvent {

	/** @return the trigger */
	ITrigger getTrigger();
}
