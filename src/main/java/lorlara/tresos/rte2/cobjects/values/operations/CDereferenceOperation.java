/*
 * Models C indirection through an address, printed as "*" before the address text; it also serves
 * as a variable name expression and as a character sequence whose content is that printed text.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

/**
 * C indirection "*address". It can serve as the name expression of the variable the address points
 * to.
 */
public class CDereferenceOperation extends CValue implements CVariable.ICVariableNameValue
	{
	private final ICAddress value;

	public CDereferenceOperation( final ICAddress value )
		{
		this.value = value;
		}

	/**
	 * @return the dereferenced address
	 */
	public ICAddress getValue()
		{
		return value;
		}

	@Override
	public int getPrecedence()
		{
		// Unary level 2: toString passes the address to parenthesiser, so a primary address (level
		// 0) prints as "*p", while an address with a number above 2 is bracketed as "*(...)".
		return 2;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.RIGHT_TO_LEFT;
		}

	@Override
	public String toString()
		{
		return "*" + parenthesiser( value );
		}

	@Override
	public boolean isReadOnly()
		{
		return value.isReadOnly();
		}

	@Override
	public int length()
		{
		// Length, charAt and subSequence each rebuild the text from toString on every call.
		return toString().length();
		}

	@Override
	public char charAt( final int index )
		{
		return toString().charAt( index );
		}

	@Override
	public CharSequence subSequence( final int start, final int end )
		{
		return toString().subSequence( start, end );
		}

	@Override
	public void traverseCValues( final Set<ICValue> cValues, final Predicate<ICValue> predicate )
		{
		// Delegates traversal to the dereferenced address; this method adds nothing for the
		// indirection node itself.
		value.traverseCValues( cValues, predicate );
		}
	}
