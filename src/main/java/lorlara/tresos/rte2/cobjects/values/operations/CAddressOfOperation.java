/*
 * Represents taking the address of a variable, rendered as "&" followed by the parenthesised
 * variable. followRef leads back to that variable, and the result is treated as never null. The
 * data type is derived from the variable each time it is requested.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;

import java.util.Set;
import java.util.function.Predicate;

public class CAddressOfOperation extends AbstractCAdressValue {
	private final CVariable variable;

	public CAddressOfOperation ( final CVariable variable ) {
		this.variable = variable;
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
		return "&" + parenthesiser( this.variable );
	}

	@Override
	public CVariable followRef() {
		return this.variable;
	}

	@Override
	public AbstractImplementationDataType getDataType() {
		// Each call builds a new pointer type from the variable's current data type and passes on
		// the variable's const flag, so repeated calls return distinct but equivalent objects.
		return new PointerImplementationDataType( this.variable.getDataType(), this.variable.isConst() );
	}
	
	@Override
	public boolean canTargetBeNull() {
	    return false;           // pointers to variables cannot be null
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
		// Traversal descends into the variable, so a predicate can collect the variable whose
		// address is taken.
		variable.traverseCValues(cValues, predicate);
	}
}
