package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.ICValue;

/**
 * C relational or equality comparison, e.g. "left == right" or "left < right".
 */
public class CComparisonOperation extends AbstractCBinaryValueOperation
	{
	/**
	 * The comparison operators with their C symbol and precedence.
	 */
	public enum Comparison
		{
		/**
		 * Relational operators (6) bind tighter than equality (7), as in C, so an operand "a < b"
		 * of "==" needs no brackets by precedence alone.
		 */
		EQUAL( "==", 7 ), NOT_EQUAL( "!=", 7 ), LESS( "<", 6 ), LESS_OR_EQUAL( "<=", 6 ), GREATER( ">", 6 ), GREATER_OR_EQUAL( ">=", 6 );

		private final String m_symbol;
		private final int m_precedence;

		private Comparison( String symbol, int precedence )
			{
			m_symbol = symbol;
			m_precedence = precedence;
			}
		}

	/**
	 * Determines both the symbol and the precedence of this operation.
	 */
	private final Comparison m_comparison;

	public CComparisonOperation( ICValue left, Comparison comparison, ICValue right )
		{
		super( left, right );
		m_comparison = comparison;
		}

	/**
	 * A nested comparison of another kind is bracketed, e.g. "(a < b) == c".
	 */
	@Override
	protected boolean isPrimary( final ICValue val )
		{
		return val instanceof CComparisonOperation && ((CComparisonOperation) val).m_comparison != m_comparison;
		}

	@Override
	public String getSymbol()
		{
		return m_comparison.m_symbol;
		}

	@Override
	public int getPrecedence()
		{
		return m_comparison.m_precedence;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.LEFT_TO_RIGHT;
		}
	}
