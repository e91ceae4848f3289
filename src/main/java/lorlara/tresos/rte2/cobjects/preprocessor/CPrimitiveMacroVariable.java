package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

/**
 * Primitive parameter of a function-like macro; it is used by name in the macro body and never
 * declared.
 */
public class CPrimitiveMacroVariable extends CPrimitiveVariable {

	/**
	 * A parameter without a given type is handled as uint32.
	 */
	public CPrimitiveMacroVariable(String name) {
		// Without a given type, the parameter is treated as uint32.
		this(name, ImplementationDataTypes.getInstance().getUint32());
	}

	public CPrimitiveMacroVariable(String name, PrimitiveImplementationDataType dataType) {
		// LOCAL scope is passed without further declaration details, since the name is only used
		// inside the macro body.
		super(dataType, name, null, null, CScope.LOCAL);
	}
}
