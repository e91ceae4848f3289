package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Queues the activations of an external trigger for one task event mapping of an
 * inter-partition trigger occurred event. Each queue entry is a uint8 dummy; only the number of
 * entries matters. The channel registers itself in the intermediate model, with the partition of
 * the trigger as source and the partition of the event as destination.
 */
public class QueuedTriggerIPChannel extends AbstractSingleIpChannel {

	private final AbstractExternalPTrigger m_trigger;

	private final TaskEventMapping m_eventMapping;

	public QueuedTriggerIPChannel(final String name, final AbstractExternalPTrigger trigger,
			final TaskEventMapping eventMapping) {
		m_trigger = trigger;
		m_eventMapping = eventMapping;
		setName(name);
		setQueued(true);
		// Each trigger activation queues one entry, so the trigger's queue length bounds the
		// pending activations.
		setQueueLength(trigger.getQueueLength());
		addSrcPartition(trigger.getSwcBswInstance().getPartition());
		addDestPartition(eventMapping.getEventInstance().getDestPartition());
		// Registration comes last, so the model sees the channel with its name, queue settings and
		// partitions already set.
		IntermediateModel.getInstance().addOrGetIpChannel(this);
	}

	@Override
	public PrimitiveImplementationDataType getImplementationDataType() {
		return ImplementationDataTypes.getInstance().getUint8();
	}

	/**
	 * Callers pass no value for shared-memory channels; the dummy entry 0 is queued then.
	 */
	@Override
	public void generateIPSendWrite(final ICallingContext callingContext, final CStatements output,
			final CPrimitiveVariable status, final boolean generateLock, final ICValue... values) {
		ICValue[] sent = values;
		// allMatch is true on an empty array, so a call with no values at all also queues the
		// dummy 0. Non-SMC channels get the values unchanged, nulls included.
		if (isSmcChannel() && Arrays.stream(values).allMatch(Objects::isNull)) {
			sent = new ICValue[] { CPrimitiveValue.unsignedValue(0L) };
		}
		super.generateIPSendWrite(callingContext, output, status, generateLock, sent);
	}

	/**
	 * Callers pass no destination for shared-memory channels; the dequeued dummy entry is then read
	 * into a local variable Rte_TriggerDummy.
	 */
	@Override
	public void generateIPReceiveRead(final ICallingContext callingContext, CStatements output,
			final CPrimitiveVariable status, final boolean generateLock, final CVariable... dests) {
		CVariable[] received = dests;
		// As in the send case, an empty dests array also counts as no destination.
		if (isSmcChannel() && Arrays.stream(dests).allMatch(Objects::isNull)) {
			// The dummy is declared in a new block, and output is redirected to it, so the read is
			// generated where the local variable is in scope.
			final CBlock block = output.blockify();
			received = new CVariable[] { block.addLocalVariable(getImplementationDataType(), "Rte_TriggerDummy", null) };
			output = block;
		}
		super.generateIPReceiveRead(callingContext, output, status, generateLock, received);
	}

	/** The queue is read by the task the event is mapped to, before it calls the executable. */
	@Override
	public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(final long coreId) {
		// Empty because the consumer is the task itself, reported by getConsumerDirectTasks.
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
		final Partition destPartition = m_eventMapping.getEventInstance().getDestPartition();
		// A task is reported only if the destination partition lies on the requested core and the
		// event is mapped to a task. A task name unknown to the partition yields no consumer.
		if (destPartition != null && destPartition.getCoreId() == coreId && m_eventMapping.isMappedToTask()) {
			final OsTask task = destPartition.getOsTask(m_eventMapping.getTaskName());
			if (task != null) {
				return Collections.singleton(task);
			}
		}
		return Collections.emptySet();
	}

	/** The queue is written by the executables that call the trigger API on this core. */
	@Override
	public Collection<? extends AbstractExecutableInstance> getProducerExecutables(final long coreId) {
		// Only executables whose partition is on the requested core count. The LinkedHashSet drops
		// duplicates and keeps the API's order.
		return m_trigger.getTriggerAPI().getExecutables().stream()
				.filter(e -> e.getParent().getPartition().getCoreId() == coreId)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(final long coreId) {
		// Producers are only the executables calling the trigger API.
		return Collections.emptySet();
	}

	@Override
	protected Set<Partition> getProducerExternalPartitions(final long coreId) {
		return Collections.emptySet();
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		// Unlike StateIPChannel, this queue is neither read nor written during start.
		return false;
	}
}
