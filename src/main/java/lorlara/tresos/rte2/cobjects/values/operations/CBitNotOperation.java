/*
 * Models the C unary bitwise complement of one primitive value, printed with the prefix symbol
 * "~".
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

/**
 * C bitwise complement: "~value".
 */
public class CBitNotOperation extends AbstractCUnaryValuePrefixOperation
	{
	public CBitNotOperation( ICPrimitive value )
		{
		super( value );
		}

	@Override
	public String getSymbol()
		{
		return "~";
		}
	}
