/*
 * Answers each IConstantProvider query with the SchM-family constant: return codes from
 * ISchMErrorCodes, SCHM_ partition states from IRteDefines and SchM_ShutdownEvent from IRteEvents.
 * Like RteConstantProvider, it is a stateless singleton reached only through getInstance.
 */
package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.os.OsEvent;

/**
 * Constant provider for the BSW scheduler API (SCHM_E_ return codes, SchM partition states).
 */
public final class SchMConstantProvider implements IConstantProvider {

    private static final SchMConstantProvider INSTANCE = new SchMConstantProvider();

    private SchMConstantProvider() {
    }

    /** @return the single instance */
    public static SchMConstantProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public CDefine getEOk() {
        // The SchM return codes carry the same numbers as their RTE counterparts (0, 129 to 132);
        // only the macro names differ.
        return ISchMErrorCodes.SCHM_E_OK;
    }

    @Override
    public CDefine getELimit() {
        return ISchMErrorCodes.SCHM_E_LIMIT;
    }

    @Override
    public CDefine getENoData() {
        return ISchMErrorCodes.SCHM_E_NO_DATA;
    }

    @Override
    public CDefine getETimeout() {
        return ISchMErrorCodes.SCHM_E_TIMEOUT;
    }

    @Override
    public CDefine getETransmitAck() {
        return ISchMErrorCodes.SCHM_E_TRANSMIT_ACK;
    }

    @Override
    public CDefine getPartitionActive() {
        // SchM partition states use 0xB for active and 0xA for uninitialized, values apart from
        // the RTE states 0x0 to 0x5.
        return IRteDefines.SCHM_PARTITION_ACTIVE;
    }

    @Override
    public CDefine getPartitionUninitialized() {
        return IRteDefines.SCHM_PARTITION_UNINITIALIZED;
    }

    @Override
    public OsEvent getShutdownEvent() {
        return IRteEvents.SCHM_SHUTDOWN_EVENT_NAME;
    }
}
