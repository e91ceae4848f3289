/*
 * Builds the preprocessor test defined(NAME) as a boolean C value, so it can be combined with
 * other conditions; only the define's name is written, never its value.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

/**
 * The preprocessor condition "defined(NAME)".
 */
public class CDefinedMacro extends CValue implements ICBoolean {

	private final CExternalDefine m_define;

	public CDefinedMacro(CExternalDefine define) {
		m_define = define;
	}

	@Override
	public int getPrecedence() {
		// Precedence and associativity match C's unary operators, the group defined belongs to.
		return 2;
	}

	@Override
	public Associativity getAssociativity() {
		return Associativity.RIGHT_TO_LEFT;
	}

	@Override
	public boolean isReadOnly() {
		// A preprocessor test can never be the target of an assignment.
		return true;
	}

	@Override
	public String toString() {
		return "defined(" + m_define.getName() + ")";
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
		// the define is only tested for existence, its value is not used
	}
}
