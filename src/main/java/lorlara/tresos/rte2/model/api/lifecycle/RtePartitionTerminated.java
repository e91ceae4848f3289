/*
 * Generates the terminated notification of one partition. It sets the partition's RTE state
 * variable to terminated and, if a partition state channel exists, sends that value so the other
 * partitions see it. The function has no arguments and no return value.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Rte_PartitionTerminated&lt;partition&gt;: tells the RTE that one partition was terminated; the
 * partition becomes terminated (also for the other partitions).
 */
public class RtePartitionTerminated extends AbstractPartitionLifecycleAPI {

	public RtePartitionTerminated(Partition partition) {
		// The name is the fixed prefix plus the partition name; no return type is given.
		super(partition, CFunctionPrototype.Builder.create("Rte_PartitionTerminated" + partition.getName()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		appendsn(m_partition.getRteStateVariable().assignValue(IRteDefines.RTE_PARTITION_TERMINATED));
		// When the channel is null, only the local state variable changes.
		if (m_partition.getRtePartitionStateIPChannel() != null) {
			m_partition.getRtePartitionStateIPChannel().generateIPSendWrite(this, this, (CPrimitiveVariable) null,
					new ICValue[] { IRteDefines.RTE_PARTITION_TERMINATED });
		}
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainPartitionHeader.class;
	}
}
