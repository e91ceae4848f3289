package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;

/**
 * Std_ReturnType values returned by the BSW scheduler API, with their AUTOSAR values.
 */
public interface ISchMErrorCodes {

    /** No error occurred. */
    CDefine SCHM_E_OK = new CDefine("SCHM_E_OK", 0L);
    /** A blocking API call or a server call timed out. */
    CDefine SCHM_E_TIMEOUT = new CDefine("SCHM_E_TIMEOUT", 129L);
    /** A queue or a buffer limit was exceeded. */
    CDefine SCHM_E_LIMIT = new CDefine("SCHM_E_LIMIT", 130L);
    /** No data is available. */
    CDefine SCHM_E_NO_DATA = new CDefine("SCHM_E_NO_DATA", 131L);
    /** A transmission acknowledgement was received. */
    CDefine SCHM_E_TRANSMIT_ACK = new CDefine("SCHM_E_TRANSMIT_ACK", 132L);
}
