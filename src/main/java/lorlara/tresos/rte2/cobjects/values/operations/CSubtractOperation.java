/*
 * Models C subtraction of two primitive operands, printed as "left - right".
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

/**
 * C subtraction: "left - right".
 */
public class CSubtractOperation extends AbstractCBinaryValueOperation
	{
	public CSubtractOperation( ICPrimitive left, ICPrimitive right )
		{
		super( left, right );
		}

	@Override
	public String getSymbol()
		{
		return "-";
		}

	@Override
	public int getPrecedence()
		{
		// Same additive level 4 as "+"; the left-to-right grouping matters because "a - b - c"
		// means "(a - b) - c" in C.
		return 4;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.LEFT_TO_RIGHT;
		}
	}
