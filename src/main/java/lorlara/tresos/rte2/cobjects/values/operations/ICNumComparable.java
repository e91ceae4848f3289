package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

/**
 * A C value of arithmetic type that can also be ordered.
 */
public interface ICNumComparable extends ICComparable
	{
	/**
	 * @return "this < right"
	 */
	default public ICBoolean isLessThan( ICPrimitive right )
		{
		// Unlike isEqualTo, ordering accepts only primitive right operands. Relational operators
		// (6) bind tighter than "==" and "!=" (7).
		return new CComparisonOperation( this, CComparisonOperation.Comparison.LESS, right );
		}

	/**
	 * @return "this <= right"
	 */
	default public ICBoolean isLessOrEqualTo( ICPrimitive right )
		{
		return new CComparisonOperation( this, CComparisonOperation.Comparison.LESS_OR_EQUAL, right );
		}

	/**
	 * @return "this > right"
	 */
	default public ICBoolean isGreaterThan( ICPrimitive right )
		{
		return new CComparisonOperation( this, CComparisonOperation.Comparison.GREATER, right );
		}

	/**
	 * @return "this >= right"
	 */
	default public ICBoolean isGreaterOrEqualTo( ICPrimitive right )
		{
		return new CComparisonOperation( this, CComparisonOperation.Comparison.GREATER_OR_EQUAL, right );
		}
	}
