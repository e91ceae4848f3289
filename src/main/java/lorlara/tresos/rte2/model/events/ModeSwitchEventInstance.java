/*
 * Stands for one mode switch event by taking its name, OS event, event bit position, task IDs and
 * partitions from the owning ModeSwitchEventGroupInstance, so all events of a group share one
 * identity. It never asks for its own OS event and does not support debounced activation. In the
 * RTE initialization runnable batch it adds itself to the batch. Its action there goes through the
 * task mapping back into generateCall with mode disabling dependencies switched on, which hands
 * the call to the superclass.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.RteInitializationRunnableBatch;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;

import java.util.Set;

/**
 * Class which represents ModeSwitchEvents as event instances.
 *
 */
public class ModeSwitchEventInstance extends RteInitRunnableBatchEventInstance {
	private final ModeSwitchEventGroupInstance modeSwitchEventGroupInstance;
	private final IAbstractEvent modeSwitchEvent;

	public ModeSwitchEventInstance(EventType eventType, EventActionType action, ModeSwitchEventGroupInstance modeSwitchEventGroupInstance, IAbstractEvent modeSwitchEvent) {
		// The group is read before any check, so a null group fails here. "MSE" is the short
		// prefix passed on, with an empty identifier, since getName and the other lookups come
		// from the group.
		super(modeSwitchEventGroupInstance.getDestPartition(), eventType, "MSE", "", action);
		this.modeSwitchEventGroupInstance = modeSwitchEventGroupInstance;
		Assert.assertNotNull("modeSwitchEvent", modeSwitchEvent);
		this.modeSwitchEvent = modeSwitchEvent;
		// The group's mapped timing is taken once, at construction, rather than looked up on each
		// call.
		setMappedTiming(modeSwitchEventGroupInstance.getMappedTiming());
	}


	public IAbstractEvent getModeSwitchEvent() {
		return modeSwitchEvent;
	}

	public ModeSwitchEventGroupInstance getModeSwitchEventGroupInstance() {
		return modeSwitchEventGroupInstance;
	}

	@Override
	public String getName(OsTask osTask) {
		return modeSwitchEventGroupInstance.getName(osTask);
	}

	@Override
	public long getEventBitPosition() {
		return modeSwitchEventGroupInstance.getEventBitPosition();
	}

	@Override
	public OsEvent getOsEvent() {
		return modeSwitchEventGroupInstance.getOsEvent();
	}

	@Override
	public String getTaskIds() {
		return modeSwitchEventGroupInstance.getTaskIds();
	}

	@Override
	public Partition getDestPartition() {
		return modeSwitchEventGroupInstance.getDestPartition();
	}

	@Override
	public Set<Partition> getSrcPartitions() {
		return modeSwitchEventGroupInstance.getSrcPartitions();
	}

	@Override
	public boolean isNeedsOsEvent() {
		// Always false, because the OS event comes from the group through getOsEvent.
		return false;
	}

	@Override
	public void addOsTask(OsTask osTask) {
		// The overload with false is used for every task added through this entry point.
		addOsTask(osTask, false);
	}


	@Override
	public boolean isDebouncedActivationSupported() {
		return false;
	}

	@Override
	public void generateCall(ICallingContext context,
			lorlara.tresos.rte2.cobjects.CStatements statements,
			AbstractExecutableInstance executable,
			lorlara.tresos.rte2.model.events.TaskEventMapping mapping,
			boolean considerModeDisablingDependencies,
			boolean generateImplicitIrvUpdate) {
		// Example: when called from generateEventInstanceAction the flag is true, so the
		// superclass builds the full call.
		if (considerModeDisablingDependencies) {
			// Called with the flag set to false, it appends only the group's mode switch code and
			// generates no executable call.
			super.generateCall(context, statements, executable, mapping, considerModeDisablingDependencies, generateImplicitIrvUpdate);
		} else {
			// without mode disabling dependencies only the mode switch of the group is generated
			statements.appendsn(modeSwitchEventGroupInstance.getModeDeclarationGroupInstance().generateModeSwitch(context));
		}
	}

	@Override
	public void addEventInstanceToInitRunnableBatch(RteInitializationRunnableBatch initializationRunnableBatch) {
		initializationRunnableBatch.addEventInstance(this);
	}

	@Override
	public void generateEventInstanceAction(TaskEventMapping em, CBlock block, RteInitializationRunnableBatch callingContext) {
		// Goes through TaskEventMapping.generateExecutableCall, which calls this event's
		// generateCall with considerModeDisablingDependencies true and generateImplicitIrvUpdate
		// false.
		em.generateExecutableCall(callingContext, block, true, false);
	}
}
