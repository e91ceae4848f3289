/*
 * Models the C callback that writes an NV block's ROM default into its RAM block variable. The
 * generated function takes no arguments and starts its status at E_OK. It copies inside a critical
 * section only when the owning instance's partition is active, and otherwise returns
 * RTE_E_RAM_UNCHANGED without touching the RAM variable.
 */
package lorlara.tresos.rte2.model.callbacks.nvm;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.nvm.NvRomBlock;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Represents the C Function Rte_NvMNotifyInitBlock_InstanceName_NvBlockSwcMapping to pass back to the NvM
 * Nv_SetInitBlock routine the initial value of the block as NvRAMMirror.
 * 
 */
public class NvMNotifyInitBlockCallback extends AbstractCallback {

	private final NvRomBlock m_romBlock;

	public NvMNotifyInitBlockCallback(Partition parent, NvRomBlock romBlock) {
		// The name joins the instance short name and the block descriptor name, so instance Swc1
		// with block Blk gives Rte_NvMNotifyInitBlock_Swc1_Blk.
		super(
				parent,
				CFunctionPrototype.Builder.create(
						"Rte_NvMNotifyInitBlock_"
								+ romBlock.getNvSoftwareComponentInstance().getSoftwareComponentInstance()
										.getShortName() + "_" + romBlock.getBlockDescriptorName(),
						ImplementationDataTypes.getInstance().getStdReturnType()).build());
		m_romBlock = romBlock;
	}

	@Override
	protected void generateCFunctionImplementation() {
		CVariable status = addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(),
				"Rte_Status", IStdErrorCodes.E_OK);
		IfBlock partitionActiveBlock = ifBlock(RteAPI.checkRtePartitionActive(m_romBlock
				.getNvSoftwareComponentInstance().getPartition()));
		CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(partitionActiveBlock);
		// The target is the RAM block linked to this ROM block, and the source is the ROM block's
		// own variable.
		criticalSectionBlock.appendsn(m_romBlock.getRamBlock().getVariable().assignValue(m_romBlock.getVariable()));
		// This branch is the only change to the status, so with an active partition the function
		// returns E_OK.
		partitionActiveBlock.elseBlock().appendsn(status.assignValue(IRteErrorCodes.RTE_E_RAM_UNCHANGED));
		setReturn(status);
	}

	@Override
	public int getDetServiceId() {
		// Fixed service id, different from those of the two mirror callbacks.
		return 0x9e;
	}

}
