package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * The unqueued uint8 channel that publishes the state of one partition (RTE_PARTITION_* for
 * "Rte_State&lt;partition&gt;", SCHM_PARTITION_* for "SchM_State&lt;partition&gt;") to all
 * partitions. It starts in the uninitialized state.
 * <p>
 * The state is written and read in single atomic accesses, so no data consistency is needed and no
 * producers or consumers are reported.
 */
public class StateIPChannel extends AbstractSingleIpChannel {

	private static final String SCHM_PREFIX = "SchM_";

	public StateIPChannel(final String name) {
		setName(name);
		// Unqueued: a reader sees only the latest state, never a backlog.
		setQueued(false);
		// The prefix check is case-sensitive. Only names starting with exactly "SchM_" get the
		// SchM constant; every other name gets the RTE one.
		setInitValue(name.startsWith(SCHM_PREFIX) ? IRteDefines.SCHM_PARTITION_UNINITIALIZED
				: IRteDefines.RTE_PARTITION_UNINITIALIZED);
	}

	@Override
	public PrimitiveImplementationDataType getImplementationDataType() {
		return ImplementationDataTypes.getInstance().getUint8();
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(final long coreId) {
		// This and the four queries below are all empty, so no producer or consumer context is
		// ever derived for this channel.
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
		return Collections.emptySet();
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getProducerExecutables(final long coreId) {
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(final long coreId) {
		return Collections.emptySet();
	}

	@Override
	protected Set<Partition> getProducerExternalPartitions(final long coreId) {
		return Collections.emptySet();
	}

	/** The state is written by the partition initialization during start. */
	@Override
	public boolean isReadWrittenDuringStart() {
		// True here, unlike the trigger and companion channels, because partition initialization
		// writes the state.
		return true;
	}
}
