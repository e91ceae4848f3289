package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;

/**
 * Return values (BufReq_ReturnType) of the transport protocol callbacks of LdCom.
 */
public interface ILdComTpApiErrorCodes {

    /** The buffer request was accomplished successfully. */
    CDefine BUFREQ_OK = new CDefine("BUFREQ_OK", 0L);
}
