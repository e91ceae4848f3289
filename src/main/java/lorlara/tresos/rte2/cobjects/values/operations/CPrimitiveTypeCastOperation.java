package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

import java.util.Set;
import java.util.function.Predicate;

/**
 * C cast of a primitive value to a primitive type: "(type)value".
 */
public class CPrimitiveTypeCastOperation extends AbstractCPrimitiveValue
	{
	private final ICPrimitive value;
	private final PrimitiveImplementationDataType type;

	public CPrimitiveTypeCastOperation( final ICPrimitive value, final PrimitiveImplementationDataType type )
		{
		this.value = value;
		this.type = type;
		}

	/**
	 * Casts the value to the type. A value that already is a cast to a type of the same name is
	 * returned as it is, so no duplicate cast is written.
	 */
	public static ICPrimitive addCast( final ICPrimitive value, final PrimitiveImplementationDataType type )
		{
		// Types are compared by name, so two data type objects with the same name count as the
		// same cast. Only the outermost cast is looked at.
		if( value instanceof CPrimitiveTypeCastOperation
				&& ((CPrimitiveTypeCastOperation) value).type.getNameNotNull().equals( type.getNameNotNull() ) )
			{
			return value;
			}
		return new CPrimitiveTypeCastOperation( value, type );
		}

	@Override
	public int getPrecedence()
		{
		// Cast level 2, the same as unary operators; an operand "a + b" is bracketed: "(T)(a +
		// b)".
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
		return "(" + type.getNameNotNull() + ")" + parenthesiser( value );
		}

	@Override
	public boolean isReadOnly()
		{
		// A cast result is not an lvalue in C, so it is never writable.
		return true;
		}

	@Override
	public void traverseCValues( final Set<ICValue> cValues, final Predicate<ICValue> predicate )
		{
		value.traverseCValues( cValues, predicate );
		}
	}
