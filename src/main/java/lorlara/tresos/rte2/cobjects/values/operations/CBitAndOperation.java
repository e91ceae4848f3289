/*
 * Models C bitwise and of two primitive operands, printed as "left & right".
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

/**
 * C bitwise and: "left & right".
 */
public class CBitAndOperation extends AbstractCBinaryValueOperation
	{
	public CBitAndOperation( ICPrimitive left, ICPrimitive right )
		{
		super( left, right );
		}

	@Override
	public String getSymbol()
		{
		return "&";
		}

	@Override
	public int getPrecedence()
		{
		// Level 8 is just looser than equality's 7, so an "a == b" operand binds tighter than "&",
		// as in C.
		return 8;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.LEFT_TO_RIGHT;
		}
	}
