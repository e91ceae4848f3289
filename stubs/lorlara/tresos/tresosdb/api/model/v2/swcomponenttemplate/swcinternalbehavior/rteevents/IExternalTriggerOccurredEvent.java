/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRTriggerInAtomicSwcInstanceRef;

/** AUTOSAR ExternalTriggerOccurredEvent (ARXML element EXTERNAL-TRIGGER-OCCURRED-EVENT). */
public interface IExternalTriggerOccurredEvent extends IRTEEvent {

	/** @return the trigger */
	IRTriggerInAtomicSwcInstanceRef getTrigger();
}
