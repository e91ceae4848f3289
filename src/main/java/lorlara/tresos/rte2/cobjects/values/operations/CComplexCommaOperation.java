/*
 * Represents a comma expression whose result is a complex value, rendered as "left, right" with
 * each side passed through parenthesiser. Extending CComplexValue lets it stand wherever a
 * structured value is expected. It uses precedence 15 and groups left to right.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.ICComplex;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

/**
 * Convenience type - allows us build arbitrary comma sequences such as in
 * <code>a=b, &value</code>
 * 
 */
public class CComplexCommaOperation extends CComplexValue {
	private final ICValue left;
	private final ICComplex right;

	public CComplexCommaOperation ( final ICValue left, final ICComplex right ) {
		this.left = left;
		this.right = right;
	}

	@Override
	public int getPrecedence() {
		return 15;
	}

	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}

	@Override
	public String toString() {
		return parenthesiser( this.left ) + ", " + parenthesiser( this.right );
	}
	
	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
		// Left is traversed before right, following the comma's evaluation order.
		this.left.traverseCValues(cValues, predicate);
		this.right.traverseCValues(cValues, predicate);

	}
}
