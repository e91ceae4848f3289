// Stand-in for the Com module's service-needs API: eb.tresos.com.svcneeds.ComSignalGroup.
package eb.tresos.com.svcneeds;

import java.util.ArrayList;
import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;

/**
 * The settings a module needs on Com signal groups.
 */
public class ComSignalGroup {
    private final List<SignalGroupEntry> m_signalGroups = new ArrayList<>();

    /** @return the signal group entries (modifiable) */
    public List<SignalGroupEntry> getSignalGroups() {
        return m_signalGroups;
    }

    /**
     * The needed settings of one Com signal group: its notifications and its group signals.
     */
    public static class SignalGroupEntry {
        /** Values of ComDataInvalidAction. */
        public enum DATA_INVALID_ACTION {
            /** Notify the receiver. */
            NOTIFY,
            /** Replace the values by the init values. */
            REPLACE
        }

        private String m_name;
        private SingleValue m_notification;
        private SingleValue m_errorNotification;
        private SingleValue m_timeout;
        private SingleValue m_timeoutNotification;
        private SingleValue m_invalidNotification;
        private SingleValue m_dataInvalidAction;
        private List<ComGroupSignalEntry> m_comGroupSignals = new ArrayList<>();

        /** @param name the signal group name */
        public void setName(final String name) {
            m_name = name;
        }

        /** @return the signal group name */
        public String getName() {
            return m_name;
        }

        /** @param notification the ComNotification callback */
        public void setNotification(final SingleValue notification) {
            m_notification = notification;
        }

        /** @return the ComNotification callback, or null */
        public SingleValue getNotification() {
            return m_notification;
        }

        /** @param errorNotification the ComErrorNotification callback */
        public void setErrorNotification(final SingleValue errorNotification) {
            m_errorNotification = errorNotification;
        }

        /** @return the ComErrorNotification callback, or null */
        public SingleValue getErrorNotification() {
            return m_errorNotification;
        }

        /** @param timeout the ComTimeout in seconds */
        public void setTimeout(final SingleValue timeout) {
            m_timeout = timeout;
        }

        /** @return the ComTimeout in seconds, or null */
        public SingleValue getTimeout() {
            return m_timeout;
        }

        /** @param timeoutNotification the ComTimeoutNotification callback */
        public void setTimeoutNotification(final SingleValue timeoutNotification) {
            m_timeoutNotification = timeoutNotification;
        }

        /** @return the ComTimeoutNotification callback, or null */
        public SingleValue getTimeoutNotification() {
            return m_timeoutNotification;
        }

        /** @param invalidNotification the ComInvalidNotification callback */
        public void setInvalidNotification(final SingleValue invalidNotification) {
            m_invalidNotification = invalidNotification;
        }

        /** @return the ComInvalidNotification callback, or null */
        public SingleValue getInvalidNotification() {
            return m_invalidNotification;
        }

        /** @param dataInvalidAction the ComDataInvalidAction (a {@link DATA_INVALID_ACTION} name) */
        public void setDataInvalidAction(final SingleValue dataInvalidAction) {
            m_dataInvalidAction = dataInvalidAction;
        }

        /** @return the ComDataInvalidAction, or null */
        public SingleValue getDataInvalidAction() {
            return m_dataInvalidAction;
        }

        /** @param comGroupSignals the group signal entries, replacing the former ones */
        public void setComGroupSignals(final List<ComGroupSignalEntry> comGroupSignals) {
            m_comGroupSignals = new ArrayList<>(comGroupSignals);
        }

        /** @return the group signal entries */
        public List<ComGroupSignalEntry> getComGroupSignals() {
            return m_comGroupSignals;
        }
    }

    /**
     * The needed settings of one group signal.
     */
    public static class ComGroupSignalEntry {
        private String m_name;
        private SingleValue m_initValue;
        private SingleValue m_dataInvalidValue;

        /** @param name the group signal name */
        public void setName(final String name) {
            m_name = name;
        }

        /** @return the group signal name */
        public String getName() {
            return m_name;
        }

        /** @param initValue the ComSignalInitValue */
        public void setInitValue(final SingleValue initValue) {
            m_initValue = initValue;
        }

        /** @return the ComSignalInitValue, or null */
        public SingleValue getInitValue() {
            return m_initValue;
        }

        /** @param dataInvalidValue the ComSignalDataInvalidValue */
        public void setDataInvalidValue(final SingleValue dataInvalidValue) {
            m_dataInvalidValue = dataInvalidValue;
        }

        /** @return the ComSignalDataInvalidValue, or null */
        public SingleValue getDataInvalidValue() {
            return m_dataInvalidValue;
        }
    }
}
