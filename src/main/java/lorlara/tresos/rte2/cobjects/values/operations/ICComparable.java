package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;

/**
 * A C value that can be compared for equality.
 */
public interface ICComparable extends ICValue
	{
	/**
	 * @return "this == right"
	 */
	default public ICBoolean isEqualTo( ICValue right )
		{
		// The right operand may be any ICValue, so equality can compare different kinds, e.g. an
		// address against NULL_PTR.
		return new CComparisonOperation( this, CComparisonOperation.Comparison.EQUAL, right );
		}

	/**
	 * @return "this != right"
	 */
	default public ICBoolean isNotEqualTo( ICValue right )
		{
		return new CComparisonOperation( this, CComparisonOperation.Comparison.NOT_EQUAL, right );
		}
	}
