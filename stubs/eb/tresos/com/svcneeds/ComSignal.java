// Stand-in for the Com module's service-needs API: eb.tresos.com.svcneeds.ComSignal.
package eb.tresos.com.svcneeds;

import eb.tresos.svclib.api.event.SingleValue;

/**
 * The settings a module needs on Com signals.
 */
public class ComSignal {

    /**
     * The needed settings of one Com signal.
     */
    public static class SignalEntry {
        /** Values of ComDataInvalidAction. */
        public enum DATA_INVALID_ACTION {
            /** Notify the receiver. */
            NOTIFY,
            /** Replace the value by the init value. */
            REPLACE
        }

        private String m_name;
        private SingleValue m_initValue;
        private SingleValue m_dataInvalidValue;
        private SingleValue m_dataInvalidAction;
        private SingleValue m_notification;
        private SingleValue m_errorNotification;
        private SingleValue m_invalidNotification;
        private SingleValue m_timeout;
        private SingleValue m_timeoutNotification;

        /** @param name the signal name */
        public void setName(final String name) {
            m_name = name;
        }

        /** @param initValue the ComSignalInitValue */
        public void setInitValue(final SingleValue initValue) {
            m_initValue = initValue;
        }

        /** @param dataInvalidValue the ComSignalDataInvalidValue */
        public void setDataInvalidValue(final SingleValue dataInvalidValue) {
            m_dataInvalidValue = dataInvalidValue;
        }

        /** @param dataInvalidAction the ComDataInvalidAction (a {@link DATA_INVALID_ACTION} name) */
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
}
