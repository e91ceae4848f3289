package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Set;

/**
 * A channel that transports additional data along with a {@link VariableDataIPChannel}: it is
 * written and read together with it, so it has the same partitions, queueing, producers and
 * consumers. The partitions and queueing are copied when the companion is created, so the main
 * channel must be complete by then.
 */
public abstract class AbstractCompanionIpChannel extends AbstractSingleIpChannel {

	private final VariableDataIPChannel m_channel;

	protected AbstractCompanionIpChannel(final VariableDataIPChannel channel, final String nameSuffix) {
		Assert.assertNotNull("channel", channel);
		m_channel = channel;
		setName(channel.getName() + nameSuffix);
		setQueued(channel.isQueued());
		setQueueLength(channel.m_configuredQueueLength);
		setEffectiveSwDataDefProps(channel.getEffectiveSwDataDefProps());
		channel.getSrcPartitions().forEach(this::addSrcPartition);
		channel.getDestPartitions().forEach(this::addDestPartition);
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(final long coreId) {
		return m_channel.getConsumerExecutables(coreId);
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
		return m_channel.getConsumerDirectTasks(coreId);
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getProducerExecutables(final long coreId) {
		return m_channel.getProducerExecutables(coreId);
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(final long coreId) {
		return m_channel.getProducerDirectTasks(coreId);
	}

	@Override
	protected Set<Partition> getProducerExternalPartitions(final long coreId) {
		return m_channel.getProducerExternalPartitions(coreId);
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		return m_channel.isReadWrittenDuringStart();
	}

	@Override
	public boolean hasOverflowHandling() {
		return m_channel.hasOverflowHandling();
	}
}
