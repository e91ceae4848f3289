package lorlara.tresos.rte2.cobjects;

import org.apache.commons.math3.fraction.BigFraction;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Creates exact fractions from decimal numbers, so that e.g. 0.1 becomes 1/10 and not the binary
 * approximation of the double.
 */
public final class BigFractory {

	private BigFractory() {
	}

	/**
	 * @return the fraction of the shortest decimal representation of the value
	 */
	public static BigFraction bf(double value) {
		// BigDecimal.valueOf goes through Double.toString, so 0.1 becomes 1/10, not the exact
		// binary value of the double.
		return bf(BigDecimal.valueOf(value));
	}

	/**
	 * @return the exact fraction of the decimal value, e.g. 1.25 gives 5/4
	 */
	public static BigFraction bf(BigDecimal value) {
		// A scale of zero or less is a whole number, e.g. 1.2E+3 has scale -2 and gives 1200/1.
		if (value.scale() <= 0) {
			return new BigFraction(value.toBigIntegerExact());
		}
		// 1.25 has unscaled value 125 and scale 2, giving 125/100, which BigFraction reduces to
		// 5/4.
		return new BigFraction(value.unscaledValue(), BigInteger.TEN.pow(value.scale()));
	}
}
