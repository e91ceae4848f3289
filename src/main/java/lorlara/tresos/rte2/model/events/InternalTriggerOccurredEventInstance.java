/*
 * Event instance for an internal trigger. It passes "IRTRIGGER", the key's unique identifier and
 * the internal trigger source unchanged to the shared trigger-event superclass.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.model.api.trigger.AbstractInternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;

public class InternalTriggerOccurredEventInstance extends AbstractTriggerOccurredEventInstance {

	public InternalTriggerOccurredEventInstance(Partition destinationPartition, EventType eventType,
			EventActionType eventActionType, AbstractEventInstanceKey eventInstanceKey,
			AbstractInternalPTrigger triggerSource) {
		super(destinationPartition, eventType, "IRTRIGGER", eventInstanceKey.getUniqueIdentifier(), eventActionType, triggerSource);
	}
}
