package lorlara.tresos.rte2;

import lorlara.tresos.rte2.model.os.OsEvent;

/**
 * OS events the generated RTE and BSW scheduler use for their own purposes.
 */
public interface IRteEvents {

    /** Ends the event loop of RTE tasks on shutdown. */
    OsEvent RTE_SHUTDOWN_EVENT_NAME = new OsEvent("Rte_ShutdownEvent");
    /** Ends the event loop of BSW scheduler tasks on shutdown. */
    OsEvent SCHM_SHUTDOWN_EVENT_NAME = new OsEvent("SchM_ShutdownEvent");
    /** Signals that the timeout alarm of a blocking API expired. */
    OsEvent TIMEOUT_EVENT_NAME = new OsEvent("Rte_TimeoutEvent");
    /** Resolves a wait point of a blocking API. */
    OsEvent RESOLVE_WAIT_POINT_EVENT_NAME = new OsEvent("Rte_ResolveWaitPointEvent");
    /** Asks the BSW task to report a DET error raised in another partition. */
    OsEvent IP_DET_ERROR_EVENT_NAME = new OsEvent("Rte_IPDetErrorEvent");
}
