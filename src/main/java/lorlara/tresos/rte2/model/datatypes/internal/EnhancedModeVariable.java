package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;

import java.util.EnumSet;

/**
 * A variable of an {@link EnhancedModeVariableType}: the current, previous and next mode of a
 * mode group, as needed by the enhanced mode API.
 */
public class EnhancedModeVariable extends CStructure {

	public EnhancedModeVariable(EnhancedModeVariableType dataType, CharSequence name, EnumSet<Options> options, CScope scope) {
		// No initial value here; the elements follow EnhancedModeVariableType.
		super(dataType, name, null, options, scope);
	}

	public CPrimitiveVariable getCurrentMode() {
		return (CPrimitiveVariable) getElement(EnhancedModeVariableType.CURRENT_MODE);
	}

	public CPrimitiveVariable getPreviousMode() {
		return (CPrimitiveVariable) getElement(EnhancedModeVariableType.PREVIOUS_MODE);
	}

	public CPrimitiveVariable getNextMode() {
		return (CPrimitiveVariable) getElement(EnhancedModeVariableType.NEXT_MODE);
	}
}
