package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;

/**
 * Internal macros of the generated RTE: partition states, client request states, debounce alarm
 * states and the DET identifiers.
 */
public interface IRteDefines {

    /** Module id of the RTE, used when reporting to the DET. */
    CDefine RTE_MODULE_ID = new CDefine("RTE_MODULE_ID", 2L);

    // states of an RTE partition
    CDefine RTE_PARTITION_UNINITIALIZED = new CDefine("RTE_PARTITION_UNINITIALIZED", 0x0L);
    /**
     * RTE partition states run from 0x0 to 0x5; getPartitionActive and getPartitionUninitialized
     * of the RTE provider hand out 0x1 and 0x0.
     */
    CDefine RTE_PARTITION_ACTIVE = new CDefine("RTE_PARTITION_ACTIVE", 0x1L);
    CDefine RTE_PARTITION_STOPPED = new CDefine("RTE_PARTITION_STOPPED", 0x2L);
    CDefine RTE_PARTITION_TERMINATED = new CDefine("RTE_PARTITION_TERMINATED", 0x3L);
    CDefine RTE_PARTITION_RESTARTING = new CDefine("RTE_PARTITION_RESTARTING", 0x4L);
    CDefine RTE_PARTITION_STARTING = new CDefine("RTE_PARTITION_STARTING", 0x5L);

    // states of the BSW scheduler part of a partition
    CDefine SCHM_PARTITION_UNINITIALIZED = new CDefine("SCHM_PARTITION_UNINITIALIZED", 0xAL);
    /**
     * SchM states start at 0xA, so none of them equals an RTE partition state in 0x0..0x5 and the
     * two families cannot be mixed up in a comparison.
     */
    CDefine SCHM_PARTITION_ACTIVE = new CDefine("SCHM_PARTITION_ACTIVE", 0xBL);
    CDefine SCHM_PARTITION_STARTING = new CDefine("SCHM_PARTITION_STARTING", 0xDL);

    // states of a client request buffer
    CDefine RTE_CLIENT_REQUEST_READY = new CDefine("RTE_CLIENT_REQUEST_READY", 0L);
    /**
     * A client request buffer starts in READY (0), is PENDING (1) while the server runs and
     * FINISHED (2) when the result is there.
     */
    CDefine RTE_CLIENT_REQUEST_PENDING = new CDefine("RTE_CLIENT_REQUEST_PENDING", 1L);
    CDefine RTE_CLIENT_REQUEST_FINISHED = new CDefine("RTE_CLIENT_REQUEST_FINISHED", 2L);

    // states of the alarm that delays a debounced activation
    CDefine RTE_DEBOUNCE_ALARM_INIT = new CDefine("RTE_DEBOUNCE_ALARM_INIT", 0L);
    /**
     * INIT (0) is the value before the alarm was ever used.
     */
    CDefine RTE_DEBOUNCE_ALARM_READY = new CDefine("RTE_DEBOUNCE_ALARM_READY", 1L);
    CDefine RTE_DEBOUNCE_ALARM_ACTIVE = new CDefine("RTE_DEBOUNCE_ALARM_ACTIVE", 2L);

    /** Bit of a transformer error code that marks it as a hard error. */
    CDefine RTE_XFRM_ERROR_SERVERITY_MASK = new CDefine("RTE_XFRM_ERROR_SERVERITY_MASK", 0x80L);

    // DET error identifiers
    CDefine RTE_E_DET_ILLEGAL_INVOCATION = new CDefine("RTE_E_DET_ILLEGAL_INVOCATION", 0x3L);
    /**
     * These ids go into the ErrorId argument of Det_ReportError, which is a uint8, so they must
     * stay below 0x100.
     */
    CDefine RTE_E_DET_WAIT_IN_EXCLUSIVE_AREA = new CDefine("RTE_E_DET_WAIT_IN_EXCLUSIVE_AREA", 0x4L);
    CDefine RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA = new CDefine("RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA", 0x5L);
    CDefine RTE_E_DET_UNINIT = new CDefine("RTE_E_DET_UNINIT", 0x7L);
    /** Offset added to the event ids to get the DET service ids of events. */
    CDefine RTE_DET_EVENT_SERVICEID_OFFSET = new CDefine("RTE_DET_EVENT_SERVICEID_OFFSET", 0x50L);
}
