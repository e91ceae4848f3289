/*
 * Renders "#if" followed by a boolean expression and the optional comment; traversal does not
 * visit the expression's values.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

public class CIfMacro extends AbstractCConditionalMacro {

	private final ICBoolean expression;

	public CIfMacro(ICBoolean expression) {
		this.expression = expression;
	}

	@Override
	public String toString() {
		// The expression prints through its own toString, without added parentheses.
		return "#if " + expression + generateComment();
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> altTraversal)
	{
	}
}
