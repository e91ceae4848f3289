package lorlara.tresos.rte2.model.events;

/**
 * What an event instance does when it occurs: trigger (start) an executable, or resolve a wait
 * point an executable is waiting at.
 */
public enum EventActionType {
	/**
	 * Starts the executable, as opposed to waking one that is already waiting.
	 */
	TRIGGER_EXECUTABLE,
	RESOLVE_WAITPOINT
}
