/*
 * Generates the restarting notification of one partition. It writes the restarting constant into
 * the partition's RTE state variable. When the partition has a state channel, it also sends the
 * same constant through it, so other partitions see the new state. The function has no arguments
 * and no return value.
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
 * Rte_PartitionRestarting&lt;partition&gt;: tells the RTE that a terminated partition is being
 * restarted; the partition becomes restarting (also for the other partitions) until
 * Rte_RestartPartition&lt;partition&gt; makes it active again.
 */
public class RtePartitionRestarting extends AbstractPartitionLifecycleAPI {

	public RtePartitionRestarting(Partition partition) {
		// The C name is the fixed prefix followed by the partition name. The prototype is built
		// without a return type.
		super(partition, CFunctionPrototype.Builder.create("Rte_PartitionRestarting" + partition.getName()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		appendsn(m_partition.getRteStateVariable().assignValue(IRteDefines.RTE_PARTITION_RESTARTING));
		// Without a state channel, only the local state variable is updated.
		if (m_partition.getRtePartitionStateIPChannel() != null) {
			m_partition.getRtePartitionStateIPChannel().generateIPSendWrite(this, this, (CPrimitiveVariable) null,
					new ICValue[] { IRteDefines.RTE_PARTITION_RESTARTING });
		}
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainPartitionHeader.class;
	}
}
