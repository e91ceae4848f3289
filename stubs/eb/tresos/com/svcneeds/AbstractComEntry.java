// Stand-in for the Com module's service-needs API: the settings signal and signal group entries share.
package eb.tresos.com.svcneeds;

import eb.tresos.svclib.api.event.SingleValue;

/**
 * The needed settings of a Com signal or signal group: its name, notifications, timeout and
 * invalid data handling.
 */
abstract class AbstractComEntry {
    private String m_name;
    private SingleValue m_dataInvalidAction;
    private SingleValue m_notification;
    private SingleValue m_errorNotification;
    private SingleValue m_invalidNotification;
    private SingleValue m_timeout;
    private SingleValue m_timeoutNotification;

    /** @param name the signal or signal group name */
    public void setName(final String name) {
        m_name = name;
    }

    /** @param dataInvalidAction the ComDataInvalidAction (a DATA_INVALID_ACTION name) */
    public void setDataInvalidAction(final SingleValue dataInvalidAction) {
        m_dataInvalidAction = dataInvalidAction;
    }

    /** @param notification the ComNotification callback */
    public void setNotification(final SingleValue notification) {
        m_notification = notification;
    }

    /** @param errorNotification the ComErrorNotification callback */
    public void setErrorNotification(final SingleValue errorNotification) {
        m_errorNotification = errorNotification;
    }

    /** @param invalidNotification the ComInvalidNotification callback */
    public void setInvalidNotification(final SingleValue invalidNotification) {
        m_invalidNotification = invalidNotification;
    }

    /** @param timeout the ComTimeout in seconds */
    public void setTimeout(final SingleValue timeout) {
        m_timeout = timeout;
    }

    /** @param timeoutNotification the ComTimeoutNotification callback */
    public void setTimeoutNotification(final SingleValue timeoutNotification) {
        m_timeoutNotification = timeoutNotification;
    }
}
