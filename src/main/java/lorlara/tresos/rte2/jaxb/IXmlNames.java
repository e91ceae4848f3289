/*
 * Holds several hundred String constants and no methods, grouped under short section comments, so
 * that other code can name an identifier through one shared constant instead of repeating the
 * literal. There is no state and no call order to respect: a caller reads a constant directly or
 * through the interface type. Every field is a compile-time constant, so javac copies its value
 * into each class that reads it, and changing a value needs those classes recompiled. Most values
 * are camelCase, a few are not, and a constant's name does not always spell out its value, so
 * search by the string when tracing a name.
 */
package lorlara.tresos.rte2.jaxb;

/**
 * Fields declared in an interface are public, static and final whether or not the modifiers are
 * written, so a class can also implement this interface to use the names unqualified. Values are
 * compared as plain Java strings, which are case-sensitive, so the exact spelling of each literal
 * matters.
 */
public interface IXmlNames {
	

	
	/**
	 * Generic single-word value, shared by every section below rather than belonging to one of
	 * them.
	 */
	public static final String ELEMENTS = "elements";
	
	
	/**
	 * NAME and SHORTNAME are two distinct strings. SHORTNAME's value is all lower case
	 * ("shortname"), not camelCase like most values here, so it does not match "shortName".
	 */
	public static final String NAME = "name";
	public static final String SHORTNAME = "shortname";
	
	/**
	 * These short, general values (id, model, queued, queueLength, type, category) sit above the
	 * section comments and are not tied to any one group below.
	 */
	public static final String ID = "id";
	public static final String MODEL = "model";
	public static final String QUEUED = "queued";
	public static final String QUEUE_LENGTH = "queueLength";
	public static final String TYPE = "type";
	public static final String CATEGORY = "category";
	
	/**
	 * The unit suffix is part of the string itself. "timeoutNanos" is therefore unrelated to
	 * "communicationTimeout" or "aliveTimeoutSecs" further down, and a reader has to choose the
	 * constant whose suffix matches the unit in use.
	 */
	public static final String TIMEOUT_NANOS = "timeoutNanos";
	public static final String ORIGIN = "origin";
	public static final String ECUC = "ecuc";

	/**
	 * Carries a Secs suffix, while OFFSET_NANOS in the RteOsCfg section carries Nanos, and plain
	 * OFFSET in the data filter section carries no suffix. All three are different strings.
	 */
	public static final String OS_SCHEDULETABLE_OFFSET_SECS = "osScheduleTableOffsetSecs";

	
	
	
	// ElementAttribute
	public static final String PRIMITIVE_ELEMENT = "primitiveElement";
	/**
	 * Each value in this run of seven element kinds, starting one line above, ends in "Element".
	 * The prefix is the only part that tells the kinds apart.
	 */
	public static final String STRUCTURE_ELEMENT = "structureElement";
	public static final String UNION_ELEMENT = "unionElement";
	public static final String ARRAY_ELEMENT = "arrayElement";
	public static final String POINTER_ELEMENT = "pointerElement";
	public static final String FUNCTION_POINTER_ELEMENT = "functionPointerElement";
	public static final String RECORD_ELEMENT = "recordElement";

	
	/**
	 * "Ref" at the end of a value is a naming pattern used throughout the file. Many groups pair a
	 * plain name, a plural collection name and a Ref name for the same concept.
	 */
	public static final String DATA_TYPE_REF ="dataTypeRef";
	
	
	
	
	// DataTypeMapping
	public static final String  IMPLEMENTATION_DATA_TYPES = "implementationDataTypes";
	/**
	 * The value is an application data type name, though it sits at the head of the
	 * implementation-type run. The seven values after it all end in "ImplementationDataType", and
	 * IMPLEMENTATION_DATA_TYPES one line above gives the plural collection name.
	 */
	public static final String ARRAY_APPLICATION_DATA_TYPE = "arrayApplicationDataType";
	public static final String ARRAY_IMPLEMENTATION_DATA_TYPE = "arrayImplementationDataType";
	public static final String FUNCTION_IMPLEMENTATION_DATA_TYPE = "functionImplementationDataType";
	public static final String POINTER_IMPLEMENTATION_DATA_TYPE = "pointerImplementationDataType";
	public static final String PRIMITIVE_IMPLEMENTATION_DATA_TYPE="primitiveImplementationDataType";
	public static final String STRUCTURE_IMPLEMENTATION_DATA_TYPE="structureImplementationDataType";
	public static final String UNION_IMPLEMENTATION_DATA_TYPE="unionImplementationDataType";
	public static final String VOID_IMPLEMENTATION_DATA_TYPE="voidImplementationDataType";

	
	/**
	 * Plural collection name. The four values that follow all end in "ApplicationDataType". The
	 * VSA entry starts with a lower-case v followed by upper-case "SA", and that exact casing has
	 * to be kept when matching it.
	 */
	public static final String APPLICATION_DATA_TYPES = "applicationDataTypes";
	public static final String COMPOUND_PRIMITIVE_APPLICATION_DATA_TYPE="compoundPrimitiveApplicationDataType";
	public static final String PRIMITIVE_APPLICATION_DATA_TYPE="primitiveApplicationDataType";
	public static final String RECORD_APPLICATION_DATA_TYPE="recordApplicationDataType";
	public static final String VSA_LINEAR_ARRAY_APPLICATION_DATA_TYPE="vSALinearArrayApplicationDataType";
	/**
	 * The constant name spells DATATYPE as one word, while the value uses camelCase
	 * "implementationDataTypeRef". Search for the value, not the constant name, to find where it
	 * is produced.
	 */
	public static final String IMPLEMENTATION_DATATYPE_REF="implementationDataTypeRef";
	public static final String APPLICATION_DATA_TYPE="applicationDataType";
	public static final String SRC_TYPE="srcType";
	public static final String REFERENCED_TYPE="referencedType";
	public static final String UNDERLYING_TYPE_REF="underlyingTypeRef";
	public static final String LENGTH="length";
	public static final String BASE_TYPE="baseType";
	/**
	 * The constant name is abbreviated, but its value is the full camelCase
	 * "applicationDataTypeRef", the same stem as APPLICATION_DATA_TYPE one line above plus the Ref
	 * suffix.
	 */
	public static final String APPL_DATA_TYPE_REF = "applicationDataTypeRef";
	public static final String DATA_TYPE_PAIR= "dataTypePair";
	
	
	/**
	 * The ENABLED_ prefix on these constant names does not appear in their values. The values are
	 * "atomicAccess", "isConstPointer", "isRteEmitter" and "isTargetConst", so some carry an "is"
	 * prefix and one carries none.
	 */
	public static final String ENABLED_ATOMIC_ACCESS="atomicAccess";
	public static final String ADDITIONAL_NATIVE_TYPE_QUALIFIER="additionalNativeTypeQualifier";
	public static final String ENABLED_CONST_POINTER="isConstPointer";
	public static final String TARGET_ADDITIONAL_NATIVE_TYPE_QUALIFIER="targetAdditionalNativeTypeQualifier";
	public static final String ENABLED_RTE_EMITTER="isRteEmitter";
	public static final String TARGET_TYPE_REF ="targetTypeRef";
	public static final String DEFINED_INIT_VALUE="definedInitValue";
	public static final String ENABLED_TARGET_CONST="isTargetConst";
	public static final String ZERO_INITIALIZATION_VALUE="zeroInitializationValue";
	public static final String RAW_SUB_ARRAY_TYPE_REF="rawSubArrayTypeRef";
	public static final String NEXT_DIMENSION_TYPE_REF="nextDimensionTypeRef";
	/**
	 * Plural and singular pair, "optionalElementIndices" and "optionalElementIndex". OPTIONAL
	 * three lines below is a separate bare value.
	 */
	public static final String OPTIONAL_ELEMENT_INDICES="optionalElementIndices";
	public static final String OPTIONAL_ELEMENT_INDEX="optionalElementIndex";
	public static final String ARRAY_SIZE_SEMANTICS="arraySizeSemantics";
	public static final String OPTIONAL="optional";
	
	// COM_Cfg
	public static final String RECEIVE_IPDUS = "receiveIpdus";
	/**
	 * Same plural and singular pairing as elsewhere: RECEIVE_IPDUS is the collection name and
	 * RECEIVE_IPDU the single entry. TX just below is only the two letters "tx".
	 */
	public static final String RECEIVE_IPDU = "receiveIpdu";
	public static final String TX ="tx";
	public static final String RX_SIGNAL_INFOS = "rxSignalInfos";
	public static final String SIGNAL_CONTAINER = "signalContainer";
	public static final String ALIVE_TIMEOUT_HANDLER = "aliveTimeoutHandler";
	/**
	 * Single value naming the smallest non-zero alive timeout. It is distinct from
	 * ALIVE_TIMEOUT_SECS in the TimingConstraints section, which carries a unit suffix.
	 */
	public static final String SMALLEST_NON_ZERO_ALIVE_TIMEOUT = "smallestNonZeroAliveTimeout";
	public static final String GROUP_SIGNAL_CONTAINERS = "groupSignalContainers";
	public static final String SIGNAL_GROUP_CONTAINER = "signalGroupContainer";
	public static final String SIGNAL_GROUP_CONTAINER_REF = "signalGroupContainerRef";
	public static final String TX_SIGNAL_INFOS = "txSignalInfos";
	public static final String I_SIGNAL_TO_I_PDU_MAPPING = "iSignalToIPduMapping";
	public static final String SIGNAL_INIT_VALUE = "signalInitValue";
	public static final String SIGNAL_INVALID_VALUE = "signalInvalidValue";
	public static final String SIGNAL_LENGTH = "signalLength";
	public static final String BIT_SIZE = "bitSize";
	public static final String BIT_POSITION = "bitPosition";
	public static final String HAS_UPDATE_BIT_POSITION = "hasUpdateBitPosition";
	public static final String META_DATA_PRESENT = "metaDataPresent";
	public static final String META_DATA_REQUIRED = "metaDataRequired";
	public static final String GROUP_SIGNAL = "groupSignal";
	public static final String RESULT_SIGNALS = "resultSignals";
	public static final String RESULT_SIGNAL_REF = "resultSignalRef";
	public static final String CALL_SIGNALS = "callSignals";
	public static final String CALL_SIGNAL_REF = "callSignalRef";
	public static final String TRANSFORMER_ERROR = "transformerError";
	public static final String FORWARDED_CODE = "forwardedCode";
	public static final String MAPPED_GROUP_SIGNALS = "mappedGroupSignals";
	public static final String SIGNAL_REF = "signalRef";

	
	/**
	 * The receive side lists a plural, a generic singular and two LdCom variants
	 * ("ldComIfReceiveSignal", "ldComTpReceiveSignal"). The send side at SEND_SIGNALS mirrors this
	 * with four matching names.
	 */
	public static final String RECEIVE_SIGNALS = "receiveSignals";
	public static final String RECEIVE_SIGNAL = "receiveSignal";
	public static final String LD_COM_IF_RECEIVE_SIGNAL = "ldComIfReceiveSignal";
	public static final String LD_COM_TP_RECEIVE_SIGNAL = "ldComTpReceiveSignal";
	public static final String SEND_SIGNALS = "sendSignals";
	public static final String SEND_SIGNAL = "sendSignal";
	public static final String LD_COM_IF_SEND_SIGNAL = "ldComIfSendSignal";
	public static final String LD_COM_TP_SEND_SIGNAL = "ldComTpSendSignal";
	/**
	 * These three close the signal block. SIGNAL_CONTAINER_REF follows the Ref pattern, while
	 * SIGNAL_NAME and SIGNAL_PATH are plain names.
	 */
	public static final String SIGNAL_CONTAINER_REF = "signalContainerRef";
	public static final String SIGNAL_NAME = "signalName";
	public static final String SIGNAL_PATH = "signalPath";
	
	
	/**
	 * Send and receive signal groups each come as a triple: plural collection, singular entry and
	 * Ref.
	 */
	public static final String SEND_SIGNAL_GROUPS = "sendSignalGroups";
	public static final String SEND_SIGNAL_GROUP = "sendSignalGroup";
	public static final String SEND_SIGNAL_GROUP_REF = "sendSignalGroupRef";

	public static final String RECEIVE_SIGNAL_GROUPS = "receiveSignalGroups";
	public static final String RECEIVE_SIGNAL_GROUP = "receiveSignalGroup";
	public static final String RECEIVE_SIGNAL_GROUP_REF = "receiveSignalGroupRef";

	/**
	 * The plural name here pairs with SR_SERIALIZER in the TransformerTemplate section and with a
	 * Ref form on the next line.
	 */
	public static final String SR_SERIALIZERS = "srSerializers";
	public static final String SR_SERIALIZER_REF = "srSerializerRef";
	public static final String SEND_SIGNAL_REF = "sendSignalRef";
	public static final String SEND_SIGNAL_GROUP_MAPPINGS = "sendSignalGroupMappings";
	public static final String SEND_SIGNAL_GROUP_MAPPING_REF = "sendSignalGroupMappingRef";

	/**
	 * Intra and inter partition names come in pairs that differ only in the "intra" or "inter"
	 * prefix of the value. A one-letter slip when choosing between them silently selects the other
	 * string.
	 */
	public static final String INTRA_PARTITION_SEND_SIGNALS = "intraPartitionSendSignals";
	public static final String INTER_PARTITION_SEND_SIGNALS = "interPartitionSendSignals";

	public static final String INTRA_PARTITION_SEND_SIGNAL_GROUP_MAPPINGS = "intraPartitionSendSignalGroupMappings";
	public static final String INTER_PARTITION_SEND_SIGNAL_GROUP_MAPPINGS = "interPartitionSendSignalGroupMappings";

	/**
	 * Receive-side counterpart of SEND_SIGNAL_REF. The receive mapping and partition names below
	 * mirror the send names above one for one.
	 */
	public static final String RECEIVE_SIGNAL_REF = "receiveSignalRef";

	public static final String RECEIVE_SIGNAL_GROUP_MAPPINGS = "receiveSignalGroupMappings";
	public static final String RECEIVE_SIGNAL_GROUP_MAPPING_REF = "receiveSignalGroupMappingRef";


	public static final String INTRA_PARTITION_RECEIVE_SIGNALS = "intraPartitionReceiveSignals";
	public static final String INTER_PARTITION_RECEIVE_SIGNALS = "interPartitionReceiveSignals";

	/**
	 * Last of the partition pairs for receive group mappings. The INTER_ constant omits the space
	 * before "=", but its value follows the same pattern as its INTRA_ twin.
	 */
	public static final String INTRA_PARTITION_RECEIVE_SIGNAL_GROUP_MAPPINGS = "intraPartitionReceiveSignalGroupMappings";
	public static final String INTER_PARTITION_RECEIVE_SIGNAL_GROUP_MAPPINGS= "interPartitionReceiveSignalGroupMappings";

	/**
	 * Singular mapping name shared by the send and receive group mapping lists above.
	 */
	public static final String SIGNAL_GROUP_MAPPING = "signalGroupMapping";

	/**
	 * Rx and tx group info names parallel RX_SIGNAL_INFOS and TX_SIGNAL_INFOS in the COM_Cfg
	 * block. ENDIANNESS is a standalone value.
	 */
	public static final String RX_SIGNAL_GROUP_INFOS = "rxSignalGroupInfos";
	public static final String TX_SIGNAL_GROUP_INFOS = "txSignalGroupInfos";
	public static final String ENDIANNESS = "endianness";

	/**
	 * Plural collection name. Every value from the next line through SET_MIRROR_CALLBACK ends in
	 * "Callback", and only the prefix distinguishes them.
	 */
	public static final String CALLBACKS ="callbacks";
	public static final String SIGNAL_RECEPTION_CALLBACK = "signalReceptionCallback";
	public static final String SIGNAL_GROUP_RECEPTION_CALLBACK = "signalGroupReceptionCallback";
	public static final String LD_COM_COPY_RX_DATA_CALLBACK = "ldComCopyRxDataCallback";
	public static final String LD_COM_START_OF_RECEPTION_CALLBACK = "ldComStartOfReceptionCallback";
	public static final String SIGNAL_INVALIDATION_CALLBACK = "signalInvalidationCallback";
	public static final String LD_COM_RX_INDICATION_CALLBACK = "ldComRxIndicationCallback";
	public static final String LD_COM_TP_RX_INDICATION_CALLBACK = "ldComTpRxIndicationCallback";
	public static final String SIGNAL_RECEPTION_OUTDATED_CALLBACK = "signalReceptionOutdatedCallback";
	public static final String SIGNAL_GROUP_INVALIDATION_CALLBACK = "signalGroupInvalidationCallback";
	public static final String SIGNAL_GROUP_RECEPTION_OUTDATED_CALLBACK = "signalGroupReceptionOutdatedCallback";
	/**
	 * Transmit-side callbacks start here. They mirror the receive-side ones above with Tx and
	 * Trans in place of Rx and Reception.
	 */
	public static final String LD_COM_COPY_TX_DATA_CALLBACK = "ldComCopyTxDataCallback";
	public static final String LD_COM_TP_TX_CONFIRMATION_CALLBACK = "ldComTpTxConfirmationCallback";
	public static final String LD_COM_TX_CONFIRMATION_CALLBACK = "ldComTxConfirmationCallback";
	public static final String SIGNAL_TRANS_ACK_CALLBACK ="signalTransAckCallback";
	public static final String SIGNAL_TRANS_ERR_CALLBACK = "signalTransErrCallback";
	public static final String SIGNAL_TRANS_OUTDATED_CALLBACK = "signalTransOutdatedCallback";
	public static final String SIGNAL_TRANS_PREPARATION_CALLBACK = "signalTransPreparationCallback";
	public static final String SIGNAL_GROUP_TRANS_ACK_CALLBACK = "signalGroupTransAckCallback";
	public static final String SIGNAL_GROUP_TRANS_ERR_CALLBACK ="signalGroupTransErrCallback";
	public static final String SIGNAL_GROUP_TRANS_OUTDATED_CALLBACK = "signalGroupTransOutdatedCallback";
	public static final String LD_COM_TX_TRIGGER_TRANSMIT_CALLBACK = "ldComTxTriggerTransmitCallback";
	/**
	 * The last four callback names cover mirror access and NvM notification, apart from the signal
	 * reception and transmission callbacks above.
	 */
	public static final String GET_MIRROR_CALLBACK = "getMirrorCallback";
	public static final String NVM_NOTIFY_INIT_BLOCK_CALLBACK = "nvmNotifyInitBlockCallback";
	public static final String NVM_NOTIFY_JOB_FINISHED_CALLBACK = "nvmNotifiyJobFinishedCallback";
	public static final String SET_MIRROR_CALLBACK = "setMirrorCallback";

	
	
	// TransformerTemplate
	public static final String TRANSFORMER_CHAIN = "transformerChain";
	/**
	 * The constant name is all capitals, but the value uses camelCase "inPlace" with a capital P.
	 */
	public static final String INPLACE = "inPlace";
	public static final String TRANSFORMER_MODULE_INFO= "transformerModuleInfo";
	public static final String BUFFER_LENGTH = "bufferLength";
	public static final String TRANSFORMER_DATA_REF = "transformerDataRef";
	public static final String NEXT_TRANSFORMERS = "nextTransformers";
	public static final String TRANSFORMER_REF = "transformerRef";
	
	
	/**
	 * Chain names: a plain name, a Ref, and "chainData". TRANSFORMER_CHAIN at the head of this
	 * section gives the chain itself.
	 */
	public static final String CHAIN_NAME = "chainName";
	public static final String TRANSFORMER_CHAIN_REF = "transformerChainRef";
	public static final String CHAIN_DATA = "chainData";
	
	/**
	 * TRANSFORMERS and TRANSFORMER are the plural and singular pair. The values after them name
	 * transformer properties and kinds.
	 */
	public static final String TRANSFORMERS = "transformers";
	public static final String TRANSFORMER = "transformer";
	public static final String INTRA_ECU_TRANSFORMER = "intraECUTransformer";
	public static final String EXECUTE_DESPITE_DATA_UNAVAILABILITY= "executeDespiteDataUnavailability";
	public static final String ORIGINAL_DATA_POLICY= "originalDataPolicy";
	public static final String BUFFER_POLICY= "bufferPolicy";
	public static final String PROTOCOL= "protocol";
	public static final String HEADER_LENGTH = "headerLength";
	public static final String TRANSFORMER_CLASS = "transformerClass";
	public static final String TRANSFORMER_PATH = "transformerPath";
	public static final String TRANSFORMATION_TECHNOLOGY= "transformationTechnology";
	/**
	 * Transformer kinds, named by value: client-server and sender-receiver serializers and
	 * deserializers, inverse, original-data and standard. INV_TRANSFORMERS in the next section is
	 * the plural of INV_TRANSFORMER.
	 */
	public static final String CS_DESERIALIZER ="csDeserializer";
	public static final String CS_SERIALIZER ="csSerializer";
	public static final String INV_TRANSFORMER = "invTransformer";
	public static final String ORIGINAL_DATA_TRANSFORMER = "originalDataTransformer";
	public static final String SR_DESERIALIZER = "srDeserializer";
	public static final String SR_SERIALIZER ="srSerializer";
	public static final String STD_TRANSFORMER = "stdTransformer";
	
	
	// COM_TransformerCfg
	
	public static final String MERGED_SR_CHAINS_OF_IP_SIGS  = "interPartitionMergedSRChainsOfSignals";
	/**
	 * The constant names drop the partition word, but the values keep it. _SIGS and _SIG_GROUPS
	 * give "intraPartition…", and the _IP_ forms give "interPartition…", listed here out of
	 * alphabetical order.
	 */
	public static final String MERGED_SR_CHAINS_OF_SIG_GROUPS  = "intraPartitionMergedSRChainsOfSignalGroups";
	public static final String MERGED_SR_CHAINS_OF_IP_SIG_GROUPS  = "interPartitionMergedSRChainsOfSignalGroups";
	public static final String MERGED_SR_CHAINS_OF_SIGS  = "intraPartitionMergedSRChainsOfSignals";
	public static final String FUNCTION = "function";
	public static final String MODULE ="module";
	/**
	 * As with ENABLED_ above, the ENABLE_ prefix is not in the values, which are
	 * "transformerErrorHandling" and "transformerCodeForwarding".
	 */
	public static final String ENABLE_TRANSFORMER_ERROR_HANDLING = "transformerErrorHandling";
	public static final String ENABLE_TRANSFORMER_CODE_FORWARDING = "transformerCodeForwarding";
	public static final String TRANSFORMER_BUFFER_LENGTH_TYPE = "transformerBufferLengthType";
	/**
	 * The two values end differently, "…AllSigs" and "…AllSigGrp". A lookup has to use these exact
	 * abbreviations, not a spelled-out "SignalGroup".
	 */
	public static final String ALL_MERGED_TRANSFORMERS_SIGS = "allMergedTransformersOfAllSigs";
	public static final String ALL_MERGED_TRANSFORMERS_SIG_GROUP = "allMergedTransformersOfAllSigGrp";
	public static final String INV_TRANSFORMERS = "invTransformers";

	
	// ECUC_RteEcucParametrization
	
	public static final String EVENTS = "events";
	/**
	 * Most values in this run end in "EventInstance". MODE_SWITCH_EVENT_GROUP_INSTANCE ends in
	 * "EventGroupInstance", and MODE_SWITCH_EVENT_INSTANCES is the plural.
	 */
	public static final String BACKGROUND_EVENT_INSTANCE = "backgroundEventInstance";
	public static final String BSW_OPERATION_INVOKED_EVENT_INSTANCE = "bswOperationInvokedEventInstance";
	public static final String DATA_RECEIVED_EVENT_INSTANCE = "dataReceivedEventInstance";
	public static final String DATA_RECEIVE_ERROR_EVENT_INSTANCE = "dataReceiveErrorEventInstance";
	public static final String DATA_SEND_COMPLETED_EVENT_INSTANCE = "dataSendCompletedEventInstance";
	public static final String DATA_WRITE_COMPLETED_EVENT_INSTANCE = "dataWriteCompletedEventInstance";
	public static final String EXTERNAL_TRIGGER_OCCURRED_EVENT_INSTANCE = "externalTriggerOccurredEventInstance";
	public static final String INIT_EVENT_INSTANCE = "initEventInstance";
	public static final String INTERNAL_TRIGGER_OCCURRED_EVENT_INSTANCE = "internalTriggerOccurredEventInstance";
	public static final String MODE_SWITCHED_ACK_EVENT_INSTANCE = "modeSwitchedAckEventInstance";
	/**
	 * The only group form in the event run. Its value differs from the next constant's by the word
	 * "Group" before "Instance".
	 */
	public static final String MODE_SWITCH_EVENT_GROUP_INSTANCE = "modeSwitchEventGroupInstance"; 
	public static final String MODE_SWITCH_EVENT_INSTANCE = "modeSwitchEventInstance";
	public static final String MODE_SWITCH_EVENT_INSTANCES = "modeSwitchEventInstances";
	public static final String MODE_SWITCH_STEP_FINISHED_EVENT_INSTANCE = "modeSwitchStepFinishedEventInstance";
	public static final String OPERATION_INVOKED_EVENT_INSTANCE = "operationInvokedEventInstance";
	public static final String SYNCHRONOUS_SERVER_FINISHED_EVENT_INSTANCE = "synchronousServerFinishedEventInstance";
	public static final String ASYNCHRONOUS_SERVER_CALL_RETURNS_EVENT_INSTANCE = "asynchronousServerCallReturnsEventInstance";
	public static final String TIMING_EVENT_INSTANCE = "timingEventInstance";
	public static final String TRANSFORMER_HARD_ERROR_EVENT_INSTANCE = "transformerHardErrorEventInstance";
	
	/**
	 * OS event names: plural, singular, a used-event pair, and references to event instances.
	 * OS_EVENT_REF closes the block.
	 */
	public static final String OS_EVENTS = "osEvents";
	public static final String OS_EVENT = "osEvent";
	public static final String USED_OS_EVENTS = "usedOsEvents";
	public static final String EVENT_INSTANCES = "eventInstances";
	public static final String EVENT_INSTANCE_REF = "eventInstanceRef";
	public static final String OS_EVENT_NAME = "osEventName";
	public static final String USED_OS_EVENT = "usedOsEvent";
	public static final String POSITION = "position";
	public static final String EVENT_NAME = "eventName";
	public static final String DATA_RECEIVED_EVENTS = "dataReceivedEvents";
	public static final String DATA_RECEIVED_EVENT_REF = "dataReceivedEventRef";
	public static final String DATA_RECEIVED_ERROR_EVENT_REF = "dataReceivedErrorEventRef";
	/**
	 * The Ref names here point to activation reasons and timings. EVENT_TYPE is a plain name.
	 */
	public static final String ACTIVATION_REASON_REF = "activationReasonRef";
	public static final String MAPPED_TIMING_REF = "mappedTimingRef";
	public static final String EVENT_TYPE = "eventType";
	public static final String OS_EVENT_REF ="osEventRef";

	/**
	 * Plural and singular pairs for task event mappings and directly called event mappings,
	 * followed by four plain property names.
	 */
	public static final String TASK_EVENT_MAPPINGS = "taskEventMappings";
	public static final String TASK_EVENT_MAPPING = "taskEventMapping";
	
	public static final String DIRECT_CALLED_EVENT_MAPPINGS = "directCalledEventMappings";
	public static final String DIRECT_CALLED_EVENT_MAPPING = "directCalledEventMapping";
	public static final String NAME_PREFIX = "namePrefix";
	public static final String ACTION = "action";
	public static final String EVENT_BIT_POSITION = "eventBitPosition";
	public static final String FORCE_UNCONNECTED = "forceUnconnected";
	
	/**
	 * EXECUTABLES is the collection name. The two Ref values that follow name an executable and a
	 * parameter data instance.
	 */
	public static final String EXECUTABLES = "executables";
	public static final String EXECUTABLE_REF = "executableRef";
	public static final String PARAMETER_DATA_INSTANCE_REF = "parameterDataInstanceRef";
	
	public static final String DIRECTION = "direction";

	/**
	 * ARGUMENTS lists two kinds, "pArgument" and "rArgument". RUNNABLE_ARGUMENTS and
	 * RUNNABLE_ARGUMENT below form a separate pair.
	 */
	public static final String ARGUMENTS = "arguments";
	public static final String P_ARGUMENT = "pArgument";
	public static final String R_ARGUMENT = "rArgument";
	
	public static final String RUNNABLE_ARGUMENTS = "runnableArguments";
	public static final String RUNNABLE_ARGUMENT = "runnableArgument";
	
	/**
	 * PORT_ARGUMENTS and PORT_ARGUMENT hold "portDefinedArguments" and "portDefinedArgument",
	 * longer than their constant names. PORT_ARGUMENT_VALUE holds only "value".
	 */
	public static final String PROVIDE_PORTS = "providePorts";
	public static final String PORT = "port";
	public static final String PORT_INTERFACE = "portInterface";
	public static final String PORT_ARGUMENTS = "portDefinedArguments"; 
	public static final String PORT_ARGUMENT = "portDefinedArgument";
	public static final String PORT_ARGUMENT_VALUE = "value";
	

	/**
	 * REQUIRE_PORTS is the counterpart of PROVIDE_PORTS above. The two SWC Ref values differ only
	 * by "R" or "P" after "swc".
	 */
	public static final String REQUIRE_PORTS = "requirePorts";
	public static final String SWC_R_PORT_INSTANCE_REF = "swcRPortInstanceRef";
	public static final String SWC_P_PORT_INSTANCE_REF = "swcPPortInstanceRef";
	
	
	/**
	 * Collection name for the three instance kinds that follow: called, interrupt and schedulable.
	 * All three values start with "bsw".
	 */
	public static final String BSW_MODULE_ENTITIES ="bswModuleEntities";
	
	public static final String BSW_CALLED_INSTANCE ="bswCalledInstance";
	public static final String BSW_INTERRUPT_INSTANCE ="bswInterruptInstance";
	public static final String BSW_SCHEDULABLE_INSTANCE ="bswSchedulableInstance";
	
	/**
	 * Module description, implementation and internal behavior names. They are followed by object
	 * code and "bsnps"/"bsnp", a plural and singular pair used as they stand.
	 */
	public static final String BSW_MODULE_DESCRIPTION ="bswModuleDescription";
	public static final String BSW_IMPLEMENTATION ="bswImplementation";
	public static final String INTERNAL_BEHAVIOR ="internalBehavior";
	
	
	public static final String OBJECT_CODE ="objectCode";
	public static final String BSNPS ="bsnps";
	public static final String BSNP ="bsnp";
	public static final String POSTFIX ="postfix";
	public static final String SHARED ="shared";
	
	// DeclarationInstances
	
	public static final String SOFTWARE_COMPONENTS= "softwareComponents";
	/**
	 * PARAMETER_SWCS holds the long form "parameterSoftwareComponents", while PARAMETER_SWC holds
	 * the short "parameterSwc", so the plural is not the singular plus "s".
	 */
	public static final String ATOMIC_SWC= "atomicSwc";
	public static final String PARAMETER_SWCS= "parameterSoftwareComponents";
	public static final String PARAMETER_SWC= "parameterSwc";
	public static final String NV_SWC= "nvSwc";
	public static final String BSW_MODULES= "bswModules";
	public static final String BSW_MODULE= "bswModule";
	public static final String SW_COMPONENT_PROTOTYPE = "swComponentPrototype";
	public static final String COMPONENT_TYPE_NAME ="componentTypeName";
	/**
	 * RUNNABLES and RUNNABLE are a pair. The inter-runnable variable names below split into
	 * implicit and explicit collections with one shared singular.
	 */
	public static final String RUNNABLES= "runnables";
	public static final String RUNNABLE= "runnable";
	public static final String MAPPED_EXECUTABLE_INSTANCE_REF= "mappedExecutableInstanceRef";
	public static final String INTER_RUNNABLE_VARIABLE ="interRunnableVariable";
	public static final String IMPLICIT_INTER_RUNNABLE_VARIABLES ="implicitInterRunnableVariables";
	public static final String EXPLICIT_INTER_RUNNABLE_VARIABLES ="explicitInterRunnableVariables";
	public static final String EXCLUSIVE_AREAS ="exclusiveAreas";
	public static final String EXCLUSIVE_AREA ="exclusiveArea";
	public static final String EXCLUSIVE_AREA_REF ="exclusiveAreaRef";
	/**
	 * Several values here are longer than their constant names: "runsInsideExclusiveAreas",
	 * "exclusiveAreaImplMechanism", "canEnterExecutableInstances" and
	 * "runsInsideExecutableInstances". EA_IMPL_CONTAINER holds the short "eaImpl".
	 */
	public static final String RUNS_IN_EXCLUSIVE_AREAS ="runsInsideExclusiveAreas";
	public static final String EA_IMPL_MECHANISM ="exclusiveAreaImplMechanism";
	public static final String CAN_ENTER_EXECUTABLES ="canEnterExecutableInstances";
	public static final String RUNS_IN_EXECUTABLES ="runsInsideExecutableInstances";
	public static final String EA_IMPL_CONTAINER ="eaImpl";
	public static final String INTER_RUNNABLE_VARIABLE_REF ="interRunnableVariableRef";
	public static final String INDIRECT_API ="indirectAPI";
	public static final String ENABLE_TAKE_ADDRESS ="enableTakeAddress";
	public static final String EXECUTABLE ="executable";
	public static final String ACTIVATION_REASONS ="activationReasons";
	public static final String ACTIVATION_REASON ="activationReason";

	/**
	 * These two values start with upper-case letters and digits ("ASR31SchM…"), unlike the
	 * camelCase names around them.
	 */
	public static final String ASR31_SCH_M_EXCLUSIVE_AREA_API_SUPPORT="ASR31SchMExclusiveAreaAPISupport";
	public static final String ASR31_SCH_M_EXCLUSIVE_AREA_API_USE_INSTANCE_PARAMETER="ASR31SchMExclusiveAreaAPIUseInstanceParameter";
	
	
	/**
	 * Caller and callee names: a plural list of callers, one Ref per caller, and a plural list of
	 * directly called executables.
	 */
	public static final String DIRECT_CALLERS ="directCallers";
	public static final String DIRECT_CALLER_REF ="directCallerRef";
	public static final String DIRECT_CALLED_EXECUTABLES ="directCalledExecutables";
	
	/**
	 * Per-instance memory names come in C-typed and AR-typed forms, each as a plural and a
	 * singular. The singular forms are listed after both plurals.
	 */
	public static final String C_TYPED_PER_INSTANCE_MEMORYS ="cTypedPerInstanceMemorys";
	public static final String AR_TYPED_PER_INSTANCE_MEMORYS ="arTypedPerInstanceMemorys";
	public static final String C_TYPED_PER_INSTANCE_MEMORY ="cTypedPerInstanceMemory";
	public static final String AR_TYPED_PER_INSTANCE_MEMORY ="arTypedPerInstanceMemory";
	public static final String CONFIGURED_DATA_CONSISTENCY_MECHANISM="configuredDataConsistencyMechanism";
	
	/**
	 * The ten values from NO_DATA_CONSISTENCY to UNCONFIGURED use capitalised words joined by
	 * underscores ("OS_Resource", "EB_Fast_Lock"). They are not camelCase, and matching must use
	 * that exact casing.
	 */
	public static final String DATA_CONSISTENCY_MECHANISM="dataConsistencyMechanism";
	public static final String NO_DATA_CONSISTENCY="No_Data_Consistency";
	public static final String OS_RESOURCE="OS_Resource";
	public static final String COOPERATIVE_RUNNABLE="Cooperative_Runnable";
	public static final String ALL_INTERRUPT_BLOCKING="All_Interrupt_Blocking";
	public static final String OS_INTERRUPT_BLOCKING="OS_Interrupt_Blocking";
	public static final String EB_FAST_LOCK="EB_Fast_Lock";
	public static final String OS_SPINLOCK="OS_Spinlock";
	public static final String RTE_PLUGIN="RTE_Plugin";
	public static final String USER_CALLOUT="User_Callout";
	public static final String UNCONFIGURED="Unconfigured";
	
	/**
	 * Single plural name, placed apart from the data type mapping names that follow.
	 */
	public static final String INCLUDED_DATA_TYPE_SETS ="includedDataTypeSets";
	
	
	
	// ApplicationDataTypeMapping
	public static final String DATA_TYPE_MAPPING_SETS ="dataTypeMappingSets";
	/**
	 * Two plural and singular pairs: mapping sets and the individual maps inside them.
	 */
	public static final String DATA_TYPE_MAPPING_SET ="dataTypeMappingSet";
	public static final String DATA_TYPE_MAPS ="dataTypeMaps";
	public static final String DATA_TYPE_MAP ="dataTypeMap";
	
	
	
	// TimingConstraints
	
	public static final String INTRA_PARTITION_P_OPERATION_INSTANCE_REF ="intraPartitionPOperationInstanceRef";
	/**
	 * Partition-qualified operation references come in intra and inter forms.
	 * P_OPERATION_INSTANCES and the unqualified Refs follow.
	 */
	public static final String INTER_PARTITION_P_OPERATION_INSTANCE_REF ="interPartitionPOperationInstanceRef";
	public static final String P_OPERATION_INSTANCES ="pOperationInstances";
	public static final String P_OPERATION_INSTANCE_REF ="pOperationInstanceRef";
	public static final String OPERATION_INSTANCE_REF ="operationInstanceRef";
	
	/**
	 * The constant names are abbreviated, but the values are written in full camelCase, for
	 * example "bswPOperationInstance" and "rOperationInstance". Search by value.
	 */
	public static final String BSW_POI ="bswPOperationInstance";
	public static final String BSW_ROI ="bswROperationInstance";
	public static final String POI ="pOperationInstance";
	public static final String ROI ="rOperationInstance";
	
	public static final String R_OPERATION_INSTANCE_REF ="rOperationInstanceRef";
	public static final String OPERATION_INSTANCES ="operationInstances";
	
	/**
	 * Application errors appear as a plural, a singular and a map name, plus the code and name of
	 * one error.
	 */
	public static final String APPLICATION_ERRORS = "applicationErrors";
	public static final String APPLICATION_ERROR = "applicationError";
	public static final String APPLICATION_ERRORS_MAP = "applicationErrorsMap";
	public static final String ERROR_CODE = "errorCode";
	public static final String ERROR_NAME = "errorName";

	public static final String OPERATION_INVOKED_EVENT_INSTANCE_REF ="operationInvokedEventInstanceRef";
	public static final String ARGUMENT_TYPE_REF ="argumentTypeRef";
	/**
	 * The constant is named for an argument implementation policy, but its value is
	 * "serverArgImplPolicy", with a "server" prefix the name does not show.
	 */
	public static final String ARGUMENT_IMPL_POLICY_TYPE ="serverArgImplPolicy";
	public static final String CLIENTS ="clients";
	public static final String CLIENT_REF ="clientRef";
	/**
	 * Client kinds: the constant names say ASYNC and SYNC, while the values spell
	 * "asynchronousClient" and "synchronousClient" in full.
	 */
	public static final String ASYNC_CLIENT ="asynchronousClient";
	public static final String SYNC_CLIENT ="synchronousClient";
	
	/**
	 * Mode declaration group names begin here: instance and Ref, enhanced mode API, transition
	 * value, order and prefix, then the mode declarations themselves.
	 */
	public static final String MAX_NR_OF_PROCESSED_REQUESTS ="maxNrOfProcessedRequests";
	public static final String MODE_DECLARATION_GROUP_INSTANCE_REF="modeDeclarationGroupInstanceRef";
	public static final String MODE_DECLARATION_GROUP_INSTANCE ="modeDeclarationGroupInstance";
	public static final String ENHANCED_MODE_API ="enhancedModeApi";
	public static final String ON_TRANSITION_VALUE ="onTransitionValue";
	public static final String ORDER ="order";
	public static final String PREFIX ="prefix";
	public static final String INIT_MODE_REF ="initModeRef";
	public static final String MODE_DECLARATIONS ="modeDeclarations";
	public static final String MODE_DECLARATION ="modeDeclaration";
	public static final String MODE_DECLARATION_REF ="modeDeclarationRef";
	/**
	 * From and To Refs share the stem of MODE_DECLARATION_REF and differ only in "From" or "To"
	 * before "Ref".
	 */
	public static final String MODE_DECLARATION_FROM_REF ="modeDeclarationFromRef";
	public static final String MODE_DECLARATION_TO_REF ="modeDeclarationToRef";
	public static final String MODE_SWITCHED_ACK ="modeSwitchedAck";
	public static final String R_MODE_DECLARATION_GROUP_INSTANCE_REF ="rModeDeclarationGroupInstanceRef";
	/**
	 * Inter and intra partition Refs for P mode declaration group instances. Their constant names
	 * are abbreviated, but their values are written in full.
	 */
	public static final String PMDGI_INTER_P_REF 	="interPartitionPModeDeclarationGroupInstanceRef";
	public static final String PMDGI_INTRA_P_REF ="intraPartitionPModeDeclarationGroupInstanceRef";
	public static final String SUPPORTS_ASYNC_MODE_SWITCH ="supportsAsyncModeSwitch";
	/**
	 * Three "…Define" values follow MODE_TYPE: one for the mode type, one for a mode transition
	 * and one for the initial mode.
	 */
	public static final String MODE_TYPE ="modeType";
	public static final String MODE_TYPE_DEFINE ="modeTypeDefine";
	public static final String MODE_TRANSITION_DEFINE ="modeTransitionDefine";
	public static final String INIT_MODE_DEFINE ="initModeDefine";
		
	/**
	 * The constants prefixed RTE_ hold values prefixed "swc", "swcPModeDeclarationGroupInstance"
	 * and "swcRModeDeclarationGroupInstance", so the constant prefix and value prefix differ.
	 */
	public static final String BSW_PMDGI="bswPModeDeclarationGroupInstance";
	public static final String BSW_RMDGI="bswRModeDeclarationGroupInstance";
	public static final String RTE_PMDGI="swcPModeDeclarationGroupInstance";
	public static final String RTE_RMDGI="swcRModeDeclarationGroupInstance";
		
	/**
	 * Variable data instance names: Ref, plural, and a plural of destination R instances.
	 */
	public static final String VARIABLE_DATA_INSTANCE_REF ="variableDataInstanceRef";
	public static final String VARIABLE_DATA_INSTANCES ="variableDataInstances";
	public static final String DEST_R_VARIABLE_DATA_INSTANCES ="destRVariableDataInstances";
	
	/**
	 * Abbreviated constant names with full camelCase values. RVDIS, COMPATIBLE_RVDIS and
	 * NOT_COMPATIBLE_RVDIS are three separate plural lists.
	 */
	public static final String BSW_PVDI ="bswPVariableDataInstance";
	public static final String BSW_RRVDI ="bswRVariableDataInstance";
	public static final String PVDI ="pVariableDataInstance";
	public static final String RVDI ="rVariableDataInstance";
	public static final String RVDIS ="rVariableDataInstances";
	public static final String COMPATIBLE_RVDIS ="compatibleRVariableDataInstances";
	public static final String NOT_COMPATIBLE_RVDIS ="notCompatibleRVariableDataInstances";
	
	/**
	 * R and P Ref forms for variable data instances, followed by the prototype name.
	 */
	public static final String R_VARIABLE_DATA_INSTANCE_REF ="rVariableDataInstanceRef";
	public static final String P_VARIABLE_DATA_INSTANCE_REF ="pVariableDataInstanceRef";
	public static final String VARIABLE_DATA_PROTOTYPE ="variableDataPrototype";
	
	/**
	 * Per-connection properties. The acknowledgement and alive timeouts carry a Secs suffix in the
	 * value, while COMMUNICATION_TIMEOUT carries no unit.
	 */
	public static final String DATA_TYPE_PAIR_OF_OUTER_PORT ="dataTypePairOfOuterPort";
	public static final String ACK_REQUEST ="ackRequest";
	public static final String ACK_TIMEOUT_SECS ="ackTimeoutSecs";
	public static final String ALIVE_TIMEOUT_SECS ="aliveTimeoutSecs";
	public static final String COMMUNICATION_TIMEOUT ="communicationTimeout";
	public static final String DIRECTLY_READ_FROM_COM ="directlyReadFromCom";	
	public static final String ENABLE_UPDATE ="enableUpdate";
	public static final String HANDLE_TIMEOUT ="handleTimeout";
	public static final String HANDLE_NEVER_RECEIVED ="handleNeverReceived";
	
	/**
	 * Connected instances split into intra and inter partition lists. The sender's implementation
	 * type Ref is kept beside them.
	 */
	public static final String CONNECTED_VARIABLE_DATA_INSTANCES ="connectedVariableDataInstances";
	public static final String INTRA_PARTITION_VARIABLE_DATA_INSTANCES ="intraPartitionVariableDataInstances";
	public static final String INTER_PARTITION_VARIABLE_DATA_INSTANCES ="interPartitionVariableDataInstances";
	public static final String SENDER_IMPLEMENTATION_DATATYPE_REF ="senderImplementationDataTypeRef";
	
	/**
	 * Executables that send or write and those that read or receive, each with a matching API Ref
	 * name.
	 */
	public static final String SEND_WRITE_EXECUTABLES ="sendWriteExecutables";
	public static final String READ_RECEIVE_EXECUTABLES ="readReceiveExecutables";
	public static final String READ_RECEIVE_API_REF ="readReceiveAPIRef";
	public static final String SEND_WRITE_API_REF ="sendWriteAPIRef";
	
	/**
	 * The value contains the digit 2 ("receiveTransformables2comTimeoutFactors"), not the word
	 * spelled out in the constant name.
	 */
	public static final String RECEIVE_TRANSFORMABLES_TO_COM_TIMEOUT_FACTORS ="receiveTransformables2comTimeoutFactors";
	public static final String STATUS_REQUIRED ="statusRequired";
	public static final String IS_CONNECTED_INTER_ECU ="isConnectedInterECU";
	public static final String IS_MAPPED_TO_TASK_WITH_SUBSEQUENT_SCHEDULEPOINT ="isMappedToTaskWithSubsequentSchedulePoint";
	
	/**
	 * R and P trigger Refs, followed by the trigger event list and its Ref.
	 */
	public static final String R_TRIGGER_REF ="rTriggerRef";
	public static final String P_TRIGGER_REF ="pTriggerRef";
	
	public static final String TRIGGER_EVENTS ="triggerEvents";
	public static final String TRIGGER_EVENT_REF ="triggerEventRef";
	
	/**
	 * Trigger points, triggers and released triggers. The six BSW and SWC names below split by
	 * external P, external R and internal R.
	 */
	public static final String TRIGGER_POINT ="triggerPoint";
	public static final String INTERNAL_TRIGGER_POINTS ="internalTriggerPoints";
	public static final String INTERNAL_TRIGGER_POINT ="internalTriggerPoint";
	public static final String TRIGGER ="trigger";
	public static final String EXTERNAL_R_TRIGGER_REF ="externalRTriggerRef";
	public static final String RELEASED_TRIGGER_REF ="releasedTriggerRef";
	public static final String BSW_EXTERNAL_P_TRIGGER ="bswExternalPTrigger";
	public static final String BSW_EXTERNAL_R_TRIGGER ="bswExternalRTrigger";
	public static final String BSW_INTERNAL_R_TRIGGER ="bswInternalRTrigger";
	
	public static final String SWC_EXTERNAL_P_TRIGGER ="swcExternalPTrigger";
	public static final String SWC_EXTERNAL_R_TRIGGER ="swcExternalRTrigger";
	public static final String SWC_INTERNAL_R_TRIGGER ="swcInternalRTrigger";
	
	/**
	 * Plural collection of trigger instances. SW_IMPL_POLICY after it is an unrelated single name.
	 */
	public static final String TRIGGER_INSTANCES ="triggerInstances";
	
	public static final String SW_IMPL_POLICY ="swImplPolicy";
	
	public static final String R_PARAMETER_DATA_INSTANCE_REF ="rParameterDataInstanceRef";
	/**
	 * The constant name says CONNECTED, but the value is
	 * "intraPartitionPParameterDataInstanceRef", with a doubled P after "intraPartition".
	 */
	public static final String CONNECTED_PARAMETER_DATA_INSTANCE_REF ="intraPartitionPParameterDataInstanceRef";
	
	/**
	 * Parameter data instances come as a plural, then local, R and P singular kinds, and a name
	 * within a data group instance.
	 */
	public static final String PARAMETER_DATA_INSTANCES ="parameterDataInstances";
	public static final String LOCAL_PARAMETER_DATA_INSTANCE ="localParameterDataInstance";
	public static final String R_PARAM_DATA_INST ="rParameterDataInstance";
	public static final String P_PARAM_DATA_INST ="pParameterDataInstance";
	public static final String NAME_IN_DATA_GROUP_INSTANCE ="nameInDataGroupInstance";
	
	/**
	 * The constant name ends in RVDI, but the value is the short "intraPartitionSR".
	 */
	public static final String INTRA_PARTITION_RVDI ="intraPartitionSR";
	
	
	/**
	 * PARTITIONS and PARTITION are the collection and entry. The Ref and the intra and inter names
	 * below qualify them.
	 */
	public static final String PARTITIONS ="partitions";
	public static final String PARTITION ="partition";
	public static final String BSW_PARTITION_REF ="bswPartitionRef";
	public static final String INTRA_PARTITION ="intraPartition";
	public static final String INTER_PARTITION ="interPartition";
	
	/**
	 * TASKS is the collection name. TASK_REF and the unknown-context value follow.
	 */
	public static final String TASKS ="tasks";
	public static final String TASK_REF ="taskRef";
	public static final String UNKOWN_TASK_CONTEXT ="unknownTaskContext";

	/**
	 * Unlike the camelCase values around them, both values start with a capital letter
	 * ("Interrupts", "Interrupt").
	 */
	public static final String INTERRUPTS ="Interrupts";
	public static final String INTERRUPT ="Interrupt";
	
	/**
	 * Source partitions are a plural list. PARTITION_REF and DEST_PARTITION_REF give the single
	 * references.
	 */
	public static final String SRC_PARTITONS ="srcPartitions";
	public static final String PARTITION_REF ="partitionRef";
	public static final String DEST_PARTITION_REF ="destPartitionRef";
	
	// RteOsCfg
	public static final String TASK_NAME = "taskName";
	/**
	 * Task-level names. The time values that follow carry a Nanos suffix in the string, keeping
	 * them apart from the Secs names elsewhere.
	 */
	public static final String INTERNAL_RESOURCE_NAME = "internalResourceName";
	public static final String AUTOSTART = "autostart";

	public static final String BACKGROUND_TASK = "backgroundTask";
	public static final String PERIOD_NANOS = "periodNanos";
	public static final String OFFSET_NANOS = "offsetNanos";
	public static final String CYCLE_LENGTH_NANOS = "cycleLengthNanos";
	public static final String MAPPING_SCENARIO = "mappingScenario";
	
	/**
	 * Task properties: event buffer bit position, SchM task, runtime and configured priority,
	 * schedule, type, OS application, partition suffix, restart flag and core ids.
	 */
	public static final String MAX_EVENT_BUFFER_BIT_POSITION = "maxEventBufferBitPosition";
	public static final String SCH_M_TASK = "schMTask";
	public static final String RUNTIME_PRIORITY = "runtimePriority";
	public static final String CONFIGURED_PRIORITY = "configuredPriority";
	public static final String TASK_SCHEDULE = "taskSchedule";
	public static final String TASK_TYPE = "taskType";
	public static final String TASK = "task";
	public static final String OS_APPLICATION = "osApplication";
	public static final String PARTITION_SUFFIX = "partitionSuffix";
	public static final String CAN_BE_RESTARTED ="canBeRestarted";
	public static final String CORE_ID = "coreId";
	public static final String CORE_IDS = "coreIds";
	public static final String COM_TASK_REF = "comTaskRef";
	
	/**
	 * Schedule table names, plural and singular. ENABLED_SCHM_SCHEDULE_TABLE holds
	 * "isSchMScheduleTable", again with "is" in place of the ENABLED_ prefix.
	 */
	public static final String OS_SCHEDULETABLES = "osScheduleTables";
	public static final String OS_SCHEDULETABLE = "osScheduleTable";
	
	public static final String ENABLED_SCHM_SCHEDULE_TABLE = "isSchMScheduleTable";
	/**
	 * SchM and RTE variants of the schedule table activation mechanism differ only in their "schM"
	 * or "rte" prefix.
	 */
	public static final String SCHM_OS_SCHEDULETABLE_ACTIVATION_MECHANISM= "schMOsScheduleTableActivationMechanism";
	public static final String RTE_OS_SCHEDULETABLE_ACTIVATION_MECHANISM= "rteOsScheduleTableActivationMechanism";
	public static final String DURATION_NANOS = "durationNanos";
	
	/**
	 * Receive buffers as a plural, singular and Ref triple. The data handle variables below follow
	 * the same plural, singular and Ref-list shape.
	 */
	public static final String RECEIVE_BUFFERS = "receiveBuffers";
	public static final String RECEIVE_BUFFER = "receiveBuffer";
	public static final String RECEIVE_BUFFER_REF = "receiveBufferRef";
	
	
	public static final String DATA_HANDLE_VARIABLES = "dataHandleVariables";
	public static final String DATA_HANDLE_VARIABLE= "dataHandleVariable";
	public static final String DATA_HANDLE_TYPE_REQ= "dataHandleTypeReq";
	public static final String BUFFER_VARIABLE= "bufferVariable";
	
	public static final String DATA_HANDLE_VARIABLE_REFS = "dataHandleVariableRefs";
	public static final String DATA_HANDLE_VARIABLE_REF= "dataHandleVariableRef";
	
	/**
	 * The value says "RunnableBatches", singular "Runnable", though the constant name reads
	 * RUNNABLES.
	 */
	public static final String RTE_INITIALIZATION_RUNNABLES_BATCHES = "rteInitializationRunnableBatches";
	public static final String RTE_INITIALIZATION_RUNNABLES_BATCH= "rteInitializationRunnableBatch";
	
	/**
	 * The value is "cooperativeTaskGroups", longer than the COOP_ constant name, and pairs with
	 * TASK_GROUP.
	 */
	public static final String COOP_TASK_GROUPS = "cooperativeTaskGroups";
	public static final String TASK_GROUP = "taskGroup";

	/**
	 * Names for the writer partition and for producer and consumer information, then core data
	 * consistency mechanisms as a plural and singular.
	 */
	public static final String WRITER_PARTITION_REF = "writerPartitionRef";
	public static final String PRODUCER_INFO = "producerInfo";
	public static final String CONSUMER_INFO = "consumerInfo";

	public static final String CORE_DATA_CONSISTENCY_MECHANISMS = "coreDataConsistencyMechanisms";
	public static final String CORE_DATA_CONSISTENCY_MECHANISM = "coreDataConsistencyMechanism";

	/**
	 * Task chains are listed singular first, then plural. The sequence table and task list follow.
	 */
	public static final String TASK_CHAIN = "taskChain";
	public static final String TASK_CHAINS = "taskChains";

	public static final String TASK_SEQUENCE_TABLE = "taskSequenceTable";
	public static final String TASK_LIST = "taskList";
	
	/**
	 * Coherency groups, plural and singular, followed by an API list and its Ref.
	 */
	public static final String COHERENCY_GROUPS = "coherencyGroups";
	public static final String COHERENCY_GROUP = "coherencyGroup";
	public static final String APIS = "apis";
	public static final String API_REF = "apiRef";

	
	// RteApiCfg

	public static final String EXTERNAL_NAME ="externalName";
	/**
	 * Most values in this section end in "APIFunction", with schM, RTE-style or implicit (i)
	 * prefixes. The IREAD and IWRITE plurals end in "APIFunctions", and their _REF forms end in
	 * "APIFunctionRef".
	 */
	public static final String SCHM_CALL_ASYNCHRONOUS_API_FUNCTION ="schMCallAsynchronousAPIFunction";
	public static final String SCHM_CALL_SYNCHRONOUS_API_FUNCTION ="schMCallSynchronousAPIFunction";
	public static final String SCHM_RESULT_API_FUNCTION ="schMResultAPIFunction";
	public static final String SCHM_ENTER_API_FUNCTION ="schMEnterAPIFunction";
	public static final String SCHM_EXIT_API_FUNCTION ="schMExitAPIFunction";
	public static final String SCHM_MODE_API_FUNCTION ="schMModeAPIFunction";
	public static final String SCHM_SWITCH_ACK_API_FUNCTION ="schMSwitchAckAPIFunction";
	public static final String SCHM_SWITCH_API_FUNCTION ="schMSwitchAPIFunction";
	public static final String SCHM_RECEIVE_API_FUNCTION ="schMReceiveAPIFunction";
	public static final String SCHM_SEND_API_FUNCTION ="schMSendAPIFunction";
	public static final String SCHM_ACT_MAIN_FUNCTION_API_FUNCTION ="schMActMainFunctionAPIFunction";
	public static final String SCHM_TRIGGER_API_FUNCTION ="schMTriggerAPIFunction";
	public static final String C_DATA_API_FUNCTION ="cDataAPIFunction";
	public static final String CALL_ASYNCHRONOUS_API_FUNCTION ="callAsynchronousAPIFunction";
	public static final String CALL_SYNCHRONOUS_API_FUNCTION ="callSynchronousAPIFunction";
	public static final String RESULT_BLOCKING_API_FUNCTION ="resultBlockingAPIFunction";
	public static final String RESULT_NON_BLOCKING_API_FUNCTION ="resultNonBlockingAPIFunction";
	public static final String ENTER_API_FUNCTION ="enterAPIFunction";
	public static final String EXIT_API_FUNCTION ="exitAPIFunction";
	public static final String IRV_I_READ_API_FUNCTION ="irvIReadAPIFunction";
	public static final String IRV_I_WRITE_API_FUNCTION ="irvIWriteAPIFunction";
	public static final String IRV_I_WRITE_REF_API_FUNCTION ="irvIWriteRefAPIFunction";
	public static final String IRV_READ_API_FUNCTION ="irvReadAPIFunction";
	public static final String IRV_WRITE_API_FUNCTION ="irvWriteAPIFunction";
	public static final String ENHANCED_MODE_API_FUNCTION ="enhancedModeAPIFunction";
	/**
	 * The RTE_ prefix on these constant names is not in the values, which start directly with
	 * "mode", "switchAck", "switch", "irTrigger" and "trigger".
	 */
	public static final String RTE_MODE_API_FUNCTION ="modeAPIFunction";
	public static final String RTE_SWITCH_ACK_BLOCKING_API_FUNCTION ="switchAckBlockingAPIFunction";
	public static final String RTE_SWITCH_ACK_NON_BLOCKING_API_FUNCTION ="switchAckNonBlockingAPIFunction";
	public static final String RTE_SWITCH_API_FUNCTION ="switchAPIFunction";
	public static final String PIM_API_FUNCTION ="pimAPIFunction";
	public static final String PRM_API_FUNCTION ="prmAPIFunction";
	public static final String D_READ_API_FUNCTION ="dReadAPIFunction";
	public static final String FEEDBACK_BLOCKING_API_FUNCTION ="feedbackBlockingAPIFunction";
	public static final String FEEDBACK_NON_BLOCKING_API_FUNCTION ="feedbackNonBlockingAPIFunction";
	public static final String INVALIDATE_API_FUNCTION ="invalidateAPIFunction";
	public static final String IS_UPDATED_API_FUNCTION ="isUpdatedAPIFunction";
	public static final String READ_API_FUNCTION ="readAPIFunction";
	public static final String RECEIVE_BLOCKING_API_FUNCTION ="receiveBlockingAPIFunction";
	public static final String RECEIVE_NON_BLOCKING_API_FUNCTION ="receiveNonBlockingAPIFunction";
	public static final String SEND_API_FUNCTION ="sendAPIFunction";
	public static final String WRITE_API_FUNCTION ="writeAPIFunction";
	public static final String IINVALIDATE_API_FUNCTION ="iInvalidateAPIFunction";
	public static final String IFEEDBACK_API_FUNCTION ="iFeedbackAPIFunction";
	/**
	 * Implicit read names come as a plural list, a single function, a Ref and a by-reference
	 * variant. The implicit write names below have the same four shapes.
	 */
	public static final String IREAD_API_FUNCTIONS ="iReadAPIFunctions";
	public static final String IREAD_API_FUNCTION ="iReadAPIFunction";
	public static final String IREAD_API_FUNCTION_REF ="iReadAPIFunctionRef";
	public static final String IREAD_REF_API_FUNCTION ="iReadRefAPIFunction";
	public static final String ISTATUS_API_FUNCTION ="iStatusAPIFunction";
	public static final String IWRITE_API_FUNCTIONS ="iWriteAPIFunctions";
	public static final String IWRITE_API_FUNCTION ="iWriteAPIFunction";
	public static final String IWRITE_API_FUNCTION_REF ="iWriteAPIFunctionRef";
	public static final String IWRITE_REF_API_FUNCTION ="iWriteRefAPIFunction";	
	public static final String RTE_IR_TRIGGER_API_FUNCTION ="irTriggerAPIFunction";
	public static final String RTE_TRIGGER_API_FUNCTION ="triggerAPIFunction";

	/**
	 * Standalone value, placed after the API function names and not part of their APIFunction
	 * pattern.
	 */
	public static final String NO_INTERRUPT_LOCKING_REQUIRED ="noInterruptLockingRequired";
	
	
	/**
	 * Plural and singular pairs for trace functions and initialization strategies.
	 */
	public static final String VFB_TRACE_FUNCTIONS ="vfbTraceFunctions";
	public static final String VFB_TRACE_FUNCTION ="vfbTraceFunction";
	
	public static final String RTE_INITIALIZATION_STRATEGIES="rteInitializationStrategies";
	public static final String RTE_INITIALIZATION_STRATEGY="rteInitializationStrategy";
	
	
	// RTEDataFilterCfg
	public static final String DATA_FILTER = "dataFilter";

	/**
	 * Data filter parameters as short lower-case values. OFFSET and PERIOD hold "offset" and
	 * "period" without the Nanos suffix used by OFFSET_NANOS and PERIOD_NANOS.
	 */
	public static final String DATA_FILTER_ALGORITHM ="dataFilterAlgorithm";
	public static final String MASK ="mask";
	public static final String MAX ="max";
	public static final String MIN ="min";
	public static final String OFFSET ="offset";
	public static final String PERIOD ="period";
	public static final String X ="x";

	// RTE_IpChannel
	public static final String IP_CHANNELS = "ipChannels";
	
	/**
	 * All values in this run end in "IpChannel" except IP_GROUP_CHANNEL, whose value is
	 * "ipGroupChannel".
	 */
	public static final String VARIABLE_DATA_IP_CHANNEL = "variableDataIpChannel";
	public static final String COM_IP_CHANNEL = "comIpChannel";
	public static final String DET_ERROR_IP_CHANNEL = "detErrorIpChannel";
	public static final String FEEDBACK_IP_CHANNEL = "feedbackIpChannel";
	public static final String IP_GROUP_CHANNEL = "ipGroupChannel";
	public static final String IS_UPDATED_IP_CHANNEL = "isUpdatedIpChannel";
	public static final String META_DATA_IP_CHANNEL = "metaDataIpChannel";
	public static final String MODE_DISABLING_DEPENDENCY_IP_CHANNEL = "modeDisablingDependencyIpChannel";
	public static final String MODE_RECEIVE_QUEUE_IP_CHANNEL = "modeReceiveQueueIpChannel";
	public static final String MODE_VARIABLE_IP_CHANNEL = "modeVariableIpChannel";
	public static final String QUEUED_TRIGGER_IP_CHANNEL = "queuedTriggerIpChannel";
	public static final String STATE_IP_CHANNEL = "stateIpChannel";
	public static final String XFRM_ERROR_IP_CHANNEL = "xfrmErrorIpChannel";
	public static final String SENDER_ID_IP_CHANNEL = "senderIdIpChannel";
	public static final String RTE_CHAIN_COUNTER_IP_CHANNEL = "rteChainCounterIpChannel";
	
	/**
	 * Mapped IP channel references in singular and plural form, closing the channel names.
	 */
	public static final String MAPPED_IP_CHANNEL_REF ="mappedIpChannelRef";
	public static final String MAPPED_IP_CHANNEL_REFS ="mappedIpChannelRefs";
	
	/**
	 * Entry, exit and transition instances, each as a plural and singular pair.
	 */
	public static final String ON_ENTRY_INSTANCES = "onEntryInstances";
	public static final String ON_ENTRY_INSTANCE = "onEntryInstance";
	public static final String ON_EXIT_INSTANCES = "onExitInstances";
	public static final String ON_EXIT_INSTANCE = "onExitInstance";
	public static final String ON_TRANSITION_INSTANCES = "onTransitionInstances";
	public static final String ON_TRANSITION_INSTANCE = "onTransitionInstance";

	
	
	
	
	
	


	
	
	
	
		
}
