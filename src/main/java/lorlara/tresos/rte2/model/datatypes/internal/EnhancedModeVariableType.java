package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.EnumSet;

/**
 * The structure of the enhanced mode variable of a provided mode group: the current, previous and
 * next mode, each of the mode group's data type.
 */
public class EnhancedModeVariableType extends StructureImplementationDataType {

	public static final String CURRENT_MODE = "currentMode";
	public static final String PREVIOUS_MODE = "previousMode";
	public static final String NEXT_MODE = "nextMode";

	public EnhancedModeVariableType(AbstractPModeDeclarationGroupInstance pmdgi, String name) {
		super(name, true);
		// This order fixes the layout and the order of the initializer values in
		// EnhancedModeBuffer.
		addElement(CURRENT_MODE, pmdgi.getDatatype());
		addElement(PREVIOUS_MODE, pmdgi.getDatatype());
		addElement(NEXT_MODE, pmdgi.getDatatype());
	}

	@Override
	public EnhancedModeVariable createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
		// Variables are EnhancedModeVariable, so the mode accessors are available.
		return new EnhancedModeVariable(this, name, options, scope);
	}
}
