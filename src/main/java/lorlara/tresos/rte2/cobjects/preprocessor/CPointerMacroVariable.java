package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

/**
 * Pointer parameter (or pointer expression) of a function-like macro; it is used by name in the
 * macro body and never declared.
 */
public class CPointerMacroVariable extends CPointer {

	/**
	 * A pointer without a given type is handled as pointer to void.
	 */
	public CPointerMacroVariable(String name) {
		// Without a given type, the parameter is treated as a pointer to void, so it can stand for
		// any pointer argument.
		this(name, new PointerImplementationDataType(VoidImplementationDataType.VOID, false));
	}

	public CPointerMacroVariable(String name, PointerImplementationDataType dataType) {
		// LOCAL scope is passed without further declaration details, since the name is only used
		// inside the macro body.
		super(dataType, name, null, null, CScope.LOCAL);
	}
}
