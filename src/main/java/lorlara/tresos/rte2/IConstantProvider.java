package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.os.OsEvent;

/**
 * Hands out the return codes, partition states and events of one API family, so that code
 * generated for the RTE uses the Rte_ names and code generated for the BSW scheduler the SchM_
 * names.
 */
public interface IConstantProvider {

    /** @return the "no error" return code */
    CDefine getEOk();

    /** @return the return code for an exceeded queue or buffer limit */
    CDefine getELimit();

    /** @return the return code for unavailable data */
    CDefine getENoData();

    /** @return the return code for a timeout */
    CDefine getETimeout();

    /** @return the return code for a received transmission acknowledgement */
    CDefine getETransmitAck();

    /** @return the state value of an active partition */
    CDefine getPartitionActive();

    /** @return the state value of an uninitialized partition */
    CDefine getPartitionUninitialized();

    /** @return the OS event that notifies the tasks of a shutdown */
    OsEvent getShutdownEvent();
}
