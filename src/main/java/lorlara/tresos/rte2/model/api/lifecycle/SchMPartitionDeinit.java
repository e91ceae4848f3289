/*
 * Generates the BSW scheduler deinit function of one partition. It sets the partition's SchM state
 * variable back to uninitialized and, when the partition has a SchM state channel, sends the same
 * value so other partitions see it. The function has no arguments and no return value.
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
 * SchM_Deinit&lt;partition&gt;: stops the BSW scheduler of one partition; the partition becomes
 * uninitialized again.
 */
public class SchMPartitionDeinit extends AbstractPartitionLifecycleAPI {

	public SchMPartitionDeinit(Partition partition) {
		// The name is the SchM_Deinit prefix followed by the partition name.
		super(partition, CFunctionPrototype.Builder.create("SchM_Deinit" + partition.getName()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		appendsn(m_partition.getSchMStateVariable().assignValue(IRteDefines.SCHM_PARTITION_UNINITIALIZED));
		// Without a SchM state channel, only the local SchM state variable is reset.
		if (m_partition.getSchMStateIPChannel() != null) {
			m_partition.getSchMStateIPChannel().generateIPSendWrite(this, this, (CPrimitiveVariable) null,
					new ICValue[] { IRteDefines.SCHM_PARTITION_UNINITIALIZED });
		}
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainPartitionHeader.class;
	}
}
