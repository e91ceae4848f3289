package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The queued channel "Rte_Det_ReportError" through which the partitions report development errors
 * to the BSW partition, whose BSW task forwards them to the Det. Each entry is a
 * {@value #TYPE_NAME} record of the reporting partition id, the service id and the error id.
 */
public class DetErrorIpChannel extends AbstractSingleIpChannel {

	public static final String NAME = "Rte_Det_ReportError";

	public static final String TYPE_NAME = "Rte_DetErrorDataType";

	public static final String PARTITION_ID = "partitionId";
	public static final String SERVICE_ID = "serviceId";
	public static final String ERROR_ID = "errorId";

	private final AbstractImplementationDataType m_implementationDataType;

	public DetErrorIpChannel() {
		setName(NAME);
		setQueued(true);
		// The queue has at least one entry, even before any source partition is added.
		setQueueLength(1L);
		m_implementationDataType = createDataType();
	}

	/**
	 * The record type is registered in the intermediate model, so that it is declared with the other
	 * types; an already registered type of the same name is reused.
	 */
	private static AbstractImplementationDataType createDataType() {
		final ImplementationDataTypes types = ImplementationDataTypes.getInstance();
		final StructureImplementationDataType type = new StructureImplementationDataType(TYPE_NAME, true);
		type.addElement(PARTITION_ID, types.getUint8());
		type.addElement(SERVICE_ID, types.getUint8());
		type.addElement(ERROR_ID, types.getUint8());
		// If a type of this name is already registered, that type is returned and the new one is
		// dropped.
		return IntermediateModel.getInstance().addOrGetImplementationDataType(type);
	}

	/**
	 * Every reporting partition may queue one error before the BSW task runs, so the queue grows by
	 * one entry per source partition.
	 */
	@Override
	public void addSrcPartition(final Partition srcPartition) {
		super.addSrcPartition(srcPartition);
		// For example, three source partitions give a queue length of 3.
		setQueueLength(Math.max(1L, getSrcPartitions().size()));
	}

	@Override
	public AbstractImplementationDataType getImplementationDataType() {
		return m_implementationDataType;
	}

	/** The errors are read by the BSW task itself, not by an executable. */
	@Override
	public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(final long coreId) {
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
		// If there is no BSW task, or the BSW task is on another core, this core has no consumer
		// task.
		final OsTask bswTask = getIntermediateModel().getBswOsTask(false);
		return bswTask != null && bswTask.getPartition().getCoreId() == coreId ? Collections.singleton(bswTask)
				: Collections.emptySet();
	}

	/** The errors are written by the Rte_DetReportError functions, whose callers are not known. */
	@Override
	public Collection<? extends AbstractExecutableInstance> getProducerExecutables(final long coreId) {
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(final long coreId) {
		return Collections.emptySet();
	}

	/** Any task of a source partition may report an error, so all of them count as unknown. */
	@Override
	protected Set<Partition> getProducerExternalPartitions(final long coreId) {
		// Only source partitions on the given core count, and insertion order is kept.
		return getSrcPartitions().stream().filter(p -> p.getCoreId() == coreId)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		return false;
	}

	/** An error dropped because the queue is full is reported as lost data. */
	@Override
	public boolean hasOverflowHandling() {
		// This is always true, so a shared-memory queue of this channel gets an overflow flag.
		return true;
	}
}
