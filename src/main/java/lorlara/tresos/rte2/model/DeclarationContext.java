package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Calling context of code that is only declared (a function or macro) and called later from an
 * unknown context. The sanity check cannot be done here, so the IP channel is told that the
 * caller has to call it explicitly.
 */
public class DeclarationContext implements ICallingContext {

	private final Partition m_partition;

	public DeclarationContext(Partition partition) {
		m_partition = partition;
	}

	@Override
	public Partition getPartition() {
		return m_partition;
	}

	@Override
	public IConstantProvider getConstantProvider() {
		// Always the RTE constants, independent of the partition.
		return RteConstantProvider.getInstance();
	}

	@Override
	public void sanityCheck(AbstractIPChannel ipChannel, boolean read, AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionHistory) {
		// No executables are known here, so nothing is added to the runtime execution history. The
		// flag is only ever set to true.
		if (read) {
			ipChannel.setForceExplicitSanityCheckRead(true);
		} else {
			ipChannel.setForceExplicitSanityCheckWrite(true);
		}
	}
}
