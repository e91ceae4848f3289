/*
 * Generates the restart function of one partition. It runs the base class's shared
 * start-or-restart sequence with the restart flag set, then returns the RTE status variable that
 * the sequence leaves behind.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Rte_RestartPartition&lt;partition&gt;: runs the start sequence of a restarted partition again and
 * returns its status.
 */
public class RteRestartPartition extends AbstractInitializePartitionAPI {

	public RteRestartPartition(Partition partition) {
		super(partition, CFunctionPrototype.Builder.create("Rte_RestartPartition" + partition.getName(),
				ImplementationDataTypes.getInstance().getStdReturnType()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		// Passing true selects the restart path. The per-partition start function calls the same
		// method with false.
		generateRteReStart(this, true);
		setReturn(getRteStatusVariable());
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainPartitionHeader.class;
	}
}
