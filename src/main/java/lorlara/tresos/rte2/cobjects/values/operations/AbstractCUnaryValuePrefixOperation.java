/*
 * Base for prefix operators over a single boolean operand. The subclass supplies the symbol, which
 * is written directly in front of the operand with no space. The operand goes through the
 * inherited parenthesiser. Precedence 2 is a smaller number than the binary levels seen here (11,
 * 12), so a prefix operator binds more tightly than those. Traversal goes straight to the operand.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

public abstract class AbstractCUnaryValuePrefixOperation extends AbstractCPrimitiveValue
	{
	protected final ICBoolean value;
	
	public AbstractCUnaryValuePrefixOperation ( ICBoolean value )
		{
		this.value = value;
		}
	
	public abstract String getSymbol();

	/**
	 * All C prefix operators share one precedence level, grouping right to left.
	 */
	@Override
	public int getPrecedence()
		{
		return 2;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.RIGHT_TO_LEFT;
		}

	@Override
	public String toString()
		{
		return getSymbol() + parenthesiser( value );
		}

	@Override
    public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate)
        {
        value.traverseCValues(cValues, predicate);
        }
	}
