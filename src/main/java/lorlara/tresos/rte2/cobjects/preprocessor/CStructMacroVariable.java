package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

/**
 * Structure parameter of a function-like macro; it is used by name in the macro body and never
 * declared.
 */
public class CStructMacroVariable extends CStructure {

	public CStructMacroVariable(StructureImplementationDataType dataType, String name) {
		// LOCAL scope is passed without further declaration details, because the name only stands
		// for the macro argument.
		super(dataType, name, null, null, CScope.LOCAL);
	}
}
