package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CVariable;

/**
 * Text used inside a macro body (a macro parameter or an expanded expression). It is always put in
 * parentheses, so the expansion keeps its grouping wherever the macro is used.
 */
public class CMacroVariableExpression extends CVariable.CVariableExpression {

	public CMacroVariableExpression(String expression) {
		// For example, "a + b" becomes "(a + b)", so "x * M" with M expanding to it still means x
		// * (a + b).
		super("(" + expression + ")");
	}
}
