/*
 * Groups the mode switch event instances of one provided mode declaration group instance for one
 * destination partition. They are indexed as on-entry per mode, on-exit per mode and on-transition
 * per mode pair. The group's mappings and OS tasks are the union over its members, so members
 * should be added and mapped before allocateModeTasks runs. allocateModeTasks either creates OS
 * tasks in the destination partition and, when synchronization is needed, a registered
 * step-finished event, or, for async direct calls, clears every mapping's task name. Private
 * JAXB-annotated getters flatten the three maps into wrapper objects for XML output.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Represents Mode Switch Events originating from the same Mode Declaration
 * Group Instance.
 * 
 * Note: An event instance group does not have its own event model, this is used
 * to just do the mapping to the tasks using the various getters.
 */
public class ModeSwitchEventGroupInstance extends AbstractNonTimingEventInstance {
	
	/**
	 * The mode switch finished event belonging to the mode switch event group instance.
	 * The event is mapped to a task of the Mode Switch Events belonging to the group.
	 */
	public static class ModeSwitchStepFinishedEventInstance extends AbstractNonTimingEventInstance {
		
		/**
		 * The step-finished event uses prefix "MSSFE" and resolves a waitpoint instead of
		 * triggering an executable.
		 */
		public ModeSwitchStepFinishedEventInstance(Partition destinationPartition, EventType eventType, String eventName) {
			super(destinationPartition, eventType, "MSSFE", eventName, EventActionType.RESOLVE_WAITPOINT);
		}
	}
	
	/**
	 * JAXB wrapper pairing one mode with its event set. With XmlAccessType.NONE only the annotated
	 * fields are written, and the mode is written as an ID reference.
	 */
	@XmlAccessorType(XmlAccessType.NONE)
	private static class ModeDeclarationToModeSwitchEventInstances {
		@XmlElement(name = "modeDeclarationRef")
		@XmlIDREF
		public final ModeDeclarationInstance modeDeclarationInstance;
		@XmlElementWrapper(name = "modeSwitchEventInstances")
		@XmlElement(name = "modeSwitchEventInstance")
		public final Set<ModeSwitchEventInstance> modeSwitchEventInstances;
		
		public ModeDeclarationToModeSwitchEventInstances(ModeDeclarationInstance modeDeclarationInstance, Set<ModeSwitchEventInstance> modeSwitchEventInstances) {
			this.modeDeclarationInstance = modeDeclarationInstance;
			this.modeSwitchEventInstances = modeSwitchEventInstances;
		}
	}
	
	/**
	 * Same wrapper for transitions, holding the two modes of a map key as separate ID references.
	 */
	@XmlAccessorType(XmlAccessType.NONE)
	private static class ModeDeclarationsToModeSwitchEventInstances {
		@XmlElement(name = "modeDeclarationFromRef")
		@XmlIDREF
		public final ModeDeclarationInstance modeDeclarationInstanceFrom;
		@XmlElement(name = "modeDeclarationToRef")
		@XmlIDREF
		public final ModeDeclarationInstance modeDeclarationInstanceTo;
		@XmlElementWrapper(name = "modeSwitchEventInstances")
		@XmlElement(name = "modeSwitchEventInstance")
		public final Set<ModeSwitchEventInstance> modeSwitchEventInstances;
		
		public ModeDeclarationsToModeSwitchEventInstances(ModeDeclarationInstance modeDeclarationInstanceFrom, ModeDeclarationInstance modeDeclarationInstanceTo, Set<ModeSwitchEventInstance> modeSwitchEventInstances) {
			this.modeDeclarationInstanceFrom = modeDeclarationInstanceFrom;
			this.modeDeclarationInstanceTo = modeDeclarationInstanceTo;
			this.modeSwitchEventInstances = modeSwitchEventInstances;
		}
	}
	
	// There can be multiple OnEntry event instances per entered Mode.
	private final Map<ModeDeclarationInstance, Set<ModeSwitchEventInstance>> onEntryEventInstances = new LinkedHashMap<>();
	
	// There can be multiple OnExit event instances per leaving Mode
	private final Map<ModeDeclarationInstance, Set<ModeSwitchEventInstance>> onExitEventInstances = new LinkedHashMap<>();
	
	// There can be multiple OnTransition event instances per pair of Modes
	private final Map<Pair<ModeDeclarationInstance, ModeDeclarationInstance>, Set<ModeSwitchEventInstance>> onTransitionEventInstances = new LinkedHashMap<>();
	
	/**
	 * Kept for the name key and for looking up the group instance's identifier per partition.
	 */
	private final Partition m_destinationPartition;
	
	/**
	 * Written to XML as an ID reference to the group instance rather than as a nested copy.
	 */
	@XmlElement(name = "modeDeclarationGroupInstanceRef")
	@XmlIDREF
	private final AbstractPModeDeclarationGroupInstance m_modeDeclarationGroupInstance;
	
	public ModeSwitchEventGroupInstance(Partition destinationPartition, EventType eventType, AbstractPModeDeclarationGroupInstance pmdgi) {
		super(destinationPartition, eventType, "MSE", pmdgi.getUniqueIdentifier(destinationPartition), EventActionType.TRIGGER_EXECUTABLE);
		Assert.assertNotNull("mdgi", pmdgi);
		
		m_modeDeclarationGroupInstance = pmdgi;
		m_destinationPartition = destinationPartition;
		// The group instance records this group under the destination partition before any source
		// partitions are set.
		pmdgi.addModeSwitchEventGroup(destinationPartition, this);
		// The group instance's own partition is always a source. A group connected across
		// partitions additionally counts the destination partition.
		addSrcPartition(m_modeDeclarationGroupInstance.getPartition());
		if (m_modeDeclarationGroupInstance.isConnectedInterPartition()) {
			addSrcPartition(destinationPartition);
		}
	}
	
	public AbstractPModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
		return m_modeDeclarationGroupInstance;
	}	

	@Override
	protected String getNameKey() {
		// The key concatenates one OS task name, or "" when none is assigned, with the group
		// identifier. A task "T1" and identifier "G" give "T1G", so the key changes once
		// allocateModeTasks assigns tasks.
		return (getOneOsTask() != null ? getOneOsTask().getName() : "")  + m_modeDeclarationGroupInstance.getUniqueIdentifier(m_destinationPartition);
	}
		
	public void addOnEntryEventInstance(ModeDeclarationInstance modeDeclarationInstance, ModeSwitchEventInstance msei) {
		// computeIfAbsent creates an insertion-ordered set the first time a mode is seen; the
		// lambda's parameter is the map key and is unused.
		onEntryEventInstances.computeIfAbsent(modeDeclarationInstance, (mseiSet) -> new LinkedHashSet<>()).add(msei);
	}

	public boolean hasOnEntryEventInstances() {
		return !onEntryEventInstances.isEmpty();
	}
	
	public Set<ModeSwitchEventInstance> getOnEntryEventInstance(ModeDeclarationInstance modeDeclarationInstance) {
		final Set<ModeSwitchEventInstance> mseiSet = onEntryEventInstances.get(modeDeclarationInstance);
		// Unknown modes yield an immutable empty set rather than null. A known mode yields the
		// live internal set, so changes by the caller alter the group.
		return mseiSet != null ? mseiSet : Collections.<ModeSwitchEventInstance>emptySet();
	}

	@XmlElementWrapper(name = "onEntryInstances")
	@XmlElement(name = "onEntryInstance")
	private Set<ModeDeclarationToModeSwitchEventInstances> getOnEntryEventInstances() {
		Set<ModeDeclarationToModeSwitchEventInstances> ret = new LinkedHashSet<>();
		for (Map.Entry<ModeDeclarationInstance, Set<ModeSwitchEventInstance>> entry : onEntryEventInstances.entrySet()) {
			ret.add(new ModeDeclarationToModeSwitchEventInstances(entry.getKey(), entry.getValue()));
		}
		
		return ret;
	}
	
	@XmlElementWrapper(name = "onExitInstances")
	@XmlElement(name = "onExitInstance")
	private Set<ModeDeclarationToModeSwitchEventInstances> getOnExitEventInstances() {
		Set<ModeDeclarationToModeSwitchEventInstances> ret = new LinkedHashSet<>();
		for (Map.Entry<ModeDeclarationInstance, Set<ModeSwitchEventInstance>> entry : onExitEventInstances.entrySet()) {
			ret.add(new ModeDeclarationToModeSwitchEventInstances(entry.getKey(), entry.getValue()));
		}
		
		return ret;
	}
	
	@XmlElementWrapper(name = "onTransitionInstances")
	@XmlElement(name = "onTransitionInstance")
	private Set<ModeDeclarationsToModeSwitchEventInstances> getOnTransitionEventInstances() {
		Set<ModeDeclarationsToModeSwitchEventInstances> ret = new LinkedHashSet<>();
		for (Map.Entry<Pair<ModeDeclarationInstance, ModeDeclarationInstance>, Set<ModeSwitchEventInstance>> entry : onTransitionEventInstances.entrySet()) {
			ret.add(new ModeDeclarationsToModeSwitchEventInstances(entry.getKey().getFirst(), entry.getKey().getLast(), entry.getValue()));
		}
		
		return ret;
	}
	
	public void addOnExitEventInstance(ModeDeclarationInstance modeDeclarationInstance, ModeSwitchEventInstance msei) {
		onExitEventInstances.computeIfAbsent(modeDeclarationInstance, (mseiSet) -> new LinkedHashSet<>()).add(msei);
	}

	public boolean hasOnExitEventInstances() {
		return !onExitEventInstances.isEmpty();
	}
	
	public Set<ModeSwitchEventInstance> getOnExitEventInstance(ModeDeclarationInstance modeDeclarationInstance) {
		final Set<ModeSwitchEventInstance> mseiSet = onExitEventInstances.get(modeDeclarationInstance);
		return mseiSet != null ? mseiSet : Collections.<ModeSwitchEventInstance>emptySet();
	}
	
	public void addOnTransitionEventInstance(ModeDeclarationInstance enterModeDeclarationInstance, ModeDeclarationInstance leavingModeDeclarationInstance, ModeSwitchEventInstance msei) {
		// The key is built as (entered mode, left mode). getOnTransitionEventInstance builds a new
		// Pair in the same order, so lookups only match if Pair compares by its elements.
		final Set<ModeSwitchEventInstance> mseiSet = onTransitionEventInstances.computeIfAbsent(new Pair<ModeDeclarationInstance, ModeDeclarationInstance>( enterModeDeclarationInstance, leavingModeDeclarationInstance), (x) -> new LinkedHashSet<>());
		mseiSet.add(msei);
	}
	
	public boolean hasOnTransitionEventInstances() {
		return !onTransitionEventInstances.isEmpty();
	}
	
	public Set<ModeSwitchEventInstance> getOnTransitionEventInstance(ModeDeclarationInstance onEnterModeDeclarationInstance, ModeDeclarationInstance onExitModeDeclarationInstance) {
		final Set<ModeSwitchEventInstance> mseiSet = onTransitionEventInstances.get(new Pair<ModeDeclarationInstance, ModeDeclarationInstance>(onEnterModeDeclarationInstance, onExitModeDeclarationInstance));
		return mseiSet != null ? mseiSet : Collections.<ModeSwitchEventInstance>emptySet();
	}
	
	public boolean containsOnEntryModeSwitchEventInstance(ModeSwitchEventInstance msei) {
		// All sets are merged before the membership test, so an instance filed under several modes
		// is still found once.
		Set<ModeSwitchEventInstance> allMsei = new LinkedHashSet<>();
		for (Set<ModeSwitchEventInstance> mseiSet : onEntryEventInstances.values()) {
			allMsei.addAll(mseiSet);
		}
		
		return allMsei.contains(msei);
	}

	public boolean containsOnExitModeSwitchEventInstance(ModeSwitchEventInstance msei) {
		Set<ModeSwitchEventInstance> allMsei = new LinkedHashSet<>();
		for (Set<ModeSwitchEventInstance> mseiSet : onExitEventInstances.values()) {
			allMsei.addAll(mseiSet);
		}
		
		return allMsei.contains(msei);
	}

	public boolean containsOnTransitionModeSwitchEventInstance(ModeSwitchEventInstance msei) {
		Set<ModeSwitchEventInstance> allMsei = new LinkedHashSet<>();
		for (Set<ModeSwitchEventInstance> mseiSet : onTransitionEventInstances.values()) {
			allMsei.addAll(mseiSet);
		}
		
		return allMsei.contains(msei);
	}
	
	@Override
	public Set<TaskEventMapping> getMappings() {
		Set<TaskEventMapping> eventMappings = new LinkedHashSet<>();
		// The group holds no mappings of its own; an empty group yields an empty set.
		for (ModeSwitchEventInstance msei : getAllEventInstances()) {
			eventMappings.addAll(msei.getMappings());
		}
		return eventMappings;
	}

	/**
	 * Order is all on-entry members, then on-exit, then on-transition, each in insertion order. An
	 * instance filed in several categories keeps only its first position.
	 */
	public Set<ModeSwitchEventInstance> getAllEventInstances() {
		Set<ModeSwitchEventInstance> allMsei = new LinkedHashSet<>();
		for (Set<ModeSwitchEventInstance> msei : onEntryEventInstances.values()) {
			allMsei.addAll(msei);
		}
		for (Set<ModeSwitchEventInstance> msei : onExitEventInstances.values()) {
			allMsei.addAll(msei);
		}
		for (Set<ModeSwitchEventInstance> msei : onTransitionEventInstances.values()) {
			allMsei.addAll(msei);
		}
		
		return allMsei;
	}
	
	@Override
	public Set<OsTask> getOsTasks() {
		final Set<OsTask> tasks = new LinkedHashSet<>();
		for (ModeSwitchEventInstance msei : getAllEventInstances()) {
			// allocateModeTasks gives each member the same tasks it adds to the group, so this
			// union matches those tasks.
			tasks.addAll(msei.getOsTasks());
		}
		return tasks;
	}
	
	@Override
	public boolean isNeedsOsEvent() {
		// Mode switches always needs OS event, except for async direct call....
		return !getModeDeclarationGroupInstance().isAsyncDirectCall(getDestPartition());
	}
	
	public void allocateModeTasks() {
		// Only groups that are not async direct calls get OS tasks; the else branch handles the
		// others.
		if (!m_modeDeclarationGroupInstance.isAsyncDirectCall(getDestPartition())) {
			for (ModeSwitchEventInstance msei : getAllEventInstances()) {
				for (final TaskEventMapping mapping : msei.getMappings()) {
					// Mappings without a task are skipped. addOrGetOsTask returns the partition's
					// task of that name, so two mappings naming one task share it.
					if (mapping.isMappedToTask()) {
						final OsTask task = getDestPartition().addOrGetOsTask(mapping.getTaskName());
						msei.addOsTask(task);
						addOsTask(task);
					}
				}
			}
			
			// The finished event is created after task allocation so that getOneOsTask and
			// getNameKey already see a task.
			if (m_modeDeclarationGroupInstance.isSynchronizationNeeded()) {
				// create ModeSwitchStepFinishedEventInstance and register it in the MDGI
				
				// the finished event is always triggered by the same task
				final ModeSwitchStepFinishedEventInstance mssfei = new ModeSwitchStepFinishedEventInstance(getDestPartition(), getEventType(), getNameKey());
				
				// The finished event is registered in the intermediate model as an event of its
				// own, separate from this group.
				IntermediateModel.getInstance().addEvent(mssfei);
				
				mssfei.addOsTask(getOneOsTask());
				
				// Every mode-user partition with mode switch events becomes a source of the
				// finished event, which is then stored on the group instance under the destination
				// partition.
				m_modeDeclarationGroupInstance.getAllModeUserPartitionsWithMSEs().forEach((p) -> mssfei.addSrcPartition(p));
				m_modeDeclarationGroupInstance.addModeSwitchStepFinishedEventInstance(getDestPartition(), mssfei);
			}
			
		}
		else {
			// For async direct calls every member mapping loses its task name, so no task is
			// allocated for it.
			for (TaskEventMapping em : getMappings()) {
				em.setTaskName(null);
			}
		}
	}
	
	@Override
	public boolean isDebouncedActivationSupported() {
		// The group never supports debounced activation, whatever its members are.
		return false;
	}
	
	@Override
	public boolean hasModeDisablingDependencys() {
		// The group itself always reports no mode-disabling dependencies.
		return false;
	}
}
