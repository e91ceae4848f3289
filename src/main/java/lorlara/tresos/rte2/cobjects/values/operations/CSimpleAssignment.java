package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

/**
 * C assignment "variable = value" (or a compound one such as "|="); the destination is marked up
 * for the freedom from interference review if that is enabled.
 */
public class CSimpleAssignment extends CValue
	{
	private final CVariable variable;
	private final ICValue value;

	public CSimpleAssignment( final CVariable variable, final ICValue value )
		{
		this.variable = variable;
		this.value = value;
		}

	/**
	 * @return the assignment operator, "=" here
	 */
	protected String getSymbol()
		{
		// Compound assignments override only this symbol; precedence and rendering stay shared.
		return "=";
		}

	@Override
	public int getPrecedence()
		{
		// Assignment is level 14, looser than every operator listed here.
		return 14;
		}

	@Override
	public Associativity getAssociativity()
		{
		// Right to left as in C, so "a = b = c" groups as "a = (b = c)".
		return Associativity.RIGHT_TO_LEFT;
		}

	@Override
	public String toString()
		{
		// the destination binds tighter than "=", so only a comma expression gets brackets
		final String expression = parenthesiser( variable ) + " " + getSymbol() + " " + parenthesiser( value );
		// Markup wraps the whole built expression and is keyed on the destination variable.
		return CodeHTMLMarkup.addAssignmentMarkup( variable, expression );
		}

	@Override
	public void traverseCValues( final Set<ICValue> cValues, final Predicate<ICValue> predicate )
		{
		// The destination is traversed before the value.
		variable.traverseCValues( cValues, predicate );
		value.traverseCValues( cValues, predicate );
		}
	}
