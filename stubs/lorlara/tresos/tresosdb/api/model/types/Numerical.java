/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.types;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A numerical value of the AUTOSAR model (decimal, 0x hex, 0b binary, 0 octal, INF, -INF, NaN),
 * held exactly as a BigDecimal.
 */
public final class Numerical extends Number implements Comparable<Numerical> {
	private static final long serialVersionUID = 1L;
	private static final Numerical NAN = new Numerical(null, 0);
	private static final Numerical POSITIVE_INF = new Numerical(null, 1);
	private static final Numerical NEGATIVE_INF = new Numerical(null, -1);

	private final BigDecimal m_value;
	/** For values without m_value: 0 NaN, 1 +INF, -1 -INF. */
	private final int m_special;

	private Numerical(BigDecimal value, int special) {
		m_value = value;
		m_special = special;
	}

	/**
	 * @param text an AUTOSAR numerical literal
	 * @return its value
	 * @throws NumberFormatException if the text is no number
	 */
	public static Numerical valueOf(String text) {
		String t = text.trim();
		if ("NaN".equalsIgnoreCase(t)) {
			return NAN;
		}
		boolean negative = false;
		if (t.startsWith("-") || t.startsWith("+")) {
			negative = t.startsWith("-");
			t = t.substring(1);
		}
		if ("INF".equalsIgnoreCase(t) || "Infinity".equals(t)) {
			return negative ? NEGATIVE_INF : POSITIVE_INF;
		}
		BigDecimal value;
		if (t.startsWith("0x") || t.startsWith("0X")) {
			value = new BigDecimal(new BigInteger(t.substring(2), 16));
		} else if (t.startsWith("0b") || t.startsWith("0B")) {
			value = new BigDecimal(new BigInteger(t.substring(2), 2));
		} else if (t.length() > 1 && t.startsWith("0") && t.matches("0[0-7]+")) {
			value = new BigDecimal(new BigInteger(t.substring(1), 8));
		} else {
			value = new BigDecimal(t);
		}
		return new Numerical(negative ? value.negate() : value, 0);
	}

	/**
	 * @param value a double (NaN and infinities included)
	 * @return its value
	 */
	public static Numerical valueOf(double value) {
		if (Double.isNaN(value)) {
			return NAN;
		}
		if (Double.isInfinite(value)) {
			return value > 0 ? POSITIVE_INF : NEGATIVE_INF;
		}
		return new Numerical(BigDecimal.valueOf(value), 0);
	}

	/** @return true for NaN */
	public boolean isNaN() {
		return m_value == null && m_special == 0;
	}

	/** @return true for +INF */
	public boolean isPositiveINF() {
		return m_value == null && m_special > 0;
	}

	/** @return true for -INF */
	public boolean isNegativeINF() {
		return m_value == null && m_special < 0;
	}

	/**
	 * @return the exact value
	 * @throws ArithmeticException for NaN and infinities
	 */
	public BigDecimal bigDecimalValue() {
		if (m_value == null) {
			throw new ArithmeticException(toString() + " has no decimal value");
		}
		return m_value;
	}

	@Override
	public int intValue() {
		return m_value != null ? m_value.intValue() : (int) doubleValue();
	}

	@Override
	public long longValue() {
		return m_value != null ? m_value.longValue() : (long) doubleValue();
	}

	@Override
	public float floatValue() {
		return (float) doubleValue();
	}

	@Override
	public double doubleValue() {
		if (m_value != null) {
			return m_value.doubleValue();
		}
		return m_special == 0 ? Double.NaN : (m_special > 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
	}

	@Override
	public int compareTo(Numerical other) {
		if (m_value != null && other.m_value != null) {
			return m_value.compareTo(other.m_value);
		}
		return Double.compare(doubleValue(), other.doubleValue());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Numerical)) {
			return false;
		}
		final Numerical other = (Numerical) obj;
		return m_value != null ? other.m_value != null && m_value.compareTo(other.m_value) == 0
				: other.m_value == null && m_special == other.m_special;
	}

	@Override
	public int hashCode() {
		return m_value != null ? m_value.stripTrailingZeros().hashCode() : m_special;
	}

	@Override
	public String toString() {
		if (m_value != null) {
			return m_value.toPlainString();
		}
		return m_special == 0 ? "NaN" : (m_special > 0 ? "INF" : "-INF");
	}
}
