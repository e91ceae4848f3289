// Stand-in for the Com module's service-needs API: eb.tresos.com.svcneeds.ComSignalGroup.
package eb.tresos.com.svcneeds;

import java.util.ArrayList;
import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;

/**
 * The settings a module needs on Com signal groups.
 */
public class ComSignalGroup {

    /**
     * The needed settings of one Com signal group: its notifications and its group signals.
     */
    public static class SignalGroupEntry extends AbstractComEntry {
        /** Values of ComDataInvalidAction. */
        public enum DATA_INVALID_ACTION {
            /** Notify the receiver. */
            NOTIFY,
            /** Replace the values by the init values. */
            REPLACE
        }

        private List<ComGroupSignalEntry> m_comGroupSignals = new ArrayList<>();

        /** @param comGroupSignals the group signal entries, replacing the former ones */
        public void setComGroupSignals(final List<ComGroupSignalEntry> comGroupSignals) {
            m_comGroupSignals = new ArrayList<>(comGroupSignals);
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
