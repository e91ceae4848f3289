/*
 * Answers each IConstantProvider query with the Rte-family constant: return codes from
 * IRteErrorCodes, partition states from IRteDefines and Rte_ShutdownEvent from IRteEvents. The
 * class is a stateless singleton reached only through getInstance.
 */
package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.os.OsEvent;

/**
 * Constant provider for the RTE API (RTE_E_ return codes, RTE partition states).
 */
public final class RteConstantProvider implements IConstantProvider {

    /**
     * Created when the class is initialized, so getInstance needs no locking and returns the same
     * object on every call.
     */
    private static final RteConstantProvider INSTANCE = new RteConstantProvider();

    private RteConstantProvider() {
    }

    /** @return the single instance */
    public static RteConstantProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public CDefine getEOk() {
        return IRteErrorCodes.RTE_E_OK;
    }

    @Override
    public CDefine getELimit() {
        return IRteErrorCodes.RTE_E_LIMIT;
    }

    @Override
    public CDefine getENoData() {
        return IRteErrorCodes.RTE_E_NO_DATA;
    }

    @Override
    public CDefine getETimeout() {
        return IRteErrorCodes.RTE_E_TIMEOUT;
    }

    @Override
    public CDefine getETransmitAck() {
        return IRteErrorCodes.RTE_E_TRANSMIT_ACK;
    }

    @Override
    public CDefine getPartitionActive() {
        // RTE partition states use 0x1 for active and 0x0 for uninitialized.
        return IRteDefines.RTE_PARTITION_ACTIVE;
    }

    @Override
    public CDefine getPartitionUninitialized() {
        return IRteDefines.RTE_PARTITION_UNINITIALIZED;
    }

    @Override
    public OsEvent getShutdownEvent() {
        return IRteEvents.RTE_SHUTDOWN_EVENT_NAME;
    }
}
