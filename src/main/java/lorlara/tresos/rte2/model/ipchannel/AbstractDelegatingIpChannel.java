package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Set;

/**
 * A channel that is written and read together with another channel, so its producers, consumers
 * and start-up accesses are those of that channel.
 */
public abstract class AbstractDelegatingIpChannel extends AbstractSingleIpChannel {

	/** @return the channel whose accesses this channel shares */
	protected abstract AbstractIPChannel getAccessingChannel();

	@Override
	public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(final long coreId) {
		// Every access query is answered by the accessing channel. Both channels therefore report
		// the same executables, tasks, external partitions and start-up use.
		return getAccessingChannel().getConsumerExecutables(coreId);
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
		return getAccessingChannel().getConsumerDirectTasks(coreId);
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getProducerExecutables(final long coreId) {
		return getAccessingChannel().getProducerExecutables(coreId);
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(final long coreId) {
		return getAccessingChannel().getProducerDirectTasks(coreId);
	}

	@Override
	protected Set<Partition> getProducerExternalPartitions(final long coreId) {
		return getAccessingChannel().getProducerExternalPartitions(coreId);
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		return getAccessingChannel().isReadWrittenDuringStart();
	}
}
