package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.values.CExternalDefine;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * An OS alarm of a partition that activates a task or sets an event of a task when it expires.
 * Period and offset are in nanoseconds.
 */
public class OsAlarm extends CExternalDefine {

	/**
	 * Null until setAction is called. No setter checks its argument.
	 */
	@XmlElement(name = "action")
	private OsActionType m_action;

	@XmlElement(name = "taskRef")
	@XmlIDREF
	private OsTask m_osTask;

	/**
	 * Only meaningful with SETEVENT. It is not cleared when the action changes to ACTIVATETASK.
	 */
	@XmlElement(name = "osEventRef")
	@XmlIDREF
	private OsEvent m_setOsEvent;

	@XmlElement(name = "autostart")
	private boolean m_autostart;

	/**
	 * In nanoseconds, e.g. 10 ms is 10000000. Defaults to 0 until set.
	 */
	@XmlElement(name = "periodNanos")
	private long m_period;

	/**
	 * Same unit as the period, defaults to 0.
	 */
	@XmlElement(name = "offsetNanos")
	private long m_offset;

	/**
	 * Defaults to false, so an alarm counts as an RTE alarm unless marked.
	 */
	@XmlElement(name = "isSchMAlarm")
	private boolean m_schMAlarm;

	public OsAlarm(String name) {
		super(name);
	}

	public OsActionType getAction() {
		return m_action;
	}

	public void setAction(OsActionType action) {
		m_action = action;
	}

	public OsTask getOsTask() {
		return m_osTask;
	}

	public void setOsTask(OsTask osTask) {
		m_osTask = osTask;
	}

	/** @return the event set on expiry if the action is SETEVENT, otherwise null */
	public OsEvent getSetOsEvent() {
		return m_setOsEvent;
	}

	public void setSetOsEvent(OsEvent setOsEvent) {
		m_setOsEvent = setOsEvent;
	}

	public boolean isAutostart() {
		return m_autostart;
	}

	public void setAutostart(boolean autostart) {
		m_autostart = autostart;
	}

	public long getPeriod() {
		return m_period;
	}

	public void setPeriod(long period) {
		m_period = period;
	}

	public long getOffset() {
		return m_offset;
	}

	public void setOffset(long offset) {
		m_offset = offset;
	}

	/** @return true if the alarm belongs to the BSW scheduler and is started by it */
	public boolean isSchMAlarm() {
		return m_schMAlarm;
	}

	public void setSchMAlarm(boolean schMAlarm) {
		m_schMAlarm = schMAlarm;
	}
}
