package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * The context generated code runs in (task, callback, lifecycle API...), used to pick locks,
 * constants and to check IP channel accesses.
 */
public interface ICallingContext {

	/** @return the partition the code of this context runs in */
	Partition getPartition();

	/** @return the provider of return codes and states for the code of this context */
	IConstantProvider getConstantProvider();

	/**
	 * Checks that this context may access the given IP channel and records the access in the
	 * runtime execution history.
	 */
	void sanityCheck(AbstractIPChannel ipChannel, boolean read, AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionHistory);
}
