/*
 * Models C multiplication of two primitive operands, printed as "left * right".
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

/**
 * C multiplication: "left * right".
 */
public class CMultiplicationOperation extends AbstractCBinaryValueOperation
	{
	public CMultiplicationOperation( ICPrimitive left, ICPrimitive right )
		{
		super( left, right );
		}

	@Override
	public String getSymbol()
		{
		return "*";
		}

	@Override
	public int getPrecedence()
		{
		// Level 3 is the tightest binary level; only casts and indirection (2) and primary values
		// (0) bind tighter.
		return 3;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.LEFT_TO_RIGHT;
		}
	}
