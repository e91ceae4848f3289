package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.values.operations.CAddressCommaOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CComplexCommaOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CPrimitiveValueCommaOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CVoidCastOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CVoidCommaOperation;
import lorlara.tresos.rte2.jaxb.AbstractUUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Base of all C values and expressions. Keeps an optional comment and parenthesises operands that
 * bind more loosely than this expression.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class CValue extends AbstractUUID implements ICValue
	{
	/**
	 * Never null, because setComment maps null to "".
	 */
	private String m_comment = "";

	/**
	 * @return the comment text, never null ("" if none is set)
	 */
	public String getComment()
		{
		return m_comment;
		}

	@Override
	public void setComment( String comment )
		{
		m_comment = comment != null ? comment : "";
		}

	/**
	 * @return the name of this value; by default its C expression
	 */
	public String getName()
		{
		// Unless a subclass overrides this, the name is the full C text of the expression.
		return toString();
		}

	/**
	 * Primary expressions (names, literals, initializers) bind tightest.
	 */
	@Override
	public int getPrecedence()
		{
		// Lower numbers bind tighter on this scale: 0 primary, 2 unary and casts, 3
		// multiplicative, up to 14 for assignment. parenthesiser depends on it.
		return 0;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.LEFT_TO_RIGHT;
		}

	/**
	 * The comma expression "this, right" has the kind of its right operand, so its class follows
	 * the right operand; a right operand of any other kind is evaluated for its side effects only.
	 */
	@Override
	public ICValue comma( ICValue right )
		{
		if( right instanceof ICAddress )
			{
			return new CAddressCommaOperation( this, (ICAddress) right );
			}
		if( right instanceof ICPrimitive )
			{
			return new CPrimitiveValueCommaOperation( this, (ICPrimitive) right );
			}
		if( right instanceof ICComplex )
			{
			return new CComplexCommaOperation( this, (ICComplex) right );
			}
		if( right instanceof ICVoid )
			{
			return new CVoidCommaOperation( this, (ICVoid) right );
			}
		// A right operand of none of these kinds is wrapped in a void cast, giving a void comma
		// expression such as "a, (void)b".
		return new CVoidCommaOperation( this, new CVoidCastOperation( right ) );
		}

	/**
	 * @return "(void)this", discarding the value
	 */
	@Override
	public ICValue castToVoid()
		{
		return new CVoidCastOperation( this );
		}

	/**
	 * @return true if this value initializes its target with all zeros
	 */
	public boolean isZeroInitValue()
		{
		return false;
		}

	/**
	 * @return the operand's C text, in parentheses if it binds more loosely than this expression
	 */
	protected String parenthesiser( ICValue operand )
		{
		// Only a strictly looser operand gets brackets; one of equal precedence is written bare.
		// E.g. for "+" (4) an operand "a | b" (10) becomes "(a | b)", while "a * b" (3) stays as
		// it is.
		if( operand.getPrecedence() > getPrecedence() )
			{
			return "(" + operand + ")";
			}
		return operand.toString();
		}
	}
