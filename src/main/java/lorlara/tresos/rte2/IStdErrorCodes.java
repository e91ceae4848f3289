package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;

/**
 * Standard return values (Std_ReturnType) of AUTOSAR BSW services.
 */
public interface IStdErrorCodes {

    /** The service request was accepted. */
    CDefine E_OK = new CDefine("E_OK", 0L);
    /** The service request was not accepted. */
    CDefine E_NOT_OK = new CDefine("E_NOT_OK", 1L);
}
