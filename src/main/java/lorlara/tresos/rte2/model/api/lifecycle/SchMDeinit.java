package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * SchM_Deinit: stops the BSW scheduler by calling SchM_Deinit&lt;partition&gt; of every partition
 * that has one.
 */
public class SchMDeinit extends AbstractLifecycleAPI {

	public SchMDeinit() {
		super(CFunctionPrototype.Builder.create("SchM_Deinit").build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		// A partition without a SchMPartitionDeinit adds no call.
		for (Partition partition : getIntermediateModel().getPartitions()) {
			partition.getLifecycleAPIs().stream()
					.filter(api -> api instanceof SchMPartitionDeinit)
					// the function of an unnamed partition has the same name: it is this function itself
					.filter(api -> !api.getName().equals(getName()))
					.forEachOrdered(api -> appendsn(api.getFunctionPrototype().call()));
		}
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainHeaderFile.class;
	}

	/**
	 * The function of an unnamed partition has the name of this function; it is generated in its
	 * place, so this one is left out.
	 */
	@Override
	public boolean isEmpty() {
		// Also empty when a partition deinit function has the same name, as for an unnamed
		// partition.
		return super.isEmpty() || getIntermediateModel().getPartitions().stream()
				.flatMap(partition -> partition.getLifecycleAPIs().stream())
				.anyMatch(api -> api instanceof SchMPartitionDeinit && api.getName().equals(getName()));
	}
}
