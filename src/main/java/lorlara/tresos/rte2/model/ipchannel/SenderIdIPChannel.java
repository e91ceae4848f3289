/*
 * Describes a variable-data channel with a primitive type that carries a sender id. All of its
 * producer and consumer queries merge the answers of the channels returned by
 * getChannelsHandledByIPSenderId. The constructor rules out a non-atomic data type for it. It has
 * overflow handling exactly when it is queued.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class SenderIdIPChannel extends VariableDataIPChannel {

	public SenderIdIPChannel(final PrimitiveImplementationDataType implDataType) {
		super(implDataType);
		// The sender id must fit an atomic access, so a non-atomic data type is not allowed.
		this.setIsNonAtomicDatatypePossible(false);
	}

	@Override
	public void addSrcPVariableDataInstance(final AbstractPVariableDataInstance<?> srcPVariableDataInstance) {
		// Replaces the inherited registration with a plain add to the source instance collection.
		this.m_srcPVariableDataInstances.add(srcPVariableDataInstance);
	}

	@Override
	public Collection<AbstractExecutableInstance> getConsumerExecutables(final long coreId) {
		// Merges the per-channel results into a LinkedHashSet, so an entry shared by several
		// handled channels appears once, in first-seen order. The four methods below work the same
		// way.
		return this.getChannelsHandledByIPSenderId().stream().flatMap(c -> c.getConsumerExecutables(coreId).stream()).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
		return this.getChannelsHandledByIPSenderId().stream().flatMap(c -> c.getConsumerDirectTasks(coreId).stream()).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public Collection<AbstractExecutableInstance> getProducerExecutables(final long coreId) {
		return this.getChannelsHandledByIPSenderId().stream().flatMap(c -> c.getProducerExecutables(coreId).stream()).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(final long coreId) {
		return this.getChannelsHandledByIPSenderId().stream().flatMap(c -> c.getProducerDirectTasks(coreId).stream()).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public LinkedHashSet<Partition> getProducerExternalPartitions(final long coreId) {
		// Returns a LinkedHashSet, narrower than the overridden type, so callers that need it can
		// rely on ordered, duplicate-free partitions.
		return this.getChannelsHandledByIPSenderId().stream()
			.flatMap(c -> c.getProducerExternalPartitions(coreId).stream())
			.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public boolean hasOverflowHandling() {
		return this.isQueued();
	}
}
