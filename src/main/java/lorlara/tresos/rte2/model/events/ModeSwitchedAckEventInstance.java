package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Event that occurs when a mode switch of a providing mode group has been acknowledged (all mode
 * switch events of the switch are done); it triggers an executable or resolves the wait point
 * of Rte_SwitchAck.
 */
public class ModeSwitchedAckEventInstance extends AbstractNonTimingEventInstance {

	/** JAXB default constructor */
	public ModeSwitchedAckEventInstance() {
		super();
	}

	public ModeSwitchedAckEventInstance(Partition destPartition, EventType eventType, EventActionType action, String key) {
		// "MSAE" is the name prefix for this event kind; the key comes from the caller.
		super(destPartition, eventType, "MSAE", key, action);
	}
}
