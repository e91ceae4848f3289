/*
 * Models a C left shift of a primitive by a primitive count, printed as "left << right".
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

/**
 * C left shift: "left << right".
 */
public class CBitShiftLeftOperation extends AbstractCBinaryValueOperation
	{
	public CBitShiftLeftOperation( ICPrimitive left, ICPrimitive right )
		{
		super( left, right );
		}

	@Override
	public String getSymbol()
		{
		return "<<";
		}

	@Override
	public int getPrecedence()
		{
		// Shares level 5 with right shift and is looser than additive 4, so an "a + b" operand
		// binds tighter than "<<".
		return 5;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.LEFT_TO_RIGHT;
		}
	}
