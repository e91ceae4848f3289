package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.SwitchDefault;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.CLogicalOrOperation;
import lorlara.tresos.rte2.helpers.comparators.ModeSwitchEventEventMappingComparator;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IExecutableCallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariable;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariableType;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.os.UnknownTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractPModeDeclarationGroupInstance extends AbstractModeDeclarationGroupInstance {

	public AbstractPModeDeclarationGroupInstance(IPPortInstance portInstance, IModeDeclarationGroupPrototype moduleConfiguration)
			throws OperationStatusException {
		super(portInstance, moduleConfiguration);
	}

	/**
	 * length of the ModeChangeMessage queue
	 */
	@XmlElement(name = "queueLength")
	private long m_queueLength;

	/**
	 * This Parameter defines if an acknowledgment 'going message' has to be sent at the end of a mode switch
	 */
	@XmlElement(name = "modeSwitchedAck")
	private boolean m_modeSwitchedAck;

	/**
	 * set the queue length of the ModeReceiveQueue
	 * 
	 * @param queueLength
	 *            the length of the queue
	 * 
	 * @generated NOT
	 */
	protected void setQueueLength(long queueLength) {
		m_queueLength = queueLength;
	}

	/**
	 * get the queue length of the ModeReceiveQueue
	 * 
	 * @return the queue length
	 * 
	 * @generated NOT
	 */
	public long getQueueLength() {
		return m_queueLength;
	}

	/**
	 * set the mode switch acknowledgment flag
	 * 
	 * @param modeSwitchedAck
	 *            true in case a mode switch ack signal has to be sent
	 * 
	 * @generated NOT
	 */
	protected void setModeSwitchedAck(boolean modeSwitchedAck) {
		m_modeSwitchedAck = modeSwitchedAck;
	}

	/**
	 * true in case a mode switch ack signal has to be sent
	 * 
	 * @generated NOT
	 */
	public boolean isModeSwitchedAck() {
		return m_modeSwitchedAck;
	}

	/**
	 * queue of the incoming mode switch requests
	 */
	private final Map<Partition, ModeReceiveQueueInstance> m_modeReceiveQueuePartition = new LinkedHashMap<Partition, ModeReceiveQueueInstance>();

	/**
	 * map of counter variables for the modeOverallAcknowledgement flag. they are mapped to the calling context, so when
	 * code for a certain calling context is generated, the corresponding counter can be found here.
	 */
	private final Map<ICallingContext, CPrimitiveVariable> m_modeSwitchAckCounters = new LinkedHashMap<ICallingContext, CPrimitiveVariable>();

	private OsSpinlock m_modeSwitchSynchSpinlock;

	/**
	 * reference to the ModeSwitchInternalFinishedEvent, each mode user has to access when finishing a transition step.
	 * Thus each mode user has to have it's own event.
	 */
	private final Map<Partition, ModeSwitchEventGroupInstance.ModeSwitchStepFinishedEventInstance> m_modeSwitchStepFinishedEventInstances = new LinkedHashMap<Partition, ModeSwitchEventGroupInstance.ModeSwitchStepFinishedEventInstance>();

	private final Map<Partition, LinkedHashSet<CPrimitiveVariable>> m_modeSwitchSynchFlags = new LinkedHashMap<Partition, LinkedHashSet<CPrimitiveVariable>>();

	/**
	 * list of model switched acknowledgement events
	 */
	private final Set<ModeSwitchedAckEventInstance> m_modeSwitchedAckEvents = new LinkedHashSet<ModeSwitchedAckEventInstance>();

	private final Map<Partition, ModeSwitchEventGroupInstance> m_modeSwitchEventGroupInstances = new LinkedHashMap<>();

	private EnhancedModeVariableType m_enhancedModeVariableType;

	public void setSwitchSynchSpinlock(OsSpinlock switchSynchSpinlock) {
		m_modeSwitchSynchSpinlock = switchSynchSpinlock;
	}

	@XmlElementWrapper(name = "interPartition")
	@XmlElement(name = "rModeDeclarationGroupInstanceRef")
	@XmlIDREF
	private final Set<AbstractRModeDeclarationGroupInstance> m_connectedInterPartitionModeDeclarationGroupInstances = new LinkedHashSet<AbstractRModeDeclarationGroupInstance>();

	@XmlElementWrapper(name = "intraPartition")
	@XmlElement(name = "rModeDeclarationGroupInstanceRef")
	@XmlIDREF
	private final Set<AbstractRModeDeclarationGroupInstance> m_connectedIntraPartitionModeDeclarationGroupInstances = new LinkedHashSet<AbstractRModeDeclarationGroupInstance>();

	/**
	 * local reference to the mode variable ip channel
	 */
	private final Map<Partition, ModeVariableIPChannel> m_modeVariableIPChannels = new LinkedHashMap<Partition, ModeVariableIPChannel>();

	protected AbstractAPIFunction m_switchAckAPIFunction = null;

	public enum PartitionFilter {
		INTER_ONLY, ALL
	}

	/**
	 * identifier of the ModeRceiveQueue
	 * 
	 * @param partition
	 * @param modeReceiveQueueInstance
	 */
	public ModeReceiveQueueInstance addModeReceiveQueue(Partition partition, ModeReceiveQueueInstance modeReceiveQueueInstance) {
		return m_modeReceiveQueuePartition.put(partition, modeReceiveQueueInstance);
	}

	public ModeReceiveQueueInstance getModeReceiveQueue(Partition partition) {
		return m_modeReceiveQueuePartition.get(partition);
	}

	public Set<ModeSwitchedAckEventInstance> getModeSwitchedAckEvents() {
		return Collections.unmodifiableSet(m_modeSwitchedAckEvents);
	}

	public void addModeSwitchedAckEvent(ModeSwitchedAckEventInstance modeSwitchedAckEvent) {
		m_modeSwitchedAckEvents.add(modeSwitchedAckEvent);
	}

	public ModeSwitchEventGroupInstance getModeSwitchEventGroup(Partition partition) {
		return m_modeSwitchEventGroupInstances.get(partition);
	}

	public ModeSwitchEventGroupInstance getFirstModeSwitchEventGroup() {
		return m_modeSwitchEventGroupInstances.keySet().isEmpty() ? null : getModeSwitchEventGroup(m_modeSwitchEventGroupInstances.keySet().stream().findFirst().get());
	}

	public AbstractAPIFunction getSwitchAckAPIFunction() {
		return m_switchAckAPIFunction;
	}

	public boolean isModeSwitchEventDefined(Partition partition) {
		return m_modeSwitchEventGroupInstances.containsKey(partition);
	}

	/**
	 * reference to the model switch events
	 */
	public void addModeSwitchEventGroup(Partition partition, ModeSwitchEventGroupInstance modeSwitchEvent) {
		if (!m_modeSwitchEventGroupInstances.containsKey(partition)) {
			m_modeSwitchEventGroupInstances.put(partition, modeSwitchEvent);
		}
	}

	public void addModeSwitchStepFinishedEventInstance(Partition modeUserPartition,
			ModeSwitchEventGroupInstance.ModeSwitchStepFinishedEventInstance mssfei) {
		if (!m_modeSwitchStepFinishedEventInstances.containsKey(modeUserPartition)) {
			m_modeSwitchStepFinishedEventInstances.put(modeUserPartition, mssfei);
		}
	}

	public void addSwitchSynchFlag(Partition modeUserPartition, CPrimitiveVariable switchSynchFlag) {
		m_modeSwitchSynchFlags.computeIfAbsent(modeUserPartition, newSet -> new LinkedHashSet<>()).add(switchSynchFlag);
		modeUserPartition.addModeSwitchSynchFlag(switchSynchFlag);
	}

	/**
	 * maps the counter variable associated with a calling context
	 *
	 * @param counterVariable
	 */
	public void addSwitchAckCounter(ICallingContext context, CPrimitiveVariable counterVariable) {
		if (!m_modeSwitchAckCounters.containsKey(context)) {
			m_modeSwitchAckCounters.put(context, counterVariable);
			context.getPartition().addModeCounterVariable(counterVariable);
		}
	}

	/**
	 * returns the counter variable associated with a calling context
	 *
	 * @param context
	 * @return
	 */
	public CPrimitiveVariable getSwitchAckCounter(ICallingContext context) {
		return m_modeSwitchAckCounters.get(context);
	}

	/**
	 * returns if the mode switch needs to be synchronized
	 * 
	 * @return
	 */
	public boolean isSynchronizationNeeded() {
		return !isAsyncModeSwitchBehaviour() && getAllModeUserPartitionsWithMSEs().size() > 1;
	}

	/**
	 * returns if the mode switch can not be synchronized
	 * 
	 * @return
	 */
	public boolean canNotBeSynchronized() {
		// At least one of the mode users has an MSE, but not all of them do have MSEs
		Set<Partition> modeUserPartitions = getModeUserPartitions(PartitionFilter.ALL);
		return !isAsyncModeSwitchBehaviour() && modeUserPartitions.stream().anyMatch(p -> this.isModeSwitchEventDefined(p))
				&& modeUserPartitions.stream().anyMatch(p -> !this.isModeSwitchEventDefined(p));
	}

	public boolean isAsyncModeSwitchBehaviour() {
		for (AbstractRModeDeclarationGroupInstance mdgi : getConnectedModeDeclarationGroupInstances()) {
			if (!mdgi.isSupportsAsyncModeSwitch()) {
				return false;
			}
		}
		return true;
	}

	public boolean hasModeDisablingDependencies(Partition modeUserPartition) {
		for (ModeDeclarationInstance mode : getModeDeclarationInstances().values()) {
			if (!mode.getModeDisablingDependencysPerPartition(modeUserPartition).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * initializes the Enhanced Mode Var type, if enhanced mode is used, for further usages
	 */
	public EnhancedModeVariableType getEnhancedModeVariableType() {
		if (m_enhancedModeVariableType == null && (this.isEnhancedModeApi() || this.isEnhancedModeAPIRequested())) {
			Partition partition = this.getPartition();
			String name = new StringBuilder("Rte_Intern").append(partition.getName()).append("_Rte_ModeVariable_")
					.append(partition.getNextEnhancedModeVariableID()).append("Type").toString();

			EnhancedModeVariableType type = IntermediateModel.getInstance().getEnhancedModeVariableType(name);
			if (type == null) {
				type = new EnhancedModeVariableType(this, name);
				IntermediateModel.getInstance().addEnhancedModeVariableType(name, type);
			}
			m_enhancedModeVariableType = type;
		}

		return m_enhancedModeVariableType;
	}

	public Set<Partition> getModeUserPartitions(PartitionFilter filter) {
		Set<Partition> modeUsersPartitions = new LinkedHashSet<>();
		for (AbstractRModeDeclarationGroupInstance rModeGroupInstance : m_connectedInterPartitionModeDeclarationGroupInstances) {
			modeUsersPartitions.add(rModeGroupInstance.getPartition());
		}
		if (filter == PartitionFilter.ALL && isConnectedIntraPartition()) {
			// TODO check: do we need only INTER or ALL partitions
			modeUsersPartitions.add(getPartition());
		}
		return modeUsersPartitions;
	}

	public Set<Partition> getAllModeUserPartitionsWithMSEs() {
		return getModeUserPartitions(PartitionFilter.ALL).stream().filter(p -> isModeSwitchEventDefined(p))
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public ModeVariableIPChannel getModeVariableIPChannel(Partition partition) {
		return m_modeVariableIPChannels.get(partition);
	}

	void addModeVariableIPChannel(Partition partition, ModeVariableIPChannel modeVariableIPChannel) {
		m_modeVariableIPChannels.put(partition, modeVariableIPChannel);
	}

	public Set<AbstractRModeDeclarationGroupInstance> getConnectedIntraPartitionModeDeclarationGroupInstances() {
		return Collections.unmodifiableSet(m_connectedIntraPartitionModeDeclarationGroupInstances);
	}

	public void addConnectedIntraPartitionModeDeclarationGroupInstance(
			AbstractRModeDeclarationGroupInstance connectedIntraPartitionModeDeclarationGroupInstance) {
		m_connectedIntraPartitionModeDeclarationGroupInstances.add(connectedIntraPartitionModeDeclarationGroupInstance);
		connectedIntraPartitionModeDeclarationGroupInstance.setConnectedIntraPartitionModeDeclarationGroupInstance(this);
	}

	public Set<AbstractRModeDeclarationGroupInstance> getConnectedInterPartitionModeDeclarationGroupInstances() {
		return Collections.unmodifiableSet(m_connectedInterPartitionModeDeclarationGroupInstances);
	}

	public void addConnectedInterPartitionModeDeclarationGroupInstance(
			AbstractRModeDeclarationGroupInstance connectedInterPartitionModeDeclarationGroupInstance) {
		m_connectedInterPartitionModeDeclarationGroupInstances.add(connectedInterPartitionModeDeclarationGroupInstance);
		connectedInterPartitionModeDeclarationGroupInstance.setConnectedInterPartitionModeDeclarationGroupInstance(this);
	}

	public Set<AbstractRModeDeclarationGroupInstance> getConnectedModeDeclarationGroupInstances() {
		return GeneralHelpers.unionSet(getConnectedInterPartitionModeDeclarationGroupInstances(),
				getConnectedIntraPartitionModeDeclarationGroupInstances());
	}

	@Override
	public boolean isConnectedIntraPartition() {
		return getConnectedIntraPartitionModeDeclarationGroupInstances().size() > 0;
	}

	@Override
	public boolean isConnectedInterPartition() {
		return getConnectedInterPartitionModeDeclarationGroupInstances().size() > 0;
	}

	private OsResource m_dataConsistencyResource = null;

	public void setDataConsistencyResource(OsResource dataConsistencyResource) {
		m_dataConsistencyResource = dataConsistencyResource;
	}

	public OsResource getDataConsistencyResource() {
		return m_dataConsistencyResource;
	}

	protected abstract IfBlock getPartitionActiveCheck(CBlock function);

	protected abstract StateIPChannel getStateIPChannel(Partition modeUserPartition);

	protected abstract CPrimitiveVariable getStateVariable(Partition partition);

	protected abstract IConstantProvider getConstantProvider();

	protected abstract ICBoolean checkPartitionActive(CPrimitiveVariable modeUserPartitionStateVar);

	protected abstract ICBoolean checkPartitionActive();

	protected abstract ICBoolean checkPartitionActiveOrStarting();

	public abstract AbstractAPIFunction getSwitchAPIFunction();

	public void generateEnqueueModeSwitch(ICallingContext context, CBlock statement, ICPrimitive mode,
			CPrimitiveVariable status, boolean checkPartitionActive, Partition modeUserPartition) {

		CBlock partitionActive = checkPartitionActive
				? statement.ifBlock(isAsyncDirectCall(getPartition()) ? checkPartitionActiveOrStarting() : checkPartitionActive()) // ASC
																																	// RTE00717
				: statement; // RTE00969
		CBlock enqueueAndUpdateStatusBlock = partitionActive.block();

		IfBlock innerBlock;

		CPrimitiveVariable queueStatus = (CPrimitiveVariable) enqueueAndUpdateStatusBlock.addLocalVariable(
				ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_QueueStatus", getConstantProvider().getEOk()); // SWS_Rte_01303

		if (isConnectedInterPartition() && modeUserPartition != getPartition()) {
			StateIPChannel stateIPChannel = getStateIPChannel(modeUserPartition);

			CPrimitiveVariable modeUserPartitionStateVar = (CPrimitiveVariable) enqueueAndUpdateStatusBlock
					.addLocalVariable(stateIPChannel.getImplementationDataType(),
							"Rte_ModeUserPartitionState" + modeUserPartition.getName(), null);
			ModeReceiveQueueInstance queue = getModeReceiveQueue(modeUserPartition);
			queue.getModeReceiveQueueIPChannel().generateIPSendWrite(context, enqueueAndUpdateStatusBlock, queueStatus,
					new ICValue[] { mode });
			stateIPChannel.generateIPReceiveRead(context, enqueueAndUpdateStatusBlock, null,
					new CVariable[] { modeUserPartitionStateVar });

			if (status != null) {
				// SWS_Rte_02725
				innerBlock = enqueueAndUpdateStatusBlock.ifBlock(queueStatus.isNotEqualTo(getConstantProvider().getEOk()));
				innerBlock.appendsn(status.assignValue(getConstantProvider().getELimit()));

				innerBlock.elseIfBlock(checkPartitionActive(modeUserPartitionStateVar))
						.appendsn(getModeSwitchEventGroup(modeUserPartition).triggerEvent(getPartition())); // trigger the
																													// event
			}
			else {
				// SWS_Rte_00947
				innerBlock = enqueueAndUpdateStatusBlock
						.ifBlock(queueStatus.isEqualTo(getConstantProvider().getEOk()).logicalAnd(checkPartitionActive(modeUserPartitionStateVar)));
				innerBlock.appendsn(getModeSwitchEventGroup(modeUserPartition).triggerEvent(getPartition())); // trigger the
																													// event
			}
		}
		else {
			CStatements queueProcessing = getProducerInfo().areAllNotInterruptible() ? enqueueAndUpdateStatusBlock
					: RteAPI.criticalSectionBlock(enqueueAndUpdateStatusBlock);

			getModeReceiveQueue(getPartition()).generateEnqueue(queueProcessing, mode, queueStatus,
					getConstantProvider());

			if (status != null) {
				// SWS_Rte_02726: The return value of the function is only set if the Mode Switch Event is defined!
				innerBlock = enqueueAndUpdateStatusBlock.ifBlock(queueStatus.isNotEqualTo(getConstantProvider().getEOk()));
				innerBlock.appendsn(status.assignValue(getConstantProvider().getELimit()));

				// trigger the event
				innerBlock.elseBlock().appendsn(getModeSwitchEventGroup(getPartition()).triggerEvent(getPartition()));
			}
			else {
				// trigger the event
				innerBlock = enqueueAndUpdateStatusBlock.ifBlock(queueStatus.isEqualTo(getConstantProvider().getEOk()));
				innerBlock.appendsn(getModeSwitchEventGroup(getPartition()).triggerEvent(getPartition()));
			}
		}
	}

	private TaskPreemptionInfo getProducerInfo() {
		return getSwitchAPIFunction() == null
				? new TaskPreemptionInfo(Collections.singleton(new UnknownTask(getPartition())))
				: TaskPreemptionInfo.ofExecutables(getSwitchAPIFunction().getExecutables());
	}

	/**
	 * sets the current mode to mode transition
	 * 
	 * @param context
	 * @param setModeToTransitionBlock
	 * @param isEnhancedModeApiEnabled
	 * @param ipModeBuffer
	 * @param mode
	 * @param modeUserPartition
	 */
	private void setModeToTransitionBlock(ICallingContext context, CStatements setModeToTransitionBlock,
			boolean isEnhancedModeApiEnabled, EnhancedModeVariable ipModeBuffer, CVariable mode, Partition modeUserPartition) {
		// TODO check for all ipchannel - setModeToTransitionBlock != the block where the CS starts
		if (isConnectedInterPartition() && modeUserPartition != getPartition()) {

			if (isEnhancedModeApiEnabled) {
				setModeToTransitionBlock.appendsn(ipModeBuffer.getPreviousMode().assignValue(ipModeBuffer.getCurrentMode()));
				setModeToTransitionBlock.appendsn(ipModeBuffer.getCurrentMode()
						.assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
				setModeToTransitionBlock.appendsn(ipModeBuffer.getNextMode().assignValue(mode));
				getModeVariableIPChannel(modeUserPartition).generateIPSendWrite(context, setModeToTransitionBlock, null,
						new ICValue[] { ipModeBuffer });
			}
			else {
				getModeVariableIPChannel(modeUserPartition).generateIPSendWrite(context, setModeToTransitionBlock, null,
						new ICValue[] { getInternalModeDeclarationDefineSet().getModeTransitionDefine() });
			}

		}
		else {
			EnhancedModeVariable emv = isEnhancedModeApiEnabled ? getEnhancedModeVariable(context.getPartition()) : null;
			if (emv != null) {
				// SWS_Rte_07394
				final CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(setModeToTransitionBlock);
				criticalSection.appendsn(emv.getPreviousMode().assignValue(emv.getCurrentMode()));
				criticalSection.appendsn(emv.getNextMode().assignValue(mode));
				criticalSection
						.appendsn(emv.getCurrentMode().assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
			}
			else {
				setModeToTransitionBlock.appendsn(
						getModeVariable(context.getPartition()).assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
			}
		}
	}

	/**
	 * Read the mode variable to a local variable and in case of enhanced mode update the initial mode buffer
	 * 
	 * @param context
	 * @param readCurrentModeStatement
	 * @param isEnhancedModeApiEnabled
	 * @param ipModeBuffer
	 *            the enhanced mode buffer
	 * @param currentMode
	 *            the reference to the local variable for which the current mode is stored
	 * @param userPartition
	 */
	private void readCurrentModeBlock(ICallingContext context, CStatements readCurrentModeStatement,
			boolean isEnhancedModeApiEnabled, EnhancedModeVariable ipModeBuffer, CVariable currentMode,
			Partition userPartition) {

		if (isConnectedInterPartition() && userPartition != getPartition()) {

			if (isEnhancedModeApiEnabled) {
				getModeVariableIPChannel(userPartition).generateIPReceiveRead(context, readCurrentModeStatement, null,
						new CVariable[] { ipModeBuffer });
				CVariable.generateAssignValueNullSafe(readCurrentModeStatement, currentMode, ipModeBuffer.getCurrentMode());
			}
			else {
				getModeVariableIPChannel(userPartition).generateIPReceiveRead(context, readCurrentModeStatement, null,
						new CVariable[] { currentMode });
			}
		}
		else {
			CVariable.generateAssignValueNullSafe(readCurrentModeStatement, currentMode, getModeVariable(userPartition));
		}
	}

	/**
	 * sets the target mode to the mode provided by the API the target mode is set to next mode
	 * 
	 * @param context
	 * @param setTargetModeBlock
	 *            the block to which the statements are appended
	 * @param isEnhancedModeApiEnabled
	 * @param ipModeBuffer
	 *            the enhanced mode buffer
	 * @param mode
	 *            the mode set by the application
	 * @param modeUserPartition
	 */
	// TODO refactor target mode between partitions
	private void setTargetModeToMode(ICallingContext context, CStatements setTargetModeBlock, boolean isEnhancedModeApiEnabled,
			EnhancedModeVariable ipModeBuffer, CVariable mode, Partition modeUserPartition) {

		if (isConnectedInterPartition() && modeUserPartition != getPartition()) {

			if (isEnhancedModeApiEnabled) {
				setTargetModeBlock.appendsn(ipModeBuffer.getCurrentMode().assignValue(mode));
				// With SWS_Rte_06473
				if (!hasModeDisablingDependencies(modeUserPartition)) {
					// With SWS_Rte_07029
					if (!isModeSwitchEventDefined(modeUserPartition)) {
						setTargetModeBlock.appendsn(ipModeBuffer.getNextMode().assignValue(mode));
					}
				}
				// In all cases, SWS_Rte_06495
				setTargetModeBlock.appendsn(ipModeBuffer.getPreviousMode().assignValue(mode));
				getModeVariableIPChannel(modeUserPartition).generateIPSendWrite(context, setTargetModeBlock, null,
						new ICValue[] { ipModeBuffer });
			}
			else {
				getModeVariableIPChannel(modeUserPartition).generateIPSendWrite(context, setTargetModeBlock, null,
						new ICValue[] { mode });
			}
		}
		else {
			EnhancedModeVariable enhancedModeVariable = isEnhancedModeApiEnabled ? getEnhancedModeVariable(context.getPartition()) : null;
			if (enhancedModeVariable != null) {
				// SWS_Rte_07394
				final CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(setTargetModeBlock);
				criticalSection.appendsn(enhancedModeVariable.getCurrentMode().assignValue(mode));
				if (!hasModeDisablingDependencies(context.getPartition())) {
					if (!isModeSwitchEventDefined(modeUserPartition)) {
						criticalSection.appendsn(enhancedModeVariable.getNextMode().assignValue(mode));
					}
				}
				criticalSection.appendsn(enhancedModeVariable.getPreviousMode().assignValue(mode));
			}
			else {
				// SWS_Rte_02745
				setTargetModeBlock = mode.getDataType().isAtomicAccess() ? setTargetModeBlock
						: RteAPI.criticalSectionBlock(setTargetModeBlock);
				setTargetModeBlock.appendsn(getModeVariable(context.getPartition()).assignValue(mode));
			}
		}
	}

	/**
	 * generates the mode switch in case no mode switch event is defined, the mode switch is triggered by the API calls
	 * 
	 * @param context
	 * @param function
	 * @param mode
	 */
	private void generateModeSwitchWithoutEvents(ICallingContext context, CBlock function, CVariable mode,
			Set<Partition> modeUserPartitionsWithoutMSE) {

		Set<Partition> modeUserPartitionsWithoutMSEWithMDD = modeUserPartitionsWithoutMSE.stream()
				.filter(p -> hasModeDisablingDependencies(p)).collect(Collectors.toCollection(LinkedHashSet::new));
		boolean isEnhancedModeApiEnabled = isEnhancedModeApi() || isEnhancedModeAPIRequested();

		IfBlock partitionActiveBlock = getPartitionActiveCheck(function);

		CStatements criticalSectionBlock = getDataConsistencyResource() != null
				? OsAPI.criticalResourceBlock(partitionActiveBlock, getDataConsistencyResource())
				: RteAPI.criticalSectionBlock(partitionActiveBlock);

		for (Partition modeUserPartition : modeUserPartitionsWithoutMSEWithMDD) {
			EnhancedModeVariable ipModeBuffer = getLocalEnhancedModeVariableBuffer(function, modeUserPartition);
			CVariable currentMode = function.addLocalVariable(getCurrentModeVariable());
			/*
			 * Read the mode variable to a local variable and in case of enhanced mode update the initial mode buffer
			 */
			readCurrentModeBlock(context, criticalSectionBlock, isEnhancedModeApiEnabled, ipModeBuffer, currentMode,
					modeUserPartition);
			setModeToTransitionBlock(context, criticalSectionBlock, isEnhancedModeApiEnabled, ipModeBuffer, mode,
					modeUserPartition);
		}
		for (Partition modeUserPartition : modeUserPartitionsWithoutMSEWithMDD) {
			generateEnableModeDisablingDependencies(context, criticalSectionBlock, partitionActiveBlock, mode, modeUserPartition);
		}
		for (Partition modeUserPartition : modeUserPartitionsWithoutMSEWithMDD) {
			generateDisableModeDisablingDependencies(context, criticalSectionBlock, function, partitionActiveBlock,
					modeUserPartition);
		}
		for (Partition modeUserPartition : modeUserPartitionsWithoutMSE) {
			EnhancedModeVariable ipModeBuffer = getLocalEnhancedModeVariableBuffer(function, modeUserPartition);
			setTargetModeToMode(context, criticalSectionBlock, isEnhancedModeApiEnabled, ipModeBuffer, mode, modeUserPartition);
		}
	}

	/**
	 * get the mode switch core
	 *
	 * @param context
	 * @return
	 */
	public CStatements generateModeSwitch(ICallingContext context) {

		CStatements statements = new CStatements();
		CBlock statementsOfEachIteration = statements.block();

		ModeReceiveQueueInstance queue = getModeReceiveQueue(context.getPartition());
		boolean isEnhancedModeApiEnabled = isEnhancedModeApi() || isEnhancedModeAPIRequested();

		ModeReceiveQueueIPChannel channel = queue.getModeReceiveQueueIPChannel();
		boolean isInterPartition = channel != null;

		// definition of the next mode variable
		CVariable nextMode = statementsOfEachIteration.addLocalVariable(getDatatype(), "Rte_NextMode", null); // SWS_Rte_01316

		CBlock dataAvailable;
		CStatements enableModeDisablingDepBlock;
		CStatements readCurrentModeStatement;

		/*
		 * SWS_Rte_04529 Run the next steps as long as new mode requests can be retrieved from the queue the requests are
		 * taken one by one from the queue and executed
		 */
		if (isInterPartition) {

			// a ip queue
			CPrimitiveVariable ipStatus = (CPrimitiveVariable) statementsOfEachIteration.addLocalVariable(
					ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_NextMode_IP_Status", IRteErrorCodes.RTE_E_OK);
			// ipStatus must be a separate local variable because can't overlap
			// with GLOBAL variable (modeReceiveQueue status)
			DoWhileBlock doWhile = statementsOfEachIteration
					.doWhileBlock(ipStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));

			/* read the next mode */
			channel.generateIPReceiveRead(context, doWhile, ipStatus, new CVariable[] { nextMode });

			dataAvailable = doWhile.ifBlock(ipStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
			// these statements are needed only if new data is available
			enableModeDisablingDepBlock = dataAvailable;
			readCurrentModeStatement = dataAvailable.statements();

		}
		else {

			dataAvailable = statementsOfEachIteration.whileBlock(queue.getQueueNotEmptyCondition(statementsOfEachIteration));
			queue.generateDequeueNoCheck(dataAvailable, nextMode);
			readCurrentModeStatement = dataAvailable.statements();
			enableModeDisablingDepBlock = getMDDStatements(dataAvailable);
		}

		EnhancedModeVariable ipModeBuffer = getLocalEnhancedModeVariableBuffer(statementsOfEachIteration,
				context.getPartition());
		setModeToTransitionBlock(context, enableModeDisablingDepBlock, isEnhancedModeApiEnabled, ipModeBuffer,
				nextMode, context.getPartition());

		dataAvailable.appendln();

		boolean modeSwitchEvents;
		int step = 0;
		Set<Partition> modeUserPartitions = getAllModeUserPartitionsWithMSEs();
		boolean isMDDDefined = modeUserPartitions.stream().anyMatch(p -> hasModeDisablingDependencies(p));

		// RTE817: For each newly requested next mode request: with depending on
		// the defined on the Exit Executable List
		Partition partition = context.getPartition();
		generateEnableModeDisablingDependencies(context, enableModeDisablingDepBlock, dataAvailable, nextMode, partition);
		// the list is sorted with the addition of the current context mode. This
		// is needed in order to avoid call of the
		// on exit executables not defined on the current context mode.
		if (isMDDDefined) {
			generateStepSynchronization(context, dataAvailable, statementsOfEachIteration, step++);
		}
		// SWS_Rte_07471
		generateTriggerOnExitExecutables(context, dataAvailable, statementsOfEachIteration, true, false);
		modeSwitchEvents = modeUserPartitions.stream().anyMatch(p -> getModeSwitchEventGroup(p).hasOnExitEventInstances()); // perfomance
																															// optimization
		if (modeSwitchEvents) {
			generateStepSynchronization(context, dataAvailable, statementsOfEachIteration, step++);
		}
		// trigger statements to execute when switching between the TWO modes:
		// current and request mode. RTE820: For each newly requested next mode
		// request
		generateTriggerOnTransitionExecutables(context, dataAvailable, statementsOfEachIteration, nextMode, true,
				false);
		modeSwitchEvents = modeUserPartitions.stream().anyMatch(p -> getModeSwitchEventGroup(p).hasOnTransitionEventInstances()); // perfomance
																																	// optimization
		if (modeSwitchEvents) {
			generateStepSynchronization(context, dataAvailable, statementsOfEachIteration, step++);
		}
		// entry executables. RTE821: For each newly requested next mode request
		generateTriggerOnEntryExecutables(context, dataAvailable, nextMode, true, false);
		modeSwitchEvents = modeUserPartitions.stream().anyMatch(p -> getModeSwitchEventGroup(p).hasOnEntryEventInstances()); // perfomance
																															// optimization
		if (modeSwitchEvents) {
			generateStepSynchronization(context, dataAvailable, statementsOfEachIteration, step++);
		}
		// redefine the content of the variable which contains the current mode.
		// The variable is used for mode switch disable indirect call. RTE822

		CStatements disableAndTargetModeBlock = isInterPartition ? dataAvailable : getMDDStatements(dataAvailable);
		generateDisableModeDisablingDependencies(context, disableAndTargetModeBlock, statementsOfEachIteration,
				dataAvailable, context.getPartition());

		// in case of enhanced mode API set the current mode = next mode
		setTargetModeToMode(context, disableAndTargetModeBlock, isEnhancedModeApiEnabled, ipModeBuffer, nextMode,
				context.getPartition());

		disableAndTargetModeBlock.appendln();

		if (isMDDDefined) {
			generateStepSynchronization(context, dataAvailable, statementsOfEachIteration, step++);
		}

		// RTE823 - increment the locking counter
		generateModeUserCounter(context, disableAndTargetModeBlock);
		// Send mode switch acknowledgement signal. RTE824
		// SWS_Rte_06743
		// SWS_Rte_06429 the mode user counter must be updated before starting to
		// trigger the ModeSwitchedAckEvents
		dataAvailable.appendsn(generateModeSwitchAckEvents(context, statementsOfEachIteration, true, true, true));

		if (isModeSwitchedAck() && !getModeSwitchedAckEvents().isEmpty()) {
			generateStepSynchronization(context, dataAvailable, statementsOfEachIteration, step++);
		}

		CVariable currentMode = dataAvailable.getExistingVariable(getCurrentModeVariable());
		// in case of enhanced mode API set the current mode = next mode
		if (currentMode != null || ipModeBuffer != null) {
			readCurrentModeBlock(context, readCurrentModeStatement, isEnhancedModeApiEnabled, ipModeBuffer, currentMode,
					context.getPartition());
		}

		return statements;
	}

	/**
	 * generates the acknowledgement counter increment if available for the calling context
	 * 
	 * @param context
	 * @param statements
	 */
	private void generateModeUserCounter(ICallingContext context, CStatements statements) {
		CPrimitiveVariable userCounterVar = getSwitchAckCounter(context);
		if (userCounterVar != null) {
			statements.comment("update mode user acknowledge counter");
			statements.appendsn(userCounterVar.increment());
			statements.appendln();
		}
	}

	/**
	 * Returns critical section statements if synchronization is needed
	 * 
	 * @param parent
	 * @return
	 */
	private CStatements getMDDStatements(CBlock parent) {
		return hasModeDisablingDependencies(getPartition()) ? RteAPI.criticalSectionBlock(parent) : parent;
	}

	/**
	 * Generates mode switch that handle specially the case that mode switch is requested for a mode user communicating
	 * asynchronous with that RunnableEntity providing the mode switch. To comply with RTE01536 such call is not allowed
	 * to generate an event, but instead the ModeSwitch is done directly at function call.
	 * 
	 * @param context
	 * @param function
	 * @param mode
	 */
	private void generateDirectModeSwitch(ICallingContext context, CBlock function, ICPrimitive mode) {

		IfBlock partitionStateBlock = function.ifBlock(checkPartitionActiveOrStarting());

		boolean isEnhancedModeApiEnabled = isEnhancedModeApi() || isEnhancedModeAPIRequested();

		CVariable nextMode = partitionStateBlock.addLocalVariable(getDatatype(), "Rte_NextMode", null);
		partitionStateBlock.appendsn(nextMode.assignValue(mode));
		partitionStateBlock.appendln();
		// Read the mode variable to a local variable and in case of enhanced
		// mode update the initial mode buffer: not needed for partition local
		// call
		CStatements enableModeDisablingDepBlock = hasModeDisablingDependencies(context.getPartition())
				? RteAPI.criticalSectionBlock(partitionStateBlock)
				: partitionStateBlock;
		setModeToTransitionBlock(context, enableModeDisablingDepBlock, isEnhancedModeApiEnabled, null, nextMode,
				context.getPartition());

		generateEnableModeDisablingDependencies(context, enableModeDisablingDepBlock, partitionStateBlock, nextMode,
				context.getPartition());
		generateTriggerOnExitExecutables(context, partitionStateBlock, function, false, true);
		generateTriggerOnTransitionExecutables(context, partitionStateBlock, function, nextMode, false, true);
		generateTriggerOnEntryExecutables(context, partitionStateBlock, nextMode, false, true);

		CStatements disableAndTargetModeBlock = RteAPI.criticalSectionBlock(partitionStateBlock);
		// redefine the content of the variable which contains the current mode
		// the variable is used for mode switch disable indirect call
		generateDisableModeDisablingDependencies(context, disableAndTargetModeBlock, function, partitionStateBlock,
				context.getPartition());
		// in case of enhanced mode API set the current mode = next mode
		setTargetModeToMode(context, disableAndTargetModeBlock, isEnhancedModeApiEnabled, null, nextMode,
				context.getPartition());

		disableAndTargetModeBlock.appendln();
	}

	// TODO refactor
	public void generateSwitch(ICallingContext context, CFunctionBlock function, Argument mode,
			CPrimitiveVariable status) {

		// question would it be possible to combine the 2 cases Do NOT generate
		// code in the draining task, it generates errors in the execution
		Set<Partition> modeUserPartitionsWithMSEs = new LinkedHashSet<>();
		Set<Partition> modeUserPartitionsWithoutMSEs = new LinkedHashSet<>();
		boolean hasAsyncDirectCall = false;
		/*
		 * In case of provide port lifecycle API, reading the mode buffer can't be outside the while loop
		 * RS_ENHANCED_MODE_01504
		 */
		CStatements readCurrentModeStatement = function.statements();
		// SWS_Rte_07079
		for (Partition modeUserPartition : getModeUserPartitions(PartitionFilter.ALL)) {
			if (isModeSwitchEventDefined(modeUserPartition)) {
				if (isAsyncDirectCall(modeUserPartition)) {
					hasAsyncDirectCall = true;
					continue;
				}
				modeUserPartitionsWithMSEs.add(modeUserPartition);
			}
			else {
				modeUserPartitionsWithoutMSEs.add(modeUserPartition);
			}
		}
		// SWS_Rte_00691 FIXME check if status or NONE
		// general case : the offset is not needed, enqueue will be called. Since the queue is not interruptible, there
		// is no need for cs
		// Enqueue mode request in receive buffer
		for (Partition modeUserPartition : modeUserPartitionsWithMSEs) {
			generateEnqueueModeSwitch(context, function, (CPrimitiveVariable) mode.getCVariable(), status, true,
					modeUserPartition);
		}
		if (hasAsyncDirectCall) {
			generateDirectModeSwitch(context, function, (CPrimitiveVariable) mode.getCVariable());
		}
		if (!modeUserPartitionsWithoutMSEs.isEmpty()) {
			generateModeSwitchWithoutEvents(context, function, mode.getCVariable(), modeUserPartitionsWithoutMSEs);
		}
		// generation of the acknowledgement events.
		// RTE825 and SWS_Rte_06745 - direct mode switch is only executed in the context of the caller
		// the synchronization of Execution is not required
		if (isModeSwitchedAck() && (!modeUserPartitionsWithoutMSEs.isEmpty() || hasAsyncDirectCall)) {
			generateModeUserCounter(context, function);
			function.appendsn(generateModeSwitchAckEvents(context, function, true, true, hasAsyncDirectCall));
		}

		if (hasAsyncDirectCall) {
			/*
			 * Read the mode variable to a local variable and in case of enhanced mode update the initial mode buffer
			 */
			// Do not update receive buffer
			CVariable currentMode = function.getExistingVariable(getCurrentModeVariable());
			if (currentMode != null) {
				// SWS_Rte_00692
				readCurrentModeBlock(context, readCurrentModeStatement,
						isEnhancedModeApi() || isEnhancedModeAPIRequested(), null, currentMode, getPartition());
			}
		}
	}

	// TODO refactor
	/**
	 * non blocking implementation of mode switch ack for inter partition handle all the cases
	 * 
	 * @param context
	 * @param function
	 * @param status
	 */
	public void generateNonBlockingSwitchAck(AbstractAPIFunction context, CFunctionBlock function, CPrimitiveVariable status) {
		if (isConnectedInterPartition()) {
			Optional<ModeVariableIPChannel> modeIpChannelWithEnhancedModeapi = getConnectedModeDeclarationGroupInstances()
					.stream()
					.map(rmdgi -> rmdgi.getModeVariableIPChannel(rmdgi.getPartition()))
					.filter(modeIp -> modeIp != null)
					.filter(modeIp -> modeIp.getImplementationDataType() instanceof EnhancedModeVariableType)
					.findFirst();
			boolean isEnhancedMode = modeIpChannelWithEnhancedModeapi.isPresent();
			AbstractImplementationDataType enhancedModeType = isEnhancedMode
					? modeIpChannelWithEnhancedModeapi.get().getImplementationDataType()
					: null;

			/*
			 * read the state of all the mode user partitions' lifecycle all the partitions must be active in order to
			 * complete mode switch ack RS_STARTPARTITION_07000
			 */
			List<CPrimitiveVariable> modeUserPartitionStateVariables = new ArrayList<>();
			Map<CPrimitiveVariable, StateIPChannel> modeUserPartitionStateIpChannel = new LinkedHashMap<>();

			Collection<AbstractRModeDeclarationGroupInstance> connectedRmdgis = getConnectedModeDeclarationGroupInstances()
					.stream()
					.collect(Collectors.toMap(AbstractModeDeclarationGroupInstance::getPartition, Function.identity(),
							(partition1, partition2) -> partition1, LinkedHashMap::new))
					.values();

			for (AbstractRModeDeclarationGroupInstance rmdgi : connectedRmdgis) {
				CPrimitiveVariable modeUserPartitionStateVar;
				if (rmdgi.isConnectedInterPartition()) {
					modeUserPartitionStateVar = (CPrimitiveVariable) function.addLocalVariable(
							getStateIPChannel(rmdgi.getPartition()).getImplementationDataType(),
							"Rte_ModeUserPartitionState" + rmdgi.getPartition().getName(), null);
					getStateIPChannel(rmdgi.getPartition()).generateIPReceiveRead(context, function, null,
							new CVariable[] { modeUserPartitionStateVar });
					modeUserPartitionStateIpChannel.put(modeUserPartitionStateVar, getStateIPChannel(rmdgi.getPartition()));
				}
				else {
					modeUserPartitionStateVar = (CPrimitiveVariable) function.addLocalVariable(
							getStateVariable(getPartition()).getDataType(), "Rte_ModeUserPartitionState" + getPartition().getName(), null);
					function.appendsn(modeUserPartitionStateVar.assignValue(getStateVariable(getPartition())));
				}
				modeUserPartitionStateVariables.add(modeUserPartitionStateVar);
			}

			ICBoolean condition = null;
			for (int i = 0; i < modeUserPartitionStateVariables.size(); i++) { // SWS_Rte_02712
				ICBoolean subCond = checkPartitionActive(modeUserPartitionStateVariables.get(i));
				condition = condition != null ? condition.logicalAnd(subCond) : subCond;
			}

			/*
			 * read the current mode of the user SWS_Rte_02711 the mode user partitions must be active
			 */
			IfBlock partitionActiveBlock = function.ifBlock(condition);

			/* read the current mode of the user */
			List<CVariable> currentModeUsers = new ArrayList<>(connectedRmdgis.size());
			for (AbstractRModeDeclarationGroupInstance rmdgi : connectedRmdgis) {
				CVariable currentUserMode;
				if (rmdgi.isConnectedInterPartition()) {
					ModeVariableIPChannel modeVariableIPChannel = getModeVariableIPChannel(rmdgi.getPartition());
					if (isEnhancedMode) {
						currentUserMode = getLocalEnhancedModeVariableBuffer(function, modeVariableIPChannel);
					}
					else {
						currentUserMode = function.addLocalVariable(modeVariableIPChannel.getImplementationDataType(),
								"Rte_CurrentMode" + modeVariableIPChannel.getModeUserPartition().getName(), null);
					}
					modeVariableIPChannel.generateIPReceiveRead(context, partitionActiveBlock, status,
							new CVariable[] { currentUserMode });
				}
				else {
					if (isEnhancedMode) {
						currentUserMode = function.addLocalVariable(enhancedModeType, "ipModeBuffer" + getPartition().getName(),
								null);
						partitionActiveBlock.appendsn(
								((EnhancedModeVariable) currentUserMode).getCurrentMode().assignValue(getModeVariable(getPartition())));
					}
					else {
						currentUserMode = function.addLocalVariable(rmdgi.getDatatype(), "Rte_CurrentMode" + getPartition().getName(),
								null);
						partitionActiveBlock.appendsn(currentUserMode.assignValue(getModeVariable(getPartition())));
					}
				}
				currentModeUsers.add(currentUserMode);
			}

			ElseBlock partitionInactiveBlock = partitionActiveBlock.elseBlock();
			partitionInactiveBlock.appendsn(status.assignValue(getConstantProvider().getETimeout()));

			// check whether any mode user is still in the mode transition
			ICBoolean currentModeCondition;
			if (currentModeUsers.size() == 1) {
				currentModeCondition = isEnhancedMode
						? ((EnhancedModeVariable) currentModeUsers.get(0)).getCurrentMode()
								.isEqualTo(getInternalModeDeclarationDefineSet().getModeTransitionDefine())
						: currentModeUsers.get(0).isEqualTo(getInternalModeDeclarationDefineSet().getModeTransitionDefine());
			}
			else {
				ICBoolean modeCondition = null;
				for (CVariable modeUser : currentModeUsers) { // SWS_Rte_02713
					ICBoolean subCond = isEnhancedMode
							? ((EnhancedModeVariable) modeUser).getCurrentMode()
									.isEqualTo(getInternalModeDeclarationDefineSet().getModeTransitionDefine())
							: modeUser.isEqualTo(getInternalModeDeclarationDefineSet().getModeTransitionDefine());
					modeCondition = modeCondition != null ? modeCondition.logicalOr(subCond) : subCond;
				}
				currentModeCondition = modeCondition;
			}
			IfBlock anyModeUserInTransition = partitionActiveBlock.ifBlock(currentModeCondition);

			/*
			 * if any mode user is in transition, no data is returned (E_NO_DATA) set the return status to E_NO_DATA
			 */
			anyModeUserInTransition.appendsn(status.assignValue(getConstantProvider().getENoData()));

			/*
			 * else return the transmit acknowledgement
			 */
			ElseBlock noModeUserInTransition = anyModeUserInTransition.elseBlock();
			noModeUserInTransition.appendsn(status.assignValue(getConstantProvider().getETransmitAck()));

		}
		else if (isModeSwitchEventDefined(getPartition())) {

			CDefine modeTransitionDefine = getInternalModeDeclarationDefineSet().getModeTransitionDefine();

			// check if direct call (non-queued mode switch) is enabled
			if (isAsyncDirectCall(getPartition())) {
				IfBlock modeTransition = function
						.ifBlock(getModeVariable(getPartition()).isEqualTo(modeTransitionDefine));
				modeTransition.appendsn(status.assignValue(getConstantProvider().getENoData()));

				ElseBlock modeVariable = modeTransition.elseBlock();
				modeVariable.appendsn(status.assignValue(getConstantProvider().getETransmitAck()));
			}
			else {

				// in case of mode switch : the condition for return E_OK, the queue is empty and mode variable != mode
				// transition
				IfBlock modeQueueEmpty = function.ifBlock(getModeReceiveQueue(getPartition())
						.getQueueEmptyCondition(function)
						.logicalAnd(getModeVariable(getPartition()).isNotEqualTo(modeTransitionDefine)));
				modeQueueEmpty.appendsn(status.assignValue(getConstantProvider().getETransmitAck()));

				ElseBlock modeQueueNotEmpty = modeQueueEmpty.elseBlock();
				modeQueueNotEmpty.appendsn(status.assignValue(getConstantProvider().getENoData()));
			}
		}
		else {
			/*
			 * locally defined mode switch without mode switch events: the switch is always acknowledged
			 */
			function.appendsn(status.assignValue(getConstantProvider().getETransmitAck()));
		}
	}

	/**
	 * Get the provide port instance associated with this mode declaration group instance. The mode declaration group
	 * instance can either be associated with a provide port or a require port.
	 *
	 * @return the provide port instance
	 */
	public IPPortInstance getProvidePortInstance() {
		return (IPPortInstance) getPortInstance();
	}

	/**
	 * The Rte shall call the Mode Disabling Dependency (with parameter value = ENABLED) when Rte_Start() is called
	 * during the STARTUP phase of the operating system.
	 *
	 * @param statements
	 * @param enableModeDisablingDepVariable
	 */
	// TODO refactor - see generateEnableModeDisablingDependencies
	public void generateInitialEnableModeDisablingDependencies(ICallingContext context, CStatements statements,
			CVariable enableModeDisablingDepVariable) {
		statements.comment("Enable Mode Disabling Dependencies of the initial mode");
		ModeDeclarationInstance initMode = getInitMode();
		for (AbstractModeDisablingDependency mdd : initMode.getModeDisablingDependencys()) {
			statements.appendsn(mdd.generateEnableModeDisablingDepCall(context, enableModeDisablingDepVariable));
		}
	}

	/**
	 *
	 * @param context
	 * @param statements The initial statements
	 * @param variableContext
	 * @param nextMode
	 * @param modeUserPartition
	 */
	private void generateEnableModeDisablingDependencies(ICallingContext context, CStatements statements,
			CBlock variableContext, CVariable nextMode, Partition modeUserPartition) {
		if (hasModeDisablingDependencies(modeUserPartition)) {
			statements.comment("Enable Mode Disabling Dependencies of next mode");
			statements.appendln();
			SwitchCaseBlock nextModeBlock = null;
			for (ModeDeclarationInstance mode : getModeDeclarationInstances().values()) {
				CDefine modeDeclarationDefine = ModeDeclarationDefineSet.getModeDeclarationDefine(mode);
				if (modeDeclarationDefine != null) {
					CaseStatement caseBlock = null;
					for (AbstractModeDisablingDependency mdd : mode.getModeDisablingDependencysPerPartition(modeUserPartition)) {
						if (nextModeBlock == null) {
							nextModeBlock = statements.switchCaseBlock(nextMode);
						}
						if (caseBlock == null) {
							caseBlock = nextModeBlock.addCase(modeDeclarationDefine);
						}
						// each MDD has a local variable with the result of the
						// MDD execution
						CVariable enabledModeDisablingDep = variableContext.addLocalVariable(getEnabledModeDisablingDepVariable());
						caseBlock.appendsn(mdd.generateEnableModeDisablingDepCall(context, enabledModeDisablingDep));
					}
				}
			}
			if (nextModeBlock != null) {
				SwitchDefault defaultBlock = nextModeBlock.addDefault();
				defaultBlock.comment("none");
			}
		}
	}

	/**
	 *
	 * @param context
	 * @param statements
	 * @param currentModeVariableContext
	 * @param enabledModeDisablingDepVariableContext
	 * @param modeUserPartition
	 */
	private void generateDisableModeDisablingDependencies(ICallingContext context, CStatements statements,
			CBlock currentModeVariableContext, CBlock enabledModeDisablingDepVariableContext, Partition modeUserPartition) {
		if (hasModeDisablingDependencies(modeUserPartition)) {
			statements.comment("Disable Mode Disabling Dependencies of current mode");
			statements.appendln();
			SwitchCaseBlock currentModeBlock = null;
			for (ModeDeclarationInstance mode : getModeDeclarationInstances().values()) {
				CDefine modeDeclarationDefine = ModeDeclarationDefineSet.getModeDeclarationDefine(mode);
				if (modeDeclarationDefine != null) {
					CaseStatement caseBlock = null;
					for (AbstractModeDisablingDependency mdd : mode.getModeDisablingDependencysPerPartition(modeUserPartition)) {
						if (currentModeBlock == null) {
							currentModeBlock = statements
									.switchCaseBlock(currentModeVariableContext.addLocalVariable(getCurrentModeVariable()));
						}
						if (caseBlock == null) {
							caseBlock = currentModeBlock.addCase(modeDeclarationDefine);
						}
						// each MDD has a local variable with the result of the
						// MDD execution
						CVariable enabledModeDisablingDep = enabledModeDisablingDepVariableContext
								.addLocalVariable(getEnabledModeDisablingDepVariable());
						caseBlock.appendsn(mdd.generateDisableModeDisablingDepCall(context, enabledModeDisablingDep));
					}
				}
			}
			if (currentModeBlock != null) {
				SwitchDefault defaultBlock = currentModeBlock.addDefault();
				defaultBlock.comment("none");
			}
		}
	}

	// error detection - check if we have similar cases in other generating
	// functions
	public CStatements generateModeSwitchAckEvents(ICallingContext context, CBlock variableContext,
			boolean checkPartitionState, boolean generateImplicitIrvUpdate, boolean isModeSwitchEventDefined) {
		CStatements statements = new CStatements();

		if (isModeSwitchedAck() && getModeSwitchedAckEvents().size() > 0) {
			statements.comment("trigger mode switched ack events");

			CStatements inner = statements;
			CStatements innerAckBlock = statements;
			// explicit synchronization
			if (isModeSwitchEventDefined && variableContext != null) {
				inner = generateInitialModeOmittedStepCondition(inner, variableContext);
			}
			if (checkPartitionState) { // SWS_Rte_01540, and also in case of
										// public known but not offered port
				Partition providerPartition = getPartition();
				if (isConnectedInterPartition()) {
					CBlock block = inner.block();
					inner = block;
					StateIPChannel ipChannel = getStateIPChannel(providerPartition);
					PrimitiveImplementationDataType stateDT = ipChannel.getImplementationDataType();
					CPrimitiveVariable localStateVar = (CPrimitiveVariable) block.addLocalVariable(stateDT,
							providerPartition.getRteStateVariable().getName() + "_local", null);
					ipChannel.generateIPReceiveRead(context, block, null, new CVariable[] { localStateVar });

					innerAckBlock = inner.ifBlock(checkPartitionActive(localStateVar));
				}
				else {
					innerAckBlock = inner.ifBlock(checkPartitionActive());
				}
			}

			/*
			 * RTE765 - In case the currently requested next mode is the same as the last currently run mode - do not
			 * send acknowledgement event
			 *
			 * There's no mode (e.g. initial mode) that could trigger non-blocking mode acknowledge notification, we have
			 * a critical section so the rule RTE765 can't be applied. Avoid consider independently neither init
			 * runnable nor first mode switch that could trigger a events (no local condition to verify if it needs
			 * synch or not)
			 */
			if (isConnectedInterPartition() && !(context instanceof AbstractPartitionLifecycleAPI)) {
				innerAckBlock = generateSynchronizedModeAck(innerAckBlock, getSwitchAckCounter(context));
			}

			// code for mode switched ack events
			for (ModeSwitchedAckEventInstance msae : getModeSwitchedAckEvents()) {// SWS_Rte_07646
				if (msae.isNeedsOsEvent()) {
					innerAckBlock.appendsn(msae.triggerEvent(context.getPartition()));
				}
				else {
					for (TaskEventMapping mapping : msae.getMappings()) {
						mapping.generateExecutableCall(context, innerAckBlock, true, generateImplicitIrvUpdate);
					}
				}
			}
		}
		return statements;
	}

	private void generateStepSynchronization(ICallingContext context, CBlock statements, CBlock variableContext, int step) {
		if (isSynchronizationNeeded()) {
			Partition modeUserPartition = context.getPartition();
			// SWS_Rte_06900
			statements = generateInitialModeOmittedStepCondition(statements, variableContext);

			// SWS_Rte_07610_NOT, SWS_Rte_07611, SWS_Rte_07683
			// when a SpinlockType is configured, no Critical Section is set
			CStatements setSynchFlagBlock = m_modeSwitchSynchSpinlock == null
					|| !IntermediateModel.getInstance().getEcucAccessor().rte.isOsSupportsSpinlockLockMethod()
							? RteAPI.criticalSectionBlock(statements)
							: statements;
			if (m_modeSwitchSynchSpinlock != null) { // if there is a spinlock
														// get it!
				setSynchFlagBlock
						.appendsn(OsAPI.GetSpinlock(m_modeSwitchSynchSpinlock));
			}
			CPrimitiveVariable modeUserSynchFlag = (CPrimitiveVariable) m_modeSwitchSynchFlags.get(modeUserPartition)
					.toArray()[step];
			ICBoolean setSynchFlagCondition = m_modeSwitchSynchFlags.entrySet().stream().filter(e -> e.getKey() != modeUserPartition)
					.map(e -> ((CPrimitiveVariable) e.getValue().toArray()[step]).isEqualTo(CDefine.FALSE))
					.collect(Collectors.reducing(CLogicalOrOperation::new)).get();
			IfBlock setSynchFlagIfBlock = setSynchFlagBlock.ifBlock(setSynchFlagCondition);
			setSynchFlagIfBlock.appendsn(modeUserSynchFlag.assignValue(CDefine.TRUE));

			if (m_modeSwitchSynchSpinlock != null) { // release the spinlock as
														// last action!!
				setSynchFlagBlock
						.appendsn(OsAPI.ReleaseSpinlock(m_modeSwitchSynchSpinlock));
			}

			// TODO The typing of statements for waitBlock? CBlock is necessary
			// because in else block statements appear out of order, but this
			// doesn't seem to be the right approach...
			IfBlock waitBlock = statements.ifBlock(modeUserSynchFlag);
			waitBlock.comment("not the last partition to do this step, wait for others");
			// wait for a notification
			CVariable eventVariable = statements.addLocalVariable(ImplementationDataTypes.getInstance()
					.getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType), // SWS_Rte_07585
					"Rte_EventVariable", null);
			ICPrimitive eventMask = context.getConstantProvider().getShutdownEvent()
					.bitOr(m_modeSwitchStepFinishedEventInstances.get(modeUserPartition).getOsEvent());
			waitBlock.appendsn(RteAPI.RteWaitGetClearEvent(modeUserPartition, eventVariable,
					getModeSwitchEventGroup(modeUserPartition).getOneOsTask(), eventMask));
			// SWS_Rte_07586, SWS_Rte_07617 -
			// This should be still the local variable modeUserSynchFlag, otherwise the mirror variable (IP Channel)
			// could cause problems at shutdown
			waitBlock.appendsn(modeUserSynchFlag.assignValue(CDefine.FALSE));

			ElseBlock transitionStepIsDoneBlock = waitBlock.elseBlock();
			transitionStepIsDoneBlock.comment("the last partition to do this step, notify the waiting ones");
			// SWS_Rte_07569_NOT, SWS_Rte_06530, SWS_Rte_07638, SWS_Rte_07684 - Trigger one event per mode switch ack

			// Set all OS Events (needed in case of multicore)
			m_modeSwitchStepFinishedEventInstances.entrySet().stream().filter(e -> e.getKey() != modeUserPartition).map(e -> e.getValue())
					.forEachOrdered(e -> transitionStepIsDoneBlock.appendsn(e.triggerEvent(modeUserPartition)));
		}
	}

	private CBlock generateInitialModeOmittedStepCondition(CStatements statements, CBlock currentModeVariableContext) {
		CPrimitiveVariable currentModeVariable = getCurrentModeVariable();
		// Add the currentMode variable local variable if not available
		currentModeVariableContext.addLocalVariable(currentModeVariable);
		return statements.ifBlock(currentModeVariable.isNotEqualTo(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
	}

	private CStatements generateSynchronizedModeAck(CStatements inner, CPrimitiveVariable innerCounter) {
		if (innerCounter == null) {
			return inner;
		}
		ICBoolean condition = null;
		for (CPrimitiveVariable nextCounter : this.m_modeSwitchAckCounters.values()) {
			if (innerCounter != nextCounter) {
				// As defined in current Autosar version and the common spec
				ICBoolean subCond = innerCounter.isLessOrEqualTo(nextCounter);
				condition = condition != null ? condition.logicalAnd(subCond) : subCond;
			}
		}
		return inner.ifBlock(condition);
	}

	/**
	 * returns a variable for holding the current mode type.
	 *
	 * @return
	 */
	private CPrimitiveVariable getCurrentModeVariable() {
		return getDatatype().createCVariable("Rte_CurrentMode", null, CScope.LOCAL);
	}

	private CVariable getEnabledModeDisablingDepVariable() {
		ModeDisablingDependencyType modeDisablingDependencyType = IntermediateModel.getInstance()
				.getModeDisablingDependencyType();
		CArray enabledModeDisablingDep = modeDisablingDependencyType.createCVariable("Rte_EnabledModeDisablingDep", null,
				CScope.LOCAL);
		enabledModeDisablingDep.setInitValue(modeDisablingDependencyType.getZeroInitializationValue());
		return enabledModeDisablingDep;
	}

	private void generateTriggerOnExitExecutables(ICallingContext context, CBlock statements,
			CBlock variableContext, boolean generateImplicitIrvUpdate, boolean isDirectCall) {
		SwitchCaseBlock onEntryExecutablesModeBlock = null;
		for (ModeDeclarationInstance mode : getModeDeclarationInstances().values()) {
			CDefine modeDeclarationDefine = ModeDeclarationDefineSet.getModeDeclarationDefine(mode);
			if (modeDeclarationDefine != null) {
				CaseStatement caseBlock = null;
				List<ModeSwitchEventInstance> modeSwitchEvents = new LinkedList<ModeSwitchEventInstance>(
						getModeSwitchEventGroup(context.getPartition()).getOnExitEventInstance(mode));
				Collections.sort(modeSwitchEvents, new ModeSwitchEventEventMappingComparator());
				for (ModeSwitchEventInstance msei : modeSwitchEvents) {
					for (TaskEventMapping mapping : msei.getMappings()) {
						if (onEntryExecutablesModeBlock == null) { // generate
																	// mode
																	// switch
																	// code
							statements.comment("trigger On Exit Executables");
							statements.appendln();
							onEntryExecutablesModeBlock = statements
									.switchCaseBlock(variableContext.addLocalVariable(getCurrentModeVariable()));
						}
						if (caseBlock == null) {
							caseBlock = onEntryExecutablesModeBlock.addCase(modeDeclarationDefine);
						}
						if (isDirectCall) {
							Assert.assertType("In case of direct call, context must be of type IExecutableCallingContext",
									context, IExecutableCallingContext.class);
							mapping.getExecutableInstance().generateDirectCall((IExecutableCallingContext) context, caseBlock,
									mapping, ModeSwitchEventInstance.class, mapping.getEventInstance().getModeDisablingDependencys());
						}
						else {
							mapping.generateExecutableCall(context, caseBlock, true, generateImplicitIrvUpdate);
						}
					}
				}
			}
		}
		if (onEntryExecutablesModeBlock != null) {
			SwitchDefault defaultBlock = onEntryExecutablesModeBlock.addDefault();
			defaultBlock.comment("none");
		}
	}

	private void generateTriggerOnEntryExecutables(ICallingContext context, CBlock statements,
			CVariable nextMode, boolean generateImplicitIrvUpdate, boolean isDirectCall) {
		SwitchCaseBlock onEntrySwitchBlock = null;
		for (ModeDeclarationInstance mode : getModeDeclarationInstances().values()) {
			List<ModeSwitchEventInstance> modeSwitchEvents = new LinkedList<ModeSwitchEventInstance>(
					getModeSwitchEventGroup(context.getPartition()).getOnEntryEventInstance(mode));
			Collections.sort(modeSwitchEvents, new ModeSwitchEventEventMappingComparator());
			CDefine modeDeclarationDefine = ModeDeclarationDefineSet.getModeDeclarationDefine(mode);
			if (modeDeclarationDefine != null) {
				CaseStatement switchCase = null;
				for (ModeSwitchEventInstance msei : modeSwitchEvents) {
					for (TaskEventMapping mapping : msei.getMappings()) {
						if (onEntrySwitchBlock == null) { // generate mode switch
															// code
							statements.comment("trigger On Entry Executables");
							statements.appendln();
							onEntrySwitchBlock = statements.switchCaseBlock(nextMode);
						}
						if (switchCase == null) {
							switchCase = onEntrySwitchBlock.addCase(modeDeclarationDefine);
						}
						if (isDirectCall) {
							Assert.assertType("In case of direct call, context must be of type IExecutableCallingContext",
									context, IExecutableCallingContext.class);
							mapping.getExecutableInstance().generateDirectCall((IExecutableCallingContext) context, switchCase,
									mapping, ModeSwitchEventInstance.class, mapping.getEventInstance().getModeDisablingDependencys());
						}
						else {
							mapping.generateExecutableCall(context, switchCase, true, generateImplicitIrvUpdate);
						}
					}
				}
			}
		}
		if (onEntrySwitchBlock != null) {
			SwitchDefault defaultBlock = onEntrySwitchBlock.addDefault();
			defaultBlock.comment("none");
		}
	}

	private void generateTriggerOnTransitionExecutables(ICallingContext context, CBlock statements,
			CBlock variableContext, CVariable nextMode, boolean generateImplicitIrvUpdate, boolean isDirectCall) {
		SwitchCaseBlock onTransitionExecutablesModeBlock = null;
		for (ModeDeclarationInstance onEntryMode : getModeDeclarationInstances().values()) {
			CDefine modeDeclarationDefine = ModeDeclarationDefineSet.getModeDeclarationDefine(onEntryMode);
			if (modeDeclarationDefine != null) {
				CaseStatement caseStatements = null;
				for (ModeDeclarationInstance onExitMode : getModeDeclarationInstances().values()) {
					/* RTE in 01500 */
					List<ModeSwitchEventInstance> modeSwitchEvents = new LinkedList<ModeSwitchEventInstance>(
							getModeSwitchEventGroup(context.getPartition()).getOnTransitionEventInstance(onEntryMode, onExitMode));
					Collections.sort(modeSwitchEvents, new ModeSwitchEventEventMappingComparator());
					Map<String, Set<TaskEventMapping>> modeCache = new LinkedHashMap<>();
					for (ModeSwitchEventInstance msei : modeSwitchEvents) {
						for (TaskEventMapping mapping : msei.getMappings()) {
							String onTransitionExitMode = ModeDeclarationDefineSet.getQualifiedModeDeclarationDefineName(onExitMode);
							Set<TaskEventMapping> mappings = modeCache.get(onTransitionExitMode);
							if (mappings == null) {
								mappings = new LinkedHashSet<TaskEventMapping>();
								modeCache.put(onTransitionExitMode, mappings);
							}
							mappings.add(mapping);
						}
					}
					for (String onTransitionExitMode : modeCache.keySet()) {
						CVariable onTransExitMode = getDatatype().createCVariable(onTransitionExitMode, null, CScope.LOCAL);
						CVariable currentModeVariable = variableContext.addLocalVariable(getCurrentModeVariable());

						/*
						 * RTE-01500 - change a GroupRef to the Mode Declaration then we need to test on
						 * mode change the condition for execption is Rte_CurrentMode = RTE_TRANSITION_RteModeGroup and
						 * Rte_NextMode = modeDecl As we expect to have multiple ONTRANSITION, in order to call the
						 * executables for a === b => c, could be made the following:
						 * if( RTE_TRANSITION_RteModeGroup == Rte_CurrentMode ) { switch( Rte_NextMode ) { case
						 * modeDecl=C: {onTransition_A-to-C()} break;
						 */
						IfBlock ifBlock = null;
						for (TaskEventMapping eventMapping : modeCache.get(onTransitionExitMode)) {
							if (onTransitionExecutablesModeBlock == null) { // generate
																			// mode
																			// switch
																			// code
								statements.comment("trigger On Transition Executables");
								statements.appendln();
								onTransitionExecutablesModeBlock = statements.switchCaseBlock(nextMode);
							}
							if (caseStatements == null) {
								caseStatements = onTransitionExecutablesModeBlock.addCase(modeDeclarationDefine);
							}

							/* RTE task for OnTransition event (SWS. RTE01500) */
							/* current mode == transition && nextMode is enabled by this onTransition event */
							if (ifBlock == null) {
								ifBlock = caseStatements.ifBlock(currentModeVariable.isEqualTo(onTransExitMode));
							}

							if (isDirectCall) {
								Assert.assertType(
										"In case of direct call, context must be of type IExecutableCallingContext", context,
										IExecutableCallingContext.class);
								eventMapping.getExecutableInstance().generateDirectCall((IExecutableCallingContext) context, ifBlock,
										eventMapping, ModeSwitchEventInstance.class,
										eventMapping.getEventInstance().getModeDisablingDependencys());
							}
							else {
								eventMapping.generateExecutableCall(context, ifBlock, true, generateImplicitIrvUpdate);
							}

						}
					}
				}
			}
		}
		if (onTransitionExecutablesModeBlock != null) {
			SwitchDefault defaultBlock = onTransitionExecutablesModeBlock.addDefault();
			defaultBlock.comment("none");
		}
	}

	/**
	 * returns if the api call is allowed to generate a direct call (instead of an event).
	 * 
	 * @param modeUserPartition
	 *            the mode user partition
	 * @return true if direct call is allowed (for now, only supported if the provider partition and owner of modes is
	 *         the same as the caller partition)
	 */
	public boolean isAsyncDirectCall(Partition modeUserPartition) {
		if (isAsyncModeSwitchBehaviour() && getPartition().equals(modeUserPartition) && getSwitchAPIFunction() != null
				&& isModeSwitchEventDefined(getPartition())) {
			Set<String> switchAPITasks = getProducerInfo().getTasks().stream().map(t -> t.getName())
					.collect(Collectors.toCollection(LinkedHashSet::new));
			for (ModeSwitchEventInstance msei : getModeSwitchEventGroup(getPartition()).getAllEventInstances()) {
				for (TaskEventMapping mapping : msei.getMappings()) {
					if (mapping.isMappedToTask() && !switchAPITasks.contains(mapping.getTaskName())) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance#generateMode(lorlara.tresos.rte2.model.
	 * ICallingContext, lorlara.tresos.rte2.cobjects.CFunctionBlock)
	 */
	@Override
	public void generateMode(ICallingContext context, CFunctionBlock function) {
		if (isConnected()) {

			if (isConnectedInterPartition()) {
				/* RTE_00565 */
				Optional<ModeVariableIPChannel> modeIpChannelWithEnhancedModeapi = getConnectedModeDeclarationGroupInstances()
						.stream()
						.map(rmdgi -> rmdgi.getModeVariableIPChannel(rmdgi.getPartition()))
						.filter(modeIp -> modeIp != null)
						.filter(modeIp -> modeIp.getImplementationDataType() instanceof EnhancedModeVariableType)
						.findFirst();
				boolean isEnhancedMode = modeIpChannelWithEnhancedModeapi.isPresent();
				AbstractImplementationDataType enhancedModeType = isEnhancedMode
						? modeIpChannelWithEnhancedModeapi.get().getImplementationDataType()
						: null;
				CVariable currentMode = isEnhancedMode
						? function.addLocalVariable(enhancedModeType, "ipModeBuffer", null)
						: function.addLocalVariable(getDatatype(), "Rte_CurrentMode", null);
				/* read the current mode of the user */
				List<CVariable> currentModeUsers = new ArrayList<>(getConnectedModeDeclarationGroupInstances().size());
				for (AbstractRModeDeclarationGroupInstance rmdgi : getConnectedModeDeclarationGroupInstances().stream()
						.collect(Collectors.toMap(AbstractModeDeclarationGroupInstance::getPartition, Function.identity(),
								(partition1, partition2) -> partition1, LinkedHashMap::new))
						.values()) {
					CVariable currentUserMode;
					if (rmdgi.isConnectedInterPartition()) {
						ModeVariableIPChannel modeVariableIPChannel = getModeVariableIPChannel(rmdgi.getPartition());
						if (isEnhancedMode) {
							currentUserMode = getLocalEnhancedModeVariableBuffer(function, modeVariableIPChannel);
						}
						else {
							currentUserMode = function.addLocalVariable(modeVariableIPChannel.getImplementationDataType(),
									"Rte_CurrentMode" + modeVariableIPChannel.getModeUserPartition().getName(), null);
						}
						modeVariableIPChannel.generateIPReceiveRead(context, function, null, new CVariable[] { currentUserMode });
					}
					else {
						if (isEnhancedMode) {
							currentUserMode = function.addLocalVariable(enhancedModeType, "ipModeBuffer" + getPartition().getName(),
									null);
							function.appendsn(((EnhancedModeVariable) currentUserMode).getCurrentMode()
									.assignValue(getModeVariable(getPartition())));
						}
						else {
							currentUserMode = function.addLocalVariable(rmdgi.getDatatype(), "Rte_CurrentMode" + getPartition().getName(),
									null);
							function.appendsn(currentUserMode.assignValue(getModeVariable(getPartition())));
						}
					}
					currentModeUsers.add(currentUserMode);
				}

				/*
				 * if all current modes are equal, return the current mode else the mode return is the mode transition
				 * define of the current mode declaration group.
				 */
				if (currentModeUsers.size() == 1) {
					function.appendsn(isEnhancedMode
							? ((EnhancedModeVariable) currentMode).getCurrentMode()
									.assignValue(((EnhancedModeVariable) currentModeUsers.get(0)).getCurrentMode())
							: currentMode.assignValue(currentModeUsers.get(0))); // SWS_Rte_02714
					function.setReturn(isEnhancedMode ? ((EnhancedModeVariable) currentMode).getCurrentMode() : currentMode);
				}
				else {
					CVariable modeUser = currentModeUsers.get(0);
					ICBoolean condition = null;
					for (int userCount = 1; userCount < currentModeUsers.size(); userCount++) { // SWS_Rte_02715
						ICBoolean subCond = isEnhancedMode
								? ((EnhancedModeVariable) modeUser).getCurrentMode()
										.isEqualTo(((EnhancedModeVariable) currentModeUsers.get(userCount)).getCurrentMode())
								: modeUser.isEqualTo(currentModeUsers.get(userCount));
						condition = condition != null ? condition.logicalAnd(subCond) : subCond;
					}
					IfBlock currentModeEqual = function.ifBlock(condition);
					if (isEnhancedMode) {
						currentModeEqual.appendsn(((EnhancedModeVariable) currentMode).getCurrentMode()
								.assignValue(((EnhancedModeVariable) modeUser).getCurrentMode()));
						currentModeEqual.elseBlock().appendsn(((EnhancedModeVariable) currentMode).getCurrentMode()
								.assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
						function.setReturn(((EnhancedModeVariable) currentMode).getCurrentMode());
					}
					else {
						currentModeEqual.appendsn(currentMode.assignValue(modeUser));
						currentModeEqual.elseBlock()
								.appendsn(currentMode.assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
						function.setReturn(currentMode);
					}
				}
			}
			else {
				/* SWS_Rte_02409 */
				function.setReturn(getModeVariable(context.getPartition()));
			}
		}
		else {
			function.setReturn(getInternalModeDeclarationDefineSet().getInitModeDefine()); // SWS_Rte_02345 and
																		// SWS_Rte_02347
		}
	}

	@Override
	public void generateEnhancedMode(ICallingContext context, CFunctionBlock function, CVariable previousMode,
			CVariable nextMode) {
		if (isConnected()) {

			if (isConnectedInterPartition()) {
				// read the variable set from provide function
				List<EnhancedModeVariable> currentModeUsers = new ArrayList<>(
						getConnectedModeDeclarationGroupInstances().size());
				final AbstractImplementationDataType enhancedModeType = getModeVariableIPChannel(
						getConnectedInterPartitionModeDeclarationGroupInstances().iterator().next().getPartition())
								.getImplementationDataType();
				/* read the current mode of the user */
				for (AbstractRModeDeclarationGroupInstance rmdgi : getConnectedModeDeclarationGroupInstances().stream()
						.collect(Collectors.toMap(AbstractModeDeclarationGroupInstance::getPartition, Function.identity(),
								(partition1, partition2) -> partition1, LinkedHashMap::new))
						.values()) {
					EnhancedModeVariable currentUserMode;
					if (rmdgi.isConnectedInterPartition()) {
						ModeVariableIPChannel modeVariableIPChannel = getModeVariableIPChannel(rmdgi.getPartition());
						currentUserMode = getLocalEnhancedModeVariableBuffer(function, modeVariableIPChannel);
						modeVariableIPChannel.generateIPReceiveRead(context, function, null, new CVariable[] { currentUserMode });
					}
					else {
						currentUserMode = (EnhancedModeVariable) function.addLocalVariable(enhancedModeType,
								"ipModeBuffer" + getPartition().getName(), null);
						function.appendsn(currentUserMode.getCurrentMode().assignValue(getModeVariable(context.getPartition())));
					}
					currentModeUsers.add(currentUserMode);
				}
				/*
				 * if all current modes are equal, return the current mode else the mode return is the mode transition
				 * define of the current mode declaration group.
				 */
				if (currentModeUsers.size() == 1) {
					function.appendsn(previousMode.assignValue(currentModeUsers.get(0).getPreviousMode()));
					function.appendsn(nextMode.assignValue(currentModeUsers.get(0).getNextMode()));
					function.setReturn(currentModeUsers.get(0).getCurrentMode());
				}
				else {
					final EnhancedModeVariable currentModeEnhancedVar = (EnhancedModeVariable) function
							.addLocalVariable(enhancedModeType, "ipModeBuffer", null);
					EnhancedModeVariable modeUser = currentModeUsers.get(0);
					ICBoolean condition = null;
					for (int userCount = 1; userCount < currentModeUsers.size(); userCount++) {
						ICBoolean subCond = modeUser.getCurrentMode()
								.isEqualTo(currentModeUsers.get(userCount).getCurrentMode());
						condition = condition != null ? condition.logicalAnd(subCond) : subCond;
					}
					IfBlock currentModeEqual = function.ifBlock(condition);
					currentModeEqual.appendsn(currentModeEnhancedVar.getCurrentMode().assignValue(modeUser.getCurrentMode()));
					currentModeEqual.appendsn(previousMode.assignValue(modeUser.getCurrentMode()));
					currentModeEqual.appendsn(nextMode.assignValue(modeUser.getCurrentMode()));
					currentModeEqual.elseBlock().appendsn(currentModeEnhancedVar.getCurrentMode()
							.assignValue(getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
					function.setReturn(currentModeEnhancedVar.getCurrentMode());
				}
			}
			else {
				// SWS_Rte_02409
				EnhancedModeVariable enhancedModeVariable = getEnhancedModeVariable(context.getPartition());
				// TODO if expression
				CVariable currentMode = function.addLocalVariable(getDatatype(), "Rte_CurrentMode", null);
				// SWS_Rte_07394
				final CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(function);
				criticalSection.appendsn(currentMode.assignValue(enhancedModeVariable.getCurrentMode()));
				criticalSection.appendsn(previousMode.assignValue(enhancedModeVariable.getPreviousMode()));
				criticalSection.appendsn(nextMode.assignValue(enhancedModeVariable.getNextMode()));
				function.setReturn(currentMode);
			}
		}
		else {
			// SWS_Rte_02345 and SWS_Rte_02347
			CDefine initModeDefine = getInternalModeDeclarationDefineSet().getInitModeDefine();
			function.appendsn(previousMode.assignValue(initModeDefine));
			function.appendsn(nextMode.assignValue(initModeDefine));
			function.setReturn(initModeDefine);
		}
	}

	public boolean isIntraPartitionEnhancedModeAPIRequested() {
		for (AbstractRModeDeclarationGroupInstance mdgi : getConnectedIntraPartitionModeDeclarationGroupInstances()) {
			if (mdgi.isEnhancedModeApi()) {
				return true;
			}
		}
		return false;
	}

	public boolean isEnhancedModeAPIRequested() {

		return isInterPartitionEnhancedModeAPIRequested() || isIntraPartitionEnhancedModeAPIRequested();
	}

	public boolean isInterPartitionEnhancedModeAPIRequested() {
		for (AbstractRModeDeclarationGroupInstance mdgi : getConnectedInterPartitionModeDeclarationGroupInstances()) {
			if (mdgi.isEnhancedModeApi()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * mode switch init task is batching
	 */
	private boolean m_initRunnableBatchInitializable;

	public boolean isInitRunnableBatchInitializable() {
		return m_initRunnableBatchInitializable;
	}

	public void setInitRunnableBatchInitializable() {
		this.m_initRunnableBatchInitializable = true;
	}

	/**
	 * Set of the mode switch ipwrite executors
	 */
	private final Set<OsTask> m_batchTasks = new LinkedHashSet<OsTask>();

	public void addBatchTask(OsTask task) {
		m_batchTasks.add(task);
	}

	public Set<OsTask> getBatchTasks() {
		return m_batchTasks;
	}
}
