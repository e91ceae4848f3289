/*
 * Models one partition of the generated runtime environment, tied to an OS application, and
 * gathers the objects the code generator emits for it: component and BSW module instances,
 * buffers, queues, OS tasks, interrupts, alarms, schedule tables and resources, COM signals,
 * callbacks, transformers, and C variables and macros. Other model builders fill most collections
 * through addX or addOrGetX methods; the addOrGetX methods key objects by name, so repeated
 * requests share one object. Several values are created lazily on first access and then cached in
 * fields. Their result therefore reflects the configuration and contents present at that first
 * call. With XmlAccessType.NONE, only the annotated fields and getters are written to XML. Core,
 * restart and suffix data come from the OS configuration through the IntermediateModel singleton.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.DetAPI;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.EbFastLockBlock;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CPointerMacroVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CPrimitiveMacroVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.api.lifecycle.RteCommonInitAPI;
import lorlara.tresos.rte2.model.api.lifecycle.RteRestartPartition;
import lorlara.tresos.rte2.model.api.mode.InterPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.IntraPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.ModeBuffer;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.api.mode.ModeDisablingDependencyType;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueInstance;
import lorlara.tresos.rte2.model.api.nvm.NvRomBlock;
import lorlara.tresos.rte2.model.api.pim.AbstractPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.callbacks.com.ComTransPrepCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComCopyRxDataCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComCopyTxDataCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComRxIndicationCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComStartOfReceptionCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTpRxIndicationCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTpTxConfirmationCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTxConfirmationCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTxTriggerTransmitCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupInvalidationCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupReceptionCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupReceptionOutdatedCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransAckCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransErrCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransOutdatedCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalInvalidationCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalReceptionCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalReceptionOutdatedCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransAckCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransErrCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransOutdatedCallback;
import lorlara.tresos.rte2.model.callbacks.nvm.GetMirrorCallback;
import lorlara.tresos.rte2.model.callbacks.nvm.NvMNotifyInitBlockCallback;
import lorlara.tresos.rte2.model.callbacks.nvm.NvMNotifyJobFinishedCallBack;
import lorlara.tresos.rte2.model.callbacks.nvm.SetMirrorCallback;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.com.ReceiveIPdu;
import lorlara.tresos.rte2.model.com.mainfunctions.AbstractComMainFunction;
import lorlara.tresos.rte2.model.com.mainfunctions.ComMainFunctionRx;
import lorlara.tresos.rte2.model.com.mainfunctions.ComMainFunctionTx;
import lorlara.tresos.rte2.model.com.signalgroups.AbstractComSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.signals.LdComIfReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.LdComIfSendSignal;
import lorlara.tresos.rte2.model.com.signals.LdComTpReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.LdComTpSendSignal;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractTransformer;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.com.transformers.CSSerializer;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.InvTransformer;
import lorlara.tresos.rte2.model.com.transformers.OriginalDataTransformer;
import lorlara.tresos.rte2.model.com.transformers.SRDeserializer;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.StdTransformer;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueType;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerHardErrorQueueDataType;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerHardErrorQueueInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.util.DCtxtAdapter;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Partition
 * 
 * Representation of a partition.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class Partition extends AbstractUUID {

	@XmlElement(name = "comTaskRef")
	@XmlIDREF
	private OsTask m_comTask;

	/**
	 * Read from the OS configuration in the constructor. False whenever the OS application is null
	 * or no OS is configured.
	 */
	@XmlElement(name = "canBeRestarted")
	private final boolean m_canBeRestarted;

	/**
	 * Core the OS application is mapped to, or 0 when there is no OS application or no OS
	 * configuration.
	 */
	@XmlElement(name = "coreId")
	private final long m_coreId;

	/**
	 * Number supplied by the caller. getDetReportError passes it as the DET instance ID, and
	 * getDefine emits it as the define value.
	 */
	@XmlElement(name = "id")
	private final int m_id;

	@XmlElement(name = "name")
	private final String m_name;

	/**
	 * Serialized through DCtxtAdapter. m_ecucPartition on the next line has no XML annotation and,
	 * with XmlAccessType.NONE, is left out of the XML.
	 */
	@XmlElement(name = "osApplication")
	@XmlJavaTypeAdapter(DCtxtAdapter.class)
	private final DCtxt m_osApplication;
	/**
	 * Null in the same cases where the core ID falls back to 0.
	 */
	private final DCtxt m_ecucPartition;

	/**
	 * Equals m_name when the OS is configured and is empty otherwise, so names built from it carry
	 * no suffix in that case.
	 */
	@XmlElement(name = "partitionSuffix")
	private final String m_partitionSuffix;

	/**
	 * Present for JAXB but always throws JAXBNoArgConstructorException, so every instance comes
	 * from the two-argument constructor and all final fields get assigned.
	 */
	public Partition() {
		throw new JAXBNoArgConstructorException();
	}

	/**
	 * Derives the name from the OS application. Only when that application exists and the OS is
	 * configured does it query the OS configuration for core, restart ability, ECUC partition and
	 * suffix; otherwise it uses 0, false, null and an empty suffix. The local variables let the
	 * final fields be assigned exactly once across both branches.
	 */
	public Partition(final DCtxt osApplication, final int id) {
		m_osApplication = osApplication;
		// Computed before the configuration check, so a partition with an OS application but no OS
		// configuration still gets a name such as "_App1" yet keeps an empty suffix.
		m_name = getName(osApplication);
		long coreId;
		boolean canBeRestarted;
		String partitionSuffix;
		// The null test comes first, so the OS accessor queries in the else branch never receive a
		// null application.
		if (osApplication == null || !getIntermediateModel().getEcucAccessor().isOsConfigured()) {
			coreId = 0;
			canBeRestarted = false;
			partitionSuffix = "";
			m_ecucPartition = null;
		} else {
			coreId = getIntermediateModel().getEcucAccessor().os.getCoreId(osApplication);
			canBeRestarted = getIntermediateModel().getEcucAccessor().os.isPartitionCanBeRestarted(osApplication);
			partitionSuffix = m_name;
			m_ecucPartition = getIntermediateModel().getEcucAccessor().os.getEcucPartition(osApplication);
		}
		m_coreId = coreId;
		m_canBeRestarted = canBeRestarted;
		m_partitionSuffix = partitionSuffix;
		m_id = id;
	}

	/**
	 * JAXB chooses the element name from each entry's runtime type: NvSoftwareComponentInstance
	 * entries are written as nvSwc and other atomic instances as atomicSwc.
	 */
	@XmlElementWrapper(name = "softwareComponents")
	@XmlElements({ @XmlElement(name = "nvSwc", type = NvSoftwareComponentInstance.class),
			@XmlElement(name = "atomicSwc", type = AtomicSoftwareComponentInstance.class) })
	private final Set<AtomicSoftwareComponentInstance> m_atomicComponentInstances = new LinkedHashSet<>();
	/**
	 * Keyed by component type so instances of the same type share one structure.
	 * getComponentDataStructures re-keys this map by short name.
	 */
	private final Map<IAtomicSwComponentType, ComponentDataStructure> m_componentDataStructures = new LinkedHashMap<>();
	/**
	 * addBuffer runs each buffer through its initialization strategy before storing it. getBuffers
	 * returns this set itself, not a copy.
	 */
	private final Set<AbstractBuffer> m_buffers = new LinkedHashSet<>();
	private final Set<CPointer> m_activeCDSPointers = new LinkedHashSet<>();
	private final Set<CVariable> m_operationRequestSequenceCounters = new LinkedHashSet<>();
	private final Set<CVariable> m_transformerVariables = new LinkedHashSet<>();
	private final Set<CVariable> m_aliveTimeoutCounterVariables = new LinkedHashSet<>();
	private final Set<CVariable> m_ldComTpRxCbkControlInfoVariables = new LinkedHashSet<>();
	private final Set<CVariable> m_ldComTpTxCbkControlInfoVariables = new LinkedHashSet<>();
	private final Set<ReceiveQueueType> m_receiveQueueTypes = new LinkedHashSet<>();
	private final Set<ReceiveQueueInstance> m_receiveQueueInstances = new LinkedHashSet<>();
	private final Set<InterRunnableVariableBuffer> m_interRunnableVariableBuffers = new LinkedHashSet<>();
	/**
	 * Cache filled by the first getPartitionVariables call; an empty set means it has not been
	 * collected yet.
	 */
	private final Set<CVariable> m_partitionVariables = new LinkedHashSet<>();

	/**
	 * Written to XML as receiveBuffers/receiveBuffer. The add and remove methods change it
	 * directly.
	 */
	@XmlElementWrapper(name = "receiveBuffers")
	@XmlElement(name = "receiveBuffer")
	private final Set<ReceiveBufferInstance> m_receiveBuffers = new LinkedHashSet<>();
	private final Set<ModeBuffer> m_modeBuffers = new LinkedHashSet<>();
	private final Set<ModeReceiveQueueInstance> m_modeReceiveQueues = new LinkedHashSet<>();
	private final Set<CPrimitiveVariable> m_modeSwitchSynchFlags = new LinkedHashSet<>();
	private final Set<CPrimitiveVariable> m_modeModeUserCounters = new LinkedHashSet<>();
	/**
	 * The name-keyed maps in this block are filled through addOrGet methods that keep one object
	 * per name. LinkedHashMap keeps creation order, and the getters' value views reproduce that
	 * order.
	 */
	private final Map<String, OsTask> m_osTasks = new LinkedHashMap<>();
	private final Map<String, OsInterrupt> m_interrupts = new LinkedHashMap<>();
	/**
	 * Each batch stored here is also registered in m_lifecycleAPIs when it is created.
	 */
	private final Map<String, RteInitializationRunnableBatch> m_initBatches = new LinkedHashMap<>();
	private final Map<String, OsScheduleTable> m_osScheduleTables = new LinkedHashMap<>();
	private final Map<String, OsResource> m_osResources = new LinkedHashMap<>();
	private final Map<String, OsAlarm> m_osAlarms = new LinkedHashMap<>();
	private final Map<String, ReceiveSignal> m_receiveSignals = new LinkedHashMap<>();
	/**
	 * Filled only as a side effect of adding receive signals and receive signal groups. It is
	 * keyed by the short name of the IPDU each one belongs to.
	 */
	private final Map<String, ReceiveIPdu> m_receiveIPdus = new LinkedHashMap<>();
	private final Map<String, SendSignalGroup> m_sendSignalGroups = new LinkedHashMap<>();
	private final Map<String, ReceiveSignalGroup> m_receiveSignalGroups = new LinkedHashMap<>();
	private final Map<String, SendSignal> m_sendSignals = new LinkedHashMap<>();
	/**
	 * The first callback registered under a name is kept; see addOrGetCallback.
	 */
	private final Map<String, AbstractCallback> m_callbacks = new LinkedHashMap<>();
	private final Map<String, AbstractComMainFunction> m_comMainFunctions = new LinkedHashMap<>();
	private final Set<ServerInvocationQueueInstance> m_serverInvocationQueues = new LinkedHashSet<>();
	private final Set<ServerInvocationQueueDataType> m_serverInvocationQueueDataTypes = new LinkedHashSet<>();
	private final Set<TransformerHardErrorQueueInstance> m_transformerHardErrorQueues = new LinkedHashSet<>();
	private final Set<TransformerHardErrorQueueDataType> m_transformerHardErrorQueueDataTypes = new LinkedHashSet<>();
	private final Set<ClientDataStructureInstance> m_clientDataStructures = new LinkedHashSet<>();
	private final Set<ClientDataStructureType> m_clientDataStructureTypes = new LinkedHashSet<>();

	/**
	 * Accepts only events that already list this partition as a source partition; see
	 * addSrcEventInstance.
	 */
	private final Set<AbstractEventInstance> m_srcEventInstances = new LinkedHashSet<>();

	/**
	 * Both state channels stay null until their setters run.
	 */
	private StateIPChannel m_rtePartitionStateIPChannel = null;
	private StateIPChannel m_schMStateIPChannel = null;
	/**
	 * When this set is non-empty, getPartitionVariables adds the mode disabling dependency array.
	 */
	private final Set<IntraPartitionModeDisablingDependency> m_intraPartitionModeDisablingDependencys = new LinkedHashSet<>();
	private final Set<IntraPartitionModeDisablingDependency> m_isSetIntraPartitionModeDisablingDependencys = new LinkedHashSet<>();

	@XmlElementWrapper(name = "bswModules")
	@XmlElement(name = "bswModule")
	private final Set<BswModuleInstance> m_bswModuleInstances = new LinkedHashSet<>();
	/**
	 * Entry-point index built lazily for getBswModuleEntity; null until the first lookup.
	 */
	private Map<String, AbstractBswModuleEntity> bswModuleEntityCache;

	private final Set<InterPartitionModeDisablingDependency> m_enableInterPartitionModeDisablingDependencys = new LinkedHashSet<>();
	private final Set<InterPartitionModeDisablingDependency> m_disableInterPartitionModeDisablingDependencys = new LinkedHashSet<>();
	private final Set<InterPartitionModeDisablingDependency> m_isSetInterPartitionModeDisablingDependencys = new LinkedHashSet<>();
	/**
	 * Each chain contributes its counter variable to getPartitionVariables.
	 */
	@XmlElementWrapper(name = "taskChains")
	@XmlElement(name = "taskChain")	
	private final Set<TaskChain> m_taskChains = new LinkedHashSet<>();

	private final Map<String, ModeDeclarationDefineSet> m_bswInternalModeDeclarationDefineSets = new LinkedHashMap<>();
	private final Map<String, ModeDeclarationDefineSet> m_rteInternalModeDeclarationDefineSets = new LinkedHashMap<>();
	private final Map<String, ClientRequestDataType> m_clientRequestDataTypes = new LinkedHashMap<>();
	private final Map<String, ClientRequestDataInstance> m_clientRequestDataInstances = new LinkedHashMap<>();
	/**
	 * Keyed by a pair of implementation data type and init value. getPartitionInitVariables hands
	 * the map out live, so callers fill it directly.
	 */
	private final Map<Pair<AbstractImplementationDataType, ICValue>, CVariable> m_initVariables = new LinkedHashMap<>();
	/**
	 * Next value returned by getNextEnhancedModeVariableID. It starts at 0 and only grows.
	 */
	private long m_enhancedModeVariableId = 0;
	/**
	 * Created lazily by getRteStateVariable and getSchMStateVariable and then reused.
	 */
	private CPrimitiveVariable m_rteStateVariable = null;
	private CPrimitiveVariable m_schMStateVariable = null;
	/**
	 * Built once by getWaitGetClearEventFunction.
	 */
	private CFunctionBlock waitGetClearEventFunction = null;
	private final Set<AbstractPartitionLifecycleAPI> m_lifecycleAPIs = new LinkedHashSet<>();
	/**
	 * These macros are built on first request and then reused. Their getters define when they stay
	 * null.
	 */
	private CFunctionLikeMacro nsToTicksMacro;
	private CFunctionLikeMacro detReportErrorMacro;
	private CFunctionLikeMacro detGetTaskIDMacro;
	private final Set<InvSRXfrmChainFunc> m_retransformerFunctions = new LinkedHashSet<>();
	private final Set<CPrimitiveVariable> m_providePortDirtyFlags = new LinkedHashSet<>();

	/**
	 * JAXB writes each transformer under the element name of its concrete class. The LinkedList
	 * keeps insertion order, and getAllTransformers exposes it without copying.
	 */
	@XmlElementWrapper(name = "transformers")
	@XmlElements({@XmlElement(name = "csDeserializer", type = CSDeserializer.class),
		@XmlElement(name = "csSerializer", type = CSSerializer.class),
		@XmlElement(name = "invTransformer", type = InvTransformer.class),
		@XmlElement(name = "originalDataTransformer", type = OriginalDataTransformer.class),
		@XmlElement(name = "srDeserializer", type = SRDeserializer.class),
		@XmlElement(name = "srSerializer", type = SRSerializer.class),
		@XmlElement(name = "stdTransformer", type = StdTransformer.class)})
	private final LinkedList<AbstractTransformer> m_allTransformers = new LinkedList<>();
	/**
	 * Created lazily, and only when TS_INT interrupt blocking or EB fast lock is in use; otherwise
	 * their getters return null.
	 */
	private CPrimitiveVariable m_rteIntStatusVariable;
	private CPrimitiveVariable m_rteIntLockNestingCounter;
	/**
	 * Null until first requested. It stays null while the model has no mode disabling dependency
	 * type.
	 */
	private CArray m_rteModeDisablingDepVariable;
	/**
	 * Tri-state caches: null means not yet computed. After the first computation, the stored
	 * answer is returned even if instances are added later.
	 */
	private Boolean m_debouncedActivation = null;
	private Boolean isUserCalloutEADefined = null;
	/**
	 * Subset of m_perInstanceMemories that holds only C-typed entries; addPerInstanceMemory fills
	 * both.
	 */
	private final Set<CTypedPerInstanceMemory> m_cTypedPerInstanceMemories = new LinkedHashSet<>();
	private final Set<AbstractPerInstanceMemory> m_perInstanceMemories = new LinkedHashSet<>();
	/**
	 * Keyed by macro name. Adding a macro under an existing name replaces the earlier one.
	 */
	private final Map<String, CFunctionLikeMacro> m_eventMacroMap = new LinkedHashMap<String, CFunctionLikeMacro>();
	/**
	 * Set from outside; null until setRteCommonInitAPI runs.
	 */
	private RteCommonInitAPI rteCommonInitAPI;

	/**
	 * Returns the live map, not a copy, so entries that callers put appear in this partition.
	 */
	public Map<Pair<AbstractImplementationDataType, ICValue>, CVariable> getPartitionInitVariables() {
		return m_initVariables;
	}

	/**
	 * Live values view of the name-keyed map, in creation order.
	 */
	public Collection<ClientRequestDataType> getClientRequestDataTypes() {
		return m_clientRequestDataTypes.values();
	}

	/**
	 * Keyed by the instance's own name, so a second instance with the same name replaces the
	 * first.
	 */
	public void addClientRequestDataInstance(ClientRequestDataInstance crdi) {
		m_clientRequestDataInstances.put(crdi.getName(), crdi);
	}

	public ClientRequestDataInstance getClientRequestDataInstance(String name) {
		return m_clientRequestDataInstances.get(name);
	}

	public Map<String, ClientRequestDataInstance> getClientRequestDataInstances() {
		return m_clientRequestDataInstances;
	}

	/**
	 * Returns the current counter as a string, then advances it. Successive calls give "0", "1",
	 * "2" and so on, each unique within this partition.
	 */
	public String getNextEnhancedModeVariableID() {
		String id = Long.toString(m_enhancedModeVariableId);
		m_enhancedModeVariableId++;
		return id;
	}

	/**
	 * Prefixes the application name with an underscore, e.g. an application named App1 gives
	 * "_App1", so the result can be appended directly to identifiers such as "Rte_State". A null
	 * application gives an empty string.
	 */
	public static String getName(final DCtxt osApplication) {
		if (osApplication != null) {
			return "_" + osApplication.getName();
		}
		return "";
	}

	public boolean isCanBeRestarted() {
		return m_canBeRestarted;
	}

	public long getCoreId() {
		return m_coreId;
	}

	public int getId() {
		return m_id;
	}

	@Override
	public String getName() {
		return m_name;
	}

	public DCtxt getOsApplication() {
		return m_osApplication;
	}

	public DCtxt getEcucPartition() {
		return m_ecucPartition;
	}

	public String getPartitionSuffix() {
		return m_partitionSuffix;
	}

	/**
	 * Read-only view that still reflects later additions; add entries through
	 * addAtomicComponentInstance.
	 */
	public Set<AtomicSoftwareComponentInstance> getAtomicComponentInstances() {
		return Collections.unmodifiableSet(m_atomicComponentInstances);
	}

	/**
	 * Filters the component instances by runtime type into a fresh set in insertion order. Changes
	 * to the result do not affect the partition.
	 */
	public Set<NvSoftwareComponentInstance> getNvComponentInstances() {
		return getAtomicComponentInstances().stream()
				.filter(c -> c instanceof NvSoftwareComponentInstance)
				.map(c -> (NvSoftwareComponentInstance) c)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Goes through GeneralHelpers.nullSafeAdd. Adding an instance that is already present leaves
	 * the set unchanged.
	 */
	public void addAtomicComponentInstance(final AtomicSoftwareComponentInstance atomicComponentInstance) {
		GeneralHelpers.nullSafeAdd(m_atomicComponentInstances, atomicComponentInstance);
	}

	/**
	 * Builds a new map keyed by the short name of each component type, in insertion order. If two
	 * types share a short name, the later one overwrites the earlier entry.
	 */
	public Map<String, ComponentDataStructure> getComponentDataStructures() {
		final Map<String, ComponentDataStructure> componentDataStructures = new LinkedHashMap<>();
		for (final IAtomicSwComponentType type : m_componentDataStructures.keySet()) {
			componentDataStructures.put(type.getShortName(), m_componentDataStructures.get(type));
		}
		return componentDataStructures;
	}

	/**
	 * Asserts a non-null type. Returns null when no structure has been created for that type yet.
	 */
	public ComponentDataStructure getComponentDataStructure(final IAtomicSwComponentType componentType) {
		Assert.assertNotNull("componentType", componentType);
		return m_componentDataStructures.get(componentType);
	}

	/**
	 * Creates the structure on the first request for a type and returns the same one afterwards.
	 */
	public ComponentDataStructure addOrGetComponentDataStructure(final IAtomicSwComponentType componentType) {
		Assert.assertNotNull("componentType", componentType);
		return m_componentDataStructures.computeIfAbsent(componentType, key -> new ComponentDataStructure(componentType));
	}

	/**
	 * Collects all variables of this partition on the first call and caches them.
	 */
	public Set<CVariable> getPartitionVariables() {
		// getRteStateVariable and getSchMStateVariable always add an entry, so the set is never
		// empty after the first call. The cache is therefore never rebuilt, and anything added to
		// the sources later is not picked up.
		if (m_partitionVariables.isEmpty()) {
			// Each buffer contributes its main variable. The buffers' init variables are added at
			// the end through getInitVariables.
			m_partitionVariables.addAll(getBuffers().stream().map(buffer -> buffer.getVariable()).collect(Collectors.toList()));
			m_partitionVariables.addAll(getIrvHandleVariables());
			m_partitionVariables.addAll(getTransformerVariables());
			m_partitionVariables.addAll(getAliveTimeoutCounterVariables());
			m_partitionVariables.addAll(getLdComTpCbkControlInfoVariables());
			// Parameter variables come from the model-wide IntermediateModel, not from this
			// partition's own collections.
			m_partitionVariables.addAll(getIntermediateModel().getParameterVariables());
			m_partitionVariables.addAll(getReceiveQueueInstances());
			m_partitionVariables.addAll(getNvRamBlocks());
			m_partitionVariables.addAll(getClientRequestDataInstances().values());
			// These two calls also create the state variables if they do not exist yet.
			m_partitionVariables.add(getRteStateVariable());
			m_partitionVariables.add(getSchMStateVariable());
			m_partitionVariables.addAll(getActiveCDSPointers());
			m_partitionVariables.addAll(getOperationRequestSequenceCounters());
			// These two getters return null unless TS_INT interrupt blocking or EB fast lock is in
			// use; their values are added exactly as returned.
			m_partitionVariables.add(getRteIntStatusVariable());
			m_partitionVariables.add(getRteIntLockNestingCounter());
			m_partitionVariables.addAll(getTaskExecutionCounters());
			for (TaskChain taskChain : getTaskChains()) {
				m_partitionVariables.add(taskChain.getTaskChainCounterVariable());
			}
			// The DET tables are added only when DET usage is enabled in the RTE configuration.
			if (getIntermediateModel().getEcucAccessor().rte.isDetUsageEnabled()) {
				m_partitionVariables.add(DetHelpers.getIllegalInvocationTable(this));
				m_partitionVariables.add(DetHelpers.getTaskEasArrayVar(this));
				m_partitionVariables.add(DetHelpers.getIntLockTaskVar(this));
			}
			m_partitionVariables.addAll(getDummyDirtyFlags());
			m_partitionVariables.addAll(getServerInvocationQueues());
			m_partitionVariables.addAll(getTransformerHardErrorQueues());
			m_partitionVariables.addAll(getModeReceiveQueues());
			m_partitionVariables.addAll(getModeSwitchSynchFlags());
			m_partitionVariables.addAll(getModeCounterVariables());
			// The bits of the mode disabling dependencies whose mode manager runs in this partition.
			if (!getIntraPartitionModeDisablingDependencys().isEmpty()) {
				m_partitionVariables.add(getRteModeDisablingDepVariable());
			}
			// SMC variables come from the model-wide SMC buffers, then every element of each
			// component data structure follows.
			m_partitionVariables.addAll(getIntermediateModel().getSmcBuffers().getSmcVariables());
			getComponentDataStructures().values()
					.forEach(cds -> m_partitionVariables.addAll(cds.getElements()));
			m_partitionVariables.addAll(getClientDataStructureInstances());
			// For each component instance, adds its instance handle and data structure instance,
			// the NV ROM block variables of NV components, and each runnable's debounce and
			// activation reason variables.
			for(AtomicSoftwareComponentInstance asci: getAtomicComponentInstances()) {
				GeneralHelpers.nullSafeAdd(m_partitionVariables, asci.getInstHandle());
				m_partitionVariables.add(asci.getComponentDataStructureInstance());
				if (asci instanceof NvSoftwareComponentInstance) {
					NvSoftwareComponentInstance nvSwci = (NvSoftwareComponentInstance) asci;
					for (NvRomBlock nvRomBlock : nvSwci.getNvRomBlocks().values()) {
						m_partitionVariables.add(nvRomBlock.getVariable());
					}
				}
				for (RunnableInstance runnable: asci.getRunnables()) {
					for (CVariable debounceVariable : runnable.getDebouncedActVariables()) {
						GeneralHelpers.nullSafeAdd(m_partitionVariables, debounceVariable);
					}
					GeneralHelpers.nullSafeAdd(m_partitionVariables,runnable.getActivationReasonVariable());					
				}
			}		
			// BSW executable entities, reached through their scheduler name prefixes, contribute
			// debounce and activation reason variables in the same way as runnables.
			for(BswModuleInstance bswi: getBswModuleInstances()) {
				for(BswSchedulerNamePrefix bsnp: bswi.getBsnps()) {
					for(AbstractBswModuleEntity executable: bsnp.getExecutableEntities()) {
						for (CVariable debounceVariable : executable.getDebouncedActVariables()) {
							GeneralHelpers.nullSafeAdd(m_partitionVariables, debounceVariable);
						}
						GeneralHelpers.nullSafeAdd(m_partitionVariables,executable.getActivationReasonVariable());											
					}
				}
			}	
			for(BswModuleInstance bswModuleInstance: getBswModuleInstances()) {
			bswModuleInstance.getBsnps().stream()
					.flatMap(bsnp -> bsnp.getExecutableEntities().stream())
					.forEachOrdered(bswExec -> GeneralHelpers.nullSafeAdd(m_partitionVariables, bswExec.getActivationReasonVariable()));
			}
			// Init variables are collected last; getInitVariables decides which IP channel init
			// variables are included.
			m_partitionVariables.addAll(getInitVariables());
		
		}
		return m_partitionVariables;
	}

	/**
	 * Gathers the NV RAM block element of every provide and require variable data instance of the
	 * component instances into a new set, passing each through nullSafeAdd.
	 */
	private Set<CVariable> getNvRamBlocks() {
		Set<CVariable> nvRamBlocks = new LinkedHashSet<>();
		for (AbstractVariableDataInstance<?> abstractVariableDataInstance : GeneralHelpers.lightweightIterable(
				getPVariableDataInstances(), getRVariableDataInstances())) {
			GeneralHelpers.nullSafeAdd(nvRamBlocks, abstractVariableDataInstance.getNvRamBlockElement());
		}
		return nvRamBlocks;
	}

	/**
	 * Flattens the IRV handle variables of all component instances into a new insertion-ordered
	 * set.
	 */
	public Set<CVariable> getIrvHandleVariables() {
		return getAtomicComponentInstances().stream()
				.flatMap(swci -> swci.getIrvHandleVariables().stream())
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public Set<CPointer> getActiveCDSPointers() {
		return Collections.unmodifiableSet(m_activeCDSPointers);
	}

	public void addActiveCDSPointer(CPointer cdsPointer) {
		GeneralHelpers.nullSafeAdd(m_activeCDSPointers, cdsPointer);
	}

	public Set<CVariable> getOperationRequestSequenceCounters() {
		return Collections.unmodifiableSet(m_operationRequestSequenceCounters);
	}

	public void addOperationRequestSequenceCounter(final CVariable seqCounter) {
		GeneralHelpers.nullSafeAdd(m_operationRequestSequenceCounters, seqCounter);
	}

	public Set<CVariable> getTransformerVariables() {
		return Collections.unmodifiableSet(m_transformerVariables);
	}

	public void addTransformerVariable(final CVariable transformerVariable) {
		GeneralHelpers.nullSafeAdd(m_transformerVariables, transformerVariable);
	}

	public Set<CVariable> getAliveTimeoutCounterVariables() {
		return Collections.unmodifiableSet(m_aliveTimeoutCounterVariables);
	}

	public void addAliveTimeoutCounterVariable(final CVariable aliveTimeoutCounterVariable) {
		GeneralHelpers.nullSafeAdd(m_aliveTimeoutCounterVariables, aliveTimeoutCounterVariable);
	}

	/**
	 * Returns a new set with all Rx entries followed by all Tx entries; a variable present in both
	 * lists appears once.
	 */
	public Set<CVariable> getLdComTpCbkControlInfoVariables() {
		return Stream.concat(
				m_ldComTpRxCbkControlInfoVariables.stream(), 
				m_ldComTpTxCbkControlInfoVariables.stream()
				).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public Set<CVariable> getLdComTpRxCbkControlInfoVariables() {
		return Collections.unmodifiableSet(m_ldComTpRxCbkControlInfoVariables);
	}

	public void addLdComTpRxCbkControlInfoVariable(final CVariable ldComTpRxCbkControlInfoVariable) {
		GeneralHelpers.nullSafeAdd(m_ldComTpRxCbkControlInfoVariables, ldComTpRxCbkControlInfoVariable);
	}

	public Set<CVariable> getLdComTpTxCbkControlInfoVariables() {
		return Collections.unmodifiableSet(m_ldComTpTxCbkControlInfoVariables);
	}

	public void addLdComTpTxCbkControlInfoVariable(final CVariable ldComTpTxCbkControlInfoVariable) {
		GeneralHelpers.nullSafeAdd(m_ldComTpTxCbkControlInfoVariables, ldComTpTxCbkControlInfoVariable);
	}

	/**
	 * Builds a new set from each buffer's init variable and from the SMC init variable of
	 * qualifying sender channels. A channel's init variable is included if its strategy
	 * initializes at RTE start and at partition restart, or if this partition holds any
	 * RteRestartPartition lifecycle API. For example, a channel with another strategy in a
	 * partition without a restart API contributes nothing.
	 */
	public Set<CVariable> getInitVariables() {
		Set<CVariable> initVariables = new LinkedHashSet<>();
		for (AbstractBuffer buffer : getBuffers()) {
			GeneralHelpers.nullSafeAdd(initVariables, buffer.getInitVariable());
		}

		for (VariableDataIPChannel ipChannel : getUnqueuedSenderIPChannelsForSmcInitVars()) {
			if (ipChannel.getRteInitializationStrategy() == RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART
					|| getLifecycleAPIs().stream().anyMatch(api -> api instanceof RteRestartPartition)) {
				GeneralHelpers.nullSafeAdd(initVariables, ipChannel.getSmcInitVar());
			}
		}

		return initVariables;
	}

	/**
	 * Hands the buffer to its own initialization strategy before storing it, so every buffer added
	 * here has been initialized. Adding the same buffer twice runs the strategy again but stores
	 * the buffer once.
	 */
	public void addBuffer(final AbstractBuffer buffer) {
		buffer.getRteInitializationStrategy().initializeBuffer(buffer);
		m_buffers.add(buffer);
	}

	public Set<AbstractBuffer> getBuffers() {
		return m_buffers;
	}
	
	/**
	 * Removing a buffer after getPartitionVariables has run leaves its variable in that cached
	 * set.
	 */
	public void removeBuffer(AbstractBuffer buffer) {
		m_buffers.remove(buffer);
	}
	

	/**
	 * Private getter that JAXB reads for the dataHandleVariables element. It keeps the buffers
	 * that are DataHandleVariableInstance and maps them to their variables in a new set on each
	 * read.
	 */
	@XmlElementWrapper(name = "dataHandleVariables")
	@XmlElement(name = "dataHandleVariable")
	private Set<DataHandleVariable> getDataHandleVariables() {
		return this.m_buffers.stream()
				.filter(b -> b instanceof DataHandleVariableInstance)
				.map(b -> (DataHandleVariableInstance)b)
				.map(b -> b.getVariable())
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public Set<ReceiveQueueType> getReceiveQueueTypes() {
		return Collections.unmodifiableSet(m_receiveQueueTypes);
	}

	public void addReceiveQueueType(final ReceiveQueueType receiveQueueType) {
		GeneralHelpers.nullSafeAdd(m_receiveQueueTypes, receiveQueueType);
	}

	public Set<ReceiveQueueInstance> getReceiveQueueInstances() {
		return Collections.unmodifiableSet(m_receiveQueueInstances);
	}

	public void addReceiveQueueInstance(final ReceiveQueueInstance receiveQueueInstance) {
		GeneralHelpers.nullSafeAdd(m_receiveQueueInstances, receiveQueueInstance);
	}

	public Set<InterRunnableVariableBuffer> getInterRunnableVariableBuffers() {
		return Collections.unmodifiableSet(m_interRunnableVariableBuffers);
	}

	public void addInterRunnableVariableBuffer(final InterRunnableVariableBuffer interRunnableVariableBuffer) {
		GeneralHelpers.nullSafeAdd(m_interRunnableVariableBuffers, interRunnableVariableBuffer);
	}

	public Set<ReceiveBufferInstance> getReceiveBuffers() {
		return Collections.unmodifiableSet(m_receiveBuffers);
	}

	/**
	 * Stores the buffer as given, without nullSafeAdd.
	 */
	public void addReceiveBuffer(final ReceiveBufferInstance receiveBuffer) {
		m_receiveBuffers.add(receiveBuffer);
	}

	public void removeReceiveBuffer(final ReceiveBufferInstance receiveBuffer) {
		m_receiveBuffers.remove(receiveBuffer);
	}

	public Set<ModeBuffer> getSimpleModeBuffers() {
		return Collections.unmodifiableSet(m_modeBuffers);
	}

	public void addSimpleModeBuffer(final ModeBuffer modeBuffer) {
		m_modeBuffers.add(modeBuffer);
	}

	public Set<ModeReceiveQueueInstance> getModeReceiveQueues() {
		return Collections.unmodifiableSet(m_modeReceiveQueues);
	}

	public void addModeReceiveQueue(final ModeReceiveQueueInstance modeReceiveQueue) {
		GeneralHelpers.nullSafeAdd(m_modeReceiveQueues, modeReceiveQueue);
	}

	public Set<CPrimitiveVariable> getModeSwitchSynchFlags() {
		return Collections.unmodifiableSet(m_modeSwitchSynchFlags);
	}

	public void addModeSwitchSynchFlag(final CPrimitiveVariable modeSwitchSynchFlag) {
		GeneralHelpers.nullSafeAdd(m_modeSwitchSynchFlags, modeSwitchSynchFlag);
	}

	public Set<CPrimitiveVariable> getModeCounterVariables() {
		return Collections.unmodifiableSet(m_modeModeUserCounters);
	}

	public void addModeCounterVariable(final CPrimitiveVariable modeCounterVariable) {
		GeneralHelpers.nullSafeAdd(m_modeModeUserCounters, modeCounterVariable);
	}

	/**
	 * Returns a live values view of the name map; JAXB writes it as tasks/task.
	 */
	@XmlElementWrapper(name = "tasks")
	@XmlElement(name = "task")
	public Collection<OsTask> getOsTasks() {
		return m_osTasks.values();
	}

	public OsTask getOsTask(final String name) {
		return m_osTasks.get(name);
	}
	
	/**
	 * Live values view; JAXB writes it as Interrupts/Interrupt.
	 */
	@XmlElementWrapper(name = "Interrupts")
	@XmlElement(name = "Interrupt")
	public Collection<OsInterrupt> getInterrupts() {
		return m_interrupts.values();
	}
	

	/**
	 * Creates the task, with this partition as owner, on the first request for a name, and returns
	 * the same task on later requests.
	 */
	public OsTask addOrGetOsTask(final String name) {
		Assert.assertNotNull("name", name);
		return m_osTasks.computeIfAbsent(name, key -> new OsTask(this, name));
	}
	

	/**
	 * Same pattern for interrupts, kept in their own map so a task and an interrupt may share a
	 * name.
	 */
	public OsInterrupt addOrGetInterrupt(final String name) {
		Assert.assertNotNull("name", name);
		return m_interrupts.computeIfAbsent(name, key -> new OsInterrupt(this, name));
	}
	

	/**
	 * On the first request for a name, creates the batch on the given task and also registers it
	 * as a lifecycle API. A later request with the same name returns the existing batch even if a
	 * different task is passed, though the task must still be non-null.
	 */
	public RteInitializationRunnableBatch addOrGetRteInitializationRunnableBatch(final String initBatchName,
			final OsTask task) {
		Assert.assertNotNull("task", task);
		Assert.assertNotNull("initBatchName", initBatchName);
		RteInitializationRunnableBatch initBatch = m_initBatches.get(initBatchName);
		if (initBatch == null) {
			initBatch = new RteInitializationRunnableBatch(task, initBatchName);
			m_initBatches.put(initBatchName, initBatch);
			m_lifecycleAPIs.add(initBatch);
		}
		return initBatch;
	}

	/**
	 * Returns the live map, keyed by batch name.
	 */
	public Map<String, RteInitializationRunnableBatch> getRteInitializationRunnableBatchs() {
		return m_initBatches;
	}

	@XmlElementWrapper(name = "rteInitializationRunnableBatches")
	@XmlElement(name = "rteInitializationRunnableBatch")
	public Collection<RteInitializationRunnableBatch> getRteInitializationRunnableBatchValues() {
		return m_initBatches.values();
	}

	public void setComTask(final OsTask comTask) {
		m_comTask = comTask;
	}

	public OsTask getComTask() {
		return m_comTask;
	}

	/**
	 * True when send signals need a COM task, or when DetHelpers reports that a BSW task is needed
	 * for inter-partition DET calls; that second check takes no partition argument.
	 */
	public boolean isComTaskNeeded() {
		return isComTaskNeededForSendSigs() || DetHelpers.isBswTaskNeededForInterPartitionDetCall();
	}

	/**
	 * Requires both a send signal queue strategy other than ONE_PER_MAIN_FUNCTION and at least one
	 * send signal or send signal group. With ONE_PER_MAIN_FUNCTION, the answer is false however
	 * many signals exist.
	 */
	public boolean isComTaskNeededForSendSigs() {
		return IntermediateModel.getInstance().getEcucAccessor().rte.getSendSignalQueueStrategy() != EcuCDataModelAccessor.SendSignalQueueStrategy.ONE_PER_MAIN_FUNCTION
				&& (getSendSignals().size() > 0 || getSendSignalGroups().size() > 0);
	}

	@XmlElementWrapper(name = "osScheduleTables")
	@XmlElement(name = "osScheduleTable")
	public Collection<OsScheduleTable> getOsScheduleTables() {
		return m_osScheduleTables.values();
	}

	/**
	 * Creates the table with this partition as owner on first request; getStartScheduleTableMacro
	 * later builds one start macro for each table here.
	 */
	public OsScheduleTable addOrGetOsScheduleTable(final String name) {
		Assert.assertNotNull("name", name);
		return m_osScheduleTables.computeIfAbsent(name, key -> new OsScheduleTable(this, name));
	}

	public Map<String, OsResource> getOsResources() {
		return m_osResources;
	}

	/**
	 * Names the resource "Rte_Res_" followed by getNextId("OsResource") from the intermediate
	 * model, then goes through addOrGetOsResource, which returns an existing resource if that name
	 * is already taken.
	 */
	public OsResource createOsResource() {
		return addOrGetOsResource("Rte_Res_" + getIntermediateModel().getNextId("OsResource"));
	}

	public OsResource addOrGetOsResource(final String name) {
		Assert.assertNotNull("name", name);
		return m_osResources.computeIfAbsent(name, key -> new OsResource(this, name));
	}

	/**
	 * Removes through the values view, which drops the first entry mapping to that resource,
	 * whatever its key.
	 */
	public void removeOsResource(final OsResource osResource) {
		m_osResources.values().remove(osResource);
	}

	public Map<String, OsAlarm> getOsAlarms() {
		return m_osAlarms;
	}

	/**
	 * Unlike tasks and schedule tables, alarms are created without a reference to this partition.
	 */
	public OsAlarm addOrGetOsAlarm(final String name) {
		Assert.assertNotNull("name", name);
		return m_osAlarms.computeIfAbsent(name, key -> new OsAlarm(name));
	}

	@XmlElementWrapper(name = "receiveSignals")
	@XmlElements({ @XmlElement(name = "receiveSignal", type = ReceiveSignal.class),
			@XmlElement(name = "ldComIfReceiveSignal", type = LdComIfReceiveSignal.class),
			@XmlElement(name = "ldComTpReceiveSignal", type = LdComTpReceiveSignal.class) })
	public Collection<ReceiveSignal> getReceiveSignals() {
		return m_receiveSignals.values();
	}

	public ReceiveSignal getReceiveSignal(final String name) {
		return m_receiveSignals.get(name);
	}

	@XmlElementWrapper(name = "receiveIpdus")
	@XmlElement(name = "receiveIpdu")
	public Collection<ReceiveIPdu> getReceiveIPdus() {
		return m_receiveIPdus.values();
	}

	/**
	 * The first time a signal name is seen, it lets the container create the signal, stores it,
	 * and registers it with the ReceiveIPdu for its IPDU, creating that entry by short name when
	 * needed. An existing signal is returned without touching the IPDU map. The container's name
	 * must be non-null.
	 */
	public ReceiveSignal addOrGetReceiveSignal(final SignalContainer signalContainer) {
		final String name = signalContainer.getName();
		Assert.assertNotNull("name", name);
		ReceiveSignal receiveSignal = getReceiveSignal(name);
		if (receiveSignal == null) {
			receiveSignal = signalContainer.createReceiveSignal(this);
			m_receiveSignals.put(name, receiveSignal);
			final DCtxt ipdu = receiveSignal.getComContainer().getIpdu();
			final ReceiveIPdu receiveIPdu = m_receiveIPdus.computeIfAbsent(ipdu.getShortName(), x -> new ReceiveIPdu(ipdu));
			receiveIPdu.addReceiveSignal(receiveSignal);
		}
		return receiveSignal;
	}

	@XmlElementWrapper(name = "sendSignalGroups")
	@XmlElement(name = "sendSignalGroup")
	public Collection<SendSignalGroup> getSendSignalGroups() {
		return m_sendSignalGroups.values();
	}

	public SendSignalGroup getSendSignalGroup(final String name) {
		return m_sendSignalGroups.get(name);
	}

	/**
	 * Send signal groups are stored by name only; unlike receive groups, they are not grouped by
	 * IPDU here.
	 */
	public SendSignalGroup addOrGetSendSignalGroup(final SignalGroupContainer signalGroupContainer) {
		final String name = signalGroupContainer.getName();
		Assert.assertNotNull("name", name);
		SendSignalGroup sendSignalGroup = getSendSignalGroup(name);
		if (sendSignalGroup == null) {
			sendSignalGroup = new SendSignalGroup(this, name, signalGroupContainer);
			m_sendSignalGroups.put(name, sendSignalGroup);
		}
		return sendSignalGroup;
	}

	@XmlElementWrapper(name = "receiveSignalGroups")
	@XmlElement(name = "receiveSignalGroup")
	public Collection<ReceiveSignalGroup> getReceiveSignalGroups() {
		return m_receiveSignalGroups.values();
	}

	public ReceiveSignalGroup getReceiveSignalGroup(final String name) {
		return m_receiveSignalGroups.get(name);
	}

	/**
	 * Same flow as addOrGetReceiveSignal: create once, store by name, and attach to the
	 * ReceiveIPdu keyed by the IPDU short name.
	 */
	public ReceiveSignalGroup addOrGetReceiveSignalGroup(final SignalGroupContainer signalGroupContainer) {
		final String name = signalGroupContainer.getName();
		Assert.assertNotNull("name", name);
		ReceiveSignalGroup receiveSignalGroup = getReceiveSignalGroup(name);
		if (receiveSignalGroup == null) {
			receiveSignalGroup = new ReceiveSignalGroup(this, name, signalGroupContainer);
			m_receiveSignalGroups.put(name, receiveSignalGroup);
			final DCtxt ipdu = receiveSignalGroup.getComContainer().getIpdu();
			final ReceiveIPdu receiveIPdu = m_receiveIPdus.computeIfAbsent(ipdu.getShortName(), x -> new ReceiveIPdu(ipdu));
			receiveIPdu.addReceiveSignalGroups(receiveSignalGroup);
		}
		return receiveSignalGroup;
	}

	@XmlElementWrapper(name = "sendSignals")
	@XmlElements({ @XmlElement(name = "sendSignal", type = SendSignal.class),
			@XmlElement(name = "ldComIfSendSignal", type = LdComIfSendSignal.class),
			@XmlElement(name = "ldComTpSendSignal", type = LdComTpSendSignal.class) })
	public Collection<SendSignal> getSendSignals() {
		return m_sendSignals.values();
	}

	public SendSignal getSendSignal(final String name) {
		return m_sendSignals.get(name);
	}

	/**
	 * The container creates the signal and so decides its concrete SendSignal subtype. No IPDU
	 * grouping is done for send signals.
	 */
	public SendSignal addOrGetSendSignal(final SignalContainer signalContainer) {
		final String name = signalContainer.getName();
		Assert.assertNotNull("name", name);
		SendSignal sendSignal = getSendSignal(name);
		if (sendSignal == null) {
			sendSignal = signalContainer.createSendSignal(this);
			m_sendSignals.put(name, sendSignal);
		}
		return sendSignal;
	}

	@XmlElementWrapper(name = "callbacks")
	@XmlElements({ @XmlElement(name = "signalGroupReceptionCallback", type = SignalGroupReceptionCallback.class),
			@XmlElement(name = "ldComCopyRxDataCallback", type = LdComCopyRxDataCallback.class),
			@XmlElement(name = "ldComStartOfReceptionCallback", type = LdComStartOfReceptionCallback.class),
			@XmlElement(name = "signalInvalidationCallback", type = SignalInvalidationCallback.class),
			@XmlElement(name = "ldComRxIndicationCallback", type = LdComRxIndicationCallback.class),
			@XmlElement(name = "ldComTpRxIndicationCallback", type = LdComTpRxIndicationCallback.class),
			@XmlElement(name = "signalReceptionOutdatedCallback", type = SignalReceptionOutdatedCallback.class),
			@XmlElement(name = "signalGroupInvalidationCallback", type = SignalGroupInvalidationCallback.class),
			@XmlElement(name = "signalGroupReceptionOutdatedCallback", type = SignalGroupReceptionOutdatedCallback.class),
			@XmlElement(name = "ldComCopyTxDataCallback", type = LdComCopyTxDataCallback.class),
			@XmlElement(name = "ldComTpTxConfirmationCallback", type = LdComTpTxConfirmationCallback.class),
			@XmlElement(name = "ldComTxConfirmationCallback", type = LdComTxConfirmationCallback.class),
			@XmlElement(name = "signalTransAckCallback", type = SignalTransAckCallback.class),
			@XmlElement(name = "signalTransErrCallback", type = SignalTransErrCallback.class),
			@XmlElement(name = "signalTransOutdatedCallback", type = SignalTransOutdatedCallback.class),
			@XmlElement(name = "signalTransPreparationCallback", type = ComTransPrepCallback.class),
			@XmlElement(name = "signalGroupTransAckCallback", type = SignalGroupTransAckCallback.class),
			@XmlElement(name = "signalGroupTransErrCallback", type = SignalGroupTransErrCallback.class),
			@XmlElement(name = "signalGroupTransOutdatedCallback", type = SignalGroupTransOutdatedCallback.class),
			@XmlElement(name = "ldComTxTriggerTransmitCallback", type = LdComTxTriggerTransmitCallback.class),
			@XmlElement(name = "getMirrorCallback", type = GetMirrorCallback.class),			
			@XmlElement(name = "nvmNotifyInitBlockCallback", type = NvMNotifyInitBlockCallback.class),
			@XmlElement(name = "nvmNotifiyJobFinishedCallback", type = NvMNotifyJobFinishedCallBack.class),
			@XmlElement(name = "setMirrorCallback", type = SetMirrorCallback.class),
			@XmlElement(name = "signalReceptionCallback", type = SignalReceptionCallback.class) })
	public Collection<AbstractCallback> getCallbacks() {
		return m_callbacks.values();
	}

	/**
	 * Keeps the first callback registered under a name. If one exists, the passed callback is
	 * discarded and the stored one is returned, so callers must use the return value.
	 */
	public AbstractCallback addOrGetCallback(final AbstractCallback callback) {
		return m_callbacks.computeIfAbsent(callback.getName(), key -> callback);
	}

	public Set<ServerInvocationQueueDataType> getServerInvocationQueueTypes() {
		return Collections.unmodifiableSet(m_serverInvocationQueueDataTypes);
	}

	public void addServerInvocationQueueType(final ServerInvocationQueueDataType serverInvocationQueue) {
		m_serverInvocationQueueDataTypes.add(serverInvocationQueue);
	}

	public Set<ServerInvocationQueueInstance> getServerInvocationQueues() {
		return Collections.unmodifiableSet(m_serverInvocationQueues);
	}

	public void addServerInvocationQueue(final ServerInvocationQueueInstance serverInvocationQueue) {
		m_serverInvocationQueues.add(serverInvocationQueue);
	}

	public Set<TransformerHardErrorQueueDataType> getTransformerHardErrorQueueTypes() {
		return Collections.unmodifiableSet(m_transformerHardErrorQueueDataTypes);
	}

	public void addTransformerHardErrorQueueType(final TransformerHardErrorQueueDataType transformerHardErrorQueueType) {
		m_transformerHardErrorQueueDataTypes.add(transformerHardErrorQueueType);
	}

	public Set<TransformerHardErrorQueueInstance> getTransformerHardErrorQueues() {
		return Collections.unmodifiableSet(m_transformerHardErrorQueues);
	}

	public void addTransformerHardErrorQueue(final TransformerHardErrorQueueInstance transformerHardErrorQueue) {
		m_transformerHardErrorQueues.add(transformerHardErrorQueue);
	}

	public void addClientDataStructure(final ClientDataStructureInstance clientDataStructure) {
		GeneralHelpers.nullSafeAdd(m_clientDataStructures, clientDataStructure);
	}

	public void addClientDataStructureType(final ClientDataStructureType clientDataStructure) {
		GeneralHelpers.nullSafeAdd(m_clientDataStructureTypes, clientDataStructure);
	}

	public Set<ClientDataStructureType> getClientDataStructureTypes() {
		return m_clientDataStructureTypes;
	}

	public Set<ClientDataStructureInstance> getClientDataStructureInstances() {
		return m_clientDataStructures;
	}

	public Set<AbstractEventInstance> getSrcEventInstances() {
		return Collections.unmodifiableSet(m_srcEventInstances);
	}

	/**
	 * Requires the event to list this partition among its source partitions already. Registration
	 * therefore goes through AbstractEventInstance.addSrcPartition, which keeps both sides
	 * consistent.
	 */
	public void addSrcEventInstance(final AbstractEventInstance srcEventInstance) {
		Assert.assertNotNull("srcEventInstance", srcEventInstance);
		Assert.assertTrue("Call AbstractEventInstance.addSrcPartition(Partition) instead",
				srcEventInstance.getSrcPartitions().contains(this));
		m_srcEventInstances.add(srcEventInstance);
	}

	public void setRtePartitionStateIPChannel(final StateIPChannel partitionStateIPChannel) {
		m_rtePartitionStateIPChannel = partitionStateIPChannel;
	}

	public StateIPChannel getRtePartitionStateIPChannel() {
		return m_rtePartitionStateIPChannel;
	}

	public void setSchMStateIPChannel(final StateIPChannel schMStateIPChannel) {
		m_schMStateIPChannel = schMStateIPChannel;
	}

	public StateIPChannel getSchMStateIPChannel() {
		return m_schMStateIPChannel;
	}

	/**
	 * Each mode disabling dependency set below accepts only non-null entries, asserted on add, and
	 * hands out read-only views.
	 */
	public Set<IntraPartitionModeDisablingDependency> getIntraPartitionModeDisablingDependencys() {
		return Collections.unmodifiableSet(m_intraPartitionModeDisablingDependencys);
	}

	public void addIntraPartitionModeDisablingDependency(
			final IntraPartitionModeDisablingDependency intraPartitionModeDisablingDependency) {
		Assert.assertNotNull("ModeDisablingDependency", intraPartitionModeDisablingDependency);
		m_intraPartitionModeDisablingDependencys.add(intraPartitionModeDisablingDependency);
	}

	public Set<IntraPartitionModeDisablingDependency> getIsSetIntraPartitionModeDisablingDependencys() {
		return Collections.unmodifiableSet(m_isSetIntraPartitionModeDisablingDependencys);
	}

	public void addIsSetIntraPartitionModeDisablingDependency(
			final IntraPartitionModeDisablingDependency intraPartitionModeDisablingDependency) {
		Assert.assertNotNull("ModeDisablingDependency", intraPartitionModeDisablingDependency);
		m_isSetIntraPartitionModeDisablingDependencys.add(intraPartitionModeDisablingDependency);
	}

	public Set<BswModuleInstance> getBswModuleInstances() {
		return Collections.unmodifiableSet(m_bswModuleInstances);
	}

	/**
	 * Returns a fresh stream over every operation instance of every require port of the BSW module
	 * instances; each stream can be consumed once.
	 */
	public Stream<BswROperationInstance> getBswROperationInstances() {
		return getBswModuleInstances()
				.stream()
				.flatMap(inst->inst.getRequirePortInstances().stream())
				.flatMap(rp->rp.getOperationInstances().stream());
	}

	/**
	 * Same flattening for the software component instances' require ports.
	 */
	public Stream<ROperationInstance> getSwcROperationInstances() {
		return getAtomicComponentInstances()
				.stream()
				.flatMap(inst -> inst.getRequirePortInstances().stream())
				.flatMap(rp -> rp.getOperationInstances().stream());
	}

	public void addBswModuleInstance(BswModuleInstance bswModuleInstance) {
		GeneralHelpers.nullSafeAdd(m_bswModuleInstances, bswModuleInstance);
	}

	public Set<InterPartitionModeDisablingDependency> getIsSetInterPartitionModeDisablingDependencys() {
		return Collections.unmodifiableSet(m_isSetInterPartitionModeDisablingDependencys);
	}

	public void addIsSetInterPartitionModeDisablingDependency(
			final InterPartitionModeDisablingDependency interPartitionModeDisablingDependency) {
		Assert.assertNotNull("ModeDisablingDependency", interPartitionModeDisablingDependency);
		m_isSetInterPartitionModeDisablingDependencys.add(interPartitionModeDisablingDependency);
	}

	public Set<InterPartitionModeDisablingDependency> getEnableInterPartitionModeDisablingDependencys() {
		return Collections.unmodifiableSet(m_enableInterPartitionModeDisablingDependencys);
	}

	public void addEnableInterPartitionModeDisablingDependency(
			final InterPartitionModeDisablingDependency interPartitionModeDisablingDependency) {
		Assert.assertNotNull("ModeDisablingDependency", interPartitionModeDisablingDependency);
		m_enableInterPartitionModeDisablingDependencys.add(interPartitionModeDisablingDependency);
	}

	public Set<InterPartitionModeDisablingDependency> getDisableInterPartitionModeDisablingDependencys() {
		return Collections.unmodifiableSet(m_disableInterPartitionModeDisablingDependencys);
	}

	public void addDisableInterPartitionModeDisablingDependency(
			final InterPartitionModeDisablingDependency interPartitionModeDisablingDependency) {
		Assert.assertNotNull("ModeDisablingDependency", interPartitionModeDisablingDependency);
		m_disableInterPartitionModeDisablingDependencys.add(interPartitionModeDisablingDependency);
	}

	public Map<String, ModeDeclarationDefineSet> getBswInternalModeDeclarationDefineSets() {
		return m_bswInternalModeDeclarationDefineSets;
	}

	public ModeDeclarationDefineSet addOrGetBswInternalModeDeclarationDefineSet(final String name) {
		Assert.assertNotNull("name", name);
		return m_bswInternalModeDeclarationDefineSets.computeIfAbsent(name, key -> new ModeDeclarationDefineSet(name));
	}

	public Map<String, ModeDeclarationDefineSet> getRteInternalModeDeclarationDefineSets() {
		return m_rteInternalModeDeclarationDefineSets;
	}

	public ModeDeclarationDefineSet addOrGetRteInternalModeDeclarationDefineSet(final String name) {
		Assert.assertNotNull("name", name);
		return m_rteInternalModeDeclarationDefineSets.computeIfAbsent(name, key -> new ModeDeclarationDefineSet(name));
	}

	/**
	 * Configuration and model-wide data in this class are reached through the IntermediateModel
	 * singleton.
	 */
	private IntermediateModel getIntermediateModel() {
		return IntermediateModel.getInstance();
	}

	/**
	 * A partition counts as a BSW partition as soon as it holds any BSW module instance.
	 */
	public boolean isBswPartition() {
		return !getBswModuleInstances().isEmpty();
	}

	public Set<TaskChain> getTaskChains() {
		return Collections.unmodifiableSet(m_taskChains);
	}

	public void addTaskChain(TaskChain taskChain) {
		m_taskChains.add(taskChain);
	}

	public Set<InvSRXfrmChainFunc> getRetransformerFunctions() {
		return m_retransformerFunctions;
	}

	public void addRetransformerFunction(final InvSRXfrmChainFunc func) {
		m_retransformerFunctions.add(func);
	}

	/**
	 * Same as the name, so a partition without an OS application has an empty identifier.
	 */
	public String getUniqueIdentifier() {
		return this.getName();
	}

	/**
	 * Collects every variable data instance of the provide ports of all component instances into a
	 * new insertion-ordered set; BSW modules are not included.
	 */
	public Set<PVariableDataInstance> getPVariableDataInstances() {
		return getAtomicComponentInstances().stream()
				.flatMap(swci -> swci.getProvidePortInstances().stream())
				.flatMap(ppi -> ppi.getVariableDataInstances().stream())
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Same as the provide variant, but over require ports.
	 */
	public Set<RVariableDataInstance> getRVariableDataInstances() {
		return getAtomicComponentInstances().stream()
				.flatMap(swci -> swci.getRequirePortInstances().stream())
				.flatMap(rpi -> rpi.getVariableDataInstances().stream())
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public Set<BswRVariableDataInstance> getBswRVariableDataInstances() {
		return getBswModuleInstances()
				.stream()
				.flatMap(inst -> inst.getRequirePortInstances().stream())
				.flatMap(rp -> rp.getVariableDataInstances().stream())
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Concatenates the SWC require instances first and the BSW require instances second, as a new
	 * stream on each call.
	 */
	public Stream<AbstractRVariableDataInstance<?>> getBswAndSwcRVdis() {
		return Stream.concat(getRVariableDataInstances().stream(), getBswRVariableDataInstances().stream());
	}

	/**
	 * Walks the SWC and BSW instances twice, first over provide ports and then over require ports,
	 * and flattens their variable data instances.
	 */
	public Stream<AbstractVariableDataInstance<?>> getBswAndSwcVdis() {
		return Stream.concat(getSwcBswInstances().stream().flatMap(swcBsw -> swcBsw.getProvidePortInstances().stream()),
				getSwcBswInstances().stream().flatMap(swcBsw -> swcBsw.getRequirePortInstances().stream()))
								.flatMap(portInstance -> portInstance.getVariableDataInstances().stream());
	}

	public void addTransformer(AbstractTransformer transformer) {
		m_allTransformers.add(transformer);
	}


	public List<AbstractTransformer> getAllTransformers() {
		return m_allTransformers;
	}

	/**
	 * A null collection of exclusive areas counts as not using EB fast lock.
	 */
	private boolean usesEbFastLock(Collection<ExclusiveArea> exclusiveAreas) {
		if (exclusiveAreas != null) {
			for (ExclusiveArea ea : exclusiveAreas) {
				if (ea.getDataConsistencyMechanism() == EADataConsistencyMechanismType.EBFASTLOCK)
					return true;
			}
		}
		return false;
	}

	/**
	 * Recomputed on each call. The lock macro builders and the interrupt status getters depend on
	 * this answer.
	 */
	public boolean isEbFastLockUsed() {
		for (AbstractSwcBswInstance swcBswInstance : getSwcBswInstances()) {
			if (usesEbFastLock(swcBswInstance.getExclusiveAreas())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Combines component and BSW module instances through GeneralHelpers.unionSet.
	 */
	public Set<AbstractSwcBswInstance> getSwcBswInstances() {
		return GeneralHelpers.unionSet(getAtomicComponentInstances(), getBswModuleInstances());
	}

	/**
	 * Signals and signal groups are each formed by combining the receive and send collections
	 * through unionSet.
	 */
	public Set<Transformable> getAllSignalAndSignalGroups() {
		return GeneralHelpers.unionSet(getSignals(), getSignalGroups());
	}

	public Set<AbstractComSignal> getSignals() {
		return GeneralHelpers.unionSet(getReceiveSignals(), getSendSignals());
	}

	public Set<AbstractComSignalGroup> getSignalGroups() {
		return GeneralHelpers.unionSet(getReceiveSignalGroups(), getSendSignalGroups());
	}

	/**
	 * Created once as a global uint8 named "Rte_State" plus the partition name, initialized to
	 * RTE_PARTITION_UNINITIALIZED. It is static unless both DET usage and the DET uninit check are
	 * enabled; in that case no options are passed.
	 */
	public CPrimitiveVariable getRteStateVariable() {
		if (m_rteStateVariable == null) {
			m_rteStateVariable = ImplementationDataTypes.getInstance().getUint8().createCVariable("Rte_State" + getName(),
					getIntermediateModel().getEcucAccessor().rte.isDetUsageEnabled() 
					&& getIntermediateModel().getEcucAccessor().rte.isDetUninitCheckEnabled() 
					? null 
							: EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
			m_rteStateVariable.setInitValue(IRteDefines.RTE_PARTITION_UNINITIALIZED);
		}
		return m_rteStateVariable;
	}

	/**
	 * Same pattern as the RTE state, but always static and initialized to
	 * SCHM_PARTITION_UNINITIALIZED.
	 */
	public CPrimitiveVariable getSchMStateVariable() {
		if (m_schMStateVariable == null) {
			m_schMStateVariable = ImplementationDataTypes.getInstance().getUint8().createCVariable("SchM_State" + getName(),
					EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
			m_schMStateVariable.setInitValue(IRteDefines.SCHM_PARTITION_UNINITIALIZED);
		}
		return m_schMStateVariable;
	}

	/**
	 * Uses the name as given, with no null assertions; the overload below appends the partition
	 * name.
	 */
	public ClientRequestDataType addOrGetClientRequestDataType(final String name,
			final OperationInvokedEventInstance ei) {
		return m_clientRequestDataTypes.computeIfAbsent(name, key -> new ClientRequestDataType(name, ei));
	}

	/**
	 * Appends the partition name to form the key, e.g. "Crd" in partition "_App1" becomes
	 * "Crd_App1". The first operation instance used for a key builds the type.
	 */
	public ClientRequestDataType addOrGetClientRequestDataType(final String name, final AbstractROperationInstance<?, ?, ?> roi) {
		Assert.assertNotNull("name", name);
		Assert.assertNotNull("ROperationInstance", roi);
		final String crdtName = name + getName();
		return m_clientRequestDataTypes.computeIfAbsent(crdtName, key -> new ClientRequestDataType(crdtName, roi));
	}

	/**
	 * Builds, once per partition, a C function named Rte_WaitGetClearEvent plus the partition
	 * name. It takes the event mask to wait for, an in/out mask for the received events and the
	 * calling task ID, and returns a status type.
	 */
	public CFunctionBlock getWaitGetClearEventFunction() {
		if (waitGetClearEventFunction == null) {
			final Argument eventToWait = new Argument(ImplementationDataTypes.getInstance()
					.getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType), "eventToWait", ArgumentDirectionType.IN);
			final Argument eventReceived = new Argument(ImplementationDataTypes.getInstance()
					.getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType), "eventReceived", ArgumentDirectionType.INOUT);
			final Argument myTaskId = new Argument(
					ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType), "myTaskId",
					ArgumentDirectionType.IN);
			final Arguments arguments = new Arguments();
			arguments.add(eventToWait);
			arguments.add(eventReceived);
			arguments.add(myTaskId);
			waitGetClearEventFunction = new CFunctionBlock(CFunctionPrototype.Builder
					.create("Rte_WaitGetClearEvent" + getName(), ImplementationDataTypes.getInstance().getStatusType())
					.setArguments(arguments).build());
			CPrimitiveVariable eventToWaitVar = (CPrimitiveVariable) eventToWait.getCVariable();
			CPrimitiveVariable myTaskIdVar = (CPrimitiveVariable) myTaskId.getCVariable();
			CPrimitiveVariable eventReceivedVar = (CPrimitiveVariable) eventReceived.getCVariable();
			// The generated body runs in this order: trace hook, WaitEvent, trace hook, GetEvent
			// into eventReceived, AND with eventToWait, ClearEvent of that masked set, then return
			// E_OK. Masking before ClearEvent limits clearing to the awaited events, so other
			// pending events of the task stay set.
			waitGetClearEventFunction
					.appendsn(RteAPI.traceHook(CFunctionPrototype.Builder.create("Rte_Task_WaitEvent").addArgument(myTaskId)
							.addArgument(eventToWait).build()).call(myTaskIdVar, eventToWaitVar));
			waitGetClearEventFunction.appendsn(OsAPI.WaitEvent(eventToWaitVar));
			waitGetClearEventFunction
					.appendsn(RteAPI.traceHook(CFunctionPrototype.Builder.create("Rte_Task_WaitEventRet").addArgument(myTaskId)
							.addArgument(eventToWait).build()).call(myTaskIdVar, eventToWaitVar));
			waitGetClearEventFunction.appendsn(OsAPI.GetEvent(myTaskIdVar, eventReceivedVar));
			waitGetClearEventFunction.appendsn(eventReceivedVar.assignByBitAnd(eventToWaitVar));
			waitGetClearEventFunction.appendsn(OsAPI.ClearEvent(eventReceivedVar));
			waitGetClearEventFunction.setReturn(IStdErrorCodes.E_OK);
		}
		return waitGetClearEventFunction;
	}

	/**
	 * Set semantics, so adding the same API twice keeps one entry.
	 * addOrGetRteInitializationRunnableBatch also adds init batches here.
	 */
	public void addLifecycleAPI(AbstractPartitionLifecycleAPI apiFunction) {
		m_lifecycleAPIs.add(apiFunction);
	}

	/**
	 * Returns the live set; getInitVariables looks in it for RteRestartPartition entries.
	 */
	public Set<AbstractPartitionLifecycleAPI> getLifecycleAPIs() {
		return m_lifecycleAPIs;
	}

	/**
	 * Builds RTE_NS_TO_TICKS(ns) once, as ns divided by the tick length converted with
	 * GeneralHelpers.toNanos and cast to TickType. The tick length belongs to the OS counter from
	 * getCounter. For example, with a tick length of 1000000, RTE_NS_TO_TICKS(5000000) yields 5.
	 */
	public CFunctionLikeMacro getRteNsToTicksMacro() {
		if (nsToTicksMacro == null) {
			double secondsPerTick = getIntermediateModel().getEcucAccessor().os.getOsCounterSecondsPerTick(getCounter());
			CPrimitiveMacroVariable ns = new CPrimitiveMacroVariable("ns");
			ICPrimitive nsToTicksExpression = ns
					.division(CPrimitiveValue.signedValue(GeneralHelpers.toNanos(secondsPerTick)))
					.castTo(ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TickType));
			nsToTicksMacro = new CFunctionLikeMacro("RTE_NS_TO_TICKS", nsToTicksExpression,
					ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TickType),
					new CVariable[] { ns });
		}
		return nsToTicksMacro;
	}

	/**
	 * Builds one start macro for each schedule table of this partition. A table uses the SchM
	 * offset and activation settings when it belongs to SchM, and the RTE settings otherwise.
	 */
	public List<CFunctionLikeMacro> getStartScheduleTableMacro() {
		List<CFunctionLikeMacro> startSchedTableMacros = new ArrayList<>();
		EcuCDataModelAccessor ecucAccessor = getIntermediateModel().getEcucAccessor();
		EcuCDataModelAccessor.ScheduleTableActivation rteScheduleTableActivation = ecucAccessor.rte.getOsScheduleTableActivationMechanism();
		EcuCDataModelAccessor.ScheduleTableActivation schMScheduleTableActivation = ecucAccessor.schM.getOsScheduleTableActivationMechanism();
		double rteSchedOffsetDouble = ecucAccessor.rte.getOsScheduleTableOffset();
		// A NaN or infinite configured offset falls back to 0.1 seconds.
		if (Double.isNaN(rteSchedOffsetDouble) || Double.isInfinite(rteSchedOffsetDouble)) {
			rteSchedOffsetDouble = 0.1;
		}
		double secondsPerTick = ecucAccessor.os.getOsCounterSecondsPerTick(getCounter());
		// Converts seconds to ticks by division and a cast that truncates toward zero. For
		// example, 0.1 s at 0.001 s per tick gives 100 ticks, while 0.0005 s gives 0.
		long rteSchedOffsetTicks = (long) (rteSchedOffsetDouble / secondsPerTick);
		double schMSchedOffsetDouble = ecucAccessor.schM.getOsScheduleTableOffset();
		if (Double.isNaN(schMSchedOffsetDouble) || Double.isInfinite(schMSchedOffsetDouble)) {
			schMSchedOffsetDouble = 0.1;
		}
		long schMSchedOffsetTicks = (long) (schMSchedOffsetDouble / secondsPerTick);

		String userScheduleTable = ecucAccessor.rte.getOsScheduleTableUserScheduleTableName();

		Partition bswPartition = getIntermediateModel().getBswPartition();

		for (OsScheduleTable osScheduleTable : getOsScheduleTables()) {
			long offsetTicks = osScheduleTable.isSchMScheduleTable() ? schMSchedOffsetTicks : rteSchedOffsetTicks;
			EcuCDataModelAccessor.ScheduleTableActivation schedAct = osScheduleTable.isSchMScheduleTable() ? schMScheduleTableActivation
					: rteScheduleTableActivation;
			// ABSOLUTE starts the table at the offset tick. NEXT chains the table after the user
			// schedule table, but only when there is no BSW partition or the table belongs to it.
			// Every other case, including NEXT for a table outside the BSW partition, starts the
			// table relative to now.
			if (EcuCDataModelAccessor.ScheduleTableActivation.ABSOLUTE.equals(schedAct)) {
				startSchedTableMacros.add(new CFunctionLikeMacro("Rte_StartScheduleTable_" + osScheduleTable.getName(),
						OsAPI.StartScheduleTableAbs(osScheduleTable, CPrimitiveValue.unsignedValue(offsetTicks)),
						ImplementationDataTypes.getInstance().getStatusType()));
			} else if (EcuCDataModelAccessor.ScheduleTableActivation.NEXT.equals(schedAct)
					&& (bswPartition == null || osScheduleTable.getPartition().equals(bswPartition))) {
				startSchedTableMacros.add(new CFunctionLikeMacro("Rte_StartScheduleTable_" + osScheduleTable.getName(),
						OsAPI.NextScheduleTable(new CExternalDefine(userScheduleTable), osScheduleTable),
						ImplementationDataTypes.getInstance().getStatusType()));
			} else {
				if (offsetTicks < 1) {
					// relative start needs an offset of at least one tick
					offsetTicks = 1;
				}
				// With an offset of 0.0005 s at 0.001 s per tick, the truncated 0 has become 1 by
				// this point.
				startSchedTableMacros.add(new CFunctionLikeMacro("Rte_StartScheduleTable_" + osScheduleTable.getName(),
						OsAPI.StartScheduleTableRel(osScheduleTable, CPrimitiveValue.unsignedValue(offsetTicks)),
						ImplementationDataTypes.getInstance().getStatusType()));
			}
		}

		return startSchedTableMacros;
	}

	/**
	 * Returns null while DET usage is disabled. Once enabled, the first call builds
	 * Rte_Det_ReportError(serviceId, errorId). Without an IP channel named Rte_Det_ReportError,
	 * the macro calls the DET report function directly with the RTE module ID and this partition's
	 * ID as instance; with such a channel, it calls this partition's RTE report function instead.
	 */
	public CFunctionLikeMacro getDetReportError() {
		if (detReportErrorMacro == null
				&& getIntermediateModel().getEcucAccessor().rte.isDetUsageEnabled()) {
			DetErrorIpChannel detIpChannel = (DetErrorIpChannel) getIntermediateModel().getIpChannels()
					.get("Rte_Det_ReportError");
			CPrimitiveMacroVariable serviceId = new CPrimitiveMacroVariable("serviceId");
			CPrimitiveMacroVariable errorId = new CPrimitiveMacroVariable("errorId");
			if (detIpChannel == null) {
				detReportErrorMacro = new CFunctionLikeMacro("Rte_Det_ReportError",
						DetAPI.callDetReportError(IRteDefines.RTE_MODULE_ID, CPrimitiveValue.unsignedValue(getId()),
								serviceId, errorId),
								ImplementationDataTypes.getInstance().getStdReturnType(), new CVariable[] { serviceId, errorId });
			} else {
				detReportErrorMacro = new CFunctionLikeMacro("Rte_Det_ReportError",
						RteAPI.RteDetReportError(this).call(serviceId, errorId),
						ImplementationDataTypes.getInstance().getStdReturnType(), new CVariable[] { serviceId, errorId });
			}
		}
		return detReportErrorMacro;
	}

	/**
	 * Built only if DET usage is enabled and DetHelpers finds no interrupt-locking exclusive areas
	 * in this partition; otherwise null. The macro takes one TaskType pointer argument, taskVar,
	 * and passes taskVar.followRef() to GetTaskID.
	 */
	public CFunctionLikeMacro getDetGetTaskID() {
		if (detGetTaskIDMacro == null && getIntermediateModel().getEcucAccessor().rte.isDetUsageEnabled()
				&& !DetHelpers.hasInterruptLockingExclusiveAreas(this)) {
			CPointerMacroVariable taskVar = new CPointerMacroVariable("taskVar",
					new PointerImplementationDataType(
							ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType), false));
			detGetTaskIDMacro = new CFunctionLikeMacro("Rte_Det_GetTaskID" + getName(),
					OsAPI.GetTaskID(taskVar.followRef()), VoidImplementationDataType.VOID, new CVariable[] { taskVar });
		}
		return detGetTaskIDMacro;
	}

	/**
	 * Created once, as a global of the TS interrupt status type, when TS_INT blocking or EB fast
	 * lock is used. It holds the value returned by TS_IntDisable until TS_IntRestore uses it.
	 */
	public CPrimitiveVariable getRteIntStatusVariable() {
		if (m_rteIntStatusVariable == null && (EcuCDataModelAccessor.InterruptBlockingFunctionType.TS_INT.equals(getIntermediateModel().getEcucAccessor().rte.getInterruptBlockingFunction())
				|| isEbFastLockUsed())) {
			m_rteIntStatusVariable = ImplementationDataTypes.getInstance().getTSIntStatusType()
					.createCVariable("Rte_IntStatus" + getName(), null, CScope.GLOBAL);
		}
		return m_rteIntStatusVariable;
	}

	/**
	 * Global uint8, starting at zero, that counts nested interrupt locks; it is created under the
	 * same condition as the status variable.
	 */
	public CPrimitiveVariable getRteIntLockNestingCounter() {
		if (m_rteIntLockNestingCounter == null && (EcuCDataModelAccessor.InterruptBlockingFunctionType.TS_INT.equals(getIntermediateModel().getEcucAccessor().rte.getInterruptBlockingFunction())
				|| isEbFastLockUsed() )) {
			final PrimitiveImplementationDataType uint8 = ImplementationDataTypes.getInstance().getUint8();
			m_rteIntLockNestingCounter = uint8.createCVariable("Rte_IntLockNestingCounter" + getName(), null, CScope.GLOBAL);
			m_rteIntLockNestingCounter.setInitValue(uint8.getZeroInitializationValue());
		}
		return m_rteIntLockNestingCounter;
	}

	/**
	 * Collects execution counter variables of all tasks first, then of all interrupts; OsInterrupt
	 * entries are handled as OsTask here.
	 */
	public Collection<CPrimitiveVariable> getTaskExecutionCounters() {
		final Collection<CPrimitiveVariable> result = new ArrayList<>();
		final List<OsTask> tasksAndInterrupts = new LinkedList<>(getOsTasks());
		tasksAndInterrupts.addAll(getInterrupts());
		for (final OsTask osTask : tasksAndInterrupts) {
			GeneralHelpers.nullSafeAdd(result, osTask.getExecutionCounterVariable());
		}
		return result;
	}
	
	/**
	 * Generates: if counter < 255 { if counter == 0, save the status from TS_IntDisable();
	 * increment counter }. Only the outermost lock disables interrupts, and at 255 further locks
	 * leave the uint8 unchanged. Trace: two nested locks take the counter from 0 to 1, disabling
	 * interrupts, and then from 1 to 2.
	 */
	private CStatements getIntLockCounterStatements() {
		final CStatements intLockStatements = new CStatements();
		final IfBlock less255Block = intLockStatements
				.ifBlock(getRteIntLockNestingCounter().isLessThan(CPrimitiveValue.unsignedValue(255L)));
		final IfBlock disableBlock = less255Block
				.ifBlock(getRteIntLockNestingCounter().isEqualTo(CPrimitiveValue.unsignedValue(0L)));
		disableBlock.appendsn(getRteIntStatusVariable().assignValue(
				CFunctionPrototype.Builder.create("TS_IntDisable", ImplementationDataTypes.getInstance().getTSIntStatusType())
						.build().call()));
		less255Block.appendsn(getRteIntLockNestingCounter().increment());
		return intLockStatements;
	}

	/**
	 * Mirror of the lock: if counter > 0 { decrement; if it is now 0, call TS_IntRestore with the
	 * saved status }. Continuing the trace, two unlocks take 2 to 1 and 1 to 0, restoring
	 * interrupts only on the last one. An unlock at 0 does nothing.
	 */
	private CStatements getIntUnlockCounterStatements() {
		final CStatements intUnlockStatements = new CStatements();
		final IfBlock ifGreater0Block = intUnlockStatements
				.ifBlock(getRteIntLockNestingCounter().isGreaterThan(CPrimitiveValue.unsignedValue(0L)));
		ifGreater0Block.appendsn(getRteIntLockNestingCounter().decrement());
		final IfBlock enableBlock = ifGreater0Block
				.ifBlock(getRteIntLockNestingCounter().isEqualTo(CPrimitiveValue.unsignedValue(0L)));
		enableBlock.appendsn(
				CFunctionPrototype.Builder.create("TS_IntRestore")
						.addArgument(new Argument(ImplementationDataTypes.getInstance().getTSIntStatusType(), "intStatus",
								ArgumentDirectionType.IN))
						.build().call(getRteIntStatusVariable()));
		return intUnlockStatements;
	}

	/**
	 * Returns Rte_IntLock and Rte_IntUnlock in that order, built for the configured blocking
	 * function. DISABLE_ENABLE uses Disable/EnableAllInterrupts, TS_INT uses the nesting counter
	 * statements, USER_DEFINED calls the user-defined functions, and any other value uses
	 * Suspend/ResumeAllInterrupts.
	 */
	public List<CFunctionLikeMacro> getIntLockMacros() {
		final List<CFunctionLikeMacro> macros = new ArrayList<>(2);

		EcuCDataModelAccessor.InterruptBlockingFunctionType interruptBlockingFunction = getIntermediateModel().getEcucAccessor().rte.getInterruptBlockingFunction();

		if (EcuCDataModelAccessor.InterruptBlockingFunctionType.DISABLE_ENABLE.equals(interruptBlockingFunction)) {
			macros.add(new CFunctionLikeMacro("Rte_IntLock",
					CFunctionPrototype.Builder.create("DisableAllInterrupts").build().call(),
					VoidImplementationDataType.VOID));
			macros.add(new CFunctionLikeMacro("Rte_IntUnlock",
					CFunctionPrototype.Builder.create("EnableAllInterrupts").build().call(),
					VoidImplementationDataType.VOID));
		} else if (EcuCDataModelAccessor.InterruptBlockingFunctionType.TS_INT.equals(interruptBlockingFunction)) {
			macros.add(new CFunctionLikeMacro("Rte_IntLock", getIntLockCounterStatements()));
			macros.add(new CFunctionLikeMacro("Rte_IntUnlock", getIntUnlockCounterStatements()));
		} else if (EcuCDataModelAccessor.InterruptBlockingFunctionType.USER_DEFINED.equals(interruptBlockingFunction)) {

			macros.add(new CFunctionLikeMacro("Rte_IntLock",
					CFunctionPrototype.Builder.create("Rte_UserDefinedIntLock").build().call(),
					VoidImplementationDataType.VOID));
			macros.add(new CFunctionLikeMacro("Rte_IntUnlock",
					CFunctionPrototype.Builder.create("Rte_UserDefinedIntUnlock").build().call(),
					VoidImplementationDataType.VOID));

		} else {
			macros.add(new CFunctionLikeMacro("Rte_IntLock", OsAPI.SuspendAllInterrupts(),
					VoidImplementationDataType.VOID));
			macros.add(new CFunctionLikeMacro("Rte_IntUnlock", OsAPI.ResumeAllInterrupts(),
					VoidImplementationDataType.VOID));
		}

		// With exactly one partition in the model and EB fast lock in use, the EB fast lock and
		// unlock macros are appended as well, giving four macros; both use the nesting counter
		// code.
		if (getIntermediateModel().getPartitions().size() == 1 && isEbFastLockUsed()) {
			macros.add(new CFunctionLikeMacro(EbFastLockBlock.EbFastLockApi.LOCK.getName(getName()), getIntLockCounterStatements()));
			macros.add(new CFunctionLikeMacro(EbFastLockBlock.EbFastLockApi.UNLOCK.getName(getName()), getIntUnlockCounterStatements()));
		}

		return macros;
	}

	/**
	 * Builds the EB fast lock pair for this partition whenever EB fast lock is used, whatever the
	 * partition count; otherwise returns an empty list.
	 */
	public List<CFunctionLikeMacro> getEbFastLockMacros() {
		final List<CFunctionLikeMacro> macros = new ArrayList<>(2);
		if (isEbFastLockUsed()) {
			macros.add(new CFunctionLikeMacro(EbFastLockBlock.EbFastLockApi.LOCK.getName(getName()), getIntLockCounterStatements()));
			macros.add(new CFunctionLikeMacro(EbFastLockBlock.EbFastLockApi.UNLOCK.getName(getName()), getIntUnlockCounterStatements()));
		}
		return macros;
	}

	/**
	 * Created once as a global array from the model's mode disabling dependency type. While that
	 * type is null, the field stays null and each call tries again.
	 */
	public CArray getRteModeDisablingDepVariable() {
		if (m_rteModeDisablingDepVariable == null) {			
			ModeDisablingDependencyType mddType = getIntermediateModel().getModeDisablingDependencyType();
			if (mddType != null) {
				m_rteModeDisablingDepVariable = mddType.createCVariable(
				"Rte_ModeDisablingDep" + getName(), null, CScope.GLOBAL);
			}
		}
		return m_rteModeDisablingDepVariable;
	}
	
	/**
	 * Computed on the first call and cached. True if any SWC or BSW instance has an exclusive area
	 * using USERCALLOUTCONSISTENCY.
	 */
	public boolean isRteUserCalloutEADefined(){
		if(isUserCalloutEADefined == null){
			isUserCalloutEADefined = getSwcBswInstances().stream()
					.flatMap(swcBswInstance -> swcBswInstance.getExclusiveAreas().stream())
					.anyMatch(ea -> EADataConsistencyMechanismType.USERCALLOUTCONSISTENCY.equals(ea.getDataConsistencyMechanism()));
		}
		return isUserCalloutEADefined;
	}

	/**
	 * True as soon as one NV component instance has NV RAM blocks; recomputed on each call.
	 */
	public boolean isNvMIncludeNeeded() {
		for (final NvSoftwareComponentInstance nvSoftwareComponentInstance : getNvComponentInstances()) {
			if (!nvSoftwareComponentInstance.getNvRamBlocks().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if any runnable of a component instance, or any executable entity of a BSW module, uses
	 * debounced activation. The result is cached on the first call.
	 */
	public boolean isDebouncedActivationNeeded() {
		if (m_debouncedActivation == null) {
			boolean debouncedActivation =
					(getAtomicComponentInstances()
							.stream()
							.anyMatch(asci -> asci.getRunnables()
									.stream()
									.anyMatch(ri -> ri.isDebouncedActivation())))
					||
					(getBswModuleInstances()
							.stream()
							.anyMatch(bswi -> bswi.getBsnps()
									.stream()
									.anyMatch(bsnp -> bsnp.getExecutableEntities()
											.stream()
											.anyMatch(ee -> ee.isDebouncedActivation()))));

			m_debouncedActivation = debouncedActivation;
		}
		return m_debouncedActivation;
	}

	/**
	 * Not cached: each call asks the RTE configuration for the OS counter of this partition's OS
	 * application. JAXB also serializes this value.
	 */
	@XmlJavaTypeAdapter(DCtxtAdapter.class)
	@XmlElement
	public DCtxt getCounter() {
		return getIntermediateModel().getEcucAccessor().rte.getOsCounter(getOsApplication());
	}

	@Override
	public String toString() {
		return this.getName();
	}

	/**
	 * Set semantics; getPartitionVariables includes these flags.
	 */
	public void addDummyDirtyFlag(final CPrimitiveVariable dirtyFlag) {
		m_providePortDirtyFlags.add(dirtyFlag);
	}

	public Set<CPrimitiveVariable> getDummyDirtyFlags() {
		return m_providePortDirtyFlags;
	}

	/**
	 * True when inter-partition communication is disabled in the RTE configuration, or when this
	 * is a BSW partition.
	 */
	public boolean hasSchMLifecycleAPIs() {
		return RteEcuCAccessor.InterPartitionCommunication.Disabled.equals(getIntermediateModel().getEcucAccessor().rte.getInterPartitionCommunication())
				|| isBswPartition();
	}

	public Set<AbstractPerInstanceMemory> getPerInstanceMemories() {
		return m_perInstanceMemories;
	}

	/**
	 * Every memory goes into the general set; C-typed ones are also recorded in the C-typed
	 * subset.
	 */
	public void addPerInstanceMemory(AbstractPerInstanceMemory perInstanceMemory) {
		Assert.assertNotNull("perInstanceMemory", perInstanceMemory);
		if (perInstanceMemory instanceof CTypedPerInstanceMemory) {
			m_cTypedPerInstanceMemories.add((CTypedPerInstanceMemory) perInstanceMemory);
		}
		m_perInstanceMemories.add(perInstanceMemory);
	}
	
	public Set<CTypedPerInstanceMemory> getCtypedPerInstanceMemories() {
		return m_cTypedPerInstanceMemories;
	}

	/**
	 * Takes every provide-port variable data instance that is not queued and keeps its mapped IP
	 * channels that have no destination send transformables. The result goes into a new
	 * insertion-ordered set.
	 */
	public Set<VariableDataIPChannel> getUnqueuedSenderIPChannels() {
		return getAtomicComponentInstances()
				.stream()
				.flatMap(aci -> aci.getProvidePortInstances().stream())
				.flatMap(ppi -> ppi.getVariableDataInstances().stream())
				.filter(pdi -> !pdi.isQueued())
				.flatMap(pdi -> pdi.getMappedIPChannels().stream())
				.filter(chn -> chn.getDestSendTransformables().isEmpty())
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Narrows those channels to SMC channels sourced from this partition that carry a complex,
	 * fixed-length type; getInitVariables uses the result.
	 */
	public Set<VariableDataIPChannel> getUnqueuedSenderIPChannelsForSmcInitVars() {
		return getUnqueuedSenderIPChannels()
				.stream()
				.filter(chn -> chn.isSmcChannel())
				.filter(chn -> chn.getSrcPartitions().contains(this))
				.filter(chn -> chn.isComplexType() && !chn.isVariableLength())
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Like getParticipatingRipsPlugins, but restricted to software component instances. Entries
	 * are made distinct, then sorted by the natural order of RipsContainer, and the LinkedHashSet
	 * keeps that sorted order.
	 */
	public Set<RipsContainer> getParticipatingSwcRipsPlugins() {
		return getSwcBswInstances()
				.stream()
				.filter(swcBsw -> swcBsw instanceof AbstractSoftwareComponentInstance)
				.flatMap(swcBsw -> swcBsw.getParticipatingRipsPlugins())
				.distinct()
				.sorted()
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Gathers the plugins of all SWC and BSW instances, made distinct and sorted in the same way.
	 */
	public Set<RipsContainer> getParticipatingRipsPlugins() {
		return getSwcBswInstances().stream()
				.flatMap(swcBsw -> swcBsw.getParticipatingRipsPlugins())
				.distinct()
				.sorted()
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Returns the passed macro so the call can be used inside an expression.
	 */
	public CFunctionLikeMacro addEventMacro(CFunctionLikeMacro macro) {
		m_eventMacroMap.put(macro.getName(), macro);
		return macro;
	}

	public CFunctionLikeMacro getEventMacro(String macroName) {
		return m_eventMacroMap.get(macroName);
	}

	public Collection<CFunctionLikeMacro> getEventMacros() {
		return m_eventMacroMap.values();
	}

	/**
	 * Creates a new define on each call, named after the OS application (empty without one), with
	 * this partition's ID as its value.
	 */
	public CDefine getDefine() {
		return new CDefine(m_osApplication == null ? "" : m_osApplication.getName(), m_id);
	}

	public RteCommonInitAPI getRteCommonInitAPI() {
		return rteCommonInitAPI;
	}

	public void setRteCommonInitAPI(RteCommonInitAPI rteCommonInitAPI) {
		this.rteCommonInitAPI = rteCommonInitAPI;
	}

	/**
	 * On the first call, indexes all executable entities of the BSW modules by entry point,
	 * keeping the first entity when two share one. Later calls reuse that index, so entities added
	 * afterwards are not found. The given string is looked up as an entry point, and unknown
	 * values give null.
	 */
	public AbstractBswModuleEntity getBswModuleEntity(String shortname) {
		if (bswModuleEntityCache == null) {
			bswModuleEntityCache = getBswModuleInstances()
					.stream()
					.flatMap(bswmi -> bswmi.getBsnps().stream())
					.flatMap(bsnp -> bsnp.getExecutableEntities().stream())
					.collect(Collectors.toMap(
							AbstractBswModuleEntity::getEntryPoint,
							Function.identity(),
							(entryPoint1, entryPoint2) -> entryPoint1,
							LinkedHashMap::new));

		}
		return bswModuleEntityCache.get(shortname);
	}

	public Collection<AbstractComMainFunction> getComMainFunctions() {
		return m_comMainFunctions.values();
	}

	public AbstractComMainFunction getComMainFunction(final String comMainFunctionName) {
		return m_comMainFunctions.get(comMainFunctionName);
	}

	/**
	 * On the first request for a name, creates a ComMainFunctionTx when isTx is true and a
	 * ComMainFunctionRx otherwise. Later requests return the stored function whatever isTx says.
	 */
	public AbstractComMainFunction addOrGetComMainFunction(final String comMainFunctionName, final boolean isTx) {
		Assert.assertNotNull("name", comMainFunctionName);
		return m_comMainFunctions.computeIfAbsent(
				comMainFunctionName,
				key -> isTx ? new ComMainFunctionTx(this, comMainFunctionName) : new ComMainFunctionRx(this, comMainFunctionName));
	}
}
