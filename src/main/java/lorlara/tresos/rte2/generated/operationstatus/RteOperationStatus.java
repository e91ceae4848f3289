package lorlara.tresos.rte2.generated.operationstatus;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

/**
 * The statuses the RTE generator reports about the user's configuration. Each factory method
 * builds an error, warning or information status whose id is the method name and whose message
 * names the configuration elements given as arguments.
 */
public final class RteOperationStatus extends APIOperationStatus {

    /**
     * Private, so every status comes from a factory method below, which fixes severity, id and
     * message together.
     */
    private RteOperationStatus(final Severity severity, final String id, final String message, final Object... arguments) {
        // The arguments are converted to text first, so the superclass never sees the original
        // objects.
        super(severity, id, message, toStrings(arguments));
    }

    /** Arguments are given as text, so that numbers are not formatted by locale. */
    private static Object[] toStrings(final Object[] arguments) {
        // arguments is never null here: each factory passes its parameters as varargs, as an empty
        // array when it has none. An empty input gives an empty result.
        final Object[] texts = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            // String.valueOf turns null into "null" and otherwise calls toString. For example, an
            // Integer 1234 gives "1234", a Double 0.0005 gives "5.0E-4", and a List of A and B
            // gives "[A, B]". An array gives its type and hash code, not its elements.
            texts[i] = String.valueOf(arguments[i]);
        }
        return texts;
    }

    private static RteOperationStatus error(final String id, final String message, final Object... arguments) {
        // The three helpers differ only in severity. The id and message pass through unchanged.
        return new RteOperationStatus(Severity.ERROR, id, message, arguments);
    }

    private static RteOperationStatus warning(final String id, final String message, final Object... arguments) {
        return new RteOperationStatus(Severity.WARNING, id, message, arguments);
    }

    private static RteOperationStatus info(final String id, final String message, final Object... arguments) {
        return new RteOperationStatus(Severity.INFO, id, message, arguments);
    }

    /** Error: The LdCom signal <i>signal</i> is mapped to the data element <i>dataElement</i>, which has an alive timeout; alive timeout monitoring is not supported for LdCom signals. */
    public static RteOperationStatus ALIVE_TIMEOUT_LDCOM_SIG(final Object signal, final Object dataElement) {
        // Placeholder {n} takes the argument at index n after the message, counting from 0, not
        // the order in which the message names it. Several messages below use the indices out of
        // order. The id is written out as text, so renaming the method does not change it.
        return error("ALIVE_TIMEOUT_LDCOM_SIG", "The LdCom signal {0} is mapped to the data element {1}, which has an alive timeout; alive timeout monitoring is not supported for LdCom signals.", signal, dataElement);
    }

    /** Error: The array data type of <i>dataElement</i> has <i>arraySize</i> bytes, but the COM container <i>container</i> it is mapped to has <i>containerSize</i> bytes. <i>details</i> */
    public static RteOperationStatus ARRAY_SIZE_COM_CONTAINER_LENGTH_MISMATCH(final Object dataElement, final Object arraySize, final Object containerSize, final Object container, final Object details) {
        // container is argument 3 but is named before containerSize, argument 2. details ({4})
        // follows the sentence after a space.
        return error("ARRAY_SIZE_COM_CONTAINER_LENGTH_MISMATCH", "The array data type of {0} has {1} bytes, but the COM container {3} it is mapped to has {2} bytes. {4}", dataElement, arraySize, containerSize, container, details);
    }

    /** Information: AUTOSAR 3.1 exclusive area API support of the BSW scheduler is enabled for the BSW module implementation <i>implementation</i>. */
    public static RteOperationStatus ASR31_SCHM_EXCLUSIVE_AREA_SUPPORT_ACTIVE(final Object implementation) {
        // An information status: it reports an active setting, not a configuration fault.
        return info("ASR31_SCHM_EXCLUSIVE_AREA_SUPPORT_ACTIVE", "AUTOSAR 3.1 exclusive area API support of the BSW scheduler is enabled for the BSW module implementation {0}.", implementation);
    }

    /** Error: The task <i>task</i>, to which background events are mapped, must have the lowest priority of all tasks of its partition. */
    public static RteOperationStatus BACKGROUND_TASK_HAS_NOT_LOWEST_PRIORITY(final Object task) {
        return error("BACKGROUND_TASK_HAS_NOT_LOWEST_PRIORITY", "The task {0}, to which background events are mapped, must have the lowest priority of all tasks of its partition.", task);
    }

    /** Error: The data element <i>dataElement</i> of the port <i>port</i> is received with a blocking API by runnables mapped to different tasks <i>requirement</i> (defined in <i>origin</i>). */
    public static RteOperationStatus BLOCKING_DATA_ELEMENT_REFERENCED_BY_MULTIPLE_RUNNABLE_INSTANCES_DIFF_TASKS(final Object dataElement, final Object port, final Object requirement, final Object origin) {
        // Arguments are in order. requirement ({2}) stands right after "tasks", and origin ({3})
        // names where it is defined.
        return error("BLOCKING_DATA_ELEMENT_REFERENCED_BY_MULTIPLE_RUNNABLE_INSTANCES_DIFF_TASKS", "The data element {0} of the port {1} is received with a blocking API by runnables mapped to different tasks {2} (defined in {3}).", dataElement, port, requirement, origin);
    }

    /** Error: The required client/server entry <i>entry</i> of <i>moduleInstance</i> is connected to more than one server. */
    public static RteOperationStatus BSW_CLIENT_REQUIRED_ENTRY_CANNOT_BE_CONNECTED_TO_MULTIPLE_SERVERS(final Object entry, final Object moduleInstance) {
        return error("BSW_CLIENT_REQUIRED_ENTRY_CANNOT_BE_CONNECTED_TO_MULTIPLE_SERVERS", "The required client/server entry {0} of {1} is connected to more than one server.", entry, moduleInstance);
    }

    /** Error: The BSW module entity <i>entity</i> of <i>moduleInstance</i> is mapped to a task that is not assigned to the OS application <i>osApplication</i> of its BSW module instance. */
    public static RteOperationStatus BSW_MODULE_ENTITY_NOT_MAPPED_TO_TASK_OF_BSW_APPLICATION(final Object entity, final Object moduleInstance, final Object osApplication) {
        return error("BSW_MODULE_ENTITY_NOT_MAPPED_TO_TASK_OF_BSW_APPLICATION", "The BSW module entity {0} of {1} is mapped to a task that is not assigned to the OS application {2} of its BSW module instance.", entity, moduleInstance, osApplication);
    }

    /** Error: No OS application is configured for the BSW modules (RteBswOsApplication). */
    public static RteOperationStatus BSW_OS_APPLICATION_NOT_CONFIGURED() {
        // No placeholders and no arguments, so toStrings receives an empty array.
        return error("BSW_OS_APPLICATION_NOT_CONFIGURED", "No OS application is configured for the BSW modules (RteBswOsApplication).");
    }

    /** Error: No BSW task is configured, but one is needed to report DET errors raised in other partitions. */
    public static RteOperationStatus BSW_TASK_NOT_CONFIGURED_FOR_DET() {
        return error("BSW_TASK_NOT_CONFIGURED_FOR_DET", "No BSW task is configured, but one is needed to report DET errors raised in other partitions.");
    }

    /** Error: No BSW task is configured, but signals or signal groups are transformed and need a BSW task (SWS_Rte_07028). */
    public static RteOperationStatus BSW_TASK_NOT_CONFIGURED() {
        return error("BSW_TASK_NOT_CONFIGURED", "No BSW task is configured, but signals or signal groups are transformed and need a BSW task (SWS_Rte_07028).");
    }

    /** Error: The BSW task <i>task</i> is not referenced by the BSW OS application <i>osApplication</i>. */
    public static RteOperationStatus BSW_TASK_NOT_REFERENCED_BY_BSW_OS_APPLICATION(final Object task, final Object osApplication) {
        return error("BSW_TASK_NOT_REFERENCED_BY_BSW_OS_APPLICATION", "The BSW task {0} is not referenced by the BSW OS application {1}.", task, osApplication);
    }

    /** Error: The BSW task <i>task</i> is part of a task chain but has no period. */
    public static RteOperationStatus BSW_TASK_OF_TASK_CHAIN_HAS_NO_PERIOD(final Object task) {
        return error("BSW_TASK_OF_TASK_CHAIN_HAS_NO_PERIOD", "The BSW task {0} is part of a task chain but has no period.", task);
    }

    /** Error: The data element <i>dataElement</i> has no byte array data type, but it is mapped to the byte array COM container <i>container</i>. */
    public static RteOperationStatus BYTE_ARRAY_SIGNAL_TO_NON_BYTE_ARRAY_DATA_TYPE_MAPPING(final Object dataElement, final Object container) {
        return error("BYTE_ARRAY_SIGNAL_TO_NON_BYTE_ARRAY_DATA_TYPE_MAPPING", "The data element {0} has no byte array data type, but it is mapped to the byte array COM container {1}.", dataElement, container);
    }

    /** Error: The category 2 executable entity <i>executable</i> of <i>instance</i> must not be mapped to the OS ISR <i>isr</i>. */
    public static RteOperationStatus CAT2_EXECUTABLE_MAPPED_TO_OS_ISR(final Object executable, final Object instance, final Object isr) {
        return error("CAT2_EXECUTABLE_MAPPED_TO_OS_ISR", "The category 2 executable entity {0} of {1} must not be mapped to the OS ISR {2}.", executable, instance, isr);
    }

    /** Error: The category 2 runnable <i>runnable</i> of <i>component</i> must not run inside an exclusive area. */
    public static RteOperationStatus CAT2_RUNNABLE_MUST_NOT_RUN_IN_EA(final Object runnable, final Object component) {
        return error("CAT2_RUNNABLE_MUST_NOT_RUN_IN_EA", "The category 2 runnable {0} of {1} must not run inside an exclusive area.", runnable, component);
    }

    /** Error: The category 2 runnable <i>runnable</i> of <i>component</i> must be the only executable mapped to its task (SWS_Rte_CONSTR_07000). */
    public static RteOperationStatus CAT2_RUNNABLE_NOT_MAPPED_TO_TASK_EXCLUSIVELY(final Object runnable, final Object component) {
        return error("CAT2_RUNNABLE_NOT_MAPPED_TO_TASK_EXCLUSIVELY", "The category 2 runnable {0} of {1} must be the only executable mapped to its task (SWS_Rte_CONSTR_07000).", runnable, component);
    }

    /** Error: The client executable <i>executable</i> of <i>instance</i> is mapped to the non-preemptive task <i>task</i>, but it calls a server synchronously and must be mapped to a preemptive task. */
    public static RteOperationStatus CLIENT_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK(final Object executable, final Object instance, final Object task) {
        return error("CLIENT_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK", "The client executable {0} of {1} is mapped to the non-preemptive task {2}, but it calls a server synchronously and must be mapped to a preemptive task.", executable, instance, task);
    }

    /** Error: The executable entity <i>entity</i> is called by <i>client</i>, which is first in its calling chain but is not mapped to a task. Calling chains: <i>callingChains</i> */
    public static RteOperationStatus CLIENT_EXECUTABLE_ENTITY_FIRST_IN_CALLING_CHAIN_NOT_MAPPED_TO_TASK(final Object entity, final Object client, final Object callingChains) {
        // callingChains ({2}) is printed through String.valueOf, so a collection shows its own
        // toString.
        return error("CLIENT_EXECUTABLE_ENTITY_FIRST_IN_CALLING_CHAIN_NOT_MAPPED_TO_TASK", "The executable entity {0} is called by {1}, which is first in its calling chain but is not mapped to a task. Calling chains: {2}", entity, client, callingChains);
    }

    /** Error: The client port <i>port</i> of <i>component</i> is connected to more than one server port. */
    public static RteOperationStatus CLIENT_PORT_CANNOT_BE_CONNECTED_TO_MULTIPLE_SERVERS(final Object port, final Object component) {
        return error("CLIENT_PORT_CANNOT_BE_CONNECTED_TO_MULTIPLE_SERVERS", "The client port {0} of {1} is connected to more than one server port.", port, component);
    }

    /** Error: The client runnable <i>runnable</i> of <i>component</i> calls a server on another ECU and must be mapped to a task. */
    public static RteOperationStatus CLIENT_RUNNABLE_ENTITY_CONNECTED_INTER_ECU_IS_NOT_MAPPED_TO_TASK(final Object runnable, final Object component) {
        return error("CLIENT_RUNNABLE_ENTITY_CONNECTED_INTER_ECU_IS_NOT_MAPPED_TO_TASK", "The client runnable {0} of {1} calls a server on another ECU and must be mapped to a task.", runnable, component);
    }

    /** Error: The server executable <i>server</i> of <i>instance</i> is mapped to the same task as its synchronous clients <i>clients</i>. Client tasks: <i>clientTasks</i> */
    public static RteOperationStatus CLIENT_TASK_SAME_WITH_SERVER_TASK(final Object server, final Object instance, final Object clientTasks, final Object clients) {
        // clients is argument 3 and clientTasks argument 2. The message names the clients before
        // the client tasks, although the parameters list them the other way round.
        return error("CLIENT_TASK_SAME_WITH_SERVER_TASK", "The server executable {0} of {1} is mapped to the same task as its synchronous clients {3}. Client tasks: {2}", server, instance, clientTasks, clients);
    }

    /** Error: The coherency groups <i>coherencyGroups</i> use implicit communication handled by the RIPS plug-in <i>ripsContainer</i>, which is not supported (SWS_Rte_08080). */
    public static RteOperationStatus COHERENCY_GROUP_IMPLICIT_COMMUNICATION_WITH_RIPS(final Object coherencyGroups, final Object ripsContainer) {
        // coherencyGroups ({0}) may be a collection; it prints through its toString.
        return error("COHERENCY_GROUP_IMPLICIT_COMMUNICATION_WITH_RIPS", "The coherency groups {0} use implicit communication handled by the RIPS plug-in {1}, which is not supported (SWS_Rte_08080).", coherencyGroups, ripsContainer);
    }

    /** Error: Partitioning is enabled, but the component prototype <i>component</i> is not mapped to an OS application. */
    public static RteOperationStatus COMPONENT_INSTANCE_MUST_BE_MAPPED_TO_OS_APPLICATION(final Object component) {
        return error("COMPONENT_INSTANCE_MUST_BE_MAPPED_TO_OS_APPLICATION", "Partitioning is enabled, but the component prototype {0} is not mapped to an OS application.", component);
    }

    /** Error: The COM main function <i>mainFunction</i> is mapped to the partition <i>mainFunctionPartition</i>, but the PDU with the callback belongs to the partition <i>pduPartition</i>. */
    public static RteOperationStatus COM_CALLBACK_MAPPING_COM_MAIN_FUNC_TASK_AND_PDU_NOT_ON_SAME_PARTITION(final Object mainFunction, final Object mainFunctionPartition, final Object pduPartition) {
        return error("COM_CALLBACK_MAPPING_COM_MAIN_FUNC_TASK_AND_PDU_NOT_ON_SAME_PARTITION", "The COM main function {0} is mapped to the partition {1}, but the PDU with the callback belongs to the partition {2}.", mainFunction, mainFunctionPartition, pduPartition);
    }

    /** Error: The client/server mapped signals <i>receiveSignal</i> (partition <i>receivePartition</i>) and <i>sendSignal</i> (partition <i>sendPartition</i>) must belong to the same partition. */
    public static RteOperationStatus COM_DISTRIBUTION_CS_MAPPING_SIGS_NOT_ON_SAME_PARTITION(final Object receiveSignal, final Object sendSignal, final Object receivePartition, final Object sendPartition) {
        // Each signal is followed by its own partition: receiveSignal {0} with receivePartition
        // {2}, and sendSignal {1} with sendPartition {3}.
        return error("COM_DISTRIBUTION_CS_MAPPING_SIGS_NOT_ON_SAME_PARTITION", "The client/server mapped signals {0} (partition {2}) and {1} (partition {3}) must belong to the same partition.", receiveSignal, sendSignal, receivePartition, sendPartition);
    }

    /** Error: The OS application <i>osApplication</i> has more than one COM task, e.g. <i>task1</i> and <i>task2</i>. */
    public static RteOperationStatus COM_DISTRIBUTION_MULTIPLE_COM_TASKS_PER_PARTITION(final Object task1, final Object task2, final Object osApplication) {
        // osApplication is the last argument ({2}) but is named first. task1 and task2 are only
        // two examples of the tasks found.
        return error("COM_DISTRIBUTION_MULTIPLE_COM_TASKS_PER_PARTITION", "The OS application {2} has more than one COM task, e.g. {0} and {1}.", task1, task2, osApplication);
    }

    /** Error: The partition <i>partition</i> sends the signal <i>signal</i> for another partition, but has no COM task. */
    public static RteOperationStatus COM_DISTRIBUTION_NO_COM_TASK_FOR_TX_IP_TRANSFORMABLE(final Object signal, final Object partition) {
        // partition ({1}) is named before signal ({0}).
        return error("COM_DISTRIBUTION_NO_COM_TASK_FOR_TX_IP_TRANSFORMABLE", "The partition {1} sends the signal {0} for another partition, but has no COM task.", signal, partition);
    }

    /** Error: The PDU <i>pdu</i> is assigned to the ECUC partition <i>ecucPartition</i>, which does not hold the COM or LdCom module that handles it. */
    public static RteOperationStatus COM_LDCOM_CONTAINER_ECUC_PARTITION_COM_LDCOM_MODULE_ECUC_PARTITION_MISMATCH(final Object pdu, final Object ecucPartition) {
        return error("COM_LDCOM_CONTAINER_ECUC_PARTITION_COM_LDCOM_MODULE_ECUC_PARTITION_MISMATCH", "The PDU {0} is assigned to the ECUC partition {1}, which does not hold the COM or LdCom module that handles it.", pdu, ecucPartition);
    }

    /** Error: The COM main function <i>mainFunction</i> referenced for the transmission preparation of an inter-partition PDU is not valid. */
    public static RteOperationStatus COM_PREPARATION_INVALID_COM_MAIN_FUNC_REF_FOR_TX_IP_PDU(final Object mainFunction) {
        return error("COM_PREPARATION_INVALID_COM_MAIN_FUNC_REF_FOR_TX_IP_PDU", "The COM main function {0} referenced for the transmission preparation of an inter-partition PDU is not valid.", mainFunction);
    }

    /** Error: The COM main function <i>mainFunction</i> that prepares inter-partition transmission must be mapped to exactly one task (SWS_Rte_06560). */
    public static RteOperationStatus COM_PREPARATION_INVALID_MAPPING_COM_MAIN_FUNC_FOR_TX_IP(final Object mainFunction) {
        return error("COM_PREPARATION_INVALID_MAPPING_COM_MAIN_FUNC_FOR_TX_IP", "The COM main function {0} that prepares inter-partition transmission must be mapped to exactly one task (SWS_Rte_06560).", mainFunction);
    }

    /** Error: The COM main function <i>mainFunction</i> is mapped to the partition <i>mainFunctionPartition</i>, but the prepared PDU belongs to the partition <i>pduPartition</i>. */
    public static RteOperationStatus COM_PREPARATION_MAPPING_COM_MAIN_FUNC_TASK_AND_PDU_NOT_ON_SAME_PARTITION(final Object mainFunction, final Object mainFunctionPartition, final Object pduPartition) {
        return error("COM_PREPARATION_MAPPING_COM_MAIN_FUNC_TASK_AND_PDU_NOT_ON_SAME_PARTITION", "The COM main function {0} is mapped to the partition {1}, but the prepared PDU belongs to the partition {2}.", mainFunction, mainFunctionPartition, pduPartition);
    }

    /** Error: The invalid value <i>invalidValue</i> of the COM signal <i>signal</i> is not a valid value of its signal type <i>signalType</i>. */
    public static RteOperationStatus COM_SIGNAL_INVALID_VALUE_NOT_VALID(final Object signal, final Object signalType, final Object invalidValue) {
        // invalidValue ({2}) leads the message; signal ({0}) and signalType ({1}) follow.
        return error("COM_SIGNAL_INVALID_VALUE_NOT_VALID", "The invalid value {2} of the COM signal {0} is not a valid value of its signal type {1}.", signal, signalType, invalidValue);
    }

    /** Error: The task <i>task</i> is configured as basic task, but its events need an extended task, and the configured task type has to be respected. */
    public static RteOperationStatus CONFIGURED_TASK_TYPE_NOT_USABLE(final Object task) {
        return error("CONFIGURED_TASK_TYPE_NOT_USABLE", "The task {0} is configured as basic task, but its events need an extended task, and the configured task type has to be respected.", task);
    }

    /** Error: The data elements connected to the data element <i>dataElement</i> of port <i>port</i> of <i>component</i> do not all have the same init value. */
    public static RteOperationStatus CONNECTED_DATA_ELEMENTS_DO_NOT_HAVE_SAME_INIT_VALUE(final Object dataElement, final Object port, final Object component) {
        return error("CONNECTED_DATA_ELEMENTS_DO_NOT_HAVE_SAME_INIT_VALUE", "The data elements connected to the data element {0} of port {1} of {2} do not all have the same init value.", dataElement, port, component);
    }

    /** Error: The executable <i>executable</i> of <i>instance</i> is mapped to an ISR, but its trigger <i>trigger</i> is connected to a trigger source, which is not allowed. */
    public static RteOperationStatus CONNECTED_REQUIRE_PORT_REQUIRED_TRIGGER_NOT_ALLOWED(final Object executable, final Object instance, final Object trigger) {
        return error("CONNECTED_REQUIRE_PORT_REQUIRED_TRIGGER_NOT_ALLOWED", "The executable {0} of {1} is mapped to an ISR, but its trigger {2} is connected to a trigger source, which is not allowed.", executable, instance, trigger);
    }

    /** Error: The component types <i>componentType1</i> and <i>componentType2</i> have the same short name <i>name</i>; their contract phase headers would overwrite each other. */
    public static RteOperationStatus CONTRACT_PHASE_DUPLICATE_COMPONENT_TYPE_NAME(final Object name, final Object componentType1, final Object componentType2) {
        // name is argument 0 but comes last. The two component types ({1}, {2}) are named first.
        return error("CONTRACT_PHASE_DUPLICATE_COMPONENT_TYPE_NAME", "The component types {1} and {2} have the same short name {0}; their contract phase headers would overwrite each other.", name, componentType1, componentType2);
    }

    /** Error: Contract phase generation failed. */
    public static RteOperationStatus CONTRACT_PHASE_FAILED() {
        return error("CONTRACT_PHASE_FAILED", "Contract phase generation failed.");
    }

    /** Warning: The component type <i>component</i> has no internal behavior; no contract phase headers are generated for it. */
    public static RteOperationStatus CONTRACT_PHASE_NO_INTERNAL_BEHAVIOR_FOUND(final Object component) {
        return warning("CONTRACT_PHASE_NO_INTERNAL_BEHAVIOR_FOUND", "The component type {0} has no internal behavior; no contract phase headers are generated for it.", component);
    }

    /** Warning: The existing component template <i>file</i> could not be read; its user code cannot be merged. */
    public static RteOperationStatus CONTRACT_PHASE_TEMPLATE_MERGE_PARSER_INIT_FAIL(final Object file) {
        return warning("CONTRACT_PHASE_TEMPLATE_MERGE_PARSER_INIT_FAIL", "The existing component template {0} could not be read; its user code cannot be merged.", file);
    }

    /** Error: The COM signal <i>signal</i> is used by a client/server to signal mapping and must have a byte array type. */
    public static RteOperationStatus CS_MAPPING_SIG_MAPPED_TO_COM_SIGNAL_OF_WRONG_TYPE(final Object signal) {
        return error("CS_MAPPING_SIG_MAPPED_TO_COM_SIGNAL_OF_WRONG_TYPE", "The COM signal {0} is used by a client/server to signal mapping and must have a byte array type.", signal);
    }

    /** Error: The data element <i>dataElement</i> of port <i>port</i> of <i>component</i> requests a transmission acknowledgement but has more than one receiver (<i>requirement</i>). */
    public static RteOperationStatus DATA_ACCESS_ONE_TO_N_COMMUNICATION_WITH_ACK_REQUEST_NOT_ALLOWED(final Object dataElement, final Object port, final Object component, final Object requirement) {
        return error("DATA_ACCESS_ONE_TO_N_COMMUNICATION_WITH_ACK_REQUEST_NOT_ALLOWED", "The data element {0} of port {1} of {2} requests a transmission acknowledgement but has more than one receiver ({3}).", dataElement, port, component, requirement);
    }

    /** Error: The data element <i>dataElement</i> of port <i>port</i> of <i>component</i> uses the ONE-EVERY-N filter, but its senders are in different partitions (SWS_Rte_01920). */
    public static RteOperationStatus DATA_FILTER_ONEEVERYN_USED_IN_DIFFERENT_SOURCE_PARTITIONS(final Object dataElement, final Object port, final Object component) {
        return error("DATA_FILTER_ONEEVERYN_USED_IN_DIFFERENT_SOURCE_PARTITIONS", "The data element {0} of port {1} of {2} uses the ONE-EVERY-N filter, but its senders are in different partitions (SWS_Rte_01920).", dataElement, port, component);
    }

    /** Error: The transmitted signal group <i>signalGroup</i> is mapped to the required data element <i>dataElement</i> of port <i>port</i> of <i>component</i>. */
    public static RteOperationStatus DATA_MAPPING_COM_SEND_SIGNALGROUP_MAPPED_ON_REQUIRED_DATAELEMENT(final Object signalGroup, final Object dataElement, final Object port, final Object component) {
        return error("DATA_MAPPING_COM_SEND_SIGNALGROUP_MAPPED_ON_REQUIRED_DATAELEMENT", "The transmitted signal group {0} is mapped to the required data element {1} of port {2} of {3}.", signalGroup, dataElement, port, component);
    }

    /** Error: The transmitted signal <i>signal</i> is mapped to the required data element <i>dataElement</i> of port <i>port</i> of <i>component</i>. */
    public static RteOperationStatus DATA_MAPPING_COM_SEND_SIGNAL_MAPPED_ON_REQUIRED_DATAELEMENT(final Object signal, final Object dataElement, final Object port, final Object component) {
        return error("DATA_MAPPING_COM_SEND_SIGNAL_MAPPED_ON_REQUIRED_DATAELEMENT", "The transmitted signal {0} is mapped to the required data element {1} of port {2} of {3}.", signal, dataElement, port, component);
    }

    /** Error: The COM signal <i>signal</i> of type <i>signalType</i> does not fit the data type <i>dataType</i> (<i>baseTypeSize</i> bits) of the data element <i>dataElement</i>. */
    public static RteOperationStatus DATA_MAPPING_COM_SIGNAL_DATA_TYPE_NOT_COMPATIBLE_TO_DATA_ELEMENT(final Object signal, final Object dataElement, final Object signalType, final Object dataType, final Object baseTypeSize) {
        // dataElement is argument 1 but ends the message. signalType {2}, dataType {3} and
        // baseTypeSize {4} come in between, and the size is labelled as bits.
        return error("DATA_MAPPING_COM_SIGNAL_DATA_TYPE_NOT_COMPATIBLE_TO_DATA_ELEMENT", "The COM signal {0} of type {2} does not fit the data type {3} ({4} bits) of the data element {1}.", signal, dataElement, signalType, dataType, baseTypeSize);
    }

    /** Error: The COM signal <i>signal</i> of type <i>signalType</i> does not fit the network representation base type <i>baseType</i> (<i>baseTypeSize</i> bits) of the data element <i>dataElement</i>. */
    public static RteOperationStatus DATA_MAPPING_COM_SIGNAL_TYPE_NOT_COMPATIBLE_TO_BASETYPE_NETWREP_DATA_ELEMENT(final Object signal, final Object dataElement, final Object signalType, final Object baseType, final Object baseTypeSize) {
        // Same argument layout as the data type variant above, with baseType at index 3 in place
        // of the data type.
        return error("DATA_MAPPING_COM_SIGNAL_TYPE_NOT_COMPATIBLE_TO_BASETYPE_NETWREP_DATA_ELEMENT", "The COM signal {0} of type {2} does not fit the network representation base type {3} ({4} bits) of the data element {1}.", signal, dataElement, signalType, baseType, baseTypeSize);
    }

    /** Error: The data types <i>type1</i> and <i>type2</i> have the same name but different type definitions: <i>typedef1</i> and <i>typedef2</i>. */
    public static RteOperationStatus DATA_TYPES_WITH_SAME_NAME_BUT_DIFFERENT_TYPEDEF(final Object type1, final Object typedef1, final Object type2, final Object typedef2) {
        // Each type is followed by its own definition in the last clause: type1 {0} with typedef1
        // {1}, and type2 {2} with typedef2 {3}.
        return error("DATA_TYPES_WITH_SAME_NAME_BUT_DIFFERENT_TYPEDEF", "The data types {0} and {2} have the same name but different type definitions: {1} and {3}.", type1, typedef1, type2, typedef2);
    }

    /** Error: The executable <i>executable</i> of <i>instance</i> has a minimum start interval and must not be mapped to the OS ISR <i>isr</i>. */
    public static RteOperationStatus DEBOUNCED_ACTIVATION_EXECUTABLE_MAPPED_TO_OS_ISR(final Object executable, final Object instance, final Object isr) {
        return error("DEBOUNCED_ACTIVATION_EXECUTABLE_MAPPED_TO_OS_ISR", "The executable {0} of {1} has a minimum start interval and must not be mapped to the OS ISR {2}.", executable, instance, isr);
    }

    /** Warning: The data element <i>dataElement</i> of port <i>port</i> of <i>component</i> has the compound primitive type <i>applicationType</i> implemented as the structure <i>implementationType</i> and no init value; it is initialized with 0. */
    public static RteOperationStatus DEFAULT_INITIAL_VALUE_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES(final Object applicationType, final Object implementationType, final Object dataElement, final Object port, final Object component) {
        // The data element, port and component (indices 2 to 4) lead. The application and
        // implementation types (0 and 1) follow.
        return warning("DEFAULT_INITIAL_VALUE_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES", "The data element {2} of port {3} of {4} has the compound primitive type {0} implemented as the structure {1} and no init value; it is initialized with 0.", applicationType, implementationType, dataElement, port, component);
    }

    /** Warning: The init value of the data element <i>dataElement</i> of port <i>port</i> of <i>component</i> differs from the init value of the COM signal <i>signal</i>. */
    public static RteOperationStatus DIFFERENT_INIT_VALUE_FOR_DATA_ELEMENT_AND_COM_SIGNAL(final Object dataElement, final Object port, final Object component, final Object signal) {
        return warning("DIFFERENT_INIT_VALUE_FOR_DATA_ELEMENT_AND_COM_SIGNAL", "The init value of the data element {0} of port {1} of {2} differs from the init value of the COM signal {3}.", dataElement, port, component, signal);
    }

    /** Error: The mode switch event <i>event</i> of <i>instance</i> has the period <i>period</i> s, but the other mode switch events of the mode group <i>modeGroup</i> of <i>modeManager</i>, in other partitions, have the period <i>groupPeriod</i> s. */
    public static RteOperationStatus DIFFERENT_PERIODS_OF_MODE_SWITCH_EVENTS_INTER_PARTITION(final Object event, final Object instance, final Object period, final Object modeGroup, final Object modeManager, final Object groupPeriod) {
        // period and groupPeriod are followed by " s", so callers must pass seconds; nothing here
        // converts units.
        return error("DIFFERENT_PERIODS_OF_MODE_SWITCH_EVENTS_INTER_PARTITION", "The mode switch event {0} of {1} has the period {2} s, but the other mode switch events of the mode group {3} of {4}, in other partitions, have the period {5} s.", event, instance, period, modeGroup, modeManager, groupPeriod);
    }

    /** Error: No event to task mapping was found for the event <i>event</i> of the initialization runnable batch <i>batch</i> <i>requirement</i>. */
    public static RteOperationStatus ECUC_EVENT_TO_TASK_MAPPING_NOT_FOUND(final Object event, final Object batch, final Object requirement) {
        // requirement ({2}) is appended right after the batch, without parentheses.
        return error("ECUC_EVENT_TO_TASK_MAPPING_NOT_FOUND", "No event to task mapping was found for the event {0} of the initialization runnable batch {1} {2}.", event, batch, requirement);
    }

    /** Error: The referenced initialization runnable batch <i>batch</i> does not exist. */
    public static RteOperationStatus ECUC_INITIALIZATION_RUNNABLE_BATCH_NOT_FOUND(final Object batch) {
        return error("ECUC_INITIALIZATION_RUNNABLE_BATCH_NOT_FOUND", "The referenced initialization runnable batch {0} does not exist.", batch);
    }

    /** Error: The activation offset of the event to task mapping <i>mapping</i> is invalid. */
    public static RteOperationStatus ECUC_INVALID_ACTIVATION_OFFSET(final Object mapping) {
        return error("ECUC_INVALID_ACTIVATION_OFFSET", "The activation offset of the event to task mapping {0} is invalid.", mapping);
    }

    /** Error: The event <i>event</i> must not be mapped to the initialization runnable batch <i>batch</i>. */
    public static RteOperationStatus ECUC_INVALID_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING(final Object event, final Object batch) {
        return error("ECUC_INVALID_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING", "The event {0} must not be mapped to the initialization runnable batch {1}.", event, batch);
    }

    /** Error: The mode switch event <i>event</i> is mapped to the initialization runnable batch <i>batch</i>, but is not triggered on entry of the initial mode <i>mode</i>. */
    public static RteOperationStatus ECUC_INVALID_MODE_SWITCH_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING(final Object batch, final Object mode, final Object event) {
        // event is the last argument ({2}) but is named first; batch {0} and mode {1} follow.
        return error("ECUC_INVALID_MODE_SWITCH_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING", "The mode switch event {2} is mapped to the initialization runnable batch {0}, but is not triggered on entry of the initial mode {1}.", batch, mode, event);
    }

    /** Error: Neither the OS counter reference of the partition <i>partition</i> nor the default OS counter reference is valid. */
    public static RteOperationStatus ECUC_INVALID_OS_COUNTER_REF_FOR_BOTH_DEFAULT_AND_PARTITION(final Object partition) {
        return error("ECUC_INVALID_OS_COUNTER_REF_FOR_BOTH_DEFAULT_AND_PARTITION", "Neither the OS counter reference of the partition {0} nor the default OS counter reference is valid.", partition);
    }

    /** Error: The OS counter reference of the partition <i>partition</i> is invalid. */
    public static RteOperationStatus ECUC_INVALID_OS_COUNTER_REF_FOR_PARTITION(final Object partition) {
        return error("ECUC_INVALID_OS_COUNTER_REF_FOR_PARTITION", "The OS counter reference of the partition {0} is invalid.", partition);
    }

    /** Error: The default OS counter reference of the RTE is missing or invalid. */
    public static RteOperationStatus ECUC_INVALID_OS_COUNTER_REF() {
        return error("ECUC_INVALID_OS_COUNTER_REF", "The default OS counter reference of the RTE is missing or invalid.");
    }

    /** Error: The seconds per tick of the OS counter <i>counter</i> are missing or invalid. */
    public static RteOperationStatus ECUC_INVALID_OS_COUNTER_SECONDS_PER_TICK(final Object counter) {
        return error("ECUC_INVALID_OS_COUNTER_SECONDS_PER_TICK", "The seconds per tick of the OS counter {0} are missing or invalid.", counter);
    }

    /** Error: The offset of the RTE schedule table is invalid. */
    public static RteOperationStatus ECUC_INVALID_OS_SCHEDULE_TABLE_OFFSET() {
        return error("ECUC_INVALID_OS_SCHEDULE_TABLE_OFFSET", "The offset of the RTE schedule table is invalid.");
    }

    /** Error: The OS event <i>osEvent</i> used by the event <i>event</i> does not exist. */
    public static RteOperationStatus ECUC_MISSING_USED_OS_EVENT(final Object osEvent, final Object event) {
        return error("ECUC_MISSING_USED_OS_EVENT", "The OS event {0} used by the event {1} does not exist.", osEvent, event);
    }

    /** Warning: There is more than one configuration of the module <i>moduleId</i>; the configuration <i>configuration</i> is used. */
    public static RteOperationStatus ECUC_MULTIPLE_CONFIGURATIONS_FOR_MODULE_ID(final Object moduleId, final Object configuration) {
        // A warning: of several configurations, the one named in {1} is the one reported as used.
        return warning("ECUC_MULTIPLE_CONFIGURATIONS_FOR_MODULE_ID", "There is more than one configuration of the module {0}; the configuration {1} is used.", moduleId, configuration);
    }

    /** Warning: There is more than one module id for the module <i>module</i>; the module id <i>moduleId</i> is used. */
    public static RteOperationStatus ECUC_MULTIPLE_MODULE_IDS_FOR_MODULE(final Object module, final Object moduleId) {
        return warning("ECUC_MULTIPLE_MODULE_IDS_FOR_MODULE", "There is more than one module id for the module {0}; the module id {1} is used.", module, moduleId);
    }

    /** Error: The initialization runnable batch <i>batch</i> is mapped to more than one task: <i>task1</i> and <i>task2</i>. */
    public static RteOperationStatus ECUC_MULTIPLE_TASK_MAPPING_FOR_INITIALIZATION_RUNNABLE_BATCH(final Object batch, final Object task1, final Object task2) {
        // task1 and task2 name two of the tasks; any further tasks are not listed.
        return error("ECUC_MULTIPLE_TASK_MAPPING_FOR_INITIALIZATION_RUNNABLE_BATCH", "The initialization runnable batch {0} is mapped to more than one task: {1} and {2}.", batch, task1, task2);
    }

    /** Error: The OS event <i>osEvent</i> is used by more than one event. */
    public static RteOperationStatus ECUC_MULTIPLE_USE_OF_USED_OS_EVENT(final Object osEvent) {
        return error("ECUC_MULTIPLE_USE_OF_USED_OS_EVENT", "The OS event {0} is used by more than one event.", osEvent);
    }

    /** Error: The event to task mapping <i>mapping</i> has no valid position in task. */
    public static RteOperationStatus ECUC_POSITION_IN_TASK_NOT_FOUND(final Object mapping) {
        return error("ECUC_POSITION_IN_TASK_NOT_FOUND", "The event to task mapping {0} has no valid position in task.", mapping);
    }

    /** Error: The task <i>task</i> does not exist in the OS configuration. */
    public static RteOperationStatus ECUC_TASK_NOT_FOUND(final Object task) {
        return error("ECUC_TASK_NOT_FOUND", "The task {0} does not exist in the OS configuration.", task);
    }

    /** Warning: The event <i>event</i> of <i>instance</i> never triggers the executable <i>executable</i>, because its source is not connected. */
    public static RteOperationStatus ENTITY_NEVER_TRIGGERED_BY_EVENT(final Object event, final Object instance, final Object executable) {
        return warning("ENTITY_NEVER_TRIGGERED_BY_EVENT", "The event {0} of {1} never triggers the executable {2}, because its source is not connected.", event, instance, executable);
    }

    /** Warning: The event <i>event</i> of <i>moduleInstance</i> does not trigger any BSW module entity. */
    public static RteOperationStatus EVENT_DOES_NOT_TRIGGER_BSW_MODULE_ENTITY(final Object event, final Object moduleInstance) {
        return warning("EVENT_DOES_NOT_TRIGGER_BSW_MODULE_ENTITY", "The event {0} of {1} does not trigger any BSW module entity.", event, moduleInstance);
    }

    /** Warning: The event <i>event</i> of <i>component</i> neither triggers a runnable nor resolves a wait point. */
    public static RteOperationStatus EVENT_DOES_NOT_TRIGGER_RUNNABLE_AND_NOT_RESOLVES_WP(final Object event, final Object component) {
        return warning("EVENT_DOES_NOT_TRIGGER_RUNNABLE_AND_NOT_RESOLVES_WP", "The event {0} of {1} neither triggers a runnable nor resolves a wait point.", event, component);
    }

    /** Error: The event <i>event</i> is mapped to more than one initialization runnable batch: <i>batches</i> <i>requirement</i> */
    public static RteOperationStatus EVENT_MAPPED_TO_MULITPLE_INIT_RUNNABLE_BATCHES(final Object event, final Object batches, final Object requirement) {
        // batches ({1}) may be a collection and prints through its toString. requirement {2}
        // follows after a space.
        return error("EVENT_MAPPED_TO_MULITPLE_INIT_RUNNABLE_BATCHES", "The event {0} is mapped to more than one initialization runnable batch: {1} {2}", event, batches, requirement);
    }

    /** Error: All events of the runnable <i>runnable</i> of <i>component</i> must be mapped to the same task, because it uses implicit communication (<i>requirement</i>). */
    public static RteOperationStatus EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_IMPLICIT_COM(final Object runnable, final Object component, final Object requirement) {
        return error("EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_IMPLICIT_COM", "All events of the runnable {0} of {1} must be mapped to the same task, because it uses implicit communication ({2}).", runnable, component, requirement);
    }

    /** Error: All events of the runnable <i>runnable</i> of <i>component</i> must be mapped to the same task, because it cannot be invoked concurrently (<i>requirement</i>). */
    public static RteOperationStatus EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_NOT_CONCURRENTLY(final Object runnable, final Object component, final Object requirement) {
        return error("EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_NOT_CONCURRENTLY", "All events of the runnable {0} of {1} must be mapped to the same task, because it cannot be invoked concurrently ({2}).", runnable, component, requirement);
    }

    /** Error: The event <i>event</i> that triggers the executable <i>executable</i> of <i>instance</i> is neither mapped to a task nor to an initialization runnable batch. */
    public static RteOperationStatus EVENT_NOT_MAPPED_TO_OS_TASK_OR_TO_INITIALIZATION_RUNNABLE_BATCH(final Object event, final Object instance, final Object executable) {
        // executable ({2}) is named before instance ({1}).
        return error("EVENT_NOT_MAPPED_TO_OS_TASK_OR_TO_INITIALIZATION_RUNNABLE_BATCH", "The event {0} that triggers the executable {2} of {1} is neither mapped to a task nor to an initialization runnable batch.", event, instance, executable);
    }

    /** Error: The event <i>event</i> that triggers the executable <i>executable</i> of <i>instance</i> must be mapped to a task. */
    public static RteOperationStatus EVENT_NOT_MAPPED_TO_TASK_GENERIC(final Object event, final Object instance, final Object executable) {
        // Same index layout as the factory above: executable {2} before instance {1}.
        return error("EVENT_NOT_MAPPED_TO_TASK_GENERIC", "The event {0} that triggers the executable {2} of {1} must be mapped to a task.", event, instance, executable);
    }

    /** Error: The event <i>event</i> of <i>component</i> only wakes up a wait point and must not be mapped to a task (<i>mapping</i>). */
    public static RteOperationStatus EVENT_TO_TASK_MAPPING_FOR_WAKE_UP_FROM_WAIT_POINT_EVENTS_NOT_ALLOWED(final Object event, final Object component, final Object mapping) {
        return error("EVENT_TO_TASK_MAPPING_FOR_WAKE_UP_FROM_WAIT_POINT_EVENTS_NOT_ALLOWED", "The event {0} of {1} only wakes up a wait point and must not be mapped to a task ({2}).", event, component, mapping);
    }

    /** Error: The executable <i>executable</i> of <i>instance</i> can be invoked concurrently, but is reached without a task through the calling chains: <i>callingChains</i> */
    public static RteOperationStatus EXECUTABLE_CAN_BE_INVOKED_CONCURRENTLY_NOT_MAPPED_TO_TASK(final Object executable, final Object instance, final Object callingChains) {
        // callingChains prints through String.valueOf after the colon.
        return error("EXECUTABLE_CAN_BE_INVOKED_CONCURRENTLY_NOT_MAPPED_TO_TASK", "The executable {0} of {1} can be invoked concurrently, but is reached without a task through the calling chains: {2}", executable, instance, callingChains);
    }

    /** Error: The executable <i>executable</i> of <i>instance</i> calls itself through direct calls: <i>callingChains</i> */
    public static RteOperationStatus EXECUTABLE_ENTITY_HAS_CYCLE_IN_DIRECT_CALLING_CHAIN(final Object executable, final Object instance, final Object callingChains) {
        return error("EXECUTABLE_ENTITY_HAS_CYCLE_IN_DIRECT_CALLING_CHAIN", "The executable {0} of {1} calls itself through direct calls: {2}", executable, instance, callingChains);
    }

    /** Error: The executable <i>executable</i> of <i>instance</i> must not be mapped to the BSW or COM task <i>task</i>. */
    public static RteOperationStatus EXECUTABLE_ENTITY_MAPPED_TO_BSW_OS_TASK(final Object executable, final Object instance, final Object task) {
        return error("EXECUTABLE_ENTITY_MAPPED_TO_BSW_OS_TASK", "The executable {0} of {1} must not be mapped to the BSW or COM task {2}.", executable, instance, task);
    }

    /** Error: The executable <i>executable</i> of <i>instance</i> must not be mapped to the category 1 OS ISR <i>isr</i>. */
    public static RteOperationStatus EXECUTABLE_ENTITY_MAPPED_TO_CATEGORY1_OS_ISR(final Object executable, final Object instance, final Object isr) {
        return error("EXECUTABLE_ENTITY_MAPPED_TO_CATEGORY1_OS_ISR", "The executable {0} of {1} must not be mapped to the category 1 OS ISR {2}.", executable, instance, isr);
    }

    /** Error: The executable <i>executable</i> of <i>instance</i> is mapped to the position <i>position</i> of the task <i>task</i>, which is already used by another executable. */
    public static RteOperationStatus EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_OS_TASK(final Object executable, final Object instance, final Object task, final Object position) {
        // position ({3}) is named before task ({2}).
        return error("EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_OS_TASK", "The executable {0} of {1} is mapped to the position {3} of the task {2}, which is already used by another executable.", executable, instance, task, position);
    }

    /** Error: The runnable <i>runnable</i> of <i>component</i> is mapped to the OS ISR <i>isr</i>, but the event <i>event</i> is neither an external trigger occurred event nor a timing event. */
    public static RteOperationStatus EXECUTABLE_MAPPED_TO_OS_ISR_MUST_BE_TRIGGERED_BY_EXTERNALTRIGGEROCCURREDEVENT_OR_TIMINGEVENT(final Object runnable, final Object component, final Object isr, final Object event) {
        return error("EXECUTABLE_MAPPED_TO_OS_ISR_MUST_BE_TRIGGERED_BY_EXTERNALTRIGGEROCCURREDEVENT_OR_TIMINGEVENT", "The runnable {0} of {1} is mapped to the OS ISR {2}, but the event {3} is neither an external trigger occurred event nor a timing event.", runnable, component, isr, event);
    }

    /** Error: The external trigger occurred event <i>event</i> of <i>component</i> must be mapped to a task, because the runnable <i>runnable</i> runs in an exclusive area. */
    public static RteOperationStatus EXTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_IMPLICIT_EA(final Object event, final Object component, final Object runnable) {
        return error("EXTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_IMPLICIT_EA", "The external trigger occurred event {0} of {1} must be mapped to a task, because the runnable {2} runs in an exclusive area.", event, component, runnable);
    }

    /** Error: The external trigger occurred event <i>event</i> of <i>component</i> must be mapped to a task, because the runnable <i>runnable</i> has a wait point. */
    public static RteOperationStatus EXTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_WAITPOINT(final Object event, final Object component, final Object runnable) {
        return error("EXTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_WAITPOINT", "The external trigger occurred event {0} of {1} must be mapped to a task, because the runnable {2} has a wait point.", event, component, runnable);
    }

    /** Warning: The CSV file could not be created: <i>reason</i> */
    public static RteOperationStatus FAILED_TO_CREATE_CSV_FILE(final Object reason) {
        return warning("FAILED_TO_CREATE_CSV_FILE", "The CSV file could not be created: {0}", reason);
    }

    /** Warning: No target dependent base type information was found in the RTE configuration. */
    public static RteOperationStatus FAILED_TO_FIND_BASETYPES_INFORMATION() {
        return warning("FAILED_TO_FIND_BASETYPES_INFORMATION", "No target dependent base type information was found in the RTE configuration.");
    }

    /** Error: No implementation data type is mapped to the mode declaration group <i>modeGroup</i> used by the BSW module <i>module</i>. */
    public static RteOperationStatus FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_BSW(final Object modeGroup, final Object module) {
        return error("FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_BSW", "No implementation data type is mapped to the mode declaration group {0} used by the BSW module {1}.", modeGroup, module);
    }

    /** Error: An output file could not be written: <i>reason</i> */
    public static RteOperationStatus FAILED_TO_OPEN_OUTFILE_FILE(final Object reason) {
        return error("FAILED_TO_OPEN_OUTFILE_FILE", "An output file could not be written: {0}", reason);
    }

    /** Error: The signal <i>signal</i> has several senders (fan-in) and its data transformation is executed despite data unavailability, which is not supported. */
    public static RteOperationStatus FAN_IN_EXECUTE_DESPITE_DATA_UNAVAILABILITY(final Object signal) {
        return error("FAN_IN_EXECUTE_DESPITE_DATA_UNAVAILABILITY", "The signal {0} has several senders (fan-in) and its data transformation is executed despite data unavailability, which is not supported.", signal);
    }

    /** Error: The BSW event <i>event</i> of type <i>eventType</i> is not supported. */
    public static RteOperationStatus GENERIC_BSW_EVENT_NOT_SUPPORTED(final Object event, final Object eventType) {
        return error("GENERIC_BSW_EVENT_NOT_SUPPORTED", "The BSW event {0} of type {1} is not supported.", event, eventType);
    }

    /** Error: The RTE event <i>event</i> of type <i>eventType</i> is not supported. */
    public static RteOperationStatus GENERIC_RTE_EVENT_NOT_SUPPORTED(final Object event, final Object eventType) {
        return error("GENERIC_RTE_EVENT_NOT_SUPPORTED", "The RTE event {0} of type {1} is not supported.", event, eventType);
    }

    /** Error: The implementation data type <i>dataType</i> does not represent the platform type of the base type <i>baseType</i>. */
    public static RteOperationStatus IMPLEMENTATION_DATA_TYPE_DOES_NOT_REPRESENT_PLATFORM_TYPE(final Object dataType, final Object baseType) {
        return error("IMPLEMENTATION_DATA_TYPE_DOES_NOT_REPRESENT_PLATFORM_TYPE", "The implementation data type {0} does not represent the platform type of the base type {1}.", dataType, baseType);
    }

    /** Error: The references <i>modInstRef</i>, <i>providedRef</i> and <i>requiredRef</i> of the <i>container</i> <i>connection</i> of <i>module</i> are inconsistent. */
    public static RteOperationStatus INCONSISTENT_BSW_CONNECTION_REFS(final Object connection, final Object module, final Object modInstRef, final Object providedRef, final Object requiredRef, final Object container) {
        // The three references (indices 2 to 4) come first. container ({5}) stands just before
        // connection ({0}) as the noun for it, and module ({1}) ends the message.
        return error("INCONSISTENT_BSW_CONNECTION_REFS", "The references {2}, {3} and {4} of the {5} {0} of {1} are inconsistent.", connection, module, modInstRef, providedRef, requiredRef, container);
    }

    /** Error: The initialization runnable batch <i>batch</i> holds events of more than one partition. */
    public static RteOperationStatus INITIALIZATION_RUNNABLE_BATCH_IS_MAPPED_TO_MULTIPLE_PARTITIONS(final Object batch) {
        return error("INITIALIZATION_RUNNABLE_BATCH_IS_MAPPED_TO_MULTIPLE_PARTITIONS", "The initialization runnable batch {0} holds events of more than one partition.", batch);
    }

    /** Error: The initialization runnable batch <i>batch</i> is not mapped to a task (<i>requirement</i>). */
    public static RteOperationStatus INITIALIZATION_RUNNABLE_BATCH_IS_NOT_MAPPED_TO_TASK(final Object batch, final Object requirement) {
        return error("INITIALIZATION_RUNNABLE_BATCH_IS_NOT_MAPPED_TO_TASK", "The initialization runnable batch {0} is not mapped to a task ({1}).", batch, requirement);
    }

    /** Warning: The init value of the data element <i>dataElement</i> of port <i>port</i> of <i>component</i> equals its invalid value, but the invalidation strategy is REPLACE. */
    public static RteOperationStatus INIT_VALUE_EQUALS_INVALID_VALUE_WITH_REPLACE_INVALIDATION_STRATEGY(final Object dataElement, final Object port, final Object component) {
        return warning("INIT_VALUE_EQUALS_INVALID_VALUE_WITH_REPLACE_INVALIDATION_STRATEGY", "The init value of the data element {0} of port {1} of {2} equals its invalid value, but the invalidation strategy is REPLACE.", dataElement, port, component);
    }

    /** Error: The internal trigger occurred event <i>event</i> of <i>component</i> must be mapped to a task, because the runnable <i>runnable</i> runs in an exclusive area. */
    public static RteOperationStatus INTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_IMPLICIT_EA(final Object event, final Object component, final Object runnable) {
        return error("INTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_IMPLICIT_EA", "The internal trigger occurred event {0} of {1} must be mapped to a task, because the runnable {2} runs in an exclusive area.", event, component, runnable);
    }

    /** Error: The internal trigger occurred event <i>event</i> of <i>component</i> must be mapped to a task, because the runnable <i>runnable</i> has a wait point. */
    public static RteOperationStatus INTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_WAITPOINT(final Object event, final Object component, final Object runnable) {
        return error("INTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_WAITPOINT", "The internal trigger occurred event {0} of {1} must be mapped to a task, because the runnable {2} has a wait point.", event, component, runnable);
    }

    /** Error: The component <i>component</i> is instantiated more than once, but its internal behavior does not support multiple instantiation (<i>requirement</i>). */
    public static RteOperationStatus INTERNAL_BEHAVIOR_MULTIPLE_INSTANTIATION_NOT_SUPPORTED(final Object component, final Object requirement) {
        return error("INTERNAL_BEHAVIOR_MULTIPLE_INSTANTIATION_NOT_SUPPORTED", "The component {0} is instantiated more than once, but its internal behavior does not support multiple instantiation ({1}).", component, requirement);
    }

    /** Error: The client/server signal <i>signal</i> is mapped to more than one provided operation: <i>operation1</i> and <i>operation2</i>. */
    public static RteOperationStatus INTER_ECU_CS_SIGNAL_MAPPED_TO_MULTIPLE_P_OPERATIONS(final Object signal, final Object operation1, final Object operation2) {
        return error("INTER_ECU_CS_SIGNAL_MAPPED_TO_MULTIPLE_P_OPERATIONS", "The client/server signal {0} is mapped to more than one provided operation: {1} and {2}.", signal, operation1, operation2);
    }

    /** Error: The data element <i>dataElement</i> of port <i>port</i> of <i>component</i> has a timeout, which is not supported for inter-partition communication. */
    public static RteOperationStatus INTER_PARTITION_COMMUNICATION_TIMEOUT_NOT_SUPPORTED(final Object dataElement, final Object port, final Object component) {
        return error("INTER_PARTITION_COMMUNICATION_TIMEOUT_NOT_SUPPORTED", "The data element {0} of port {1} of {2} has a timeout, which is not supported for inter-partition communication.", dataElement, port, component);
    }

    /** Error: The byte array <i>dataType</i> of the data element <i>dataElement</i> has <i>dataTypeSize</i> bytes, but the buffer of its intra-ECU transformer <i>transformer</i> has <i>bufferLength</i> bytes. */
    public static RteOperationStatus INTRA_ECU_TRANSFORMER_BUFFER_LENGTH_AND_BYTE_ARRAY_SIZE_MISMATCH(final Object dataElement, final Object dataType, final Object dataTypeSize, final Object transformer, final Object bufferLength) {
        // dataType ({1}) is named before dataElement ({0}); the remaining arguments are in order.
        return error("INTRA_ECU_TRANSFORMER_BUFFER_LENGTH_AND_BYTE_ARRAY_SIZE_MISMATCH", "The byte array {1} of the data element {0} has {2} bytes, but the buffer of its intra-ECU transformer {3} has {4} bytes.", dataElement, dataType, dataTypeSize, transformer, bufferLength);
    }

    /** Error: The data element <i>dataElement</i> uses an intra-ECU transformer, which needs 1:1 communication. */
    public static RteOperationStatus INTRA_ECU_TRANSFORMER_NOT_1_TO_1_COMMUNICATION(final Object dataElement) {
        return error("INTRA_ECU_TRANSFORMER_NOT_1_TO_1_COMMUNICATION", "The data element {0} uses an intra-ECU transformer, which needs 1:1 communication.", dataElement);
    }

    /** Error: The data element <i>dataElement</i> uses an intra-ECU transformer, but its data type <i>dataType</i> is no byte array. */
    public static RteOperationStatus INTRA_ECU_TRANSFORMER_NOT_BYTE_ARRAY(final Object dataElement, final Object dataType) {
        return error("INTRA_ECU_TRANSFORMER_NOT_BYTE_ARRAY", "The data element {0} uses an intra-ECU transformer, but its data type {1} is no byte array.", dataElement, dataType);
    }

    /** Error: The data element <i>dataElement</i> uses 1:n communication handled by the RIPS plug-in <i>ripsContainer</i> (function <i>function</i>), which is not supported. */
    public static RteOperationStatus INVALID_RIPS_CONFIGURATION_1_TO_N_COMMUNICATION(final Object dataElement, final Object function, final Object ripsContainer) {
        // ripsContainer ({2}) is named before function ({1}).
        return error("INVALID_RIPS_CONFIGURATION_1_TO_N_COMMUNICATION", "The data element {0} uses 1:n communication handled by the RIPS plug-in {2} (function {1}), which is not supported.", dataElement, function, ripsContainer);
    }

    /** Error: The data element <i>dataElement</i> of port <i>port</i> uses implicit 1:n communication handled by a RIPS plug-in, which is not supported. */
    public static RteOperationStatus INVALID_RIPS_CONFIGURATION_IMPLICIT_1_TO_N_COMMUNICATION(final Object port, final Object dataElement) {
        // dataElement ({1}) is named before port ({0}).
        return error("INVALID_RIPS_CONFIGURATION_IMPLICIT_1_TO_N_COMMUNICATION", "The data element {1} of port {0} uses implicit 1:n communication handled by a RIPS plug-in, which is not supported.", port, dataElement);
    }

    /** Error: The data element <i>dataElement</i> uses n:1 communication handled by the RIPS plug-in <i>ripsContainer</i> (function <i>function</i>), which is not supported. */
    public static RteOperationStatus INVALID_RIPS_CONFIGURATION_N_TO_1_COMMUNICATION(final Object dataElement, final Object function, final Object ripsContainer) {
        // Same layout as the 1:n variant: ripsContainer {2} before function {1}.
        return error("INVALID_RIPS_CONFIGURATION_N_TO_1_COMMUNICATION", "The data element {0} uses n:1 communication handled by the RIPS plug-in {2} (function {1}), which is not supported.", dataElement, function, ripsContainer);
    }

    /** Error: The event <i>event</i> of <i>instance</i> (period <i>period</i> s, offset <i>offset</i> s) is triggered by <i>triggerSource</i>, so it must have the same period <i>sourcePeriod</i> s and offset <i>sourceOffset</i> s. */
    public static RteOperationStatus IRTRIGGER_EVENT_MUST_HAVE_SAME_PERIOD_AND_OFFSET(final Object event, final Object instance, final Object period, final Object offset, final Object triggerSource, final Object sourcePeriod, final Object sourceOffset) {
        // All periods and offsets are followed by " s", so callers pass seconds. The event's own
        // values are {2} and {3}; the source's are {5} and {6}.
        return error("IRTRIGGER_EVENT_MUST_HAVE_SAME_PERIOD_AND_OFFSET", "The event {0} of {1} (period {2} s, offset {3} s) is triggered by {4}, so it must have the same period {5} s and offset {6} s.", event, instance, period, offset, triggerSource, sourcePeriod, sourceOffset);
    }

    /** Error: The events mapped to the OS ISR <i>isr</i> need a task that waits for events, which an ISR cannot do. */
    public static RteOperationStatus ISR_B2_MAPPING_SCENARIO(final Object isr) {
        return error("ISR_B2_MAPPING_SCENARIO", "The events mapped to the OS ISR {0} need a task that waits for events, which an ISR cannot do.", isr);
    }

    /** Error: The runnable <i>runnable</i> has an operation invoked event, so the mapping <i>mapping</i> may only map it to a BSW called entity, but <i>entity</i> is none. */
    public static RteOperationStatus MAPPING_RUNNABLEENTITY_IF_BSWMODULEENTITY_IS_BSWCALLEDENTITY(final Object runnable, final Object mapping, final Object entity) {
        return error("MAPPING_RUNNABLEENTITY_IF_BSWMODULEENTITY_IS_BSWCALLEDENTITY", "The runnable {0} has an operation invoked event, so the mapping {1} may only map it to a BSW called entity, but {2} is none.", runnable, mapping, entity);
    }

    /** Error: The operation invoked event <i>event</i> of port <i>port</i> of <i>instance</i> limits the number of processed requests, but <i>parameter</i> is not configured. */
    public static RteOperationStatus MAX_NR_OF_PROCESSED_REQUESTS_CONFIGURED_BUT_NO_PERIOD(final Object event, final Object port, final Object instance, final Object parameter) {
        return error("MAX_NR_OF_PROCESSED_REQUESTS_CONFIGURED_BUT_NO_PERIOD", "The operation invoked event {0} of port {1} of {2} limits the number of processed requests, but {3} is not configured.", event, port, instance, parameter);
    }

    /** Error: The mode switch events of the mode group <i>modeGroup</i> in the partition <i>partition</i> are mapped to different tasks: <i>tasks</i> */
    public static RteOperationStatus MODE_SWITCH_EVENTS_MAPPED_TO_DIFFERENT_TASKS(final Object modeGroup, final Object partition, final Object tasks) {
        // tasks prints through String.valueOf after the colon.
        return error("MODE_SWITCH_EVENTS_MAPPED_TO_DIFFERENT_TASKS", "The mode switch events of the mode group {0} in the partition {1} are mapped to different tasks: {2}", modeGroup, partition, tasks);
    }

    /** Error: The mode switch event <i>event</i> of <i>instance</i> has the period <i>period</i> s, but the other mode switch events of the mode group <i>modeGroup</i> of <i>modeManager</i> have the period <i>groupPeriod</i> s. */
    public static RteOperationStatus MODE_SWITCH_EVENTS_MUST_HAVE_SAME_PERIOD(final Object event, final Object instance, final Object period, final Object modeGroup, final Object modeManager, final Object groupPeriod) {
        // Same arguments as the inter-partition variant above; the periods are again seconds.
        return error("MODE_SWITCH_EVENTS_MUST_HAVE_SAME_PERIOD", "The mode switch event {0} of {1} has the period {2} s, but the other mode switch events of the mode group {3} of {4} have the period {5} s.", event, instance, period, modeGroup, modeManager, groupPeriod);
    }

    /** Error: The mode users <i>modeUsers</i> of the mode group <i>modeGroup</i> of <i>instance</i> are in partitions without mode switch events (<i>partitionsWithoutEvents</i>) and with mode switch events (<i>partitionsWithEvents</i>). */
    public static RteOperationStatus MODE_SWITCH_SYNC_PARTITIONS_WITH_AND_WITHOUT_EVENTS(final Object modeUsers, final Object modeGroup, final Object instance, final Object partitionsWithoutEvents, final Object partitionsWithEvents) {
        // Both partition lists print through String.valueOf inside parentheses.
        return error("MODE_SWITCH_SYNC_PARTITIONS_WITH_AND_WITHOUT_EVENTS", "The mode users {0} of the mode group {1} of {2} are in partitions without mode switch events ({3}) and with mode switch events ({4}).", modeUsers, modeGroup, instance, partitionsWithoutEvents, partitionsWithEvents);
    }

    /** Error: The value of the mode <i>mode</i> of the mode group <i>modeGroup</i> of <i>instance</i> exceeds the range of the data type <i>dataType</i>. */
    public static RteOperationStatus MODE_VALUE_EXCEEDS_DATA_TYPE_RANGE(final Object mode, final Object modeGroup, final Object instance, final Object dataType) {
        return error("MODE_VALUE_EXCEEDS_DATA_TYPE_RANGE", "The value of the mode {0} of the mode group {1} of {2} exceeds the range of the data type {3}.", mode, modeGroup, instance, dataType);
    }

    /** Error: Background events are mapped to more than one task of a partition: <i>task1</i> and <i>task2</i>. */
    public static RteOperationStatus MORE_THAN_ONE_BACKGROUND_TASK(final Object task1, final Object task2) {
        return error("MORE_THAN_ONE_BACKGROUND_TASK", "Background events are mapped to more than one task of a partition: {0} and {1}.", task1, task2);
    }

    /** Error: The required trigger <i>trigger</i> of <i>moduleInstance</i> is connected to more than one provided trigger. */
    public static RteOperationStatus MORE_THAN_ONE_BSW_PROVIDED_TRIGGER(final Object trigger, final Object moduleInstance) {
        return error("MORE_THAN_ONE_BSW_PROVIDED_TRIGGER", "The required trigger {0} of {1} is connected to more than one provided trigger.", trigger, moduleInstance);
    }

    /** Error: The mode switched ack event <i>event</i> of <i>instance</i> that triggers <i>executable</i> must be mapped to a task, because the mode switch is inter-partition. */
    public static RteOperationStatus MSACKEVENT_NOT_MAPPED_TO_TASK_INTER_PARTITION(final Object event, final Object instance, final Object executable) {
        return error("MSACKEVENT_NOT_MAPPED_TO_TASK_INTER_PARTITION", "The mode switched ack event {0} of {1} that triggers {2} must be mapped to a task, because the mode switch is inter-partition.", event, instance, executable);
    }

    /** Error: The executable <i>executable</i> that calls or gets the result of the operation <i>operation</i> is mapped to <i>taskCount</i> tasks: <i>tasks</i> */
    public static RteOperationStatus MULTIPLE_CLIENTS_RESULT_OR_CALL_RUNNABLES_MAPPED_TO_MULTIPLE_TASKS(final Object operation, final Object executable, final Object taskCount, final Object tasks) {
        // executable ({1}) is named before operation ({0}). taskCount is not derived from tasks
        // here; the caller supplies both.
        return error("MULTIPLE_CLIENTS_RESULT_OR_CALL_RUNNABLES_MAPPED_TO_MULTIPLE_TASKS", "The executable {1} that calls or gets the result of the operation {0} is mapped to {2} tasks: {3}", operation, executable, taskCount, tasks);
    }

    /** Error: The <i>callTaskCount</i> clients of the operation <i>operation</i> call it from the tasks <i>callTasks</i>, but get the results in <i>resultTaskCount</i> tasks: <i>resultTasks</i> */
    public static RteOperationStatus MULTIPLE_CLIENTS_RESULT_RUNNABLES_MAPPED_TO_SAME_TASK(final Object operation, final Object callTaskCount, final Object callTasks, final Object resultTaskCount, final Object resultTasks) {
        // callTaskCount ({1}) opens the message, before operation ({0}). Both counts come from the
        // caller and are not computed from the task lists.
        return error("MULTIPLE_CLIENTS_RESULT_RUNNABLES_MAPPED_TO_SAME_TASK", "The {1} clients of the operation {0} call it from the tasks {2}, but get the results in {3} tasks: {4}", operation, callTaskCount, callTasks, resultTaskCount, resultTasks);
    }

    /** Error: All instances of the component type <i>componentType</i> must be mapped to the same OS application. */
    public static RteOperationStatus MULTIPLE_COMPONENT_INSTANCES_MUST_BE_MAPPED_TO_SAME_OS_APPLICATION(final Object componentType) {
        return error("MULTIPLE_COMPONENT_INSTANCES_MUST_BE_MAPPED_TO_SAME_OS_APPLICATION", "All instances of the component type {0} must be mapped to the same OS application.", componentType);
    }

    /** Error: The signal to I-PDU mapping <i>mapping</i> is used by more than one COM or LdCom signal. */
    public static RteOperationStatus MULTIPLE_COM_LDCOM_SAME_IPDUREF(final Object mapping) {
        return error("MULTIPLE_COM_LDCOM_SAME_IPDUREF", "The signal to I-PDU mapping {0} is used by more than one COM or LdCom signal.", mapping);
    }

    /** Error: The port <i>port</i> of <i>component</i> writes more than one NvM RAM block with dirty flag, which needs a service dependency entry. */
    public static RteOperationStatus MULTIPLE_DF_RAMBLOCKS_WRITTEN_FROM_PORT_BUT_CDS_ENTRY_REQUIRED(final Object port, final Object component) {
        return error("MULTIPLE_DF_RAMBLOCKS_WRITTEN_FROM_PORT_BUT_CDS_ENTRY_REQUIRED", "The port {0} of {1} writes more than one NvM RAM block with dirty flag, which needs a service dependency entry.", port, component);
    }

    /** Error: The data element <i>dataElement</i> of port <i>port</i> of <i>component</i> writes more than one NvM RAM block with dirty flag, which needs a service dependency entry. */
    public static RteOperationStatus MULTIPLE_DF_RAMBLOCKS_WRITTEN_FROM_VDP_BUT_CDS_ENTRY_REQUIRED(final Object dataElement, final Object port, final Object component) {
        return error("MULTIPLE_DF_RAMBLOCKS_WRITTEN_FROM_VDP_BUT_CDS_ENTRY_REQUIRED", "The data element {0} of port {1} of {2} writes more than one NvM RAM block with dirty flag, which needs a service dependency entry.", dataElement, port, component);
    }

    /** Error: More than one LdCom signal is sent by the transformer <i>transformer</i>. */
    public static RteOperationStatus MULTIPLE_LDCOM_SEND_SIGNALS(final Object transformer) {
        return error("MULTIPLE_LDCOM_SEND_SIGNALS", "More than one LdCom signal is sent by the transformer {0}.", transformer);
    }

    /** Error: The task <i>task</i> has more than one predecessor task in the task chains. */
    public static RteOperationStatus MULTIPLE_PREDECESSOR_TASKS(final Object task) {
        return error("MULTIPLE_PREDECESSOR_TASKS", "The task {0} has more than one predecessor task in the task chains.", task);
    }

    /** Error: The trigger port <i>port</i> is connected to more than one provider. */
    public static RteOperationStatus MULTIPLE_PROVIDERS_TRIGGER_COMMUNICATION(final Object port) {
        return error("MULTIPLE_PROVIDERS_TRIGGER_COMMUNICATION", "The trigger port {0} is connected to more than one provider.", port);
    }

    /** Error: The data elements <i>dataElements</i> request a transmission acknowledgement and are mapped to the same signal group <i>signalGroup</i>. */
    public static RteOperationStatus MULTIPLE_PROVIDE_DATA_ELEMENTS_WITH_TACK_MAPPED_TO_SAME_SIGNAL_GROUP(final Object signalGroup, final Object dataElements) {
        // dataElements ({1}) is named before signalGroup ({0}).
        return error("MULTIPLE_PROVIDE_DATA_ELEMENTS_WITH_TACK_MAPPED_TO_SAME_SIGNAL_GROUP", "The data elements {1} request a transmission acknowledgement and are mapped to the same signal group {0}.", signalGroup, dataElements);
    }

    /** Error: The data elements <i>dataElements</i> request a transmission acknowledgement and are mapped to the same signal <i>signal</i>. */
    public static RteOperationStatus MULTIPLE_PROVIDE_DATA_ELEMENTS_WITH_TACK_MAPPED_TO_SAME_SIGNAL(final Object signal, final Object dataElements) {
        // Same layout as the signal group variant: dataElements {1} before signal {0}.
        return error("MULTIPLE_PROVIDE_DATA_ELEMENTS_WITH_TACK_MAPPED_TO_SAME_SIGNAL", "The data elements {1} request a transmission acknowledgement and are mapped to the same signal {0}.", signal, dataElements);
    }

    /** Error: The task <i>task</i> has more than one successor task in the task chains. */
    public static RteOperationStatus MULTIPLE_SUCCESSOR_TASKS(final Object task) {
        return error("MULTIPLE_SUCCESSOR_TASKS", "The task {0} has more than one successor task in the task chains.", task);
    }

    /** Error: The component type <i>componentType</i> has more than one implementation: <i>implementations</i> */
    public static RteOperationStatus MULTIPLE_SWC_IMPLEMENTATIONS_FOR_COMPONENT_TYPE(final Object componentType, final Object implementations) {
        // implementations prints through String.valueOf after the colon.
        return error("MULTIPLE_SWC_IMPLEMENTATIONS_FOR_COMPONENT_TYPE", "The component type {0} has more than one implementation: {1}", componentType, implementations);
    }

    /** Error: The runnable <i>runnable</i> of <i>component</i> is mapped to the position <i>position</i> of <i>task</i>, which is already used. */
    public static RteOperationStatus MULTIPLE_USE_OF_POSITION_IN_OS_TASK_OR_RTE_INIT_FUNCTION(final Object runnable, final Object component, final Object task, final Object position) {
        // position ({3}) is named before task ({2}).
        return error("MULTIPLE_USE_OF_POSITION_IN_OS_TASK_OR_RTE_INIT_FUNCTION", "The runnable {0} of {1} is mapped to the position {3} of {2}, which is already used.", runnable, component, task, position);
    }

    /** Error: The non-reentrant BSW schedulable <i>entity</i> is mapped to tasks that can preempt each other: <i>tasks</i> */
    public static RteOperationStatus NONREENTRANT_SCHEDULABLE_IS_MAPPED_TO_PREEMPTABLE_TASKS(final Object entity, final Object tasks) {
        // tasks prints through String.valueOf after the colon.
        return error("NONREENTRANT_SCHEDULABLE_IS_MAPPED_TO_PREEMPTABLE_TASKS", "The non-reentrant BSW schedulable {0} is mapped to tasks that can preempt each other: {1}", entity, tasks);
    }

    /** Error: The asynchronous clients of the operation <i>operation</i> of port <i>port</i> must be mapped to a task. */
    public static RteOperationStatus NOT_MAPPED_ASYNC_CLIENT_SAME_PORT_OPERATION(final Object port, final Object operation) {
        // operation ({1}) is named before port ({0}).
        return error("NOT_MAPPED_ASYNC_CLIENT_SAME_PORT_OPERATION", "The asynchronous clients of the operation {1} of port {0} must be mapped to a task.", port, operation);
    }

    /** Error: No compu scale of the application data type <i>dataType</i> contains the value <i>value</i> (defined in <i>origin</i>). */
    public static RteOperationStatus NO_COMPU_SCALE_FOUND_CONTAINING_VALUE(final Object value, final Object dataType, final Object origin) {
        // dataType ({1}) is named before value ({0}).
        return error("NO_COMPU_SCALE_FOUND_CONTAINING_VALUE", "No compu scale of the application data type {1} contains the value {0} (defined in {2}).", value, dataType, origin);
    }

    /** Error: The data element <i>dataElement</i> of port <i>port</i> of <i>component</i> has no init value. */
    public static RteOperationStatus NO_INIT_VALUE_FOR_DATA_ELEMENT(final Object dataElement, final Object port, final Object component) {
        return error("NO_INIT_VALUE_FOR_DATA_ELEMENT", "The data element {0} of port {1} of {2} has no init value.", dataElement, port, component);
    }

    /** Error: The data element <i>dataElement</i> of port <i>port</i> of <i>component</i> has an invalid value, but the COM signal <i>signal</i> has none. */
    public static RteOperationStatus NO_INVALID_VALUE_FOR_COM_SIGNAL(final Object dataElement, final Object port, final Object component, final Object signal) {
        return error("NO_INVALID_VALUE_FOR_COM_SIGNAL", "The data element {0} of port {1} of {2} has an invalid value, but the COM signal {3} has none.", dataElement, port, component, signal);
    }

    /** Error: The NvM RAM block <i>block</i> of <i>component</i> uses a dirty flag but has no NvM block id. */
    public static RteOperationStatus NO_NVRAM_BLOCKID_IN_CASE_OF_DIRTY_FLAG(final Object block, final Object component) {
        return error("NO_NVRAM_BLOCKID_IN_CASE_OF_DIRTY_FLAG", "The NvM RAM block {0} of {1} uses a dirty flag but has no NvM block id.", block, component);
    }

    /** Error: No queue length is specified for the server operation <i>operation</i> of port <i>port</i> of <i>component</i>. */
    public static RteOperationStatus NO_QUEUE_LENGTH_SPECIFIED_FOR_SERVER_OPERATION_PROTOTYPE(final Object operation, final Object port, final Object component) {
        return error("NO_QUEUE_LENGTH_SPECIFIED_FOR_SERVER_OPERATION_PROTOTYPE", "No queue length is specified for the server operation {0} of port {1} of {2}.", operation, port, component);
    }

    /** Error: The standard implementation data types were not found: <i>reason</i> */
    public static RteOperationStatus NO_STANDARD_IMPLEMENTATION_DATA_TYPES_FOUND(final Object reason) {
        return error("NO_STANDARD_IMPLEMENTATION_DATA_TYPES_FOUND", "The standard implementation data types were not found: {0}", reason);
    }

    /** Error: The data element <i>dataElement</i> of port <i>port</i> of <i>component</i> writes an NvM RAM block with dirty flag, but has no service dependency (<i>requirement</i>). */
    public static RteOperationStatus NO_SWC_SERVICE_DEPENDENY_IN_CASE_OF_DIRTY_FLAG(final Object dataElement, final Object port, final Object component, final Object requirement) {
        return error("NO_SWC_SERVICE_DEPENDENY_IN_CASE_OF_DIRTY_FLAG", "The data element {0} of port {1} of {2} writes an NvM RAM block with dirty flag, but has no service dependency ({3}).", dataElement, port, component, requirement);
    }

    /** Error: No transformer implementation mapping was found for the transformation <i>transformationPath</i>. <i>details</i> */
    public static RteOperationStatus NO_XFRM_IMPLEMENTATION_MAPPING_FOUND(final Object transformationPath, final Object details) {
        // details ({1}) follows the sentence after a space.
        return error("NO_XFRM_IMPLEMENTATION_MAPPING_FOUND", "No transformer implementation mapping was found for the transformation {0}. {1}", transformationPath, details);
    }

    /** Error: The NvM RAM block <i>block</i> of <i>component</i> is accessed by components in different partitions <i>requirement</i>. */
    public static RteOperationStatus NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS(final Object block, final Object component, final Object requirement) {
        return error("NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS", "The NvM RAM block {0} of {1} is accessed by components in different partitions {2}.", block, component, requirement);
    }

    /** Error: The operation invoked event <i>event</i> of <i>component</i> must be mapped to a task, because the runnable <i>runnable</i> has an asynchronous call point. */
    public static RteOperationStatus OIEVENT_NOT_MAPPED_TO_TASK_ASYNC_CALL_POINT(final Object event, final Object component, final Object runnable) {
        return error("OIEVENT_NOT_MAPPED_TO_TASK_ASYNC_CALL_POINT", "The operation invoked event {0} of {1} must be mapped to a task, because the runnable {2} has an asynchronous call point.", event, component, runnable);
    }

    /** Error: The operation invoked event <i>event</i> of <i>component</i> that triggers <i>runnable</i> must be mapped to a task, because the operation is called from another ECU. */
    public static RteOperationStatus OIEVENT_NOT_MAPPED_TO_TASK_INTER_ECU(final Object event, final Object component, final Object runnable) {
        return error("OIEVENT_NOT_MAPPED_TO_TASK_INTER_ECU", "The operation invoked event {0} of {1} that triggers {2} must be mapped to a task, because the operation is called from another ECU.", event, component, runnable);
    }

    /** Error: The operation invoked event <i>event</i> of <i>instance</i> that triggers <i>executable</i> must be mapped to a task, because the operation is called from another partition. */
    public static RteOperationStatus OIEVENT_NOT_MAPPED_TO_TASK_INTER_PARTITION(final Object event, final Object instance, final Object executable) {
        return error("OIEVENT_NOT_MAPPED_TO_TASK_INTER_PARTITION", "The operation invoked event {0} of {1} that triggers {2} must be mapped to a task, because the operation is called from another partition.", event, instance, executable);
    }

    /** Error: The operation invoked event <i>event</i> of <i>instance</i> that triggers <i>executable</i> must be mapped to a task, because the operation is called asynchronously. */
    public static RteOperationStatus OIEVENT_NOT_MAPPED_TO_TASK_IS_CALLED_ASYNCHRONOUS(final Object event, final Object instance, final Object executable) {
        return error("OIEVENT_NOT_MAPPED_TO_TASK_IS_CALLED_ASYNCHRONOUS", "The operation invoked event {0} of {1} that triggers {2} must be mapped to a task, because the operation is called asynchronously.", event, instance, executable);
    }

    /** Error: The operation invoked event <i>event</i> of <i>component</i> must be mapped to a task, because the runnable <i>runnable</i> has a wait point. */
    public static RteOperationStatus OIEVENT_NOT_MAPPED_TO_TASK_WAITPOINT(final Object event, final Object component, final Object runnable) {
        return error("OIEVENT_NOT_MAPPED_TO_TASK_WAITPOINT", "The operation invoked event {0} of {1} must be mapped to a task, because the runnable {2} has a wait point.", event, component, runnable);
    }

    /** Error: All runnables of the coherency group <i>coherencyGroup</i> must be mapped to the same task. */
    public static RteOperationStatus ONE_TASK_PER_COHERENCY_GROUP(final Object coherencyGroup) {
        return error("ONE_TASK_PER_COHERENCY_GROUP", "All runnables of the coherency group {0} must be mapped to the same task.", coherencyGroup);
    }

    /** Error: The <i>kind</i> <i>time</i> s of the OS alarm <i>alarm</i> is not a multiple of the seconds per tick of its counter. */
    public static RteOperationStatus OSALARM_OFFSET_OR_PERIOD_NOT_MULTIPLE_OF_COUNTER_SECOND_PER_TICK(final Object kind, final Object alarm, final Object time) {
        // time ({2}) sits between kind ({0}) and alarm ({1}). kind is the word for the value,
        // offset or period, and time must be in seconds.
        return error("OSALARM_OFFSET_OR_PERIOD_NOT_MULTIPLE_OF_COUNTER_SECOND_PER_TICK", "The {0} {2} s of the OS alarm {1} is not a multiple of the seconds per tick of its counter.", kind, alarm, time);
    }

    /** Error: The <i>kind</i> <i>time</i> s of the OS alarm <i>alarm</i> is smaller than the seconds per tick of its counter. */
    public static RteOperationStatus OSALARM_OFFSET_OR_PERIOD_SMALLER_THAN_COUNTER_SECOND_PER_TICK(final Object kind, final Object alarm, final Object time) {
        // Same layout as the factory above: kind {0}, then time {2} in seconds, then alarm {1}.
        return error("OSALARM_OFFSET_OR_PERIOD_SMALLER_THAN_COUNTER_SECOND_PER_TICK", "The {0} {2} s of the OS alarm {1} is smaller than the seconds per tick of its counter.", kind, alarm, time);
    }

    /** Error: The seconds per tick of the OS counter <i>counter</i> have a higher precision than the RTE supports. */
    public static RteOperationStatus OS_SECONDS_PER_TICKS_PRECISION_TOO_HIGH(final Object counter) {
        return error("OS_SECONDS_PER_TICKS_PRECISION_TOO_HIGH", "The seconds per tick of the OS counter {0} have a higher precision than the RTE supports.", counter);
    }

    /** Error: Partitioning is enabled, but no partition is configured. */
    public static RteOperationStatus PARTITIONING_ENABLED_WITH_NO_PARTITION_CONFIGURED() {
        // With partitioning on, zero partitions is this error, while exactly one is the warning
        // below.
        return error("PARTITIONING_ENABLED_WITH_NO_PARTITION_CONFIGURED", "Partitioning is enabled, but no partition is configured.");
    }

    /** Warning: Partitioning is enabled, but only one partition is configured. */
    public static RteOperationStatus PARTITIONING_ENABLED_WITH_ONLY_ONE_PARTITION_CONFIGURED() {
        return warning("PARTITIONING_ENABLED_WITH_ONLY_ONE_PARTITION_CONFIGURED", "Partitioning is enabled, but only one partition is configured.");
    }

    /** Warning: There is more than one partition, but inter-partition communication is disabled. */
    public static RteOperationStatus PARTITIONING_INTER_PARTITION_COMMUNICATION_DISABLED() {
        return warning("PARTITIONING_INTER_PARTITION_COMMUNICATION_DISABLED", "There is more than one partition, but inter-partition communication is disabled.");
    }

    /** Error: The period <i>period</i> ns and offset <i>offset</i> ns of the task <i>task</i> do not fit the period <i>firstPeriod</i> ns of the first task <i>firstTask</i> of its task chain. */
    public static RteOperationStatus PERIODS_OR_OFFSETS_OF_TASKS_IN_TASK_CHAIN_NOT_COMPATIBLE(final Object task, final Object period, final Object offset, final Object firstPeriod, final Object firstTask) {
        // All three times are followed by " ns", unlike the seconds of the other timing statuses,
        // so callers pass nanoseconds. firstTask ({4}) comes last.
        return error("PERIODS_OR_OFFSETS_OF_TASKS_IN_TASK_CHAIN_NOT_COMPATIBLE", "The period {1} ns and offset {2} ns of the task {0} do not fit the period {3} ns of the first task {4} of its task chain.", task, period, offset, firstPeriod, firstTask);
    }

    /** Error: The data element <i>dataElement</i> has no primitive data type, but it is mapped to the COM container <i>container</i> of the primitive type <i>signalType</i>. */
    public static RteOperationStatus PRIMITIVE_SIGNAL_TO_NON_PRIMITIVE_DATA_TYPE_MAPPING(final Object dataElement, final Object container, final Object signalType) {
        return error("PRIMITIVE_SIGNAL_TO_NON_PRIMITIVE_DATA_TYPE_MAPPING", "The data element {0} has no primitive data type, but it is mapped to the COM container {1} of the primitive type {2}.", dataElement, container, signalType);
    }

    /** Error: The queued trigger <i>trigger</i> triggers events with mode disabling dependencies, which is not supported. */
    public static RteOperationStatus QUEUED_TRIGGER_WITH_MODE_DISABLING_DEPENDENCIES(final Object trigger) {
        return error("QUEUED_TRIGGER_WITH_MODE_DISABLING_DEPENDENCIES", "The queued trigger {0} triggers events with mode disabling dependencies, which is not supported.", trigger);
    }

    /** Error: The port <i>port</i> of <i>component</i> uses a blocking receive API, but has a sender in another partition. */
    public static RteOperationStatus RECEIVE_BLOCKING_API_WITH_INTER_PARTITION_SENDER_NOT_SUPPORTED(final Object port, final Object component) {
        return error("RECEIVE_BLOCKING_API_WITH_INTER_PARTITION_SENDER_NOT_SUPPORTED", "The port {0} of {1} uses a blocking receive API, but has a sender in another partition.", port, component);
    }

    /** Error: The runnables that receive the signal <i>signal</i> must be mapped to a task (<i>requirement</i>). */
    public static RteOperationStatus RECEIVE_SIGNAL_PORT_RUNNABLE_NOT_MAPPED_TO_TASK(final Object signal, final Object requirement) {
        return error("RECEIVE_SIGNAL_PORT_RUNNABLE_NOT_MAPPED_TO_TASK", "The runnables that receive the signal {0} must be mapped to a task ({1}).", signal, requirement);
    }

    /** Error: The runnable <i>runnable</i> of <i>component</i> has the wait point <i>waitPoint</i>, but its events <i>events</i> are mapped to more than one task: <i>tasks</i> */
    public static RteOperationStatus RE_WITH_WAIT_POINT_MAPPED_TO_MUL_TASKS(final Object runnable, final Object waitPoint, final Object tasks, final Object events, final Object component) {
        // component ({4}) follows the runnable. Then come waitPoint {1}, events {3} and tasks {2},
        // in that order.
        return error("RE_WITH_WAIT_POINT_MAPPED_TO_MUL_TASKS", "The runnable {0} of {4} has the wait point {1}, but its events {3} are mapped to more than one task: {2}", runnable, waitPoint, tasks, events, component);
    }

    /** Error: The OS spinlock <i>spinlock</i> used for the exclusive area <i>exclusiveArea</i> of <i>instance</i> does not exist. */
    public static RteOperationStatus RTE_BSWMI_MISSING_OS_SPINLOCK_CONTAINER_USED_FOR_EXCLUSIVE_AREA(final Object spinlock, final Object exclusiveArea, final Object instance) {
        return error("RTE_BSWMI_MISSING_OS_SPINLOCK_CONTAINER_USED_FOR_EXCLUSIVE_AREA", "The OS spinlock {0} used for the exclusive area {1} of {2} does not exist.", spinlock, exclusiveArea, instance);
    }

    /** Warning: The RTE data model could not be exported. */
    public static RteOperationStatus RTE_DATA_MODEL_EXPORT_FAILURE() {
        return warning("RTE_DATA_MODEL_EXPORT_FAILURE", "The RTE data model could not be exported.");
    }

    /** Error: The mode switch event <i>event</i> of port <i>port</i> of <i>instance</i> that triggers <i>executable</i> must be mapped to a task, because the mode switch is asynchronous. */
    public static RteOperationStatus RTE_EVENT_NOT_MAPPED_TO_TASK_FOR_ASYNCHRONOUS_MODE_SWITCH(final Object port, final Object event, final Object instance, final Object executable) {
        // event ({1}) is named before port ({0}).
        return error("RTE_EVENT_NOT_MAPPED_TO_TASK_FOR_ASYNCHRONOUS_MODE_SWITCH", "The mode switch event {1} of port {0} of {2} that triggers {3} must be mapped to a task, because the mode switch is asynchronous.", port, event, instance, executable);
    }

    /** Information: The configured mechanism NO_LOCK of the exclusive area <i>exclusiveArea</i> of <i>component</i> was overruled, because the exclusive area needs protection. */
    public static RteOperationStatus RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_NO_LOCK_OVERRULED(final Object exclusiveArea, final Object component) {
        // An information status; the overruled mechanism is part of the fixed text.
        return info("RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_NO_LOCK_OVERRULED", "The configured mechanism NO_LOCK of the exclusive area {0} of {1} was overruled, because the exclusive area needs protection.", exclusiveArea, component);
    }

    /** Information: The configured mechanism OS_RESOURCE of the exclusive area <i>exclusiveArea</i> of <i>component</i> was overruled. */
    public static RteOperationStatus RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_OS_RESOURCE_OVERRULED(final Object exclusiveArea, final Object component) {
        return info("RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_OS_RESOURCE_OVERRULED", "The configured mechanism OS_RESOURCE of the exclusive area {0} of {1} was overruled.", exclusiveArea, component);
    }

    /** Error: The initialization policy <i>policy</i> has more than one strategy: <i>strategy1</i> and <i>strategy2</i>. */
    public static RteOperationStatus RTE_INITIALIZATION_BEHAVIOR_MULTIPLE_STRATEGIES_PER_POLICY(final Object policy, final Object strategy1, final Object strategy2) {
        return error("RTE_INITIALIZATION_BEHAVIOR_MULTIPLE_STRATEGIES_PER_POLICY", "The initialization policy {0} has more than one strategy: {1} and {2}.", policy, strategy1, strategy2);
    }

    /** Error: The initialization policy <i>policy</i> has no strategy. */
    public static RteOperationStatus RTE_INITIALIZATION_BEHAVIOR_NO_STRATEGY_FOR_POLICY(final Object policy) {
        return error("RTE_INITIALIZATION_BEHAVIOR_NO_STRATEGY_FOR_POLICY", "The initialization policy {0} has no strategy.", policy);
    }

    /** Error: The OS resource <i>resource</i> used for the exclusive area <i>exclusiveArea</i> of <i>instance</i> does not exist. */
    public static RteOperationStatus RTE_MISSING_OS_RESOURCE_CONTAINER_USED_FOR_EXCLUSIVE_AREA(final Object resource, final Object exclusiveArea, final Object instance) {
        return error("RTE_MISSING_OS_RESOURCE_CONTAINER_USED_FOR_EXCLUSIVE_AREA", "The OS resource {0} used for the exclusive area {1} of {2} does not exist.", resource, exclusiveArea, instance);
    }

    /** Error: The exclusive area <i>exclusiveArea</i> of <i>instance</i> is handled by a RIPS plug-in, but <i>parameter</i> is not set (<i>requirement</i>). */
    public static RteOperationStatus RTE_MISSING_RIPS_FOR_EXCLUSIVE_AREA(final Object exclusiveArea, final Object instance, final Object parameter, final Object requirement) {
        return error("RTE_MISSING_RIPS_FOR_EXCLUSIVE_AREA", "The exclusive area {0} of {1} is handled by a RIPS plug-in, but {2} is not set ({3}).", exclusiveArea, instance, parameter, requirement);
    }

    /** Error: Only the on-entry runnables <i>mappedRunnables</i> are mapped to an initialization runnable batch, but all of <i>allRunnables</i> must be. */
    public static RteOperationStatus RTE_ON_ENTRY_RUNNABLES_NOT_MAPPED_TO_INIT_RUNNABLE_BATCH(final Object mappedRunnables, final Object allRunnables) {
        // Both runnable lists print through String.valueOf.
        return error("RTE_ON_ENTRY_RUNNABLES_NOT_MAPPED_TO_INIT_RUNNABLE_BATCH", "Only the on-entry runnables {0} are mapped to an initialization runnable batch, but all of {1} must be.", mappedRunnables, allRunnables);
    }

    /** Error: The rule based value specification <i>valueSpecification</i> is not supported for the data type <i>dataType</i> (defined in <i>origin</i>). */
    public static RteOperationStatus RULE_BASED_VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_DATATYPE(final Object dataType, final Object valueSpecification, final Object origin) {
        // valueSpecification ({1}) is named before dataType ({0}).
        return error("RULE_BASED_VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_DATATYPE", "The rule based value specification {1} is not supported for the data type {0} (defined in {2}).", dataType, valueSpecification, origin);
    }

    /** Error: The runnable <i>runnable</i> of <i>component</i> is mapped to the task <i>task</i> of the OS application <i>osApplication</i>, but its component is mapped to the OS application <i>expectedOsApplication</i>. */
    public static RteOperationStatus RUNNABLE_ENTITY_MAPPED_TO_WRONG_PARTITION(final Object runnable, final Object component, final Object task, final Object osApplication, final Object expectedOsApplication) {
        return error("RUNNABLE_ENTITY_MAPPED_TO_WRONG_PARTITION", "The runnable {0} of {1} is mapped to the task {2} of the OS application {3}, but its component is mapped to the OS application {4}.", runnable, component, task, osApplication, expectedOsApplication);
    }

    /** Error: The runnable <i>runnable</i> serves <i>calledEntity</i> with <i>entityArguments</i> arguments, but the port defines <i>portArguments</i> and the operation <i>operationArguments</i> arguments. */
    public static RteOperationStatus RUNNABLE_ENTITY_WRONG_NUMBER_OF_SERVICE_ARGUMENTS(final Object runnable, final Object calledEntity, final Object entityArguments, final Object portArguments, final Object operationArguments) {
        // The three argument counts come from the caller and are printed as given.
        return error("RUNNABLE_ENTITY_WRONG_NUMBER_OF_SERVICE_ARGUMENTS", "The runnable {0} serves {1} with {2} arguments, but the port defines {3} and the operation {4} arguments.", runnable, calledEntity, entityArguments, portArguments, operationArguments);
    }

    /** Error: The runnable <i>runnable</i> of <i>component</i> uses implicit communication and must be mapped to a task. */
    public static RteOperationStatus RUNNABLE_USING_IMPLICIT_COMMUNICATION_NOT_MAPPED_TO_TASK(final Object runnable, final Object component) {
        return error("RUNNABLE_USING_IMPLICIT_COMMUNICATION_NOT_MAPPED_TO_TASK", "The runnable {0} of {1} uses implicit communication and must be mapped to a task.", runnable, component);
    }

    /** Error: The runnable <i>runnable</i> of <i>component</i> uses a blocking API and must be mapped to a task. */
    public static RteOperationStatus RUNNABLE_WITH_BLOCKING_API_NOT_MAPPED_TO_TASK(final Object runnable, final Object component) {
        return error("RUNNABLE_WITH_BLOCKING_API_NOT_MAPPED_TO_TASK", "The runnable {0} of {1} uses a blocking API and must be mapped to a task.", runnable, component);
    }

    /** Error: The asynchronous clients of the BSW client/server entry <i>operation</i> are mapped to the same task <i>task</i>. */
    public static RteOperationStatus SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_BSW_MODULE_CLIENT_SERVER_ENTRY(final Object operation, final Object task) {
        return error("SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_BSW_MODULE_CLIENT_SERVER_ENTRY", "The asynchronous clients of the BSW client/server entry {0} are mapped to the same task {1}.", operation, task);
    }

    /** Error: The asynchronous clients of the operation <i>operation</i> of port <i>port</i> are mapped to the same task <i>task</i>. */
    public static RteOperationStatus SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_PORT_OPERATION(final Object port, final Object operation, final Object task) {
        // operation ({1}) is named before port ({0}).
        return error("SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_PORT_OPERATION", "The asynchronous clients of the operation {1} of port {0} are mapped to the same task {2}.", port, operation, task);
    }

    /** Warning: The mode switch event <i>event</i> of <i>moduleInstance</i> never triggers the schedulable <i>schedulable</i>, because its mode group is not connected. */
    public static RteOperationStatus SCHEDULABLE_NEVER_TRIGGERED_BY_MODE_SWITCH_EVENT(final Object event, final Object moduleInstance, final Object schedulable) {
        return warning("SCHEDULABLE_NEVER_TRIGGERED_BY_MODE_SWITCH_EVENT", "The mode switch event {0} of {1} never triggers the schedulable {2}, because its mode group is not connected.", event, moduleInstance, schedulable);
    }

    /** Error: The runnables that send the signal <i>signal</i> must be mapped to a task (<i>requirement</i>). */
    public static RteOperationStatus SEND_SIGNAL_PORT_RUNNABLE_NOT_MAPPED_TO_TASK(final Object signal, final Object requirement) {
        return error("SEND_SIGNAL_PORT_RUNNABLE_NOT_MAPPED_TO_TASK", "The runnables that send the signal {0} must be mapped to a task ({1}).", signal, requirement);
    }

    /** Error: The server <i>server</i> of <i>instance</i> runs with priority <i>priority</i>, but must have a higher priority than its clients: <i>clientTasks</i> */
    public static RteOperationStatus SERVER_ENTITY_HAS_TO_BE_MAPPED_TO_HIGHER_PRIO_TASK(final Object server, final Object instance, final Object priority, final Object clientTasks) {
        // priority prints through String.valueOf, so a number shows without grouping, e.g. 1000 as
        // "1000".
        return error("SERVER_ENTITY_HAS_TO_BE_MAPPED_TO_HIGHER_PRIO_TASK", "The server {0} of {1} runs with priority {2}, but must have a higher priority than its clients: {3}", server, instance, priority, clientTasks);
    }

    /** Warning: The server <i>server</i> of <i>instance</i> runs with priority <i>priority</i>, which is not higher than the priority of its clients: <i>clientTasks</i> */
    public static RteOperationStatus SERVER_ENTITY_IS_MAPPED_TO_LOWER_EQUAL_PRIO_TASK(final Object server, final Object instance, final Object priority, final Object clientTasks) {
        // Warning counterpart of the error above, with the same arguments; only severity and
        // wording differ.
        return warning("SERVER_ENTITY_IS_MAPPED_TO_LOWER_EQUAL_PRIO_TASK", "The server {0} of {1} runs with priority {2}, which is not higher than the priority of its clients: {3}", server, instance, priority, clientTasks);
    }

    /** Error: The server <i>server</i> of <i>instance</i> is mapped to the non-preemptive task <i>task</i>, but must be mapped to a preemptive task. */
    public static RteOperationStatus SERVER_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK(final Object server, final Object instance, final Object task) {
        return error("SERVER_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK", "The server {0} of {1} is mapped to the non-preemptive task {2}, but must be mapped to a preemptive task.", server, instance, task);
    }

    /** Error: The server <i>server</i> of <i>instance</i> is mapped to the task <i>task</i> with priority <i>priority</i>, but must have a lower priority than its clients: <i>clientTasks</i> */
    public static RteOperationStatus SERVER_ENTITY_MUST_BE_MAPPED_TO_LOWER_PRIO_TASK(final Object server, final Object instance, final Object task, final Object priority, final Object clientTasks) {
        return error("SERVER_ENTITY_MUST_BE_MAPPED_TO_LOWER_PRIO_TASK", "The server {0} of {1} is mapped to the task {2} with priority {3}, but must have a lower priority than its clients: {4}", server, instance, task, priority, clientTasks);
    }

    /** Error: The queue length of the server operation <i>operation</i> of port <i>port</i> of <i>component</i> is smaller than its <i>clientCount</i> connected clients. */
    public static RteOperationStatus SERVER_QUEUE_LENGTH_SMALLER_THAN_NUMBER_OF_CONNECTED_CLIENTS(final Object operation, final Object port, final Object component, final Object clientCount) {
        // clientCount prints through String.valueOf, as given by the caller.
        return error("SERVER_QUEUE_LENGTH_SMALLER_THAN_NUMBER_OF_CONNECTED_CLIENTS", "The queue length of the server operation {0} of port {1} of {2} is smaller than its {3} connected clients.", operation, port, component, clientCount);
    }

    /** Error: The server runnable <i>runnable</i> of <i>component</i> is called by client runnables that are not mapped to a task: <i>callingChains</i> */
    public static RteOperationStatus SERVER_RUNNABLE_ENTITY_IS_CALLED_FROM_CLIENT_RUNNABLES_NOT_MAPPED_TO_TASK(final Object runnable, final Object component, final Object callingChains) {
        return error("SERVER_RUNNABLE_ENTITY_IS_CALLED_FROM_CLIENT_RUNNABLES_NOT_MAPPED_TO_TASK", "The server runnable {0} of {1} is called by client runnables that are not mapped to a task: {2}", runnable, component, callingChains);
    }

    /** Error: The shared exclusive area <i>exclusiveArea</i> of <i>module</i> has different data consistency mechanisms: <i>mechanisms</i> */
    public static RteOperationStatus SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_DATA_CONSISTENCY_MECHANISM(final Object module, final Object exclusiveArea, final Object mechanisms) {
        // exclusiveArea ({1}) is named before module ({0}).
        return error("SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_DATA_CONSISTENCY_MECHANISM", "The shared exclusive area {1} of {0} has different data consistency mechanisms: {2}", module, exclusiveArea, mechanisms);
    }

    /** Error: The shared exclusive area <i>exclusiveArea</i> of <i>module</i> has different user callouts: enter <i>enterCallouts</i>, exit <i>exitCallouts</i> */
    public static RteOperationStatus SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_USER_CALLOUTS(final Object module, final Object exclusiveArea, final Object enterCallouts, final Object exitCallouts) {
        // exclusiveArea ({1}) is named before module ({0}); the enter and exit callouts follow in
        // order.
        return error("SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_USER_CALLOUTS", "The shared exclusive area {1} of {0} has different user callouts: enter {2}, exit {3}", module, exclusiveArea, enterCallouts, exitCallouts);
    }

    /** Error: The exclusive area <i>exclusiveArea</i> of <i>instance</i> uses an OS spinlock, but its partitions run on a single core. */
    public static RteOperationStatus SPINLOCK_ON_SINGLECORE(final Object exclusiveArea, final Object instance) {
        return error("SPINLOCK_ON_SINGLECORE", "The exclusive area {0} of {1} uses an OS spinlock, but its partitions run on a single core.", exclusiveArea, instance);
    }

    /** Error: The data element <i>dataElement</i> of port <i>port</i> of <i>instance</i> is mapped to <i>signalCount</i> group signals, which does not fit its data type. */
    public static RteOperationStatus SR_MAPPING_INVALID_NUMBER_OF_SIGNALS(final Object dataElement, final Object port, final Object instance, final Object signalCount) {
        return error("SR_MAPPING_INVALID_NUMBER_OF_SIGNALS", "The data element {0} of port {1} of {2} is mapped to {3} group signals, which does not fit its data type.", dataElement, port, instance, signalCount);
    }

    /** Error: The BSW module entity <i>entity</i> is already mapped to a runnable (defined in <i>origin</i>). */
    public static RteOperationStatus SWCBSWMAPPING_BSW_ENTITY_ALREADY_MAPPED(final Object entity, final Object origin) {
        return error("SWCBSWMAPPING_BSW_ENTITY_ALREADY_MAPPED", "The BSW module entity {0} is already mapped to a runnable (defined in {1}).", entity, origin);
    }

    /** Error: The BSW module entity <i>entity</i> that the mapping <i>mapping</i> maps to the runnable <i>runnable</i> is not instantiated. */
    public static RteOperationStatus SWCBSWMAPPING_BSW_ENTITY_NOT_INSTANTIATED(final Object runnable, final Object entity, final Object mapping) {
        // entity ({1}) and mapping ({2}) are named before runnable ({0}).
        return error("SWCBSWMAPPING_BSW_ENTITY_NOT_INSTANTIATED", "The BSW module entity {1} that the mapping {2} maps to the runnable {0} is not instantiated.", runnable, entity, mapping);
    }

    /** Error: The BSW module entity <i>entity</i> and the runnable <i>runnable</i> are mapped more than once (defined in <i>origin</i>). */
    public static RteOperationStatus SWCBSWMAPPING_DUPLICATED_MAPPING(final Object entity, final Object runnable, final Object origin) {
        return error("SWCBSWMAPPING_DUPLICATED_MAPPING", "The BSW module entity {0} and the runnable {1} are mapped more than once (defined in {2}).", entity, runnable, origin);
    }

    /** Error: The <i>kind</i> behavior <i>mappedBehavior</i> of the SWC/BSW mapping is not the behavior <i>behavior</i> of the implementation <i>implementation</i> (defined in <i>origin</i>). */
    public static RteOperationStatus SWCBSWMAPPING_INCONSISTENT_SWCBSW_MAPPING(final Object kind, final Object mappedBehavior, final Object behavior, final Object implementation, final Object origin) {
        return error("SWCBSWMAPPING_INCONSISTENT_SWCBSW_MAPPING", "The {0} behavior {1} of the SWC/BSW mapping is not the behavior {2} of the implementation {3} (defined in {4}).", kind, mappedBehavior, behavior, implementation, origin);
    }

    /** Error: The mapping of the BSW module entity <i>entity</i> and the runnable <i>runnable</i> is not referenced by an implementation (defined in <i>origin</i>). */
    public static RteOperationStatus SWCBSWMAPPING_NOT_REFERENCED_BY_IMPLEMENTATION(final Object entity, final Object runnable, final Object origin) {
        return error("SWCBSWMAPPING_NOT_REFERENCED_BY_IMPLEMENTATION", "The mapping of the BSW module entity {0} and the runnable {1} is not referenced by an implementation (defined in {2}).", entity, runnable, origin);
    }

    /** Error: The runnable <i>runnable</i> is already mapped to a BSW module entity (defined in <i>origin</i>). */
    public static RteOperationStatus SWCBSWMAPPING_RUNNABLE_ALREADY_MAPPED(final Object runnable, final Object origin) {
        return error("SWCBSWMAPPING_RUNNABLE_ALREADY_MAPPED", "The runnable {0} is already mapped to a BSW module entity (defined in {1}).", runnable, origin);
    }

    /** Error: The runnable <i>runnable</i> that the mapping <i>mapping</i> maps to the BSW module entity <i>entity</i> is not instantiated. */
    public static RteOperationStatus SWCBSWMAPPING_RUNNABLE_NOT_INSTANTIATED(final Object runnable, final Object entity, final Object mapping) {
        // mapping ({2}) is named before entity ({1}).
        return error("SWCBSWMAPPING_RUNNABLE_NOT_INSTANTIATED", "The runnable {0} that the mapping {2} maps to the BSW module entity {1} is not instantiated.", runnable, entity, mapping);
    }

    /** Error: The runnable <i>runnable</i> and the BSW module entity <i>entity</i> mapped by <i>mapping</i> have different entry points <i>runnableEntryPoint</i> and <i>entityEntryPoint</i> (defined in <i>origin</i>, <i>requirement</i>). */
    public static RteOperationStatus SWCBSWRUNNABLEMAPPING_NAMES_NOT_EQUAL(final Object mapping, final Object runnable, final Object entity, final Object runnableEntryPoint, final Object entityEntryPoint, final Object origin, final Object requirement) {
        // mapping is argument 0 but is named third, after runnable {1} and entity {2}. The rest
        // follow in order.
        return error("SWCBSWRUNNABLEMAPPING_NAMES_NOT_EQUAL", "The runnable {1} and the BSW module entity {2} mapped by {0} have different entry points {3} and {4} (defined in {5}, {6}).", mapping, runnable, entity, runnableEntryPoint, entityEntryPoint, origin, requirement);
    }

    /** Error: The service dependency of the data element <i>dataElement</i> of port <i>port</i> of <i>component</i> refers to both the port and the data element. */
    public static RteOperationStatus SWC_SERVICE_DEPENDENY_PORT_AND_VDP_USED_SAME_TIME(final Object dataElement, final Object port, final Object component) {
        return error("SWC_SERVICE_DEPENDENY_PORT_AND_VDP_USED_SAME_TIME", "The service dependency of the data element {0} of port {1} of {2} refers to both the port and the data element.", dataElement, port, component);
    }

    /** Error: The exclusive area <i>exclusiveArea</i> of the component <i>component</i> must not use an OS spinlock <i>requirement</i>. */
    public static RteOperationStatus SWC_USING_SPINLOCK(final Object exclusiveArea, final Object component, final Object requirement) {
        return error("SWC_USING_SPINLOCK", "The exclusive area {0} of the component {1} must not use an OS spinlock {2}.", exclusiveArea, component, requirement);
    }

    /** Error: The synchronized triggers <i>bswTrigger</i> and <i>swcTrigger</i> of the mapping <i>mapping</i> are not in the same context (defined in <i>origin</i>, <i>requirement</i>). */
    public static RteOperationStatus SYNCHRONIZED_TRIGGERS_DIFFERENT_CONTEXT(final Object bswTrigger, final Object swcTrigger, final Object mapping, final Object origin, final Object requirement) {
        return error("SYNCHRONIZED_TRIGGERS_DIFFERENT_CONTEXT", "The synchronized triggers {0} and {1} of the mapping {2} are not in the same context (defined in {3}, {4}).", bswTrigger, swcTrigger, mapping, origin, requirement);
    }

    /** Error: The synchronized triggers <i>bswTrigger</i> and <i>swcTrigger</i> of the mapping <i>mapping</i> have different implementation policies (defined in <i>origin</i>, <i>requirement</i>). */
    public static RteOperationStatus SYNCHRONIZED_TRIGGER_DIFFERENT_SW_IMPL_POLICY(final Object bswTrigger, final Object swcTrigger, final Object mapping, final Object origin, final Object requirement) {
        return error("SYNCHRONIZED_TRIGGER_DIFFERENT_SW_IMPL_POLICY", "The synchronized triggers {0} and {1} of the mapping {2} have different implementation policies (defined in {3}, {4}).", bswTrigger, swcTrigger, mapping, origin, requirement);
    }

    /** Error: The synchronized triggers <i>bswTrigger</i> and <i>swcTrigger</i> of the mapping <i>mapping</i> are accessed in more than one way (defined in <i>origin</i>, <i>requirement</i>). */
    public static RteOperationStatus SYNCHRONIZED_TRIGGER_MULTIPLE_ACCESS_METHOD(final Object bswTrigger, final Object swcTrigger, final Object mapping, final Object origin, final Object requirement) {
        return error("SYNCHRONIZED_TRIGGER_MULTIPLE_ACCESS_METHOD", "The synchronized triggers {0} and {1} of the mapping {2} are accessed in more than one way (defined in {3}, {4}).", bswTrigger, swcTrigger, mapping, origin, requirement);
    }

    /** Error: The task chain <i>taskChain</i> contains a cycle. */
    public static RteOperationStatus TASK_CHAIN_CONTAINS_CYCLE(final Object taskChain) {
        return error("TASK_CHAIN_CONTAINS_CYCLE", "The task chain {0} contains a cycle.", taskChain);
    }

    /** Error: The task <i>task</i> of a task chain must be a periodic task without waiting for events (mapping scenario A1 or A2). */
    public static RteOperationStatus TASK_OF_TASK_CHAIN_IS_NOT_A1_OR_A2(final Object task) {
        return error("TASK_OF_TASK_CHAIN_IS_NOT_A1_OR_A2", "The task {0} of a task chain must be a periodic task without waiting for events (mapping scenario A1 or A2).", task);
    }

    /** Error: The text value specification <i>valueSpecification</i> fills the whole array <i>dataType</i>, which leaves no room for the terminating null character. */
    public static RteOperationStatus TEXT_VALUE_SPECIFICATION_SIZE_EQUAL_TO_ARRAY_SIZE(final Object dataType, final Object valueSpecification) {
        // valueSpecification ({1}) is named before dataType ({0}).
        return error("TEXT_VALUE_SPECIFICATION_SIZE_EQUAL_TO_ARRAY_SIZE", "The text value specification {1} fills the whole array {0}, which leaves no room for the terminating null character.", dataType, valueSpecification);
    }

    /** Error: The text value specification <i>valueSpecification</i> is longer than the <i>maxLength</i> characters that fit into the array <i>dataType</i>. */
    public static RteOperationStatus TEXT_VALUE_SPECIFICATION_SIZE_GREATER_THAN_ARRAY_SIZE(final Object dataType, final Object maxLength, final Object valueSpecification) {
        // valueSpecification ({2}) leads, then maxLength ({1}) and dataType ({0}).
        return error("TEXT_VALUE_SPECIFICATION_SIZE_GREATER_THAN_ARRAY_SIZE", "The text value specification {2} is longer than the {1} characters that fit into the array {0}.", dataType, maxLength, valueSpecification);
    }

    /** Error: The transformer hard error event <i>event</i> of <i>component</i> that triggers <i>runnable</i> is not supported for trigger communication. */
    public static RteOperationStatus THEE_NOT_SUPPORTED_FOR_TRIGGER_COMMUNICATION(final Object event, final Object component, final Object runnable) {
        return error("THEE_NOT_SUPPORTED_FOR_TRIGGER_COMMUNICATION", "The transformer hard error event {0} of {1} that triggers {2} is not supported for trigger communication.", event, component, runnable);
    }

    /** Error: Timing events are mapped to the OS ISR <i>isr</i>, but it has no period. */
    public static RteOperationStatus TIMING_EVENTS_MAPPED_TO_ISR_NO_PERIOD(final Object isr) {
        return error("TIMING_EVENTS_MAPPED_TO_ISR_NO_PERIOD", "Timing events are mapped to the OS ISR {0}, but it has no period.", isr);
    }

    /** Error: The timing event of the executable <i>executable</i> of <i>instance</i> is mapped to the OS ISR <i>isr</i> with an offset greater than zero. */
    public static RteOperationStatus TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_OFFSET_GT_ZERO(final Object executable, final Object instance, final Object isr) {
        return error("TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_OFFSET_GT_ZERO", "The timing event of the executable {0} of {1} is mapped to the OS ISR {2} with an offset greater than zero.", executable, instance, isr);
    }

    /** Error: The period <i>eventPeriod</i> of the timing event of the executable <i>executable</i> of <i>instance</i> is not a multiple of the period <i>isrPeriod</i> of the OS ISR <i>isr</i>. */
    public static RteOperationStatus TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_PERIOD_IS_NOT_MULTIPLE(final Object executable, final Object instance, final Object isr, final Object eventPeriod, final Object isrPeriod) {
        // eventPeriod ({3}) leads the message. Both periods are printed without a unit.
        return error("TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_PERIOD_IS_NOT_MULTIPLE", "The period {3} of the timing event of the executable {0} of {1} is not a multiple of the period {4} of the OS ISR {2}.", executable, instance, isr, eventPeriod, isrPeriod);
    }

    /** Error: The top level composition contains the composition <i>component</i>, which is not supported; the compositions must be flattened. */
    public static RteOperationStatus TOP_LEVEL_COMPOSITION_CONTAINS_COMPOSITION(final Object component) {
        return error("TOP_LEVEL_COMPOSITION_CONTAINS_COMPOSITION", "The top level composition contains the composition {0}, which is not supported; the compositions must be flattened.", component);
    }

    /** Error: The buffer of the transformer chain <i>chain</i> has <i>bufferBytes</i> bytes (<i>bufferBits</i> bits), but the COM container <i>container</i> of <i>mapping</i> has <i>containerBits</i> bits. <i>details</i> */
    public static RteOperationStatus TRANSFORMER_BUFFER_LENGTH_COM_CONTAINER_LENGTH_MISMATCH(final Object chain, final Object bufferBytes, final Object bufferBits, final Object containerBits, final Object mapping, final Object container, final Object details) {
        // After the buffer sizes, container {5} comes before mapping {4} and containerBits {3}.
        // bufferBits is passed separately from bufferBytes, e.g. 8 bytes with 64 bits.
        return error("TRANSFORMER_BUFFER_LENGTH_COM_CONTAINER_LENGTH_MISMATCH", "The buffer of the transformer chain {0} has {1} bytes ({2} bits), but the COM container {5} of {4} has {3} bits. {6}", chain, bufferBytes, bufferBits, containerBits, mapping, container, details);
    }

    /** Error: The events <i>events</i> of the directly implemented trigger <i>trigger</i> must be mapped to its task <i>task</i>. */
    public static RteOperationStatus TRIGGERDIRECTIMPLEMENTATION_EVENTS_MAPPED_TO_WRONG_TASK(final Object trigger, final Object task, final Object events) {
        // events ({2}) lead, then trigger ({0}) and task ({1}).
        return error("TRIGGERDIRECTIMPLEMENTATION_EVENTS_MAPPED_TO_WRONG_TASK", "The events {2} of the directly implemented trigger {0} must be mapped to its task {1}.", trigger, task, events);
    }

    /** Error: The task <i>task</i> of the directly implemented trigger <i>trigger</i> does not exist. */
    public static RteOperationStatus TRIGGERDIRECTIMPLEMENTATION_HAS_NO_TASK(final Object trigger, final Object task) {
        // task ({1}) is named before trigger ({0}).
        return error("TRIGGERDIRECTIMPLEMENTATION_HAS_NO_TASK", "The task {1} of the directly implemented trigger {0} does not exist.", trigger, task);
    }

    /** Error: The data element <i>dataElement</i> has no array data type, but it is mapped to the UINT8_N COM container <i>container</i>. */
    public static RteOperationStatus UINT8_N_SIGNAL_TO_NON_ARRAY_DATA_TYPE_MAPPING(final Object dataElement, final Object container) {
        return error("UINT8_N_SIGNAL_TO_NON_ARRAY_DATA_TYPE_MAPPING", "The data element {0} has no array data type, but it is mapped to the UINT8_N COM container {1}.", dataElement, container);
    }

    /** Error: The exclusive area <i>exclusiveArea</i> of <i>instance</i> has no implementation configured in <i>path</i> (<i>parameter</i>). */
    public static RteOperationStatus UNCONFIGURED_EXCLUSIVE_AREA(final Object path, final Object exclusiveArea, final Object instance, final Object parameter) {
        // path ({0}) is named third, after exclusiveArea {1} and instance {2}.
        return error("UNCONFIGURED_EXCLUSIVE_AREA", "The exclusive area {1} of {2} has no implementation configured in {0} ({3}).", path, exclusiveArea, instance, parameter);
    }

    /** Error: The calibration parameter require port <i>port</i> of <i>component</i> is not connected and has no init values. */
    public static RteOperationStatus UNCONNECTED_CALPRM_REQUIRE_PORTS_NOT_ALLOWED_ERROR(final Object port, final Object component) {
        return error("UNCONNECTED_CALPRM_REQUIRE_PORTS_NOT_ALLOWED_ERROR", "The calibration parameter require port {0} of {1} is not connected and has no init values.", port, component);
    }

    /** Error: The require port <i>port</i> of <i>component</i> is not connected (<i>requirement</i>); unconnected elements: <i>elements</i> */
    public static RteOperationStatus UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_ERROR(final Object port, final Object component, final Object requirement, final Object elements) {
        // elements ({3}) ends the message after a semicolon. The warning variant below has no
        // requirement argument.
        return error("UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_ERROR", "The require port {0} of {1} is not connected ({2}); unconnected elements: {3}", port, component, requirement, elements);
    }

    /** Warning: The require port <i>port</i> of <i>component</i> is not connected; unconnected elements: <i>elements</i> */
    public static RteOperationStatus UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_WARNING(final Object port, final Object component, final Object elements) {
        return warning("UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_WARNING", "The require port {0} of {1} is not connected; unconnected elements: {2}", port, component, elements);
    }

    /** Error: The unconnected require port <i>port</i> of <i>component</i> has an NV data interface without init values. */
    public static RteOperationStatus UNCONNECTED_REQUIRE_PORTS_WITH_NV_DATA_INTERFACE_NO_INIT_VALUES(final Object port, final Object component) {
        return error("UNCONNECTED_REQUIRE_PORTS_WITH_NV_DATA_INTERFACE_NO_INIT_VALUES", "The unconnected require port {0} of {1} has an NV data interface without init values.", port, component);
    }

    /** Error: The unconnected require port <i>port</i> of <i>component</i> must have init values. */
    public static RteOperationStatus UNCONNECTED_RPORT_PROTOTYPE_MUST_HAVE_INITIAL_VALUE(final Object port, final Object component) {
        return error("UNCONNECTED_RPORT_PROTOTYPE_MUST_HAVE_INITIAL_VALUE", "The unconnected require port {0} of {1} must have init values.", port, component);
    }

    /** Warning: The OS event <i>osEvent</i> is configured for an event of the task <i>task</i>, but the event needs no OS event. */
    public static RteOperationStatus USED_OS_EVENT_REF_DEFINED_BUT_NOT_USED(final Object osEvent, final Object task) {
        return warning("USED_OS_EVENT_REF_DEFINED_BUT_NOT_USED", "The OS event {0} is configured for an event of the task {1}, but the event needs no OS event.", osEvent, task);
    }

    /** Error: The init value <i>valueSpecification</i> of <i>dataPrototype</i> cannot be assigned to its data type <i>dataType</i> of category <i>category</i>. */
    public static RteOperationStatus VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_INIT_VALUE(final Object dataPrototype, final Object valueSpecification, final Object dataType, final Object category) {
        // valueSpecification ({1}) is named before dataPrototype ({0}).
        return error("VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_INIT_VALUE", "The init value {1} of {0} cannot be assigned to its data type {2} of category {3}.", dataPrototype, valueSpecification, dataType, category);
    }

    /** Error: The port argument value <i>valueSpecification</i> of <i>behavior</i> cannot be assigned to its data type <i>dataType</i> of category <i>category</i>. */
    public static RteOperationStatus VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_PORT_ARGUMENT_VALUE(final Object behavior, final Object valueSpecification, final Object dataType, final Object category) {
        // Same layout as the init value variant: valueSpecification {1} before behavior {0}.
        return error("VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_PORT_ARGUMENT_VALUE", "The port argument value {1} of {0} cannot be assigned to its data type {2} of category {3}.", behavior, valueSpecification, dataType, category);
    }

    /** Error: The value specification does not match the data type: <i>context</i> */
    public static RteOperationStatus VALUE_SPECIFICATION_DOES_NOT_MATCH_DATATYPE(final Object context) {
        return error("VALUE_SPECIFICATION_DOES_NOT_MATCH_DATATYPE", "The value specification does not match the data type: {0}", context);
    }

    /** Error: The value specification (defined in <i>origin</i>) has <i>valueCount</i> elements, but the data type <i>dataType</i> has <i>elementCount</i> <i>requirement</i>. */
    public static RteOperationStatus VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(final Object dataType, final Object valueCount, final Object elementCount, final Object origin, final Object requirement) {
        // origin ({3}) comes first, then valueCount {1}, dataType {0}, elementCount {2} and
        // requirement {4}.
        return error("VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH", "The value specification (defined in {3}) has {1} elements, but the data type {0} has {2} {4}.", dataType, valueCount, elementCount, origin, requirement);
    }

    /** Error: The value specification <i>valueSpecification</i> does not fit the data type <i>dataType</i>, which needs a <i>expected</i> (defined in <i>origin</i>). */
    public static RteOperationStatus VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(final Object dataType, final Object valueSpecification, final Object expected, final Object origin) {
        // valueSpecification ({1}) is named before dataType ({0}).
        return error("VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE", "The value specification {1} does not fit the data type {0}, which needs a {2} (defined in {3}).", dataType, valueSpecification, expected, origin);
    }

    /** Error: The data element <i>dataElement</i> of <i>componentType</i> is accessed by runnables mapped to different tasks <i>requirement</i>. */
    public static RteOperationStatus VDP_ACCESSED_BY_MULTIPLE_RUNNABLES_MAPPED_TO_DIFFERENT_TASKS(final Object dataElement, final Object componentType, final Object requirement) {
        return error("VDP_ACCESSED_BY_MULTIPLE_RUNNABLES_MAPPED_TO_DIFFERENT_TASKS", "The data element {0} of {1} is accessed by runnables mapped to different tasks {2}.", dataElement, componentType, requirement);
    }

    /** Error: The size indicator type <i>sizeIndicatorType</i> of the data element <i>dataElement</i> does not fit the dynamic length data type <i>dataType</i> of the COM container <i>container</i>. */
    public static RteOperationStatus VSA_SIZE_INDICATOR_DYNAMIC_LENGTH_DATA_TYPE_MISMATCH(final Object dataElement, final Object sizeIndicatorType, final Object container, final Object dataType) {
        // sizeIndicatorType ({1}) is named before dataElement ({0}), and dataType ({3}) before
        // container ({2}).
        return error("VSA_SIZE_INDICATOR_DYNAMIC_LENGTH_DATA_TYPE_MISMATCH", "The size indicator type {1} of the data element {0} does not fit the dynamic length data type {3} of the COM container {2}.", dataElement, sizeIndicatorType, container, dataType);
    }

    /** Warning: The wait point on the event <i>event</i> of <i>component</i> is never resolved, because its source is not connected. */
    public static RteOperationStatus WAITPOINT_NEVER_RESOLVED_BY_EVENT(final Object event, final Object component) {
        return warning("WAITPOINT_NEVER_RESOLVED_BY_EVENT", "The wait point on the event {0} of {1} is never resolved, because its source is not connected.", event, component);
    }

    /** Error: The executable <i>executable</i> is called directly from another partition, but it has access points that are not allowed then (defined in <i>origin</i>). */
    public static RteOperationStatus WRONG_ACCESS_POINTS_IP_DIRECT_CALL_SERVER(final Object executable, final Object origin) {
        return error("WRONG_ACCESS_POINTS_IP_DIRECT_CALL_SERVER", "The executable {0} is called directly from another partition, but it has access points that are not allowed then (defined in {1}).", executable, origin);
    }
}
