package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.lifecycle.RteCommonInitAPI;
import lorlara.tresos.rte2.model.api.lifecycle.RtePartitionDebugInitExt;
import lorlara.tresos.rte2.model.api.lifecycle.RtePartitionRestarting;
import lorlara.tresos.rte2.model.api.lifecycle.RtePartitionStart;
import lorlara.tresos.rte2.model.api.lifecycle.RtePartitionStop;
import lorlara.tresos.rte2.model.api.lifecycle.RtePartitionTerminated;
import lorlara.tresos.rte2.model.api.lifecycle.RteRestartPartition;
import lorlara.tresos.rte2.model.api.lifecycle.RteStart;
import lorlara.tresos.rte2.model.api.lifecycle.RteStop;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

/**
 * Builds the RTE lifecycle APIs: for every partition its common initialization and its start and
 * stop functions, then the global Rte_Start and Rte_Stop. It runs once the buffers, queues and
 * channels are allocated, because the common initialization builds its body from them at once.
 */
public class RteLifecycleAPIAllocator extends AbstractAllocator {

	public RteLifecycleAPIAllocator(IAUTOSAR autosarRoot, String ecuId) {
		super(autosarRoot, ecuId);
	}

	/**
	 * Allocates the lifecycle APIs in the phases that generate the RTE (FULL and RTE_ONLY) only.
	 */
	public void allocate(GenerationPhase generationPhase) {
		// In any other phase the model gets no lifecycle APIs at all, not even Rte_Start and
		// Rte_Stop.
		if (GenerationPhase.FULL.equals(generationPhase) || GenerationPhase.RTE_ONLY.equals(generationPhase)) {
			for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
				allocatePartitionLifecycleAPIs(partition);
			}
			// Rte_Start and Rte_Stop are added once per run, after every partition has its APIs;
			// with no partitions these two are the only ones added.
			IntermediateModel.getInstance().addLifecycleAPI(new RteStart());
			IntermediateModel.getInstance().addLifecycleAPI(new RteStop());
		}
	}

	/**
	 * Every partition gets start and stop, a restartable partition also restart, and in RTE debug
	 * mode the debug initialization. With several partitions, every partition also gets the
	 * termination notification and a restartable one the restarting notification.
	 */
	private void allocatePartitionLifecycleAPIs(Partition partition) {
		// With a single partition, that partition gets neither the termination nor the restarting
		// notification.
		final boolean multiPartition = IntermediateModel.getInstance().getPartitions().size() > 1;
		// The common initialization is created first, and per partition, since it builds its body
		// from the already allocated buffers, queues and channels.
		partition.setRteCommonInitAPI(new RteCommonInitAPI(partition));
		partition.addLifecycleAPI(new RtePartitionStart(partition));
		partition.addLifecycleAPI(new RtePartitionStop(partition));
		if (multiPartition) {
			partition.addLifecycleAPI(new RtePartitionTerminated(partition));
		}
		if (partition.isCanBeRestarted()) {
			// The restarting notification needs several partitions, but every restartable
			// partition gets the restart API itself.
			if (multiPartition) {
				partition.addLifecycleAPI(new RtePartitionRestarting(partition));
			}
			partition.addLifecycleAPI(new RteRestartPartition(partition));
		}
		if (IntermediateModel.isRteDebug()) {
			partition.addLifecycleAPI(new RtePartitionDebugInitExt(partition));
		}
	}
}
