package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICBoolean;

/**
 * C logical negation: "!value".
 */
public class CLogicalNotOperation extends AbstractCUnaryValuePrefixOperation
	{
	public CLogicalNotOperation( ICBoolean value )
		{
		super( value );
		}

	@Override
	public String getSymbol()
		{
		return "!";
		}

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
	}
