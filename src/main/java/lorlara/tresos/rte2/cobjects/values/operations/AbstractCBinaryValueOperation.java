/*
 * Base for C binary operators that hold a left and a right operand. It renders them as "left
 * symbol right", with a space on each side of the symbol. Each operand gets parentheses when
 * precedence, grouping direction, a different operator class or the subclass hook isPrimary
 * requires them. A larger precedence number binds more loosely. Traversal visits the left operand,
 * then the right.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Set;
import java.util.function.Predicate;

public abstract class AbstractCBinaryValueOperation extends AbstractCPrimitiveValue
	{
	protected final ICValue left;
	protected final ICValue right;

	public AbstractCBinaryValueOperation ( final ICValue left, final ICValue right )
		{
		this.left = left;
		this.right = right;
		}

	public abstract String getSymbol();

	@Override
	public String toString()
		{
		// Example: in (a || b) && c, the left operand has precedence 12 and this && has 11.
		// Because 12 > 11, the left operand is written in parentheses.
		final boolean parenthesesLeft = isPrecedenceHigherOf( this.left ) || isDifferentBinaryOperation( this.left )
				|| isLeftAssociativity() || isPrimary(this.left);
		final boolean parenthesesRight = isPrecedenceHigherOf( this.right ) || isDifferentBinaryOperation( this.right )
				|| isRightAssociativity() || isPrimary(this.right);
		final StringBuilder sbuilder = new StringBuilder();

		GeneralHelpers.appendIf( sbuilder, parenthesesLeft, "(" );
		sbuilder.append( this.left.toString() );
		GeneralHelpers.appendIf( sbuilder, parenthesesLeft, ")" );
		sbuilder.append( " " ).append( getSymbol() ).append( " " );
		GeneralHelpers.appendIf( sbuilder, parenthesesRight, "(" );
		sbuilder.append( this.right.toString() );
		GeneralHelpers.appendIf( sbuilder, parenthesesRight, ")" );
		return sbuilder.toString();
		}

	@Override
    public void setComment( String comment )
	    {    // Not implemented comments for operations yet
	    }
	
	/**
	 * Nesting any other binary operator class forces parentheses even when precedence alone would
	 * not need them. Operands that are not binary operations never match this test.
	 */
	private boolean isDifferentBinaryOperation( final ICValue op )
		{
		return op instanceof AbstractCBinaryValueOperation ? op.getClass() != getClass() : false;
		}

	private boolean isPrecedenceHigherOf( final ICValue val )
		{
		return val.getPrecedence() > getPrecedence();
		}

	/**
	 * An operand at the same level needs parentheses on the left only when this operator groups
	 * right to left. isRightAssociativity mirrors this for the right side.
	 */
	private boolean isLeftAssociativity()
		{
		return this.left.getPrecedence() == getPrecedence() && getAssociativity().equals( Associativity.RIGHT_TO_LEFT );
		}
	
	private boolean isRightAssociativity()
		{
		return this.right.getPrecedence() == getPrecedence() && getAssociativity().equals( Associativity.LEFT_TO_RIGHT );
		}

	/**
	 * Hook for subclasses. The base class adds no parentheses here.
	 */
	protected boolean isPrimary( final ICValue val )
	    {
	    return false;       // may be overridden; see && and || for example
	    }
	
	@Override
    public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate)
        {
        left.traverseCValues(cValues, predicate);
        right.traverseCValues(cValues, predicate);
        }
	}
