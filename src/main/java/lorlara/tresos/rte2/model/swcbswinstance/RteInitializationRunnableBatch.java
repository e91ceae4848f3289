/*
 * Models one generated init function, Rte_Init_ plus the batch name, that belongs to the partition
 * of the OS task given at construction; the task itself is not kept. Event instances are added one
 * at a time and kept in insertion order. The executables to call are derived from them by
 * following each event's task mappings, and the mode switch events can be picked out separately.
 * The C body is produced on demand by an InitFunctionBody, at most once per object.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.RteInitRunnableBatchEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.os.IExecutableContainer;
import lorlara.tresos.rte2.model.os.InitFunctionBody;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An RTE initialization runnable batch: the function Rte_Init_&lt;batch&gt; that runs the init
 * and on-entry mode switch executables mapped to the batch, called in the batch's task.
 */
public class RteInitializationRunnableBatch extends AbstractPartitionLifecycleAPI implements IExecutableContainer {

	/**
	 * Insertion order is kept, so executables and mode switch events come out in the order their
	 * events were added; adding the same event twice has no effect.
	 */
	private final Set<RteInitRunnableBatchEventInstance> m_eventInstances = new LinkedHashSet<>();

	/**
	 * Set once by generateCFunctionImplementation and never reset, so the body is emitted a single
	 * time however often generation is triggered.
	 */
	private boolean m_generated = false;

	public RteInitializationRunnableBatch(OsTask task, String batchName) {
		super(task.getPartition(), CFunctionPrototype.Builder.create("Rte_Init_" + batchName).build());
		Assert.assertNotNull("batchName", batchName);
	}

	public void addEventInstance(RteInitRunnableBatchEventInstance eventInstance) {
		m_eventInstances.add(eventInstance);
	}

	@Override
	public Set<AbstractEventInstance> getEventInstances() {
		// A read-only view, widened to the event supertype, that reflects events added after the
		// call.
		return Collections.unmodifiableSet(m_eventInstances);
	}

	public Set<ModeSwitchEventInstance> getModeSwitchEventInstances() {
		// Builds a new ordered set on each call, with only those batch events that are also mode
		// switch events.
		return m_eventInstances.stream().filter(ei -> ei instanceof ModeSwitchEventInstance).map(ei -> (ModeSwitchEventInstance) ei)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public Set<AbstractExecutableInstance> getExecutables() {
		// Flattens the mappings of every event into their executables; an executable reached
		// through several events or mappings appears once, at its first position.
		return m_eventInstances.stream().flatMap(ei -> ei.getMappings().stream()).map(TaskEventMapping::getExecutableInstance)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainPartitionHeader.class;
	}

	/** The body is generated once, by the init function body of the batch. */
	@Override
	protected void generateCFunctionImplementation() {
		// The flag is set before generating, so a call that re-enters this method while
		// InitFunctionBody is still running returns without starting a second body.
		if (!m_generated) {
			m_generated = true;
			new InitFunctionBody(this).generate(this);
		}
	}
}
