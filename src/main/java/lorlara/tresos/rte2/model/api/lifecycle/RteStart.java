package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Rte_Start: starts the RTE by calling Rte_Start&lt;partition&gt; of every partition; returns the
 * first error of a partition start, else RTE_E_OK.
 */
public class RteStart extends AbstractLifecycleAPI {

	public RteStart() {
		super(CFunctionPrototype.Builder.create("Rte_Start", ImplementationDataTypes.getInstance().getStdReturnType()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		final CPrimitiveVariable status = getRteStatusVariable();
		// Partitions start in model order. Each call is guarded by status == RTE_E_OK, so after
		// the first failure later partitions are skipped and that error is returned.
		for (Partition partition : getIntermediateModel().getPartitions()) {
			partition.getLifecycleAPIs().stream()
					.filter(api -> api instanceof RtePartitionStart)
					.forEachOrdered(api -> ifBlock(status.isEqualTo(IRteErrorCodes.RTE_E_OK))
							.appendsn(status.assignValue(api.getFunctionPrototype().call())));
		}
		setReturn(status);
	}

	/**
	 * The function of an unnamed partition has the name of this function; it is generated in its
	 * place, so this one is left out.
	 */
	@Override
	public boolean isEmpty() {
		// Also empty when a partition start function has the same name, as for an unnamed
		// partition.
		return super.isEmpty() || getIntermediateModel().getPartitions().stream()
				.flatMap(partition -> partition.getLifecycleAPIs().stream())
				.anyMatch(api -> api instanceof RtePartitionStart && api.getName().equals(getName()));
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainHeaderFile.class;
	}
}
