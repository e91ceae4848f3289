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
    public static class SignalEntry extends AbstractComEntry {
        /** Values of ComDataInvalidAction. */
        public enum DATA_INVALID_ACTION {
            /** Notify the receiver. */
            NOTIFY,
            /** Replace the value by the init value. */
            REPLACE
        }

        private SingleValue m_initValue;
        private SingleValue m_dataInvalidValue;

        /** @param initValue the ComSignalInitValue */
        public void setInitValue(final SingleValue initValue) {
            m_initValue = initValue;
        }

        /** @param dataInvalidValue the ComSignalDataInvalidValue */
        public void setDataInvalidValue(final SingleValue dataInvalidValue) {
            m_dataInvalidValue = dataInvalidValue;
        }
    }
}
