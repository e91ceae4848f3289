/*
 * Represents a C comma expression whose result is an address. The left value is written first and
 * the right address second. Because a comma expression yields its right operand, every address
 * query (followRef, getDataType, isReadOnly) is answered by the right side. Precedence 15 is the
 * loosest level defined in these operations.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

import java.util.Set;
import java.util.function.Predicate;

/**
 * Convenience type - allows us build arbitrary comma sequences such as in
 * <code>a=b, &value</code>
 * 
 */
public class CAddressCommaOperation extends AbstractCAdressValue {
	private final ICValue left;
	private final ICAddress right;

	public CAddressCommaOperation( final ICValue left, final ICAddress right ) {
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
		// Both sides go through parenthesiser, so nested expressions are wrapped as that inherited
		// helper decides.
		return parenthesiser( this.left ) + ", " + parenthesiser( this.right );
	}
	
	@Override
	public <T extends CVariable> T followRef() {
		return this.right.followRef();
	}

	@Override
	public AbstractImplementationDataType getDataType() {
		return this.right.getDataType();
	}
	
	@Override
	public boolean isReadOnly() {
	    return this.right.isReadOnly();
	}
	
	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
		// Left is traversed before right, in the same order the comma evaluates its operands.
		this.left.traverseCValues(cValues, predicate);
		this.right.traverseCValues(cValues, predicate);

	}
}
