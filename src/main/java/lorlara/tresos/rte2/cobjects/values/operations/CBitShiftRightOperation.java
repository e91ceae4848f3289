/*
 * Models a C right shift of a primitive by a primitive count, printed as "left >> right".
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

/**
 * C right shift: "left >> right".
 */
public class CBitShiftRightOperation extends AbstractCBinaryValueOperation
	{
	public CBitShiftRightOperation( ICPrimitive left, ICPrimitive right )
		{
		super( left, right );
		}

	@Override
	public String getSymbol()
		{
		return ">>";
		}

	@Override
	public int getPrecedence()
		{
		// Same level 5 as left shift; with left-to-right grouping, as in C, "a >> b << c" reads as
		// "(a >> b) << c".
		return 5;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.LEFT_TO_RIGHT;
		}
	}
