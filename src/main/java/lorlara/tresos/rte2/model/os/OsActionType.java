package lorlara.tresos.rte2.model.os;

/**
 * Action of an OS alarm or schedule table expiry point: activate a task or set an event.
 */
public enum OsActionType {
	ACTIVATETASK,
	/**
	 * SETEVENT also needs an event, kept in a separate field of the alarm or table action.
	 */
	SETEVENT
}
