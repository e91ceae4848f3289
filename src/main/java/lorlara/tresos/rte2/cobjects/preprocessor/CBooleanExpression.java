/*
 * Wraps another boolean value and hands its text and value traversal to it, while always reporting
 * precedence 0 and left-to-right associativity whatever the wrapped value reports.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

public class CBooleanExpression implements ICBoolean {

	protected final ICBoolean internalValue;
	
	public CBooleanExpression(ICBoolean value) {
		this.internalValue = value;
	}

	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}

	@Override
	public int getPrecedence() {
		// Precedence 0 is not above the threshold of 1 in CDefineMacro, so a define whose value is
		// this wrapper prints without parentheses.
		return 0;
	}

	@Override
	public String toString() {
		return internalValue.toString();
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> altTraversal)
	{
		internalValue.traverseCValues(cValues, altTraversal);
	}
}
