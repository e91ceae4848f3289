/*
 * Models C bitwise inclusive or of two primitive operands, printed as "left | right".
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

/**
 * C bitwise or: "left | right".
 */
public class CBitOrOperation extends AbstractCBinaryValueOperation
	{
	public CBitOrOperation( ICPrimitive left, ICPrimitive right )
		{
		super( left, right );
		}

	@Override
	public String getSymbol()
		{
		return "|";
		}

	@Override
	public int getPrecedence()
		{
		// Level 10 is the loosest bitwise level, above xor's 9 and and's 8, which matches C's
		// order of &, then ^, then |.
		return 10;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.LEFT_TO_RIGHT;
		}
	}
