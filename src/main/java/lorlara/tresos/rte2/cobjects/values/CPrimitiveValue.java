package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.lib2.api.internal.Assert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Used to represent hexadecimal, numerical, and textual values.
 * 
 */
public class CPrimitiveValue extends AbstractCPrimitiveValue {
	/**
	 * Holds a BigInteger for LONG and HEX, a BigDecimal for FLOAT and DOUBLE, and a String for
	 * TEXT; toString and isZeroInitValue cast on that basis.
	 */
	private final Object internalValue;
	private final Signedness signedness;
	private final Type type;

	/**
	 * The signedness of a value becomes immediately apparent when printed
	 * textually. It is therefore not just an implementation detail and should
	 * be captured in the type hierarchy.
	 *
	 */
	private enum Signedness {
		/**
		 * The default type for integral values.
		 */
		SIGNED {
			@Override
			protected void appendLiteralSuffix(final StringBuilder result, final Object value) {
				// LL suffix for values beyond 31 bits
				if (((BigInteger) value).bitLength() > 31) {
					result.append("LL");
				}
			}
		},
		/**
		 * Should be used to represent values that are unambiguously unsigned.
		 * For example, if the value is the result of a machine register or of
		 * an incoming network frame.
		 */
		UNSIGNED {
			@Override
			protected void appendLiteralSuffix(final StringBuilder result, final Object value) {
				// U or ULL suffixes
				result.append("U");
				// Unsigned values up to 32 bits print with U only, e.g. 4294967295U; 4294967296
				// has bitLength 33 and prints as 4294967296ULL.
				if (((BigInteger) value).bitLength() > 32) {
					result.append("LL");
				}
			}
		};
		protected abstract void appendLiteralSuffix(StringBuilder result, Object value);
	}

	/**
	 * The set of supported literal types.
	 * 
	 */
	private enum Type {
		/**
		 * An integer value definition such as 4U. The signedness will
		 * determine whether or not the value is suffixed by 'U'
		 */
		LONG,

		/**
		 * A double value with a decimal point, for example 2.0. A decimal point
		 * will be appended to the output if not present.
		 */
		DOUBLE,

		/**
		 * A hexadecimal value with a 0x prefix and printed upper case.
		 */
		HEX,

		/**
		 * A text value without prefix or suffix.
		 */
		TEXT,

		/**
		 * A float value with a decimal point and 'f' suffix, for example 2.0f. A
		 * decimal point will be appended to the output if not present.
		 */
		FLOAT
	}

	/**
	 * @param value to print as a signed long value
	 * 
	 * @return the C primitive value initialized with the supplied value
	 */
	public static CPrimitiveValue signedValue(final long value) {
		return new CPrimitiveValue(BigInteger.valueOf(value), Signedness.SIGNED, Type.LONG);
	}

	/**
	 * @param value to print as an unsigned long value
	 * 
	 * @return the unsigned C primitive written out as a decimal number.
	 */
	public static CPrimitiveValue unsignedValue(final long value) {
		// Negative longs are taken as their unsigned 64-bit pattern, so -1 prints as
		// 18446744073709551615ULL.
		return new CPrimitiveValue(unsignedlongToBigInteger(value), Signedness.UNSIGNED, Type.LONG);
	}

	/**
	 * Does not use the supplied value as the literal value, but instead
	 * constructs the literal value in the form 0xVALUE
	 * 
	 * @param value the value to be used
	 * 
	 * @return the unsigned C primitive written out as a hexadecimal number.
	 */
	public static CPrimitiveValue unsignedHexValue(final long value) {
		// Same unsigned reading as unsignedValue, so -1 prints as 0xFFFFFFFFFFFFFFFFULL.
		return new CPrimitiveValue(unsignedlongToBigInteger(value), Signedness.UNSIGNED, Type.HEX);
	}

	/**
	 * @param constant
	 *            the text to use
	 */
	@Deprecated
	public CPrimitiveValue(final String constant) {
		this(constant, Signedness.SIGNED, Type.TEXT);
	}

	/**
	 * Use the supplied inputs to construct the correct literal value.
	 * 
	 * @param value The value to construct the literal from
	 * @param signedness whether or not the literal gets an unsigned suffix
	 * @param type the type of literal to aid in managing the output syntax
	 *            correctly
	 */
	private CPrimitiveValue(final Object value, final Signedness signedness, final Type type) {
		// Rejects null here so equals, hashCode and toString can dereference the value without
		// checks.
		Assert.assertNotNull("value", value);
		this.signedness = signedness;
		this.type = type;
		this.internalValue = value;
	}

	public Number getNumericalValue() {
		// Returns null for TEXT values, whose content is a String.
		return internalValue instanceof Number ? (Number) internalValue : null;
	}

	@Override
	public String toString() {
		// Any comment text comes before the literal in the output.
		final StringBuilder result = new StringBuilder(getComment());
		switch (type) {
		case LONG:
			result.append(internalValue);
			signedness.appendLiteralSuffix(result, internalValue);
			break;
		case FLOAT:
			result.append(getFormattedFloatValue());
			result.append("f");
			break;
		case HEX:
			// Digits are uppercased, but the suffix added next uses the signedness rules, e.g. 255
			// unsigned prints as 0xFFU.
			result.append("0x").append(((BigInteger) internalValue).toString(16).toUpperCase());
			signedness.appendLiteralSuffix(result, internalValue);
			break;
		case DOUBLE:
			result.append(getFormattedFloatValue());
			break;
		default:
			result.append(internalValue);
			break;
		}
		return result.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the value takes part, matching equals, so signedness and type are ignored.
		result = prime * result + internalValue.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof CPrimitiveValue) {
			final CPrimitiveValue other = (CPrimitiveValue) obj;
			// A signed and an unsigned literal with the same number compare equal, as do LONG and
			// HEX forms.
			return internalValue.equals(other.internalValue);
		}
		return false;
	}

	/**
	 * Primitive values are always most tightly bound
	 * 
	 * @return the highest precedence value
	 */
	@Override
	public int getPrecedence() {
		return 0;
	}

	/**
	 * There is no operational context with this element and hence no
	 * associativity.
	 * 
	 * @return LEFT_TO_RIGHT associativity.
	 */
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}

	/**
	 * @param value The signed BigInteger to write out in the literal.
	 * 
	 * @return the decimal output value. The default type for numerical values
	 * @see signedValue
	 */
	public static CPrimitiveValue signedValue(final BigInteger value) {
		return new CPrimitiveValue(value, Signedness.SIGNED, Type.LONG);
	}

	/**
	 * Writes out unsigned identifier elements. For example, if the value is the
	 * result of a machine register or of an incoming network frame.
	 * 
	 * @param value the BigInteger representing the bit vector to print.
	 * 
	 * @return the unsigned C primitive written out as a decimal number.
	 */
	public static CPrimitiveValue unsignedValue(final BigInteger value) {
		return new CPrimitiveValue(value, Signedness.UNSIGNED, Type.LONG);
	}

	/**
	 * @param value the BigDecimal representing the float to print
	 * 
	 * @return an 'f' suffixed float value
	 */
	public static CPrimitiveValue floatValue(final BigDecimal value) {
		return new CPrimitiveValue(value, Signedness.SIGNED, Type.FLOAT);
	}

	/**
	 * @param value the BigDecimal representing the double to print
	 * 
	 * @return a decimal point suffixed double value
	 */
	public static CPrimitiveValue doubleValue(final BigDecimal value) {
		return new CPrimitiveValue(value, Signedness.SIGNED, Type.DOUBLE);
	}

	/**
	 * Remember that a char is essentially a 16 bit integer.
	 * 
	 * @param value to print
	 * 
	 * @return the hexadecimal representation of the value. By default, signed
	 */
	public static CPrimitiveValue charValue(final char value) {
		// Signed HEX, so a char of 65 prints as 0x41 with no suffix.
		return new CPrimitiveValue(BigInteger.valueOf(value), Signedness.SIGNED, Type.HEX);
	}

	private String getFormattedFloatValue() {
		// toPlainString avoids exponent notation, e.g. 1E+3 prints as 1000 and then 1000.0.
		String result = internalValue instanceof BigDecimal ? ((BigDecimal) internalValue).toPlainString()
				: internalValue.toString();
		// A value without a decimal point gets ".0" so C reads it as floating point, e.g. 2
		// becomes 2.0.
		result = result.indexOf('.') < 0 ? result + ".0" : result;
		return result;
	}

	/**
	 * Values of zero or more map directly; negative ones go through their unsigned decimal string.
	 */
	private static BigInteger unsignedlongToBigInteger(final long value) {
		return value < 0
				? new BigInteger(Long.toUnsignedString(value))
				: BigInteger.valueOf(value);
	}

	@Override
	public boolean isZeroInitValue() {
		switch (type) {
		case LONG:
		case HEX:
			return ((BigInteger) internalValue).signum() == 0;
		case FLOAT:
		case DOUBLE:
			return internalValue instanceof BigDecimal
					&& ((BigDecimal) internalValue).signum() == 0;
		// TEXT values are never treated as zero even if the text reads 0.
		default:
			return false;
		}
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
		// A literal has no children, so it only offers itself to the predicate.
		if (predicate.test(this)) {
			cValues.add(this);
		}
	}
}
