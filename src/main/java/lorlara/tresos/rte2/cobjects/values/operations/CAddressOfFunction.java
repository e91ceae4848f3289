/*
 * Represents the address of a function, rendered as "&" followed by the function name. The data
 * type is the pointer type of the function's prototype. This node holds no operand values, so
 * traversal finds nothing.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

import java.util.Set;
import java.util.function.Predicate;

public class CAddressOfFunction extends AbstractCAdressValue {
	private final CFunctionBlock functionBlock;

	public CAddressOfFunction ( CFunctionBlock functionBlock ) {
		this.functionBlock = functionBlock;
	}

	@Override
	public int getPrecedence() {
		return 2;
	}

	@Override
	public Associativity getAssociativity() {
		return Associativity.RIGHT_TO_LEFT;
	}

	@Override
	public String toString() {
		// The name is appended as is, without parenthesiser, because it is a bare identifier.
		return "&" + this.functionBlock.getName();
	}
	
	@Override
	public CVariable followRef() {
		return null;  // This is a pure reference and we can't follow it anywhere useful
	}

	@Override
	public AbstractImplementationDataType getDataType() {
		return this.functionBlock.getFunctionPrototype().getPointerDataType();
	}

	/**
	 * Unlike CPrimitiveValue, this node does not even test itself against the predicate, so
	 * address-of-function nodes are never collected.
	 */
	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
		// nothing to do
	}
}
