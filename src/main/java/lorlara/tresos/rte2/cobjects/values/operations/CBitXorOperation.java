/*
 * Models C bitwise exclusive or of two primitive operands, printed as "left ^ right".
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

/**
 * C bitwise exclusive or: "left ^ right".
 */
public class CBitXorOperation extends AbstractCBinaryValueOperation
	{
	public CBitXorOperation( ICPrimitive left, ICPrimitive right )
		{
		super( left, right );
		}

	@Override
	public String getSymbol()
		{
		return "^";
		}

	@Override
	public int getPrecedence()
		{
		// Level 9 lies between and's 8 and or's 10, so an "a & b" operand binds tighter than "^".
		return 9;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.LEFT_TO_RIGHT;
		}
	}
