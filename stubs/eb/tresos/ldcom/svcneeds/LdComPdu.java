// Stand-in for the LdCom module's service-needs API: eb.tresos.ldcom.svcneeds.LdComPdu.
package eb.tresos.ldcom.svcneeds;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The callbacks a module needs on LdCom PDUs.
 */
public class LdComPdu {

    /**
     * The callbacks needed on one LdCom PDU (by its LdComIPdu name).
     */
    public static class PduEntry {
        private final String m_name;
        private final Map<String, String> m_callbacks = new LinkedHashMap<>();

        /** @param name the LdComIPdu name */
        public PduEntry(final String name) {
            m_name = name;
        }

        /** @param callback name of the TxConfirmation callback */
        public void setTxConfirmation(final String callback) {
            m_callbacks.put("TxConfirmation", callback);
        }

        /** @param callback name of the TpTxConfirmation callback */
        public void setTpTxConfirmation(final String callback) {
            m_callbacks.put("TpTxConfirmation", callback);
        }

        /** @param callback name of the TxCopyTxData callback */
        public void setTxCopyTxData(final String callback) {
            m_callbacks.put("TxCopyTxData", callback);
        }

        /** @param callback name of the TxTriggerTransmit callback */
        public void setTxTriggerTransmit(final String callback) {
            m_callbacks.put("TxTriggerTransmit", callback);
        }

        /** @param callback name of the RxIndication callback */
        public void setRxIndication(final String callback) {
            m_callbacks.put("RxIndication", callback);
        }

        /** @param callback name of the TpRxIndication callback */
        public void setTpRxIndication(final String callback) {
            m_callbacks.put("TpRxIndication", callback);
        }

        /** @param callback name of the RxCopyRxData callback */
        public void setRxCopyRxData(final String callback) {
            m_callbacks.put("RxCopyRxData", callback);
        }

        /** @param callback name of the RxStartOfReception callback */
        public void setRxStartOfReception(final String callback) {
            m_callbacks.put("RxStartOfReception", callback);
        }
    }
}
