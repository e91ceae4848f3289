package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * SchM_DebugInit&lt;partition&gt;: restarts the BSW scheduler of one partition in RTE debug mode, as
 * SchM_Init&lt;partition&gt; does.
 */
public class SchMPartitionDebugInit extends SchMPartitionInit {

	/**
	 * Only the generated function name differs; the body and header are those of
	 * SchM_Init<partition>.
	 */
	public SchMPartitionDebugInit(Partition partition) {
		super(partition, "SchM_DebugInit" + partition.getName());
	}
}
