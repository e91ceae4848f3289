package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Rte_Start&lt;partition&gt;: runs the start sequence of one partition (common initialization,
 * tasks, alarms, initial modes) and makes it active; returns RTE_E_OK or the error of a failed
 * start step.
 */
public class RtePartitionStart extends AbstractInitializePartitionAPI {

	public RtePartitionStart(Partition partition) {
		super(partition, CFunctionPrototype.Builder.create("Rte_Start" + partition.getName(),
				ImplementationDataTypes.getInstance().getStdReturnType()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		// false selects the start sequence; RteRestartPartition passes true for the same
		// generator.
		generateRteReStart(this, false);
		// Returns the status that the start sequence leaves in the status variable.
		setReturn(getRteStatusVariable());
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainPartitionHeader.class;
	}
}
