/*
 * Models one OS task and works out, from the event instances mapped to it, how the task is
 * scheduled and which C artefacts it needs. The constructor adds the task to its cooperative task
 * groups and reads internal-resource data from the ECUC accessor. calculateMappingScenario (or
 * calculateBswInterPartitionMappingScenario for the BSW task) sets the mapping scenario, period,
 * offset, autostart flag, SchM flag and event-buffer bit positions.
 * allocateAlarmOrScheduleTableAction, getCFunctionBlock, getGetAndClearEvents and the event-buffer
 * getters all read those values. Alarms, schedule tables and OS events are obtained through
 * add-or-get calls on the partition or the IntermediateModel singleton, so equal names share one
 * object. Priorities, task type, schedule, generated C variables, the macro and the ordered
 * mappings are computed lazily and cached.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.preprocessor.CArrayMacroVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CPrimitiveMacroVariable;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.helpers.comparators.TaskEventMappingComparator;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.events.BackgroundEventInstance;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.SynchronousServerFinishedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswSchedulableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.api.asr40.ExpiryPointsUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * An OS task whose define name is the task name from the OS configuration. It holds its mapped
 * event instances, the OS resources and events it uses, and the scheduling data derived from them.
 */
public class OsTask extends CExternalDefine implements IExecutableContainer
{
	/**
	 * Task kind read from the OS configuration; canBeBasicTask treats both AUTO and BASIC as
	 * allowing a basic task.
	 */
	public enum TaskType
	{
		BASIC, EXTENDED, AUTO
	}

	/**
	 * Preemption setting read lazily from the OS configuration by getTaskSchedule.
	 */
	public enum TaskSchedule
	{
		NON, FULL
	}

	/**
	 * The parent partition must not be null. The task joins every cooperative task group the RTE
	 * configuration names for it, and a group is created on first mention. The runtime priority
	 * and internal resource name read here are later overwritten by addUsedOsResource when an
	 * internal resource is added.
	 */
	public OsTask(Partition parent, final String oilTaskName)
	{
		super(oilTaskName);
		Assert.assertNotNull("parent", parent);
		m_partition = parent;
		final IntermediateModel iModel = IntermediateModel.getInstance();
		final Set<String> groupNames = iModel.getEcucAccessor().rte.getCooperativeTaskGroups(this);
		for (final String groupName : groupNames){
			final Set<OsTask> myGroup = iModel.addOrGetCooperativeTaskGroup(groupName);
			myGroup.add(this);
		}
		// When this is null, getRuntimePriority falls back to the configured priority.
		m_runtimePriority = iModel.getEcucAccessor().os.getTaskInternalResourceRuntimePriority(oilTaskName);
		m_internalResourceName = iModel.getEcucAccessor().os.getTaskInternalResource(oilTaskName);
	}

	// /////////////////////////////////////////
	// Public API
	// /////////////////////////////////////////
	public boolean isAutostart()
	{
		return m_autostart;
	}

	public void setBackgroundTask(boolean backgroundTask)
	{
		m_backgroundTask = backgroundTask;
	}

	public boolean isBackgroundTask()
	{
		return m_backgroundTask;
	}

	public long getCycleLength()
	{
		return m_cycleLength;
	}

	/**
	 * Bit positions are handed out starting at 1 in calculateMappingScenario, so a maximum of 0
	 * means that no event was given a buffer bit.
	 */
	public boolean isEventBufferRequired(){
		return m_maxEventBufferBitPosition > 0;
	}
	
	public TaskMappingScenarioType getMappingScenario()
	{
		return m_mappingScenario;
	}
	
	public long getOffset()
	{
		return m_offset;
	}
	
	public long getPeriod()
	{
		return m_period;
	}
	
	public boolean isSchMTask()
	{
		return m_schMTask;
	}
	
	public Set<OsResource> getUsedOsResources()
	{
		return Collections.unmodifiableSet(m_usedOsResources);
	}
	
	/**
	 * Adding an INTERNAL resource also takes over its runtime priority and name; when several are
	 * added, the last one wins.
	 */
	public void addUsedOsResource(OsResource usedOsResource)
	{
		Assert.assertNotNull("OsResource", usedOsResource);
		m_usedOsResources.add(usedOsResource);
		if (usedOsResource.getType() == OsResourceType.INTERNAL) {
			m_runtimePriority = usedOsResource.getRuntimePriority();
			m_internalResourceName = usedOsResource.getName();
		}
	}
	
	/**
	 * Both resources must have the same type. The replacement is added only if the existing
	 * resource was actually present, and going through addUsedOsResource also updates the priority
	 * data for internal resources.
	 */
	public void replaceUsedOsResource(OsResource existing, OsResource replacement)
	{
		Assert.assertEquals("", existing.getType(), replacement.getType());
		if (m_usedOsResources.remove(existing))
			addUsedOsResource(replacement);
	}
	
	public Set<OsEvent> getUsedOsEvents()
	{
		return Collections.unmodifiableSet(m_usedOsEvents);
	}
	
	public OsEvent getUsedOsEvent(String prefix)
	{
		// Returns the first matching event in insertion order, or null when no used event name
		// starts with the prefix.
		return getUsedOsEvents().stream().filter(e -> e.getName().startsWith(prefix)).findFirst().orElse(null);
	}

	public void addUsedOsEvent(OsEvent usedOsEvent)
	{
		// The backing LinkedHashSet keeps the first insertion order and ignores an event that is
		// already present.
		GeneralHelpers.nullSafeAdd(m_usedOsEvents, usedOsEvent);
	}
	
	@Override
	public Set<AbstractEventInstance> getEventInstances()
	{
		return Collections.unmodifiableSet(m_eventInstances);
	}
	
	/**
	 * Precondition: the event instance must already list this task, so the link is always created
	 * from the event side, which then calls back here.
	 */
	public void addEventInstance(AbstractEventInstance eventInstance)
	{
		Assert.assertNotNull("eventInstance", eventInstance);
		Assert.assertTrue("Call eventInstance.addOsTask(osTask) instead of osTask.addEventInstance(eventInstance)",
				eventInstance.getOsTasks().contains(this));
		m_eventInstances.add(eventInstance);
	}

	/** @return the executables of the event mappings of this task, in event order */
	@Override
	public Set<AbstractExecutableInstance> getExecutables()
	{
		// Walks events in insertion order and then their mappings. An executable reached through
		// several events keeps only its first position, because the LinkedHashSet drops later
		// duplicates.
		return m_eventInstances.stream().flatMap(ei -> ei.getMappings().stream())
				.map(TaskEventMapping::getExecutableInstance)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public boolean hasRteShutdownEvent()
	{
		return m_usedOsEvents.stream().anyMatch(e -> IRteEvents.RTE_SHUTDOWN_EVENT_NAME.getName().equals(e.getName()));
	}

	// /////////////////////////////////////////
	// Getters/Setters
	// /////////////////////////////////////////
	@Override
	public Partition getPartition()
	{
		return m_partition;
	}
	
	@XmlElement(name="configuredPriority")
	public long getPriority()
	{
		// A null field means not loaded yet. The ECUC value is read once and cached, so later
		// configuration changes are not seen.
		if (m_priority == null)
			m_priority = IntermediateModel.getInstance().getEcucAccessor().os.getTaskPriority(getName());
		return m_priority;
	}
	
	@XmlElement(name="runtimePriority")
	public long getRuntimePriority()
	{
		// An internal resource's runtime priority, when one is known, takes precedence over the
		// configured task priority.
		return m_runtimePriority == null ? getPriority() : m_runtimePriority;
	}
	
	public TaskSchedule getTaskSchedule()
	{
		if (m_taskSchedule == null)
			m_taskSchedule = IntermediateModel.getInstance().getEcucAccessor().os.getTaskSchedule(getName());
		return m_taskSchedule;
	}
	
	public TaskType getTaskType()
	{
		if (m_taskType == null)
			m_taskType = IntermediateModel.getInstance().getEcucAccessor().os.getTaskType(getName());
		return m_taskType;
	}
	
	public OsAlarm allocateBlockingTimeoutAlarm()
	{
		// For a task named T this yields the alarm "Rte_TimeoutAlarm_T", which sets the generic
		// timeout event.
		return allocateTimeoutAlarm(getName(), IRteEvents.TIMEOUT_EVENT_NAME.toString());
	}
	
	public OsAlarm allocateTimeoutAlarm(final String alarmName, final String eventName)
	{
		// Add-or-get returns an existing alarm of the same name. It is configured only while no
		// task owns it yet, so a second call returns it unchanged.
		final OsAlarm alarm = m_partition.addOrGetOsAlarm("Rte_TimeoutAlarm_" + alarmName);
		if (alarm.getOsTask() == null) {
			// In B2 the task waits on OS events, so the alarm sets the given event, and that event
			// is recorded as used by this task. In every other scenario the alarm re-activates the
			// task instead.
			if (getMappingScenario() == TaskMappingScenarioType.B2) {
				final OsEvent event = IntermediateModel.getInstance().addOrGetOsEvent(eventName);
				alarm.setAction(OsActionType.SETEVENT);
				addUsedOsEvent(event);
				alarm.setSetOsEvent(event);
			} else {
				alarm.setAction(OsActionType.ACTIVATETASK);
			}
			alarm.setAutostart(false);
			alarm.setOsTask(this);
		}
		return alarm;
	}
	
	private String getEventMaskTypeName(){
		return "Rte_" + getName() + "_EventMaskType";
	}
	
	/**
	 * Asserts that a buffer is required. A new global array is built on each call, named per
	 * partition; for example, partition P1 and task T give "Rte_EventBufferP1_T". Inter-partition
	 * events therefore read buffers of other partitions through the same call.
	 */
	public CArray getEventBuffer(Partition partition){
		Assert.assertTrue("Tried to get the event buffer for OsTask '" + getName() + "', but no event buffer is required.", isEventBufferRequired());
		return getEventMaskType().createCVariable(String.format("%sEventBuffer%s_%s", "Rte_", partition.getName(), getName()), null, CScope.GLOBAL);
	}
	
	public ArrayImplementationDataType getEventMaskType() {
		Assert.assertTrue("Internal event mask type not required", isEventBufferRequired());
		// The element type is an unsigned integer suited to masks up to the highest assigned bit,
		// and the element count comes from getRequiredIntegers for that same bit position.
		PrimitiveImplementationDataType primType = ModelHelpers.getSuitableUnsignedIntegerTypeBitmask(m_maxEventBufferBitPosition);
		return new ArrayImplementationDataType(getEventMaskTypeName(), primType, getEventMaskTypeSize());
	}
	
	private int getEventMaskTypeSize() {
		return ModelHelpers.getRequiredIntegers(m_maxEventBufferBitPosition);
	}

	public boolean isPartOfTaskChain() {
		return m_taskChain != null;
		
	}

	/**
	 * Package-private so that only code in this package links a task to its chain.
	 */
	void setTaskChain(TaskChain taskChain)
	{
		m_taskChain = taskChain;
	}
	
	public TaskChain getTaskChain() {
		return m_taskChain;
	}

	public CFunctionBlock getCFunctionBlock() {
		// Built once. The task body class depends on the scenario: A1 and B1 share one body. When
		// the scenario is NONE or not yet computed, taskBody stays null and the TaskFunction
		// receives null.
		if (m_taskFunction == null){
			final TaskMappingScenarioType mappingScenario = getMappingScenario();
			AbstractTaskBody taskBody = null;
			if (TaskMappingScenarioType.B2 == mappingScenario){
				taskBody = new B2TaskBody(this);
			} else if (TaskMappingScenarioType.A1 == mappingScenario || 
					TaskMappingScenarioType.B1 == mappingScenario){
				taskBody = new A1B1TaskBody(this);
			} else if (TaskMappingScenarioType.A2 == mappingScenario){
				taskBody = new A2TaskBody(this);
			} else if (TaskMappingScenarioType.BSW == mappingScenario){
				taskBody = new BswTaskBody(this);
			}
			m_taskFunction = new TaskFunction(this, taskBody);
		}
		return m_taskFunction; 
	}
	
	public long getExecutionCounterCycle(){
		// Integer division of the A2 cycle length by the period. For example, a 100 ms cycle with
		// a 10 ms period gives 10 activations per cycle. A period of 0 makes this throw
		// ArithmeticException.
		return getCycleLength() / getPeriod();
	}
	
	private PrimitiveImplementationDataType getExecutionCounterDataType(){
		return ModelHelpers.getSuitableUnsignedIntegerType(getExecutionCounterCycle(), false);
	}
	
	/**
	 * Only A2 tasks get this static global counter, initialised to 0. In all other scenarios this
	 * returns null, which getGetAndClearEvents uses to decide that no ExecutionCounter macro
	 * argument is needed.
	 */
	public CPrimitiveVariable getExecutionCounterVariable(){
		if (m_executionCounter == null && TaskMappingScenarioType.A2.equals(getMappingScenario())){
			m_executionCounter = getExecutionCounterDataType().createCVariable("Rte_ExecutionCounter_" + getName(), EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
			m_executionCounter.setInitValue(CPrimitiveValue.unsignedValue(0L));
		}
		return m_executionCounter;
	}
	
	public CPrimitiveVariable getCurrentEventVariable(){
		if (m_currentEventVariable == null){
			final PrimitiveImplementationDataType eventMaskType = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType);
			// A local variable of the OS EventMaskType, created once and then shared by every
			// caller.
			m_currentEventVariable = eventMaskType.createCVariable("Rte_CurrentEvent", null, CScope.LOCAL);
		}
		return m_currentEventVariable;
	}

	public CVariable getCurrentRteEventsVariable(){
		if (m_currentRteEventsVariable == null){
			// A local copy of the event-buffer array type. The assertion makes callers check
			// isEventBufferRequired first.
			Assert.assertTrue("Tried to get the event buffer for OsTask '" + getName() + "', but no event buffer is required.", isEventBufferRequired());
			m_currentRteEventsVariable = getEventMaskType().createCVariable("Rte_CurrentRTEEvents", null, CScope.LOCAL);
		}
		return m_currentRteEventsVariable;
	}
	
	public boolean isTaskChainStart() {
		// True only for the head of the chain, so unchained tasks and later chain members both
		// give false.
		return getTaskChain() != null && getTaskChain().getChainedTask(this).isHead();	
	}
	
	@SuppressWarnings("boxing")
	public CFunctionLikeMacro getGetAndClearEvents()
	{
		if (m_getAndClearEventsMacro == null && isEventBufferRequired())
		{
			final Partition destPartition = getPartition();
			final CArrayMacroVariable eventBufferMacroArg = new CArrayMacroVariable(getEventMaskType(), "EventBuffer");
			// A2 tasks gate timing-mapped events by the execution counter, and B2 tasks gate them
			// by the OS events that activated the task. At most one of these two arguments is
			// used, and the counter is preferred.
			final CPrimitiveMacroVariable executionCounterMacroArg = getExecutionCounterVariable() != null ? 
					new CPrimitiveMacroVariable("ExecutionCounter", getExecutionCounterDataType()) : null;
			final CPrimitiveMacroVariable activatedEventsMacroArg = getMappingScenario() == TaskMappingScenarioType.B2 ? 
					new CPrimitiveMacroVariable("ActivatedEvents", ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType)) : null;
			final CStatements statements = new CStatements();
			// Only non-timing events that use the buffer are included, kept in event order so that
			// the generated clears follow that order.
			final LinkedHashSet<AbstractNonTimingEventInstance> nonTimingEvents = getEventInstances().stream()
					.filter(event -> event instanceof AbstractNonTimingEventInstance)
					.map(event->(AbstractNonTimingEventInstance)event)
					.filter(event -> event.isEventBufferUsage())
					.collect(Collectors.toCollection(LinkedHashSet::new));
			// When any buffered event is intra-partition, the statements go through
			// RteAPI.criticalSectionBlock. Otherwise they are appended to the macro body directly.
			final CStatements criticalSectionBlock = 
					nonTimingEvents.stream()
					.anyMatch(event -> event.isIntraPartitionEvent()) ?
							RteAPI.criticalSectionBlock(statements) : statements;
			// One pass per integer element of the mask array, because each event bit lives in
			// exactly one segment.
			for (int i=0; i<getEventMaskTypeSize(); i++)
			{
				final CPrimitiveValue index = CPrimitiveValue.signedValue(i);
				final CPrimitiveVariable taskEventBuffer = (CPrimitiveVariable) getEventBuffer(destPartition).getElement(index);
				// The segment is copied before any clearing, so the macro caller sees every event
				// that was pending on entry.
				criticalSectionBlock.appendsn( eventBufferMacroArg.getElement(index).assignValue(taskEventBuffer)); 
				final Map<ICBoolean, Set<InternalEventBufferClearCondition>> eventClearConditions =
						new LinkedHashMap<ICBoolean, Set<InternalEventBufferClearCondition>>();
				for (AbstractNonTimingEventInstance eventInst : nonTimingEvents){
					for (Partition srcPartition : eventInst.getSrcPartitions()){
						CPrimitiveValue idMask = null;
						ICPrimitive condition = null;
						boolean isInterPartition = false;
						// For a foreign source partition, the bit belongs to that partition's
						// slot. It is handled only in the segment that holds it, and its clear
						// condition is the source buffer element ANDed with the mask.
						if (srcPartition != destPartition)
						{
							long bitPositionOfSrcPartition = eventInst.getBitPositionOfSrcPartition(srcPartition);
							CPrimitiveValue srcEventBufferSegment = AbstractNonTimingEventInstance.getSegment(bitPositionOfSrcPartition);
							if (index.equals(srcEventBufferSegment))
							{
								CPrimitiveVariable srcEventBuffer = (CPrimitiveVariable) getEventBuffer(srcPartition).getElement(srcEventBufferSegment);
								idMask = AbstractNonTimingEventInstance.getIdMask(bitPositionOfSrcPartition);
								condition = srcEventBuffer.bitAnd(idMask);
								isInterPartition = true;
							}
						}
						else if (index.equals(eventInst.getSegment()))
						{
							idMask = eventInst.getIdMask();
						}
						
						if (idMask != null)
						{
							ICBoolean executionCondition = null;
							// A bit of a timing-mapped event may be cleared only when its timing
							// event runs in this activation. Without a timing event the key stays
							// null and the clear is unconditional.
							if (eventInst.getMappedTiming() != null)
							{
								if (executionCounterMacroArg != null){
									executionCondition = eventInst.getMappedTiming().getMappingScenarioA2ExecutionCondition(executionCounterMacroArg, this);
								} else if (activatedEventsMacroArg != null){
									// B2 example: if the mapped timing OS event is among
									// ActivatedEvents, the AND is non-zero and the bit is cleared.
									executionCondition = activatedEventsMacroArg.bitAnd(eventInst.getMappedTiming().getOsEvent()).isNotEqualTo(CPrimitiveValue.unsignedValue(0L));
								}
							}
							// LinkedHashMap accepts a null key and keeps first-seen order, so
							// events that share an execution condition end up under one if block.
							eventClearConditions.computeIfAbsent(executionCondition, newSet->new LinkedHashSet<InternalEventBufferClearCondition>())
												.add(new InternalEventBufferClearCondition(idMask, condition, isInterPartition));
						}
					}
				}
				
				for (Map.Entry<ICBoolean, Set<InternalEventBufferClearCondition>> execConditionEventClearConditionEntry : eventClearConditions.entrySet()){
					CStatements clearConditionStatments = criticalSectionBlock;
					if (execConditionEventClearConditionEntry.getKey() != null){
						// A null key means the clears are appended directly, without an if.
						clearConditionStatments = clearConditionStatments.ifBlock(execConditionEventClearConditionEntry.getKey());
					}
					final Set<InternalEventBufferClearCondition> intraPartitionEventClearConditions = 
							execConditionEventClearConditionEntry.getValue().stream()
							.filter(cond->!cond.isInterPartition)
							.collect(Collectors.toCollection(LinkedHashSet::new));
					final Set<InternalEventBufferClearCondition> interPartitionEventClearConditions = 
							execConditionEventClearConditionEntry.getValue().stream()
							.filter(cond->cond.isInterPartition)
							.collect(Collectors.toCollection(LinkedHashSet::new));
					if (intraPartitionEventClearConditions.size() > 0)
					{
						final Set<ICPrimitive> idMasks = intraPartitionEventClearConditions.stream()
								.map(cond->cond.idMask)
								.collect(Collectors.toCollection(LinkedHashSet::new));
						// For masks m1 and m2 this emits buffer &= ~(m1 | m2), which clears all
						// consumed own-partition bits at once.
						clearConditionStatments.appendsn(taskEventBuffer.assignByBitAnd(ICPrimitive.getBitORedConditions(idMasks).bitNot()));
					}
					if (interPartitionEventClearConditions.size() > 0)
					{
						final Set<ICPrimitive> idMasks = interPartitionEventClearConditions.stream()
								.map(cond->cond.idMask)
								.collect(Collectors.toCollection(LinkedHashSet::new));
						final Set<ICPrimitive> clearCondition = interPartitionEventClearConditions.stream()
								.map(cond->cond.clearCondition)
								.collect(Collectors.toCollection(LinkedHashSet::new));
						// Inter-partition bits are first cleared and then ORed back from
						// (sourceBuffer & mask). After this step they mirror the bits still set in
						// the source partitions' buffers.
						clearConditionStatments.appendsn(taskEventBuffer.assignByBitAnd(ICPrimitive.getBitORedConditions(idMasks).bitNot()));
						clearConditionStatments.appendsn(taskEventBuffer.assignByBitOr(ICPrimitive.getBitORedConditions(clearCondition)));
					}
				}
			}
			final CPrimitiveMacroVariable execConditionMacroArg = executionCounterMacroArg != null ? 
					executionCounterMacroArg : activatedEventsMacroArg;
			// The macro has two parameters when an execution condition argument exists, and only
			// EventBuffer otherwise.
			m_getAndClearEventsMacro = execConditionMacroArg != null ? new CFunctionLikeMacro("Rte_GetAndClearEvents_" + getName(), statements, eventBufferMacroArg, execConditionMacroArg) : new CFunctionLikeMacro("Rte_GetAndClearEvents_" + getName(), statements, eventBufferMacroArg);
		}
		return m_getAndClearEventsMacro;
	}
	
	/**
	 * One bit to clear for one event and source partition. clearCondition is set only for
	 * inter-partition entries, where it re-derives the bit from the source buffer.
	 */
	private class InternalEventBufferClearCondition
	{
		final ICPrimitive idMask;
		final ICPrimitive clearCondition;
		final boolean isInterPartition;
		InternalEventBufferClearCondition(final ICPrimitive idMask, final ICPrimitive condition, final boolean isInterPartition){
			this.idMask = idMask;
			this.clearCondition = condition;
			this.isInterPartition = isInterPartition;
		}
		@Override
		@SuppressWarnings("boxing")
		public String toString()
		{
			return String.format("Mask: %s, ClearCondition: %s, IsInterPartition: %s", idMask, clearCondition != null ? clearCondition : "", isInterPartition);
		}
	}
	
	@SuppressWarnings("boxing")
	public void calculateMappingScenario()
	{
		Assert.assertTrue("Recalculation of task mapping scenario", Objects.isNull(getMappingScenario()));
		// Constituent attributes
		int noOfNonTimingEvents = 0;
		int noOfRteNonTimingEventsTriggerRunnableIntraPartition = 0;
		int noOfRteNonTimingEventsTriggerRunnableInterPartition = 0;		
		int noOfBswNonTimingEventsTriggerSchedulableIntraPartition = 0;
		int noOfBswNonTimingEventsTriggerSchedulableInterPartition = 0;
		int noOfBackgroundEvents = 0;
		int noOfCat2Executables = 0;
		int noOfBswTimingEvents = 0;
		int noOfRteTimingEvents = 0;
		boolean hasDebouncedActivations = false;
		boolean hasSynchModeSwitchBehaviour = false;
		TimingEventInstance timingEventInstance = null;
		Set<TimingEventInstance.TimingEventInstanceKey> compatibleTimingEventSet = new LinkedHashSet<>();
		List<Pair<Long, Long>> listOfPeriods = new ArrayList<>();

		// perform initial analysis of the constituent attributes of all task methods
		final Set<AbstractEventInstance> eventsRequiringRteInternalEventBuffers = new LinkedHashSet<AbstractEventInstance>(getEventInstances().size());

		for (AbstractEventInstance eventInstance : getEventInstances())
		{
			// Did task method have mapped timing event ?
			if (eventInstance.getMappedTiming() != null)
			{
				if (EventType.RTE.equals(eventInstance.getEventType())){
					noOfRteTimingEvents++;
				} else {
					noOfBswTimingEvents++;
				}
				timingEventInstance = eventInstance.getMappedTiming();
				if (!eventInstance.equals(eventInstance.getMappedTiming()) && !(eventInstance instanceof OperationInvokedEventInstance) && !(eventInstance instanceof ModeSwitchEventInstance) && !(eventInstance instanceof ModeSwitchEventGroupInstance)){
					eventsRequiringRteInternalEventBuffers.add(eventInstance);
				}
				// Executables with debounced activation are keyed MDD-independent and all others
				// minimum-start-interval-independent. Timing events with equal keys therefore
				// count as one compatible timing event, so the set size is what A1 and A2 test.
				compatibleTimingEventSet.add(timingEventInstance.getKey().getExecutable().isDebouncedActivation() ? timingEventInstance.getMddIndependentKey() : timingEventInstance.getMinimumStartIntervalIndependentKey());
				listOfPeriods.add(new Pair<>(timingEventInstance.getPeriod(), 
						timingEventInstance.getOffset()));
			} else
			{
				Assert.assertType("eventInstance must be instanceof AbstractNonTimingEventInstance", 
						eventInstance, AbstractNonTimingEventInstance.class);
				noOfNonTimingEvents++;
				
				// Only events that trigger an executable go into the per-kind counters, and
				// background events are counted only when they are intra-partition.
				if (eventInstance.isTriggeringExecutable())
				{
					if (eventInstance.isIntraPartitionEvent())
					{
						if (EventType.RTE.equals(eventInstance.getEventType())){
							noOfRteNonTimingEventsTriggerRunnableIntraPartition++;
						} else {
							noOfBswNonTimingEventsTriggerSchedulableIntraPartition++;
						}
						if (eventInstance instanceof BackgroundEventInstance)
						{
							noOfBackgroundEvents++;
						}
					} else
					{
						if (EventType.RTE.equals(eventInstance.getEventType())){
							noOfRteNonTimingEventsTriggerRunnableInterPartition++;
						} else {
							noOfBswNonTimingEventsTriggerSchedulableInterPartition++;
						}
					}
				}
			}

			// Did task method have mapped synch mode switch event group instances?
			if (eventInstance instanceof ModeSwitchEventGroupInstance)
			{
				hasSynchModeSwitchBehaviour |= ((ModeSwitchEventGroupInstance)eventInstance).getModeDeclarationGroupInstance().isSynchronizationNeeded();
			}

			for (TaskEventMapping mapping : eventInstance.getMappings()){
				final AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
				// A debounced executable counts only if its event supports debounced activation.
				hasDebouncedActivations |= eventInstance.isDebouncedActivationSupported() && executableInstance.isDebouncedActivation();
				
				// Did task method have mapped CAT 2 runnable?
				RunnableInstance runnable = null;
				// A BSW schedulable counts as CAT2 through its mapped runnable instance, and a
				// plain runnable counts through its own category.
				if (executableInstance instanceof BswSchedulableInstance) {
					runnable = ((BswSchedulableInstance)executableInstance).getMappedRunnableInstance();
				} else if (executableInstance instanceof RunnableInstance){
					runnable = (RunnableInstance)executableInstance;
				}
				if (runnable != null && EventRunnableTaskUtils.ExecutableCategoryType.CAT2.equals(runnable.getCategory()))
				{
					noOfCat2Executables++;
				}
			}
		}
		 
		m_containsBswTimingEvent = noOfBswTimingEvents > 0;
		m_containsRteTimingEvent = noOfRteTimingEvents > 0;
		
		final int noOfTimingEvents = noOfBswTimingEvents + noOfRteTimingEvents; 
		final int noOfBswNonTimingEventsTriggerSchedulable = noOfBswNonTimingEventsTriggerSchedulableIntraPartition + noOfBswNonTimingEventsTriggerSchedulableInterPartition; 
		final int noOfRteNonTimingEventsTriggerRunnable = noOfRteNonTimingEventsTriggerRunnableIntraPartition + noOfRteNonTimingEventsTriggerRunnableInterPartition;
		final boolean taskContainsBswEvent = m_containsBswTimingEvent || noOfBswNonTimingEventsTriggerSchedulable > 0;
		final boolean taskContainsRteEvent = m_containsRteTimingEvent || noOfRteNonTimingEventsTriggerRunnable > 0;
		final boolean taskContainsMixedRteAndBswEvents = taskContainsBswEvent && taskContainsRteEvent;
		// canBeBasicTask is false only for a configured EXTENDED type, so that configuration alone
		// forces a non-A and non-B1 scenario.
		final boolean isExtendedTaskRequired = hasDebouncedActivations || noOfCat2Executables > 0 || !canBeBasicTask() || hasSynchModeSwitchBehaviour;
		
		// The task is an SchM task when it has any BSW event, or RTE timing events while each
		// partition has its own schedule table.
		m_schMTask = taskContainsBswEvent || (m_containsRteTimingEvent && IntermediateModel.getInstance().getEcucAccessor().rte.isOneScheduleTablePerPartitionEnabled());
		
		// Determine the scenario by applying several rules
		if (isScenarioA1(compatibleTimingEventSet, noOfNonTimingEvents, isExtendedTaskRequired))
		{
			m_mappingScenario = TaskMappingScenarioType.A1;
			m_autostart = false;
			// timingEventInstance is non-null here because a single compatible key means at least
			// one timing event was seen. Period and offset come from the last timing event
			// visited.
			m_period = timingEventInstance.getPeriod();
			m_offset = timingEventInstance.getOffset();
		} else if (isScenarioA2(compatibleTimingEventSet, noOfNonTimingEvents, taskContainsMixedRteAndBswEvents, isExtendedTaskRequired))
		{
			m_mappingScenario = TaskMappingScenarioType.A2;
			m_autostart = false;
			// A2 derives one common activation period, offset and cycle length from all timing
			// events. The cycle length later sizes the execution counter.
			final ExpiryPointsUtils.PeriodOffsetCycleData computedValues = ExpiryPointsUtils.computePeriodAndOffset(listOfPeriods);
			m_period = computedValues.period;
			m_offset = computedValues.offset;
			m_cycleLength = computedValues.cycleLength;
		} else if (isScenarioB1(compatibleTimingEventSet, 
				noOfRteNonTimingEventsTriggerRunnableIntraPartition, noOfRteNonTimingEventsTriggerRunnableInterPartition,
				noOfBswNonTimingEventsTriggerSchedulableIntraPartition, noOfBswNonTimingEventsTriggerSchedulableInterPartition, 
				noOfBackgroundEvents, isExtendedTaskRequired))
		{
			m_mappingScenario = TaskMappingScenarioType.B1;
			// B1 is autostarted only when it has been marked as a background task.
			m_autostart = isBackgroundTask();
			m_period = 0;
		} else if (getEventInstances().isEmpty()){
			// A task with no events is NONE and isGenerated returns false for it.
			m_mappingScenario = TaskMappingScenarioType.NONE;			
			m_autostart = false;
			m_period = 0;
		} else
		{
			m_mappingScenario = TaskMappingScenarioType.B2;
			m_autostart = true;
			m_period = 0;
			
			// A non-SchM task always needs the RTE shutdown event. An SchM task needs it when it
			// mixes RTE and BSW events with a CAT2 executable, or has a BSW schedulable mapped to
			// a CAT2 runnable.
			m_requiresRteShutdownEvent = !m_schMTask || (taskContainsMixedRteAndBswEvents && noOfCat2Executables > 0) || isRteShutdownEventRequiredForSchmTask();
			int defaultEvents = 2;
			if (m_schMTask && m_requiresRteShutdownEvent) ++defaultEvents; /* additional one for SchM_ShutdownEvent. */

			/* An internal event buffer is only needed if more than one intra partition non-timing event triggers an
			 * executable and the events mapped to this task exceed the number of available OS events.
			 */
			final int noOfNonTimingEventsTriggerExecutableIntraPartition = noOfRteNonTimingEventsTriggerRunnableIntraPartition + noOfBswNonTimingEventsTriggerSchedulableIntraPartition;
			// Example: with 20 timing events, 10 non-timing events and 3 default events, the total
			// of 33 exceeds 32. If at least two intra-partition non-timing events trigger
			// executables, a buffer is then needed.
			final boolean isEventBufferRequired = 
					noOfNonTimingEventsTriggerExecutableIntraPartition > 1 && noOfTimingEvents + noOfNonTimingEvents + defaultEvents > OS_MAX_EVENTS;
			if (isEventBufferRequired)
			{
				/* Intra partition non-timing events that don't always need a real OS event
				 * are managed in the internal EventBuffer.
				 */ 
				eventsRequiringRteInternalEventBuffers.addAll(
						getEventInstances().stream()
						.filter(event -> event.isIntraPartitionEvent() && event instanceof AbstractNonTimingEventInstance && !((AbstractNonTimingEventInstance)event).isRealOsEventAlwaysRequired())
						.collect(Collectors.toCollection(LinkedHashSet::new)));
			}
		}
		
		if (eventsRequiringRteInternalEventBuffers.size() > 0){
			// Bits start at 1. An intra-partition event takes one bit. An inter-partition event
			// starts at the next bit, reserves it when its own partition is a source, and then
			// takes one bit per other source partition. Example: intra A gets 1; B with sources
			// {own, P2, P3} has position 2, reserves 2, and gives P2 bit 3 and P3 bit 4, so the
			// maximum is 4.
			int eventBitPos = 1; 
			for (AbstractNonTimingEventInstance eventInstance : eventsRequiringRteInternalEventBuffers.stream()
					.filter(event -> event instanceof AbstractNonTimingEventInstance && event.isTriggeringExecutable())
					.map(event -> (AbstractNonTimingEventInstance)event)
					.collect(Collectors.toCollection(LinkedHashSet::new)))
			{
				eventInstance.setEventBitPosition(eventBitPos);
				
				if (!eventInstance.isIntraPartitionEvent())
				{
					if (eventInstance.getSrcPartitions().stream()
							.anyMatch(part -> part == m_partition)){
						// reserve a bit for the task's own partition
						eventBitPos++;
					}
					
					for (Partition srcPartition : eventInstance.getSrcPartitions().stream()
							.filter(part->part!=m_partition)
							.collect(Collectors.toCollection(LinkedHashSet::new)))
					{
						eventInstance.setSrcPartitionBitPosition(srcPartition, eventBitPos);
						m_maxEventBufferBitPosition = eventBitPos;
						++eventBitPos;
					}					
				} else
				{
					m_maxEventBufferBitPosition = eventBitPos;
					++eventBitPos;
				}
			}
		}
	}

	/**
	 * Used for the BSW inter-partition task. The period comes from the RTE configuration in
	 * nanoseconds. Zero makes the task an autostarted event-waiting task with shutdown, COM send
	 * and Det events; a positive period activates it periodically and sets the SchM flag only with
	 * one schedule table per partition.
	 */
	public void calculateBswInterPartitionMappingScenario(){
		final IntermediateModel imModel = IntermediateModel.getInstance();
		m_mappingScenario = TaskMappingScenarioType.BSW;
		m_period = GeneralHelpers.toNanos(imModel.getEcucAccessor().rte.getBswOsTaskPeriod());
		m_autostart = m_period == 0;
		if (m_autostart){
			final OsEvent shutdownEvent = imModel.addOrGetOsEvent(IRteEvents.RTE_SHUTDOWN_EVENT_NAME.toString());
			addUsedOsEvent(shutdownEvent);

			if (getPartition().isComTaskNeededForSendSigs()){
				if (getPartition().getSendSignals().size() > 0){
					// The event names embed the partition's toString, giving one event per
					// partition.
					final OsEvent sendComSignalEvent = imModel.addOrGetOsEvent("Rte_OSSendComSignalEvent" + getPartition().toString());
					addUsedOsEvent(sendComSignalEvent);
				}
				if (getPartition().getSendSignalGroups().size() > 0){
					final OsEvent sendComSignalGroupEvent = imModel.addOrGetOsEvent("Rte_OSSendComSignalGroupEvent" + getPartition().toString());
					addUsedOsEvent(sendComSignalGroupEvent);
				}
			}
			if (DetHelpers.isBswTaskNeededForInterPartitionDetCall()){
				final OsEvent reportDetErrorEvent = imModel.addOrGetOsEvent(IRteEvents.IP_DET_ERROR_EVENT_NAME.toString());
				addUsedOsEvent(reportDetErrorEvent);
			}
		} else if (imModel.getEcucAccessor().rte.isOneScheduleTablePerPartitionEnabled()){
			m_schMTask = true;
		}
	}
	
	/**
	 * A1 holds when there is exactly one compatible timing key, no non-timing event, and a basic
	 * task is allowed.
	 */
	protected boolean isScenarioA1(final Set<TimingEventInstance.TimingEventInstanceKey> compatibleTimingEventSet, 
			final int noOfNonTimingEvents, final boolean isExtendedTaskRequired){
		final boolean oneTimingEvent = compatibleTimingEventSet.size() == 1;
		final boolean noNonTimingEvents = noOfNonTimingEvents == 0;
		return oneTimingEvent && noNonTimingEvents && !isExtendedTaskRequired;	
	}
	
	/**
	 * A2 holds when there are several compatible timing keys, no non-timing events, and a basic
	 * task is allowed. Mixing RTE and BSW events is accepted only when each partition has one
	 * schedule table.
	 */
	protected boolean isScenarioA2(final Set<TimingEventInstance.TimingEventInstanceKey> compatibleTimingEventSet, 
			final int noOfNonTimingEvents, final boolean taskContainsMixedRteAndBswEvents, final boolean isExtendedTaskRequired){
		final boolean moreThanOneCompatibleTimingEvent = compatibleTimingEventSet.size() > 1;
		final boolean noNonTimingEvents = noOfNonTimingEvents == 0;
		final boolean isOneScheduleTablePerPartitionEnabled = IntermediateModel.getInstance().getEcucAccessor().rte.isOneScheduleTablePerPartitionEnabled();
		return moreThanOneCompatibleTimingEvent && noNonTimingEvents && !isExtendedTaskRequired && (!taskContainsMixedRteAndBswEvents || isOneScheduleTablePerPartitionEnabled);
	}
	
	/**
	 * B1 holds when there are no timing events and either exactly one triggering event that is not
	 * background, or only intra-partition background events. Example: 3 background events and
	 * nothing else give B1, whereas 1 background plus 1 other intra event fail both tests.
	 */
	protected boolean isScenarioB1(final Set<TimingEventInstance.TimingEventInstanceKey> compatibleTimingEventSet, 
			final int noOfRteNonTimingEventsTriggerRunnableIntraPartition, final int noOfRteNonTimingEventsTriggerRunnableInterPartition,
			final int noOfBswNonTimingEventsTriggerSchedulableIntraPartition, final int noOfBswNonTimingEventsTriggerSchedulableInterPartition,
			final int noOfBackgroundEvents, final boolean isExtendedTaskRequired){
		final boolean noTimingEvents = compatibleTimingEventSet.isEmpty();
		final boolean oneNonTimingEvent = noOfRteNonTimingEventsTriggerRunnableIntraPartition + noOfRteNonTimingEventsTriggerRunnableInterPartition 
				+ noOfBswNonTimingEventsTriggerSchedulableIntraPartition + noOfBswNonTimingEventsTriggerSchedulableInterPartition == 1;
		final boolean onlyBackgroundEvents = noOfBackgroundEvents == noOfRteNonTimingEventsTriggerRunnableIntraPartition + noOfBswNonTimingEventsTriggerSchedulableIntraPartition
				&& noOfBackgroundEvents > 0 && noOfRteNonTimingEventsTriggerRunnableInterPartition == 0 && noOfBswNonTimingEventsTriggerSchedulableInterPartition == 0;
		return noTimingEvents && ((oneNonTimingEvent && noOfBackgroundEvents == 0) || onlyBackgroundEvents) && !isExtendedTaskRequired;
	}
		
	/**
	 * Needs a computed scenario, since a null scenario fails the switch. A1, A2 and BSW get an
	 * activation only when periodic, B2 gets per-event alarms or actions, and B1 and NONE get
	 * nothing.
	 */
	public void allocateAlarmOrScheduleTableAction(final Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventNames,
			final Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventAlarmNames)
	{
		switch(m_mappingScenario)
		{
		case A1:
		case A2:
		case BSW:
			if (m_period > 0){ 
				allocateA1A2BswAlarmOrScheduleTableAction();
			}
			break;
		case B2:
			allocateB2AlarmOrScheduleTableAction(osTimingEventNames, osTimingEventAlarmNames);
			break;
		default:
		}
	}

	private void allocateA1A2BswAlarmOrScheduleTableAction()
	{
		// A chained task is triggered only through its chain head, so only unchained tasks or
		// heads get an activation.
		if (getTaskChain() == null || isTaskChainStart())
		{
			final EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
			
			if (ecucAccessor.rte.isOSEKCompatibilityMode()){
				final OsAlarm alarm = m_partition.addOrGetOsAlarm("Rte_TriggerTaskAlarm_" + getName());
				alarm.setSchMAlarm(m_schMTask);
				alarm.setAction(OsActionType.ACTIVATETASK);
				alarm.setAutostart(true);
				alarm.setPeriod(m_period);
				// The alarm offset adds the configured SchM or RTE schedule table offset to the
				// task offset.
				final long schedAlarmOffsetNanoseconds = getOffset() + getConfiguredOsSchedTableOffset(ecucAccessor, m_schMTask);
				alarm.setOffset(schedAlarmOffsetNanoseconds);
				alarm.setOsTask(this);
			} else {
				final Partition scheduleTablePartition = getScheduleTablePartition(m_partition);
				final OsScheduleTable scheduleTable = scheduleTablePartition.addOrGetOsScheduleTable((m_schMTask ? "SchM" : "Rte") + "_DefaultScheduleTable" + scheduleTablePartition.getPartitionSuffix());
				scheduleTable.setSchMScheduleTable(m_schMTask);
				// The action registers itself with the schedule table of the partition that hosts
				// schedule tables, and the table name prefix follows the SchM flag.
				new ScheduleTableAction(scheduleTable, this, OsActionType.ACTIVATETASK, m_period, m_offset, null);
			}
		}
	}
	
	/**
	 * Registers the shutdown events this B2 task waits for, then gives every mapped event an OS
	 * event. Timing events are fired by alarms (OSEK compatibility mode) or by schedule table
	 * actions; non-timing events get trigger or wait-point events. It finally lets each event
	 * allocate its debounced-activation alarm.
	 */
	private void allocateB2AlarmOrScheduleTableAction(final Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventNames,
			final Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventAlarmNames)
	{
		final IntermediateModel imModel = IntermediateModel.getInstance();
		final EcuCDataModelAccessor ecucAccessor = imModel.getEcucAccessor();
		
		if (m_schMTask){
			final OsEvent shutdownEvent = imModel.addOrGetOsEvent(IRteEvents.SCHM_SHUTDOWN_EVENT_NAME.toString());
			addUsedOsEvent(shutdownEvent);
		}
		if (m_requiresRteShutdownEvent){
			final OsEvent shutdownEvent = imModel.addOrGetOsEvent(IRteEvents.RTE_SHUTDOWN_EVENT_NAME.toString());
			addUsedOsEvent(shutdownEvent);
		}
		
		OsScheduleTable rteScheduleTable = null;
		OsScheduleTable bswScheduleTable = null;
		
		if (ecucAccessor.rte.isOSEKCompatibilityMode() == false){
			// The SchM table carries BSW timing events and, with one table per partition, also RTE
			// timing events.
			if (m_containsBswTimingEvent ||	(m_containsRteTimingEvent && ecucAccessor.rte.isOneScheduleTablePerPartitionEnabled())) {
				bswScheduleTable = m_partition.addOrGetOsScheduleTable("SchM_DefaultScheduleTable" + m_partition.getPartitionSuffix());
				bswScheduleTable.setSchMScheduleTable(true);
			}
			
			if (m_containsRteTimingEvent) {
				if (ecucAccessor.rte.isOneScheduleTablePerPartitionEnabled() == false) {
					final Partition scheduleTablePartition = getScheduleTablePartition(m_partition);
					rteScheduleTable = scheduleTablePartition.addOrGetOsScheduleTable("Rte_DefaultScheduleTable" + scheduleTablePartition.getPartitionSuffix());
				} else {
					// With one table per partition, RTE and BSW timing events share the SchM
					// table.
					rteScheduleTable = bswScheduleTable;
				}
			}
		}
		
		for (AbstractEventInstance eventInstance : getEventInstances())
		{
			if (eventInstance.getMappedTiming() != null)
			{
				final TimingEventInstance tei = eventInstance.getMappedTiming();
				// The name is looked up per MDD-independent key in the caller's map, so events
				// sharing a key across tasks reuse one OS event.
				final OsEvent osEvent = imModel.addOrGetOsEvent(getOsTimingEventName(osTimingEventNames, tei));
				eventInstance.setOsEvent(osEvent);
				addUsedOsEvent(osEvent);
				
				if (ecucAccessor.rte.isOSEKCompatibilityMode()){
					final OsAlarm alarm = m_partition.addOrGetOsAlarm(getOsTimingEventAlarmName(osTimingEventAlarmNames, tei));
					// Once any BSW event uses the alarm, it stays an SchM alarm, and that flag
					// selects which configured offset is added below.
					alarm.setSchMAlarm(alarm.isSchMAlarm() || EventType.BSW.equals(eventInstance.getEventType()));
					alarm.setAction(OsActionType.SETEVENT);
					alarm.setSetOsEvent(osEvent);
					alarm.setAutostart(true);
					alarm.setPeriod(tei.getPeriod());
					final long schedAlarmOffsetNanoseconds = tei.getOffset() + getConfiguredOsSchedTableOffset(ecucAccessor, alarm.isSchMAlarm());
					alarm.setOffset(schedAlarmOffsetNanoseconds);
					alarm.setOsTask(this);
				} else {
					final OsScheduleTable parentTable = EventType.BSW.equals(eventInstance.getEventType()) ? bswScheduleTable : rteScheduleTable;
					new ScheduleTableAction(parentTable, this, OsActionType.SETEVENT, tei.getPeriod(), tei.getOffset(), osEvent);
				}
			} else
			{
				Assert.assertType("eventInstance must be instanceof AbstractNonTimingEventInstance", 
						eventInstance, AbstractNonTimingEventInstance.class);
				/* Non-timing events */
				final AbstractNonTimingEventInstance nonTimingEvt = (AbstractNonTimingEventInstance)eventInstance;
				if (nonTimingEvt.isTriggeringExecutable())
				{
					if (nonTimingEvt.isNeedsOsEvent())
					{
						final OsEvent osEvent;
						// All buffered events share a single trigger event, and the buffer bits
						// tell which of them fired.
						if (nonTimingEvt.isEventBufferUsage()){
							osEvent = imModel.addOrGetOsEvent(TRIGGER_EXECUTABLE_EVENT_NAME.toString());
						} else {
							osEvent = imModel.addOrGetOsEvent((nonTimingEvt.getRteUsedOsEvent() != null) ?
									nonTimingEvt.getRteUsedOsEvent() :
									"Rte_OSTriggerExecutableEvent_" + nonTimingEvt.getTaskIds() + "_" + nonTimingEvt.getName(this));
						}
						nonTimingEvt.setOsEvent(osEvent);
						addUsedOsEvent(osEvent);
					}
				} 
				/* Resolve wait point events or Rte_Switch receiver finished events */
				else
				{
					final OsEvent osEvent;
					// These wait-point kinds share one resolve event, while every other wait point
					// gets an event named after its task ids and name.
					if (eventInstance instanceof SynchronousServerFinishedEventInstance ||
						eventInstance instanceof AsynchronousServerCallReturnsEventInstance || 
						eventInstance instanceof ModeSwitchEventGroupInstance.ModeSwitchStepFinishedEventInstance)
					{
						osEvent = imModel.addOrGetOsEvent(IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME.toString());
					} else
					{
						osEvent = imModel.addOrGetOsEvent("Rte_OSResolveWaitPointEvent_" + eventInstance.getTaskIds() + "_" + eventInstance.getName(this));
					}
					eventInstance.setOsEvent(osEvent);
					addUsedOsEvent(osEvent);
				}
			}
			
			// Runs for every event instance, timing or not.
			eventInstance.allocateDebouncedActivationAlarm(this);
		}
	}
	
	private static long getConfiguredOsSchedTableOffset(EcuCDataModelAccessor ecucAccessor, boolean isSchMAlarm) {
	    double schedAlarmOffsetDouble = isSchMAlarm ? ecucAccessor.schM.getOsScheduleTableOffset() : ecucAccessor.rte.getOsScheduleTableOffset();
	    // A NaN or infinite configured offset is replaced by 0.1 before conversion to nanoseconds.
	    if (Double.isNaN(schedAlarmOffsetDouble) || Double.isInfinite(schedAlarmOffsetDouble)) {
            schedAlarmOffsetDouble = 0.1;
        }
	    return GeneralHelpers.toNanos(schedAlarmOffsetDouble);
	}

	public static Partition getScheduleTablePartition(final Partition partition)
	{
		// The configured single schedule-table partition is used when it resolves to a partition;
		// otherwise the given partition is returned.
		final Partition scheduleTablePartition = IntermediateModel.getInstance()
				.getPartition(IntermediateModel.getInstance()
						.getEcucAccessor().rte.getSingleScheduleTablePartition());
		return scheduleTablePartition != null ? scheduleTablePartition : partition;
	}
	
	private String getOsTimingEventName(final Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventNames,
			final TimingEventInstance timingEventInstance){
		final TimingEventInstance.TimingEventInstanceKey eventKey = timingEventInstance.getMddIndependentKey();
		String eventName = osTimingEventNames.get(eventKey);
		if (eventName == null){
			// The first caller for a key fixes the name, preferring an OS event name stored in the
			// key. Later tasks with the same key get that name from the map.
			eventName = (eventKey.getUsedOsEventName() != null) ? eventKey.getUsedOsEventName() : 
			"Rte_OSTimingEvent_" + getName() + "_" + timingEventInstance.getName(this);
			osTimingEventNames.put(eventKey, eventName);
		}
		return eventName;
	}

	private String getOsTimingEventAlarmName(final Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventAlarmNames,
			final TimingEventInstance timingEventInstance){
		final TimingEventInstance.TimingEventInstanceKey eventKey = timingEventInstance.getMddIndependentKey();
		String alarmName = osTimingEventAlarmNames.get(eventKey);
		if (alarmName == null){
			// As with event names, the first task to ask for a key fixes the alarm name for all
			// later callers.
			alarmName = STR_RTE_TRIGGER_TASK_ALARM + getName() + "_" + timingEventInstance.getName(this);
			osTimingEventAlarmNames.put(eventKey, alarmName);
		}
		return alarmName;
	}

	private boolean canBeBasicTask(){
		return TaskType.AUTO.equals(getTaskType()) || TaskType.BASIC.equals(getTaskType());
	}

	@Override
	public void sanityCheck(final AbstractIPChannel ipChannel, final boolean read, final AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionContextState){
		final long coreId = getPartition().getCoreId();
		final boolean exception;
		if (read){
			exception = !ipChannel.getConsumerInfo(coreId).getTasks().contains(this);
			runtimeExecutionContextState.addConsumerTasks(Collections.singleton(this));
		} else {
			exception = !ipChannel.getProducerInfo(coreId).getTasks().contains(this);
			runtimeExecutionContextState.addProducerTasks(Collections.singleton(this));
		}
		if (exception){
			throw new IllegalStateException("The " + ipChannel.getClass().getSimpleName() + " " + ipChannel.getName() + " is called from the task " + getName() +
					" but the task is not in the list of the expected " + (read ? "consumer" : "producer") + " tasks");
		}
	}
		
	/**
	 * Grants access to the task to every partition's OS application and, if configured, to the BSW
	 * OS application.
	 */
	public eb.tresos.os.svcneeds.OsTask.TaskEntry createTaskEntry(){
		final eb.tresos.os.svcneeds.OsTask.TaskEntry entry = new eb.tresos.os.svcneeds.OsTask.TaskEntry();
		entry.setName(this.getName());
		for (final Partition part : IntermediateModel.getInstance().getPartitions()){
			final DCtxt application = part.getOsApplication();
			if (application != null){
				entry.getAccessingApplications().add(new SingleValue(application.getName()));
			}
		}
		final DCtxt bswOsAppl = IntermediateModel.getInstance().getEcucAccessor().rte.getBswOsApplication();
		if (bswOsAppl != null){
			entry.getAccessingApplications().add(new SingleValue(bswOsAppl.getName()));
		}
		return entry;
	}
	
	public boolean isGenerated(){
		// Before calculateMappingScenario the scenario is null, which also counts as generated
		// here.
		return m_mappingScenario != TaskMappingScenarioType.NONE;
	}
	
	@Override
	public IConstantProvider getConstantProvider() {
		// SchM tasks take their constants from the SchM provider, and all other tasks from the RTE
		// provider.
		return m_schMTask ? SchMConstantProvider.getInstance() : RteConstantProvider.getInstance();
	}
	
	// /////////////////////////////////////////
	// Attributes
	// /////////////////////////////////////////
	@XmlElement(name = "autostart")
	private boolean m_autostart;
	@XmlElement(name = "backgroundTask")
	private boolean m_backgroundTask = false;
	@XmlElement(name = "cycleLengthNanos")
	private long m_cycleLength;
	@XmlElement(name = "mappingScenario")
	private TaskMappingScenarioType m_mappingScenario;
	@XmlElement(name = "maxEventBufferBitPosition")
	private int m_maxEventBufferBitPosition;
	@XmlElement(name = "offsetNanos")
	private long m_offset;
	/**
	 * Activation period in nanoseconds. It is 0 for event-driven scenarios and for a non-periodic
	 * BSW task.
	 */
	@XmlElement(name = "periodNanos")
	protected long m_period;
	@XmlElement(name = "schMTask")
	private boolean m_schMTask;

	private final Set<OsResource> m_usedOsResources = new LinkedHashSet<>();
	/**
	 * Cache built on the first call to getOrderedEventMappings and never refreshed afterwards.
	 */
	private List<TaskEventMapping> m_orderedEventMappings = null;
	@XmlElementWrapper(name = "usedOsEvents")
	@XmlElement(name = "osEventRef")
	@XmlIDREF
	private final Set<OsEvent> m_usedOsEvents = new LinkedHashSet<>();
	@XmlElementWrapper(name = "eventInstances")
	@XmlElement(name = "eventInstanceRef")
	@XmlIDREF
	private final Set<AbstractEventInstance> m_eventInstances = new LinkedHashSet<>();
	
	private final Partition m_partition;
	private TaskFunction m_taskFunction;
	private Long m_priority = null; 
	private Long m_runtimePriority = null;
	@XmlElement(name = "internalResourceName")
	private String m_internalResourceName = "";
	@XmlElement(name = "taskSchedule")
	private TaskSchedule m_taskSchedule = null;
	@XmlElement(name = "taskType")
	private TaskType m_taskType = null;
	private CPrimitiveVariable m_executionCounter = null;
	private CPrimitiveVariable m_currentEventVariable = null;
	private CVariable m_currentRteEventsVariable = null;
	private CFunctionLikeMacro m_getAndClearEventsMacro;
	private TaskChain m_taskChain;
	private boolean m_containsBswTimingEvent = false;
	private boolean m_containsRteTimingEvent = false;
	/**
	 * Computed only in the B2 branch, and read when allocating B2 events.
	 */
	private boolean m_requiresRteShutdownEvent;
	/**
	 * A null value means not computed yet; Long.MIN_VALUE means the task has no schedule point.
	 */
	private Long m_lastSchedulePointPosition = null;
	

	// /////////////////////////////////////////
	// Constants
	// /////////////////////////////////////////
	private static final String TRIGGER_EXECUTABLE_EVENT_NAME = "Rte_OSTriggerExecutableEvent";
	private static final String STR_RTE_TRIGGER_TASK_ALARM = "Rte_TriggerTaskAlarm_";
	/**
	 * Number of OS events per task used as the limit when deciding whether B2 needs the internal
	 * event buffer.
	 */
	private static final int OS_MAX_EVENTS = 32;
	
	@XmlElement
	public boolean isUnknownTask()
	{
		return false;
	}

	public List<TaskEventMapping> getOrderedEventMappings()
	{
		// Built once. Events or mappings added afterwards are not reflected.
		if (m_orderedEventMappings == null){
			m_orderedEventMappings = new LinkedList<>();
			final TaskEventMappingComparator eventMappingComparator = new TaskEventMappingComparator(true);
			
			for (final AbstractEventInstance aei : getEventInstances()){
				// Sorting the group's mappings first makes the kept mapping the first one in
				// comparator order.
				if (aei instanceof ModeSwitchEventGroupInstance){ // only the first mapping of a mode switch event group is kept
					final List<TaskEventMapping> mswMappings = new ArrayList<>(aei.getMappings());
					Collections.sort(mswMappings, eventMappingComparator);
					final TaskEventMapping mapping = mswMappings.iterator().next();
					m_orderedEventMappings.add(mapping);
				} else {
					m_orderedEventMappings.addAll(aei.getMappings());
				}
			}
			// The final sort orders all mappings of all events with the same comparator.
			Collections.sort(m_orderedEventMappings, eventMappingComparator);
			return m_orderedEventMappings;
		}
		return m_orderedEventMappings;
	}
	
	public long getLastSchedulePointPosition()
	{
		if (m_lastSchedulePointPosition == null) {
			m_lastSchedulePointPosition = Long.MIN_VALUE;
			// Only B2 tasks or tasks holding an internal resource are scanned, and others keep the
			// Long.MIN_VALUE sentinel.
			if (getMappingScenario() == TaskMappingScenarioType.B2 || getUsedOsResources().stream().anyMatch(x -> x.getType() == OsResourceType.INTERNAL)) {
				final List<TaskEventMapping> eventMappings = getOrderedEventMappings();
				// Iterates from the end, so the first executable found with a schedule point gives
				// the last such position.
				final ListIterator<TaskEventMapping> it = eventMappings.listIterator(eventMappings.size());
				while (it.hasPrevious()) {
					final TaskEventMapping em = it.previous();
					final AbstractExecutableInstance ae = em.getExecutableInstance();
					if (ae.hasSchedulePoint()) {
						m_lastSchedulePointPosition = em.getPosition();
						break;
					}
				}
			}
		}
		return m_lastSchedulePointPosition;
	}
	
	public boolean isPartitionActiveCheckNeeded(){
		// A check is needed when schedule tables live on a different partition than this task.
		return getScheduleTablePartition(m_partition) != m_partition;
	}
	
	private boolean isRteShutdownEventRequiredForSchmTask(){
		// True only for SchM tasks that map at least one BSW schedulable whose mapped runnable is
		// CAT2.
		return m_schMTask && 
				getEventInstances().stream()
				.flatMap(ei -> ei.getMappings().stream())
				.anyMatch(em -> em.getExecutableInstance() instanceof BswSchedulableInstance && 
				((BswSchedulableInstance) em.getExecutableInstance()).getMappedRunnableInstance() != null &&
				((BswSchedulableInstance) em.getExecutableInstance()).getMappedRunnableInstance().getCategory() == eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils.ExecutableCategoryType.CAT2);
	}
	
	public boolean hasBswTimingEvent()
	{
		return m_containsBswTimingEvent;
	}
}
