/*
 * Holds the string constants for generated RTE code: output directory names, ECU configuration
 * module identifiers, API name fragments and the prefixes of generated C symbol names. Most
 * prefixes are built at compile time from RTE_PREFIX or BSW_SCHED_PREFIX. Changing either of those
 * two therefore renames every prefix built from it. As interface fields, all of these constants
 * are implicitly public, static and final.
 */
package lorlara.tresos.rte2;

/**
 * This interface provides constants for naming conventions and other stuff
 * related to RTE.
 */
public interface IConstants {
    
    // default generator output directories
    String DEFAULT_GENERATOR_OUTPUT_HEADER_DIR = "include";
    /**
     * The source directory sits beside the header directory above; both are relative names without
     * a path separator.
     */
    String DEFAULT_GENERATOR_OUTPUT_SOURCE_DIR = "src";
    
    // misc constants
    String COM_MODULE_SHORT_NAME = "Com";
    
    // infix used within symbolic name values of the ECU Configuration
    String ECUC_SYMBOLIC_NAME_VALUE_INFIX = "Conf_";    
    
    /*******************************************************************************************
    //                    NAMING CONVENTIONS -- START 
    ******************************************************************************************/    
    
    String RTE_PREFIX = "Rte_";
    /**
     * Unlike RTE_PREFIX, this is upper case and has no trailing underscore, so it is a complete
     * name rather than a prefix.
     */
    String RTE_CORE = "RTE_CORE";
    /**
     * The base for the SchM names below; for example, the default schedule table becomes
     * "SchM_DefaultScheduleTable".
     */
    String BSW_SCHED_PREFIX = "SchM_";
    
    // API generated constants
    String API_READ = "Read";
    /**
     * The API fragments carry neither a prefix nor a separator, so any underscore or prefix must
     * come from the code that combines them.
     */
    String API_DREAD = "DRead";
    String API_ISUPDATED = "IsUpdated";
    
    String API_RECEIVE = "Receive";
    String API_SEND = "Send";
    String API_WRITE = "Write";
    String API_CALL = "Call";
    String API_RESULT = "Result";
    String API_SWITCH = "Switch";
    String API_SWITCHACK = "SwitchAck";
    String API_MODE = "Mode";
    String API_IRVREAD = "IrvRead";
    String API_IRVWRITE = "IrvWrite";
    String API_INVALIDATE = "Invalidate";
    String API_FEEDBACK = "Feedback";
    
    String API_ENTER = "Enter";
    String API_EXIT = "Exit";
    String API_IREAD = "IRead";
    String API_IREADREF = "IReadRef";
    String API_IWRITE = "IWrite";
    String API_IWRITEREF = "IWriteRef";
    String API_IFEEDBACK = "IFeedback";
    String API_IINVALIDATE = "IInvalidate";
    String API_IRVIREAD = "IrvIRead";
    String API_IRVIWRITE = "IrvIWrite";
    String API_IRVIWRITEREF = "IrvIWriteRef";
    String API_PIM = "Pim";
    String API_ISTATUS = "IStatus";
    String API_CDATA = "CData";
    String API_TRIGGER = "Trigger";
    String API_IRTRIGGER = "IrTrigger";
    String API_ACTMAINFUNCTION = "ActMainFunction";
    String API_PRM = "Prm";
    String API_CALPRM = "Calprm";
    
    /**
     * The availability fragments follow the same unprefixed format.
     */
    String API_SET_AVAILABLE = "SetAvailable";
    String API_IS_AVAILABLE = "IsAvailable";
    
    /**
     * Built by concatenation, so this yields "Rte_Res_" and the spinlock prefix yields
     * "Rte_Spinlock_".
     */
    String OS_RESOURCE_PREFIX = RTE_PREFIX + "Res_";
    String OS_SPINLOCK_PREFIX = RTE_PREFIX + "Spinlock_";
    
    /**
     * The two default schedule table names differ only in their module prefix: "Rte_" versus
     * "SchM_".
     */
    String RTE_DEFAULT_SCHEDULE_TABLE_NAME = RTE_PREFIX + "DefaultScheduleTable";
    String SCHM_DEFAULT_SCHEDULE_TABLE_NAME = BSW_SCHED_PREFIX + "DefaultScheduleTable";
    
    // api internal constants
    String TRIGGER_TASK_ALARM_NAME_PREFIX = RTE_PREFIX + "TriggerTaskAlarm_";
    /**
     * Each alarm prefix ends in an underscore, so appending an identifier gives, for example,
     * "Rte_TimeoutAlarm_" followed by that identifier.
     */
    String TIMEOUT_ALARM_NAME_PREFIX = RTE_PREFIX + "TimeoutAlarm_";
    String DEBOUNCED_ALARM_NAME_PREFIX = RTE_PREFIX + "DebouncedAlarm_";
    
    /**
     * Reception callbacks expand to "Rte_COMCbk_" and "Rte_COMCbkRxTOut_".
     */
    String RECEPTION_CBK_NAME_PREFIX = RTE_PREFIX + "COMCbk_";
    String RECEPTION_OUTDATED_CBK_NAME_PREFIX = RTE_PREFIX + "COMCbkRxTOut_";
    
    /**
     * The transmission and invalidation callbacks share the "Rte_COMCbk" stem; only the suffix
     * before the final underscore tells them apart.
     */
    String TRANS_OUTDATED_CBK_NAME_PREFIX = RTE_PREFIX + "COMCbkTxTOut_";
    String INVALID_CBK_NAME_PREFIX = RTE_PREFIX + "COMCbkInv_";
    String TRANS_ACK_CBK_NAME_PREFIX = RTE_PREFIX + "COMCbkTAck_";
    String TRANS_ERR_CBK_NAME_PREFIX = RTE_PREFIX + "COMCbkTErr_";
    String TRANS_PREP_CBK_NAME_PREFIX = RTE_PREFIX + "COMCbkTxPrep_";

    String SET_MIRROR_CBK_NAME_PREFIX = RTE_PREFIX + "SetMirror_";
    String GET_MIRROR_CBK_NAME_PREFIX = RTE_PREFIX + "GetMirror_";
    
    /**
     * The NvM notification prefixes expand to "Rte_NvMNotifyInitBlock_" and
     * "Rte_NvMNotifyJobFinished_".
     */
    String NVM_NOTIFY_INIT_BLOCK_CBK_NAME_PREFIX = RTE_PREFIX + "NvMNotifyInitBlock_";
    String NVM_NOTIFY_JOB_FINISHEED_CBK_NAME_PREFIX = RTE_PREFIX + "NvMNotifyJobFinished_";
    
    String RECEIVE_BUFFER_NAME_PREFIX = RTE_PREFIX + "ReceiveBuffer_";
    String RECEIVE_QUEUE_NAME_PREFIX =  RTE_PREFIX + "ReceiveQueue_";
    String MODE_RECEIVE_QUEUE_NAME_PREFIX =  RTE_PREFIX + "ModeReceiveQueue_";
    String FEEDBACK_STATUS_BUFFER_NAME_PREFIX = RTE_PREFIX + "FeedbackBuffer_";
    String MODE_VARIABLE_NAME_PREFIX = RTE_PREFIX + "ModeVariable_";
    String MODE_SWITCH_SYNCH_FLAG_NAME_PREFIX = RTE_PREFIX + "ModeSwitchSynchFlag_";
    
    String RTE_IRV_BUFFER_PREFIX = RTE_PREFIX + "Irv_";
    String RTE_PIM_BUFFER_PREFIX = RTE_PREFIX + "Pim_";
    
    String RTE_DATA_HANDLE_PREFIX = RTE_PREFIX + "DataHandleBuffer_";
    String RTE_RAM_BLOCK_DF_PREFIX = RTE_PREFIX + "RamBlockDirtyFlag_";
    String RTE_DUMMY_DF_PREFIX = RTE_PREFIX + "DummyDirtyFlag_";
    /**
     * Unlike its neighbours, this prefix is not built from RTE_PREFIX and is just "DF_".
     */
    String DIRTY_FLAG_CDS_NAME_PREFIX = "DF_";
    String RTE_IRV_HANDLE_PREFIX = RTE_PREFIX + "IrvHandleBuffer_";
    
    String RTE_SERVER_QUEUE_PREFIX = RTE_PREFIX + "ServerQueue_";
    String RTE_CLIENT_REQUEST_BUFFER_PREFIX = RTE_PREFIX + "ClientRequestBuffer_";
    /**
     * This is a complete type name, "Rte_ClientRequestBufferType", with no trailing underscore,
     * unlike the prefixes around it.
     */
    String RTE_CLIENT_REQUEST_BUFFER_TYPE = RTE_PREFIX + "ClientRequestBufferType";
    String RTE_CLIENT_DATA_STRUCTURE_PREFIX = RTE_PREFIX + "ClientDS_";
    
    String PRM_BUFFER_NAME_PREFIX = RTE_PREFIX + "Prm_";
    String PRM_GROUP_BUFFER_NAME_PREFIX = RTE_PREFIX + "PrmGroup_";
    
    // not api internal, but generated for generic operations
    String RTE_IP_CHANNEL_PREFIX = RTE_PREFIX;
    String RTE_IP_CHANNEL_COM_SEND_SIGNAL_NAME = RTE_PREFIX + "ComSendSignals";
    String RTE_IP_CHANNEL_COM_SEND_SIGNAL_GROUP_NAME = RTE_PREFIX + "ComSendSignalGroups";
    /**
     * These three values have no trailing underscore, so any suffix appended to them joins
     * directly, e.g. "Rte_State" followed by the suffix.
     */
    String RTE_TASK_CHAIN_COUNTER_IP_CHANNEL_PREFIX = RTE_PREFIX + "TaskChainCounter";
    String RTE_STATE_IP_CHANNEL_PREFIX = RTE_PREFIX + "State";
    String SCHM_STATE_IP_CHANNEL_PREFIX = BSW_SCHED_PREFIX + "State";
    /**
     * The sender and receiver channel prefixes are not built from RTE_PREFIX.
     */
    String RTE_IP_CHANNEL_SENDER_PROPERTIES_PREFIX = "TxCh_";
    String RTE_IP_CHANNEL_RECEIVER_PROPERTIES_PREFIX = "RxCh_";
    String RTE_ISUPDATED_IP_CHANNEL_PREFIX = RTE_PREFIX + "IsUpdated_";
    String RTE_TRIGGER_COUNTER_PREFIX = RTE_PREFIX + "TriggerCounter_";
    
    String RTE_INTER_ECU_SEQUENCE_COUNTER_PREFIX = RTE_PREFIX + "SequenceCounter_";
    
    String RTE_ACTIVE_CDS_PTR_PREFIX = RTE_PREFIX + "CurrentCDSPtr_";
    
    /*******************************************************************************************
    //                    ECUC MODULE ID STRINGS -- START 
    ******************************************************************************************/
    String ECUC_RTE_MODULE_ID = "Rte";
    /**
     * The Com module id has the same value as COM_MODULE_SHORT_NAME.
     */
    String ECUC_OS_MODULE_ID = "Os";
    String ECUC_COM_MODULE_ID = "Com";
    String ECUC_LDCOM_MODULE_ID = "LdCom";
    String ECUC_XFRM_MODULE_ID = "Xfrm";
    String ECUC_BASE_MODULE_ID = "Base";
    String ECUC_NVM_MODULE_ID = "NvM";
    String ECUC_ECUC_MODULE_ID = "EcuC";
    
    
    
    /** presentation stuff */
    String NL = "\n";
    
}
