package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

/**
 * Text used inside a macro body (a macro parameter or an expanded expression). It is always put in
 * parentheses, so the expansion keeps its grouping wherever the macro is used.
 */
public class CMacroVariableExpression extends CValue implements CVariable.ICVariableNameValue {

	private final String m_expression;

	public CMacroVariableExpression(String expression) {
		m_expression = expression;
	}

	@Override
	public int getPrecedence() {
		return 0;
	}

	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}

	@Override
	public String toString() {
		return "(" + m_expression + ")";
	}

	@Override
	public int length() {
		return toString().length();
	}

	@Override
	public char charAt(int index) {
		return toString().charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return toString().subSequence(start, end);
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
		if (predicate.test(this)) {
			cValues.add(this);
		}
	}
}
