/*
 * Models the C callback through which NvM stores a buffer into an NV RAM block variable, the
 * reverse direction of the get-mirror callback. The prototype takes one void input buffer named
 * NVMBuffer. The body copies from that buffer into the RAM block variable inside a critical
 * section, but only when the pointer is not null. The status starts as E_NOT_OK and becomes E_OK
 * only inside that branch.
 */
package lorlara.tresos.rte2.model.callbacks.nvm;

import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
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
 * Represents the C Function Rte_SetMirror_CallbackName used by the NvM to store an Nv_Ram_Mirror Variable
 * 
 */

public class SetMirrorCallback extends AbstractCallback {

	/**
	 * Target of the copy; its mirror callback name suffix also completes the function name.
	 */
	private final NvRamBlock m_ramBlock;

	public SetMirrorCallback(Partition parent, NvRamBlock ramBlock) {
		super(
				parent,
				CFunctionPrototype.Builder.create("Rte_SetMirror_" + ramBlock.getMirrorCallbackNameSuffix(),
						ImplementationDataTypes.getInstance().getStdReturnType()).setArguments(createArguments())
						.build());
		m_ramBlock = ramBlock;
	}

	private static final String ARGUMENT_NVMBUFFER = "NVMBuffer";

	/**
	 * Static because it runs inside the super constructor call, before any instance field of this
	 * object exists.
	 */
	private static Arguments createArguments() {
		return new Arguments(new Argument(VoidImplementationDataType.VOID, ARGUMENT_NVMBUFFER,
				ArgumentDirectionType.IN));
	}

	@Override
	protected void generateCFunctionImplementation() {
		Argument src = getArguments().get(ARGUMENT_NVMBUFFER);
		// The return type comes from the prototype, which the constructor built with the standard
		// return type.
		CVariable statusVariable = addLocalVariable(getFunctionPrototype().getReturnType(), "Rte_Status",
				IStdErrorCodes.E_NOT_OK);
		// The raw variable is cast to CPointer so it can be compared with the null pointer define;
		// a null buffer leaves E_NOT_OK.
		IfBlock argCheckIfBlock = ifBlock(((CPointer) src.getRawCVariable())
				.isNotEqualTo(CNullPtrDefine.INSTANCE));
		CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(argCheckIfBlock);
		// Buffer to RAM variable; swapping the operands would give the get-mirror copy instead.
		criticalSectionBlock.appendsn(m_ramBlock.getVariable().assignValue(src.getCVariable()));
		argCheckIfBlock.appendsn(statusVariable.assignValue(IStdErrorCodes.E_OK));
		setReturn(statusVariable);
	}

	@Override
	public int getDetServiceId() {
		return 0x9b;
	}
}
