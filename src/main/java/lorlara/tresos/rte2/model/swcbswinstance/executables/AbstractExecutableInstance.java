package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.RteRipsEnterExitBlock;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IExecutableCallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.irv.AbstractImplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractEventMapping;
import lorlara.tresos.rte2.model.events.EventActionType;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntityActivationReason;

import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;

/**
 * An instance of an executable entity (runnable or BSW module entity) of a SWC or BSW module
 * instance: it is triggered by event instances through task mappings or called directly, and it
 * uses API functions.
 */
public abstract class AbstractExecutableInstance extends AbstractUUID {

	/** Which task mappings of an executable are taken into account. */
	public enum EventMappingFilter {
		/** All mappings, also those of events that only resolve a wait point of the executable. */
		All,
		/** Only the mappings of events that trigger (start) the executable. */
		Exclusive
	}

	private final AbstractSwcBswInstance m_parent;

	private final IExecutableEntity m_executableEntity;

	/**
	 * Linked sets keep insertion order so the generated code is stable, and adding an element
	 * twice has no effect.
	 */
	private final Set<TaskEventMapping> m_taskMappings = new LinkedHashSet<>();

	private final Set<AbstractAPIFunction> m_apiFunctions = new LinkedHashSet<>();

	private final Set<ExclusiveArea> m_runsInExclusiveAreas = new LinkedHashSet<>();

	/**
	 * Each event representation maps to a single cached reason object, so its macro is defined
	 * once.
	 */
	private final Map<IExecutableEntityActivationReason, ExecutableEntityActivationReason> m_activationReasons = new LinkedHashMap<>();

	private CPrimitiveVariable m_activationReasonVariable;

	/**
	 * This stays null until the first debounced request, and is never built for executables
	 * without a minimum start interval.
	 */
	private List<CPrimitiveVariable> m_debouncedActVariables;

	protected AbstractExecutableInstance(AbstractSwcBswInstance parent, IExecutableEntity executableEntity) {
		Assert.assertNotNull("parent", parent);
		Assert.assertNotNull("executableEntity", executableEntity);
		m_parent = parent;
		m_executableEntity = executableEntity;
	}

	public AbstractSwcBswInstance getParent() {
		return m_parent;
	}

	public IExecutableEntity getExecutableEntity() {
		return m_executableEntity;
	}

	public String getExecutableEntityRef() {
		return DataModelAccess.getASPath(m_executableEntity);
	}

	@XmlElement(name = "name")
	public String getName() {
		return m_executableEntity.getShortName();
	}

	/** @return the C symbol of the function implementing the executable */
	public abstract String getEntryPoint();

	/** @return the prefix of the activation reason and minimum start interval macros, Rte or SchM */
	protected abstract String getMacroPrefix();

	/** @return the prototype of the function implementing the executable */
	public abstract CFunctionPrototype<?> getFunctionPrototype();

	/** @return the arguments the executable is called with by the RTE, activation reason excluded */
	protected List<ICValue> getStandardCallArguments() {
		return new ArrayList<>();
	}

	/**
	 * @return the executable this one is mapped to by a SWC/BSW mapping (runnable to BSW module
	 *         entity and back), or null
	 */
	public abstract AbstractExecutableInstance getMappedExecutableInstance();

	/** @return true if the executable declares exclusive areas it can enter explicitly */
	public abstract boolean isCanEnterExclusiveArea();

	/** @return true if the executable may run in several tasks at the same time (is reentrant) */
	public abstract boolean isCanBeInvokedConcurrently();

	/** @return the identifier of the executable, unique in the model: its instance's and its name */
	public String getUniqueIdentifier() {
		return getParent().getUniqueIdentifier() + "_" + getName();
	}

	public EventRunnableTaskUtils.ExecutableCategoryType getCategory() {
		return EventRunnableTaskUtils.getExecutableCategory(m_executableEntity);
	}

	/** An executable with wait points gives up the CPU inside its task (a scheduling point). */
	public boolean hasSchedulePoint() {
		return EventRunnableTaskUtils.ExecutableCategoryType.CAT2.equals(getCategory());
	}

	// ---- task mappings

	public void addTaskMapping(TaskEventMapping mapping) {
		m_taskMappings.add(mapping);
	}

	/** @return the task mappings of the events of this executable, filtered */
	public Set<TaskEventMapping> getTaskMappings(EventMappingFilter filter) {
		return m_taskMappings.stream().filter(mapping -> isIncluded(mapping, filter))
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	private static boolean isIncluded(TaskEventMapping mapping, EventMappingFilter filter) {
		if (filter == EventMappingFilter.All) {
			return true;
		}
		final AbstractEventInstance event = mapping.getEventInstance();
		// Timing events always pass. Non-timing events pass only if they trigger the executable;
		// events that only resolve a wait point do not.
		return !(event instanceof AbstractNonTimingEventInstance)
				|| ((AbstractNonTimingEventInstance) event).getAction() == EventActionType.TRIGGER_EXECUTABLE;
	}

	/** @return the event instances of the filtered task mappings */
	public Set<AbstractEventInstance> getTriggeredByEvents(EventMappingFilter filter) {
		return getTaskMappings(filter).stream().map(TaskEventMapping::getEventInstance)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** @return the tasks of the filtered task mappings that are mapped to a task */
	public Set<OsTask> getMappedTasks(EventMappingFilter filter) {
		final Set<OsTask> tasks = new LinkedHashSet<>();
		for (TaskEventMapping mapping : getTaskMappings(filter)) {
			if (mapping.isMappedToTask()) {
				final OsTask task = m_parent.getPartition().getOsTask(mapping.getTaskName());
				// If the task name is unknown to the partition, the event instance's own tasks are
				// used instead.
				if (task != null) {
					tasks.add(task);
				} else {
					tasks.addAll(mapping.getEventInstance().getOsTasks());
				}
			}
		}
		return tasks;
	}

	public boolean isMappedToTask(EventMappingFilter filter) {
		return getTaskMappings(filter).stream().anyMatch(TaskEventMapping::isMappedToTask);
	}

	// ---- API functions

	public void addAPIFunction(AbstractAPIFunction apiFunction) {
		GeneralHelpers.nullSafeAdd(m_apiFunctions, apiFunction);
	}

	public Set<? extends AbstractAPIFunction> getAPIFunctions() {
		return Collections.unmodifiableSet(m_apiFunctions);
	}

	/** @return the API functions of this executable that are of the given class */
	public <T> Set<T> getAPIFunctions(Class<T> clazz) {
		return m_apiFunctions.stream().filter(clazz::isInstance).map(clazz::cast)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * The API functions of the given class used in the calling context of this executable: its
	 * own and those of the executables it calls directly (transitively, e.g. server runnables of
	 * direct synchronous calls), each mapped to the executable that uses it. An API used by
	 * several of them is mapped to the first one found, this executable first.
	 */
	public <T> Map<T, AbstractExecutableInstance> collectAPIsForCallingContext(Class<T> clazz) {
		final Map<T, AbstractExecutableInstance> result = new LinkedHashMap<>();
		collectAPIsForCallingContext(clazz, result, new LinkedHashSet<>());
		return result;
	}

	private <T> void collectAPIsForCallingContext(Class<T> clazz, Map<T, AbstractExecutableInstance> result,
			Set<AbstractExecutableInstance> visited) {
		// The visited set stops endless recursion on cyclic direct calls and makes sure each
		// executable is collected only once.
		if (!visited.add(this)) {
			return;
		}
		for (T api : getAPIFunctions(clazz)) {
			// The first user wins. This executable is handled before its callees, so its own APIs
			// are never attributed to a callee.
			result.putIfAbsent(api, this);
		}
		for (IDirectCallable directCallable : getAPIFunctions(IDirectCallable.class)) {
			for (AbstractExecutableInstance callee : directCallable.getDirectCalledExecutables()) {
				// Null callees are skipped.
				if (callee != null) {
					callee.collectAPIsForCallingContext(clazz, result, visited);
				}
			}
		}
	}

	// ---- exclusive areas

	public void addRunsInExclusiveArea(ExclusiveArea exclusiveArea) {
		GeneralHelpers.nullSafeAdd(m_runsInExclusiveAreas, exclusiveArea);
	}

	public Set<ExclusiveArea> getRunsInExclusiveAreas() {
		return Collections.unmodifiableSet(m_runsInExclusiveAreas);
	}

	/** @return true if the executable runs inside any exclusive area */
	public boolean isRunInsideExclusiveArea() {
		return !m_runsInExclusiveAreas.isEmpty();
	}

	public boolean isRunInsideExclusiveArea(ExclusiveArea exclusiveArea) {
		return m_runsInExclusiveAreas.contains(exclusiveArea);
	}

	// ---- activation reasons

	/**
	 * The activation reason of the executable for the given representation of an event, or null
	 * if the event sets no activation reason.
	 */
	public ExecutableEntityActivationReason getActivationReason(IExecutableEntityActivationReason representation) {
		if (representation == null) {
			return null;
		}
		// The reason is created on first request and reused afterwards, giving names like
		// Rte_ActivatingEvent_<entry point>_<symbol>.
		return m_activationReasons.computeIfAbsent(representation,
				rep -> new ExecutableEntityActivationReason(getMacroPrefix() + "_ActivatingEvent_" + getEntryPoint() + "_" + rep.getSymbol(),
						rep.getBitPosition()));
	}

	/** @return true if the executable is called with its activation reason */
	public boolean isActivationReasonRequired() {
		return !m_executableEntity.getActivationReasons().isEmpty();
	}

	/** @return the smallest unsigned type that holds all activation reason bits, or null */
	public PrimitiveImplementationDataType getActivationReasonDataType() {
		if (!isActivationReasonRequired()) {
			return null;
		}
		// Starting at 0 means that a single reason at bit 0 still needs a one-bit mask.
		long maxBit = 0;
		for (IExecutableEntityActivationReason reason : m_executableEntity.getActivationReasons()) {
			maxBit = Math.max(maxBit, reason.getBitPosition());
		}
		// The mask covers bits 0 to maxBit. For example, maxBit 3 gives 15, which fits 8 bits;
		// maxBit 8 gives 511, which needs 16 bits.
		return ModelHelpers.getSuitableUnsignedIntegerType((1L << (maxBit + 1)) - 1, true);
	}

	/**
	 * The variable collecting the activation reasons of the events that activate the executable
	 * in a task before it runs; null if the executable has no activation reasons.
	 */
	public CPrimitiveVariable getActivationReasonVariable() {
		// The variable is created once. getActivationReasonDataType is non-null here because
		// reasons are required.
		if (m_activationReasonVariable == null && isActivationReasonRequired()) {
			m_activationReasonVariable = getActivationReasonDataType().createCVariable(
					getMacroPrefix() + "_ActivationReason_" + getEntryPoint(), null, CScope.GLOBAL);
			// Zero means no activation reason has been collected yet.
			m_activationReasonVariable.setInitValue(m_activationReasonVariable.getDataType().getZeroInitializationValue());
		}
		return m_activationReasonVariable;
	}

	/** @return the definitions of the activation reason and minimum start interval macros */
	public List<AbstractCMacro> getActivationReasonMacros() {
		final List<AbstractCMacro> macros = new ArrayList<>();
		for (IExecutableEntityActivationReason reason : m_executableEntity.getActivationReasons()) {
			macros.add(getActivationReason(reason).generateDefinition(false));
		}
		// The minimum start interval macro is emitted only for debounced executables, in ticks of
		// the partition's counter.
		if (isDebouncedActivation()) {
			macros.add(new CDefineMacro(getMinStartIntervalMacroName(),
					CPrimitiveValue.unsignedValue(getMinimumStartIntervalTicks())));
		}
		return macros;
	}

	// ---- debounced activation

	/** @return the minimum start interval of the executable in nanoseconds, 0 if none */
	public long getMinimumStartInterval() {
		final Double interval = m_executableEntity.getMinimumStartInterval();
		// A missing interval yields 0, which turns debounced activation off.
		return interval != null ? GeneralHelpers.toNanos(interval) : 0L;
	}

	private long getMinimumStartIntervalTicks() {
		final double secondsPerTick = IntermediateModel.getInstance().getEcucAccessor().os
				.getOsCounterSecondsPerTick(m_parent.getPartition().getCounter());
		// The interval is converted from nanoseconds to seconds and then to ticks, rounding up so
		// the debounce is never shorter than configured. For example, 2.5 ms with 1 ms per tick
		// gives 3 ticks.
		return (long) Math.ceil((getMinimumStartInterval() / 1.0e9) / secondsPerTick);
	}

	/** An executable with a minimum start interval is activated debounced by an alarm. */
	public boolean isDebouncedActivation() {
		return getMinimumStartInterval() > 0;
	}

	public String getMinStartIntervalMacroName() {
		return getMacroPrefix() + "_MinStartInterval_" + getEntryPoint();
	}

	/**
	 * The variables of the debounced activation: the ticks of the last start, then the state of
	 * the debounce alarm. Empty for executables without debounced activation.
	 */
	public List<CPrimitiveVariable> getDebouncedActVariables() {
		if (!isDebouncedActivation()) {
			return Collections.emptyList();
		}
		// Both variables are created once, in a fixed order: last start ticks first, then the
		// alarm state. Callers can rely on that position.
		if (m_debouncedActVariables == null) {
			final ImplementationDataTypes idts = ImplementationDataTypes.getInstance();
			final CPrimitiveVariable lastStartTicks = new CPrimitiveVariable(idts.getStdOsType(ImplementationDataTypes.StdOsType.TickType),
					getMacroPrefix() + "_LastStartTicks_" + getEntryPoint(), CPrimitiveValue.unsignedValue(0L), null, CScope.GLOBAL);
			final CPrimitiveVariable alarmState = new CPrimitiveVariable(idts.getUint8(),
					getMacroPrefix() + "_DebounceAlarmState_" + getEntryPoint(),
					IRteDefines.RTE_DEBOUNCE_ALARM_INIT, null, CScope.GLOBAL);
			m_debouncedActVariables = Collections.unmodifiableList(Arrays.asList(lastStartTicks, alarmState));
		}
		return m_debouncedActVariables;
	}

	// ---- calls

	/** @return the arguments of a call, with the activation reason variable last if required */
	private List<ICValue> getCallArguments(List<ICValue> arguments, ICValue activationReason) {
		final List<ICValue> result = new ArrayList<>(arguments);
		if (isActivationReasonRequired()) {
			// When the executable needs an activation reason but none is given, 0 is passed so
			// that the argument count still matches the prototype.
			result.add(activationReason != null ? activationReason : CPrimitiveValue.unsignedValue(0L));
		}
		return result;
	}

	/**
	 * Generates the call of the executable from a task or batch: the collected activation
	 * reasons are passed if the executable has some.
	 */
	public void generateStandardCall(ICallingContext context, CStatements statements, TaskEventMapping mapping,
			boolean generateImplicitIrvUpdate) {
		final List<ICValue> args = getCallArguments(getStandardCallArguments(), getActivationReasonVariable());
		// Implicit IRVs are updated before the call (false) and written back after it (true).
		if (generateImplicitIrvUpdate) {
			AbstractImplicitIrvAPIFunction.generateImplicitIrvUpdate(this, statements, false);
		}
		appendInsideExclusiveAreas(statements, mapping, m_runsInExclusiveAreas.iterator(), getFunctionPrototype().call(args.toArray(new ICValue[0])));
		if (generateImplicitIrvUpdate) {
			AbstractImplicitIrvAPIFunction.generateImplicitIrvUpdate(this, statements, true);
		}
	}

	/**
	 * Generates a direct call of the executable from an API function (trigger, mode switch); the
	 * call is guarded by the mode disabling dependencies, if any.
	 */
	public void generateDirectCall(IExecutableCallingContext context, CStatements statements, AbstractEventMapping mapping,
			Class<? extends AbstractEventInstance> eventInstanceClass, Set<AbstractModeDisablingDependency> modeDisablingDependencies) {
		CStatements target = statements;
		// A null or empty set of dependencies leaves the call unguarded.
		if (modeDisablingDependencies != null && !modeDisablingDependencies.isEmpty()) {
			target = statements.ifBlock(AbstractModeDisablingDependency.generateModeDisablingDependCondition(context, modeDisablingDependencies));
		}
		// A direct call without a mapping passes activation reason 0.
		final ExecutableEntityActivationReason reason = mapping != null ? mapping.getActivationReason() : null;
		final List<ICValue> args = getCallArguments(getStandardCallArguments(), reason);
		appendInsideExclusiveAreas(target, mapping, m_runsInExclusiveAreas.iterator(), getFunctionPrototype().call(args.toArray(new ICValue[0])));
	}

	/**
	 * Generates the call of the executable as server of an operation, with the given arguments;
	 * the return value is assigned to returnValue if given.
	 */
	public void generateServerExecutableCall(CStatements statements, AbstractEventMapping mapping, CVariable returnValue,
			List<? extends ICValue> arguments, ICValue activationReason) {
		final List<ICValue> args = new ArrayList<>(getStandardCallArguments());
		// Server arguments follow the standard arguments, and the activation reason, if required,
		// comes last.
		args.addAll(arguments);
		final ICValue call = getFunctionPrototype().call(getCallArguments(args, activationReason).toArray(new ICValue[0]));
		appendInsideExclusiveAreas(statements, mapping, m_runsInExclusiveAreas.iterator(), returnValue != null ? returnValue.assignValue(call) : call);
	}

	/**
	 * Appends the call of the executable between the enter of the exclusive areas it runs inside
	 * and their exit, in reverse order; an area implemented by an RTE plug-in encloses the rest
	 * between the plug-in's enter and exit for the mapping.
	 */
	private void appendInsideExclusiveAreas(CStatements statements, AbstractEventMapping mapping, Iterator<ExclusiveArea> areas,
			ICValue call) {
		// This recursion consumes the iterator: each call handles one area and nests the rest
		// inside it.
		if (!areas.hasNext()) {
			statements.appendsn(call);
			return;
		}
		final ExclusiveArea ea = areas.next();
		// An area handled by an RTE plug-in is used only when a mapping exists. Without a mapping
		// the area falls back to a plain enter and exit.
		if (EADataConsistencyMechanismType.RTE_PLUGIN == ea.getDataConsistencyMechanism() && mapping != null) {
			final RteRipsEnterExitBlock block = new RteRipsEnterExitBlock(statements, ea, mapping);
			statements.append(block);
			appendInsideExclusiveAreas(block, mapping, areas, call);
		} else {
			// The enter comes before, and the exit after, everything the nested areas append.
			// Exits therefore appear in the reverse order of the enters.
			ea.generateEnterExit(statements, true);
			appendInsideExclusiveAreas(statements, mapping, areas, call);
			ea.generateEnterExit(statements, false);
		}
	}

	@Override
	public String toString() {
		return getName() + " of " + m_parent;
	}
}
