package lorlara.tresos.rte2.model.os;

import lorlara.tresos.lib2.api.internal.Assert;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * A periodic expiry action of an OS schedule table: activates a task or sets an event of it.
 * Period and offset are in nanoseconds. The action registers itself with its table.
 */
public class ScheduleTableAction {

	@XmlElement(name = "taskRef")
	@XmlIDREF
	private final OsTask m_osTask;

	@XmlElement(name = "action")
	private final OsActionType m_action;

	@XmlElement(name = "periodNanos")
	private final long m_period;

	@XmlElement(name = "offsetNanos")
	private final long m_offset;

	@XmlElement(name = "osEventRef")
	@XmlIDREF
	private final OsEvent m_osEvent;

	public ScheduleTableAction(OsScheduleTable scheduleTable, OsTask osTask, OsActionType action, long period, long offset,
			OsEvent osEvent) {
		// Only table and task are checked. Action and event may be null.
		Assert.assertNotNull("scheduleTable", scheduleTable);
		Assert.assertNotNull("osTask", osTask);
		m_osTask = osTask;
		m_action = action;
		m_period = period;
		m_offset = offset;
		m_osEvent = osEvent;
		// Registration comes last, so the table only receives fully initialized actions.
		scheduleTable.addAction(this);
	}

	public OsTask getOsTask() {
		return m_osTask;
	}

	public OsActionType getAction() {
		return m_action;
	}

	public long getPeriod() {
		return m_period;
	}

	public long getOffset() {
		return m_offset;
	}

	/** @return the event set by the action if it is SETEVENT, otherwise null */
	public OsEvent getOsEvent() {
		return m_osEvent;
	}
}
