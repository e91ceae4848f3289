/*
 * Generates the stop function of one partition. It sets the partition's RTE state variable to
 * stopped and, when a state channel exists, sends that state through it. It then returns the RTE
 * status variable.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Rte_Stop&lt;partition&gt;: stops the RTE of one partition; the partition becomes stopped (also
 * for the other partitions). Returns RTE_E_OK.
 */
public class RtePartitionStop extends AbstractPartitionLifecycleAPI {

	public RtePartitionStop(Partition partition) {
		// Unlike the restarting and terminated notifications, this prototype carries the standard
		// return type, so the body must set a return value.
		super(partition, CFunctionPrototype.Builder.create("Rte_Stop" + partition.getName(),
				ImplementationDataTypes.getInstance().getStdReturnType()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		// The body never assigns status, so the function returns it as getRteStatusVariable
		// provides it.
		final CPrimitiveVariable status = getRteStatusVariable();
		appendsn(m_partition.getRteStateVariable().assignValue(IRteDefines.RTE_PARTITION_STOPPED));
		if (m_partition.getRtePartitionStateIPChannel() != null) {
			// The same stopped constant is sent, so the other partitions' view matches the local
			// state.
			m_partition.getRtePartitionStateIPChannel().generateIPSendWrite(this, this, (CPrimitiveVariable) null,
					new ICValue[] { IRteDefines.RTE_PARTITION_STOPPED });
		}
		// The return is set last, after the state write and the send.
		setReturn(status);
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainPartitionHeader.class;
	}
}
