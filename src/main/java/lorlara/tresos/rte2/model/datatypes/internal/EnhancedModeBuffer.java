package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.preprocessor.ShortenedName;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeBuffer;

/**
 * The mode buffer of a mode group with enhanced mode API: current, previous and next mode, all
 * initialized with the transition value.
 */
public class EnhancedModeBuffer extends ModeBuffer {

	public EnhancedModeBuffer(AbstractPModeDeclarationGroupInstance pmdgi, ShortenedName name) {
		// All three modes start with the transition value, in the order current, previous, next of
		// the variable type's elements.
		super(pmdgi.getEnhancedModeVariableType(), pmdgi, name,
				new CComplexValue(pmdgi.getInternalModeDeclarationDefineSet().getModeTransitionDefine(),
						pmdgi.getInternalModeDeclarationDefineSet().getModeTransitionDefine(),
						pmdgi.getInternalModeDeclarationDefineSet().getModeTransitionDefine()));
	}

	@Override
	public EnhancedModeVariable getVariable() {
		// Holds because the enhanced mode variable type creates EnhancedModeVariable instances.
		return (EnhancedModeVariable) super.getVariable();
	}

	@Override
	public CPrimitiveVariable getCurrentMode() {
		return getVariable().getCurrentMode();
	}
}
