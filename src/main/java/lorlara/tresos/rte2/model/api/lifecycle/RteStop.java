package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Rte_Stop: stops the RTE by calling Rte_Stop&lt;partition&gt; of every partition; returns RTE_E_OK.
 */
public class RteStop extends AbstractLifecycleAPI {

	public RteStop() {
		super(CFunctionPrototype.Builder.create("Rte_Stop", ImplementationDataTypes.getInstance().getStdReturnType()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		final CPrimitiveVariable status = getRteStatusVariable();
		for (Partition partition : getIntermediateModel().getPartitions()) {
			partition.getLifecycleAPIs().stream()
					.filter(api -> api instanceof RtePartitionStop)
					.forEachOrdered(api -> appendsn(api.getFunctionPrototype().call().castToVoid()));
		}
		setReturn(status);
	}

	/**
	 * The function of an unnamed partition has the name of this function; it is generated in its
	 * place, so this one is left out.
	 */
	@Override
	public boolean isEmpty() {
		// Also empty when a partition stop function has the same name, as for an unnamed
		// partition.
		return super.isEmpty() || getIntermediateModel().getPartitions().stream()
				.flatMap(partition -> partition.getLifecycleAPIs().stream())
				.anyMatch(api -> api instanceof RtePartitionStop && api.getName().equals(getName()));
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainHeaderFile.class;
	}
}
