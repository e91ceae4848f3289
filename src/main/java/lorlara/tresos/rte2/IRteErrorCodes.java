package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;

/**
 * Std_ReturnType values returned by the RTE API, with their AUTOSAR values.
 */
public interface IRteErrorCodes {

    /** No error occurred. */
    CDefine RTE_E_OK = new CDefine("RTE_E_OK", 0L);
    /** The received data element is invalid. */
    CDefine RTE_E_INVALID = new CDefine("RTE_E_INVALID", 1L);
    /** Overlayed error: data was lost because of a full queue. */
    CDefine RTE_E_LOST_DATA = new CDefine("RTE_E_LOST_DATA", 64L);
    /** Overlayed error: the data element is outdated. */
    CDefine RTE_E_MAX_AGE_EXCEEDED = new CDefine("RTE_E_MAX_AGE_EXCEEDED", 64L);
    /** The communication service is stopped. */
    CDefine RTE_E_COM_STOPPED = new CDefine("RTE_E_COM_STOPPED", 128L);
    /** A blocking API call or a server call timed out. */
    CDefine RTE_E_TIMEOUT = new CDefine("RTE_E_TIMEOUT", 129L);
    /** A queue or a buffer limit was exceeded. */
    CDefine RTE_E_LIMIT = new CDefine("RTE_E_LIMIT", 130L);
    /** No data is available. */
    CDefine RTE_E_NO_DATA = new CDefine("RTE_E_NO_DATA", 131L);
    /** A transmission acknowledgement was received. */
    CDefine RTE_E_TRANSMIT_ACK = new CDefine("RTE_E_TRANSMIT_ACK", 132L);
    /** No data was received since system start or partition restart. */
    CDefine RTE_E_NEVER_RECEIVED = new CDefine("RTE_E_NEVER_RECEIVED", 133L);
    /** The port is not connected. */
    CDefine RTE_E_UNCONNECTED = new CDefine("RTE_E_UNCONNECTED", 134L);
    /** A transformer reported a hard error. */
    CDefine RTE_E_HARD_TRANSFORMER_ERROR = new CDefine("RTE_E_HARD_TRANSFORMER_ERROR", 138L);
    /** A transformer reported a soft error. */
    CDefine RTE_E_SOFT_TRANSFORMER_ERROR = new CDefine("RTE_E_SOFT_TRANSFORMER_ERROR", 140L);
    /** The NvM RAM block is unchanged. */
    CDefine RTE_E_RAM_UNCHANGED = new CDefine("RTE_E_RAM_UNCHANGED", 142L);
    /** The RTE is being shut down. */
    CDefine RTE_E_SHUTDOWN_NOTIFICATION = new CDefine("RTE_E_SHUTDOWN_NOTIFICATION", 156L);
}
