/*
 * Models the C callback that hands NvM a RAM block's mirror. The generated function takes one void
 * output buffer named NVMBuffer and returns the standard return type. When the buffer pointer is
 * not null, it copies the RAM block variable into the buffer inside a critical section. The
 * constructor fixes the name and prototype, and generateCFunctionImplementation builds the body
 * with the base class helpers.
 */
package lorlara.tresos.rte2.model.callbacks.nvm;

import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Represents the C Function Rte_GetMirror_CallbackName to pass back to the NvM Nv_SynchMirrorToRam routine
 * an Nv_Ram_Mirror Variable.
 * 
 */
public class GetMirrorCallback extends AbstractCallback {

	/**
	 * Source of the copy; its mirror callback name suffix also completes the function name.
	 */
	private final NvRamBlock m_ramBlock;

	public GetMirrorCallback(Partition parent, NvRamBlock ramBlock) {
		super(
				parent,
				CFunctionPrototype.Builder.create("Rte_GetMirror_" + ramBlock.getMirrorCallbackNameSuffix(),
						ImplementationDataTypes.getInstance().getStdReturnType()) //
						.addArgument(
								new Argument(VoidImplementationDataType.VOID, ARGUMENT_NVMBUFFER,
										ArgumentDirectionType.OUT)).build());
		m_ramBlock = ramBlock;
	}

	/**
	 * A compile-time constant, so the constructor above can use it, and the body generator looks
	 * the argument up by the same key.
	 */
	private static final String ARGUMENT_NVMBUFFER = "NVMBuffer";

	@Override
	protected void generateCFunctionImplementation() {
		Argument src = getArguments().get(ARGUMENT_NVMBUFFER);
		CVariable statusVariable = addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(),
				"Rte_Status", IStdErrorCodes.E_NOT_OK);
		// The status starts as E_NOT_OK and only this branch sets E_OK, so a null buffer returns
		// E_NOT_OK without copying.
		IfBlock argCheckIfBlock = ifBlock(((CPointer) src.getRawCVariable())
				.isNotEqualTo(CNullPtrDefine.INSTANCE));
		CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(argCheckIfBlock);
		criticalSectionBlock.appendsn(src.getCVariable().assignValue(m_ramBlock.getVariable()));
		argCheckIfBlock.appendsn(statusVariable.assignValue(IStdErrorCodes.E_OK));
		setReturn(statusVariable);
	}

	@Override
	public int getDetServiceId() {
		// Fixed service id, distinct from the 0x9b and 0x9e used by the other two NvM callbacks.
		return 0x9c;
	}
}
