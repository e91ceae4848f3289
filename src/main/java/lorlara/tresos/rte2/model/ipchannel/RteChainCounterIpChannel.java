/*
 * Describes a channel that carries a uint8 task chain counter. The channel is named
 * "Rte_TaskChainCounter_" followed by the given name. It reports no producer or consumer
 * executables, direct tasks or external producer partitions for any core. It is flagged as read or
 * written during start.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class RteChainCounterIpChannel extends AbstractSingleIpChannel {

	private final String	name;

	public RteChainCounterIpChannel(final String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		// Only the suffix comes from the constructor; the prefix is fixed.
		return "Rte_TaskChainCounter_" + this.name;
	}

	@Override
	public PrimitiveImplementationDataType getImplementationDataType() {
		return ImplementationDataTypes.getInstance().getUint8();
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(@SuppressWarnings("unused") final long coreId) {
		// Every producer and consumer query below returns an empty set, whatever the coreId.
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(@SuppressWarnings("unused") final long coreId) {
		return Collections.emptySet();
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getProducerExecutables(@SuppressWarnings("unused") final long coreId) {
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(@SuppressWarnings("unused") final long coreId) {
		return Collections.emptySet();
	}

	@Override
	protected Set<Partition> getProducerExternalPartitions(@SuppressWarnings("unused") final long coreId) {
		return Collections.emptySet();
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		return true;
	}
}
