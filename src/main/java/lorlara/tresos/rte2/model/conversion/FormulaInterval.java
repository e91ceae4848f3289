package lorlara.tresos.rte2.model.conversion;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.BigFractory;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.localconstraints.IntervalTypeEnum;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;

import org.apache.commons.math3.fraction.BigFraction;
import java.math.MathContext;

/**
 * Immutable interval taken from a compu scale. A null limit stands for an infinite side, so
 * callers must check both the limit and its interval type.
 */
public class FormulaInterval {
	@SuppressWarnings("nullness")
	public static final FormulaInterval DEFAULT_UNBOUNDED_INTERVAL = new FormulaInterval(null, null,
																						 IntervalTypeEnum.INFINITE,
																						 IntervalTypeEnum.INFINITE);

	private final Numerical m_lowerLimit;

	private final Numerical m_upperLimit;

	private final IntervalTypeEnum m_lowerLimitIntervalType;

	private final IntervalTypeEnum m_upperLimitIntervalType;

	private FormulaInterval(Numerical _lowerLimit, Numerical _upperLimit,
			IntervalTypeEnum _lowerLimitIntervalType,
			IntervalTypeEnum _upperLimitIntervalType) {
		// NaN, -INF and INF limits are stored as null, so every unbounded side has one form.
		// equals, hashCode and containsValue depend on this.
		m_lowerLimit = _lowerLimit != null && !_lowerLimit.isNaN() && !_lowerLimit.isNegativeINF() && !_lowerLimit.isPositiveINF() ? _lowerLimit
				: null;
		m_upperLimit = _upperLimit != null && !_upperLimit.isNaN() && !_upperLimit.isNegativeINF() && !_upperLimit.isPositiveINF() ? _upperLimit
				: null;
		// Interval types must never be null, because toString, equals and containsValue
		// dereference them without a check.
		Assert.assertNotNull("lowerLimitIntervalType", _lowerLimitIntervalType);
		m_lowerLimitIntervalType = _lowerLimitIntervalType;
		Assert.assertNotNull("upperLimitIntervalType", _upperLimitIntervalType);
		m_upperLimitIntervalType = _upperLimitIntervalType;
	}

	/**
	 * Builds the interval for one compu scale. When both sides end up unbounded, it returns the
	 * shared default instance.
	 */
	public static FormulaInterval createInterval(ICompuScale compuScale) {
		Numerical lowerLimit = GeneralHelpers.parseLimit(compuScale.getLowerLimit());
		Numerical upperLimit = GeneralHelpers.parseLimit(compuScale.getUpperLimit());
		// A missing interval type counts as CLOSED, so a scale without types gives e.g. [0, 10].
		IntervalTypeEnum lowerLimitIntervalType = compuScale.getLowerLimitIntervalType() != null
				? compuScale.getLowerLimitIntervalType() : IntervalTypeEnum.CLOSED;
		IntervalTypeEnum upperLimitIntervalType = compuScale.getUpperLimitIntervalType() != null
				? compuScale.getUpperLimitIntervalType() : IntervalTypeEnum.CLOSED;
		// An INFINITE type drops the parsed limit even when the scale gives a value for it.
		if (IntervalTypeEnum.INFINITE.equals(compuScale.getLowerLimitIntervalType()))
			lowerLimit = null;
		if (IntervalTypeEnum.INFINITE.equals(compuScale.getUpperLimitIntervalType()))
			upperLimit = null;
		// The interval types are dropped here: both sides unbounded always gives the shared
		// instance, which contains() recognises by identity.
		if (lowerLimit == null && upperLimit == null)
			return DEFAULT_UNBOUNDED_INTERVAL;
		return new FormulaInterval(lowerLimit, upperLimit, lowerLimitIntervalType, upperLimitIntervalType);
	}

	public Numerical getLowerLimit() {
		return m_lowerLimit;
	}

	public Numerical getUpperLimit() {
		return m_upperLimit;
	}

	public CPrimitiveValue getLowerLimit(AbstractImplementationDataType dataType) {
		return getLimit(m_lowerLimit, dataType);
	}

	public CPrimitiveValue getUpperLimit(AbstractImplementationDataType dataType) {
		return getLimit(m_upperLimit, dataType);
	}

	public IntervalTypeEnum getLowerLimitIntervalType() {
		return m_lowerLimitIntervalType;
	}

	public IntervalTypeEnum getUpperLimitIntervalType() {
		return m_upperLimitIntervalType;
	}

	/**
	 * Check, whether the other interval or point is contained in this interval
	 *
	 * @param _otherInterval
	 *            Other interval to compare
	 * @return <code>true</code> when the other interval is contained in this one
	 */
	public boolean contains(FormulaInterval _otherInterval) {
		// always true when it is the default unbounded interval or identical
		// interval
		if (equals(_otherInterval) || this == FormulaInterval.DEFAULT_UNBOUNDED_INTERVAL)
			return true;

		// when other is <inf> return false (no unbounded interval)
		if (_otherInterval == null)
			return false;

		// when this is no unbounded interval, then when the other has an -INF or
		// INF
		// then it is for sure not contained
		if ((m_lowerLimit != null && _otherInterval.getLowerLimit() == null)
				|| (m_upperLimit != null && _otherInterval.getUpperLimit() == null))
			return false;

		// check whether one of the limits from the other interval is contained
		// within this
		// interval
		boolean containsLowerLimit = containsValue(_otherInterval.getLowerLimit());
		boolean containsUpperLimit = containsValue(_otherInterval.getUpperLimit());

		// if non of the limits are contained, then this is disjunct
		if (!containsLowerLimit && !containsUpperLimit)
			return false;

		// one or both are contained, but this might be only the case because of
		// identity,
		// e.g. [3, 5] contains [3, 3], but [3, 5] is not completely contained i
		// nthis case!
		containsLowerLimit = containsLowerLimit || GeneralHelpers.nullSafeEquals(m_lowerLimit, _otherInterval.getLowerLimit())
				&& m_lowerLimitIntervalType.equals(_otherInterval.getLowerLimitIntervalType());
		containsUpperLimit = containsUpperLimit || GeneralHelpers.nullSafeEquals(m_upperLimit, _otherInterval.getUpperLimit())
				&& m_upperLimitIntervalType.equals(_otherInterval.getUpperLimitIntervalType());

		// and of the limits contained must be the case then!
		return containsLowerLimit && containsUpperLimit;

	}

	/**
	 * Uses the same four fields as equals, so equal intervals hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_lowerLimit == null) ? 0 : m_lowerLimit.hashCode());
		result = prime * result + m_lowerLimitIntervalType.hashCode();
		result = prime * result + ((m_upperLimit == null) ? 0 : m_upperLimit.hashCode());
		result = prime * result + m_upperLimitIntervalType.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FormulaInterval))
			return false;
		FormulaInterval other = (FormulaInterval) obj;
		if (!GeneralHelpers.nullSafeEquals(m_lowerLimit, other.m_lowerLimit))
			return false;
		if (m_lowerLimitIntervalType != other.m_lowerLimitIntervalType)
			return false;
		if (!GeneralHelpers.nullSafeEquals(m_upperLimit, other.m_upperLimit))
			return false;
		if (m_upperLimitIntervalType != other.m_upperLimitIntervalType)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return (m_lowerLimitIntervalType.equals(IntervalTypeEnum.CLOSED) ? "[" : "(") +
				(m_lowerLimit != null ? m_lowerLimit : "INFINITE") + ", " +
				(m_upperLimit != null ? m_upperLimit : "INFINITE") +
				(m_upperLimitIntervalType.equals(IntervalTypeEnum.CLOSED) ? "]" : ")");
	}

	/**
	 * The image of this interval under x * factor + offset; a negative factor swaps the limits,
	 * infinite limits stay infinite.
	 */
	public FormulaInterval map(BigFraction factor, BigFraction offset) {
		if (this == DEFAULT_UNBOUNDED_INTERVAL) {
			return this;
		}
		final Numerical lower = mapLimit(m_lowerLimit, factor, offset);
		final Numerical upper = mapLimit(m_upperLimit, factor, offset);
		return factor.compareTo(BigFraction.ZERO) < 0
				? new FormulaInterval(upper, lower, m_upperLimitIntervalType, m_lowerLimitIntervalType)
				: new FormulaInterval(lower, upper, m_lowerLimitIntervalType, m_upperLimitIntervalType);
	}

	private static Numerical mapLimit(Numerical limit, BigFraction factor, BigFraction offset) {
		if (limit == null) {
			return null;
		}
		final BigFraction mapped = BigFractory.bf(limit.bigDecimalValue()).multiply(factor).add(offset);
		return Numerical.valueOf(mapped.bigDecimalValue(MathContext.DECIMAL128.getPrecision(),
				MathContext.DECIMAL128.getRoundingMode().ordinal()).toPlainString());
	}

	/**
	 * A null value is taken as an infinite point.
	 */
	public boolean containsValue(Numerical _value) {
		return containsValue(_value != null ? _value.bigDecimalValue() : null);
	}

	/**
	 * Checks whether the given value lies within this interval, taking open and closed limits into account.
	 * A <code>null</code> value stands for an infinite limit.
	 */
	private boolean containsValue(BigDecimal value) {
		boolean isInside = true;
		BigDecimal lowerLimitValue = null;
		BigDecimal upperLimitValue = null;
		if (m_lowerLimit != null) {
			lowerLimitValue = m_lowerLimit.bigDecimalValue();
		}
		if (m_upperLimit != null) {
			upperLimitValue = m_upperLimit.bigDecimalValue();
		}
		// Each comparison is limit.compareTo(value). A lower result above 0 means the value lies
		// below the lower limit. Example: lower 3, value 2 gives 1, so the value is outside.
		int lowerLimitComparison = -1;
		int upperLimitComparison = 1;
		if (lowerLimitValue != null) {
			lowerLimitComparison = value != null ? lowerLimitValue.compareTo(value) : -1;
		} else {
			// -INF <= x <= INF always fulfilled
			lowerLimitComparison = value != null ? -1 : 0;
		}
		if (upperLimitValue != null) {
			upperLimitComparison = value != null ? upperLimitValue.compareTo(value) : -1;
		} else {
			// -INF <= x <= INF always fulfilled
			upperLimitComparison = value != null ? 1 : 0;
		}

		// check first that x between the limits
		if (lowerLimitComparison > 0 || upperLimitComparison < 0) {
			// x outside the limits -> no inclusion
			// therefore the other interval cannot be contained
			isInside = false;
		} else {
			// x within the limits, x = limit a closed limit needed of the
			// checked value to get included
			// for -INF <= x <= INF it is always true since both limits
			// comparisons are 0
			if (lowerLimitComparison == 0 &&
					!m_lowerLimitIntervalType.equals(IntervalTypeEnum.CLOSED)
					&& value != null ||
					upperLimitComparison == 0 &&
							!m_upperLimitIntervalType.equals(IntervalTypeEnum.CLOSED)
							&& value != null)
				isInside = false;
		}
		return isInside;
	}

	/**
	 * [4, 4] is a point range. (4, 4] or [4, 4) is not, because both ends must be closed.
	 */
	public boolean isPointRangeInterval() {
		// x - y must be closed for a point range interval
		return getLowerLimit() != null && getLowerLimit().equals(getUpperLimit()) &&
				getLowerLimitIntervalType().equals(IntervalTypeEnum.CLOSED) &&
				getUpperLimitIntervalType().equals(IntervalTypeEnum.CLOSED);
	}

	/**
	 * Builds the C range check for the variable. Returns null when no check is needed, e.g. an
	 * unsigned type with [0, INF).
	 */
	public ICBoolean getIsVariableInRangeCondition(CPrimitiveVariable variable) {
		ICBoolean condition = null;
		CPrimitiveValue lowerLimit = getLowerLimit(variable.getDataType());
		if (isPointRangeInterval()) {
			condition = variable.isEqualTo(lowerLimit);
		} else {
			if (lowerLimit != null) {
				// lowerlimit is -Inf or lowerlimit is 0 + open -> condition not necessary
				long effectiveLowerLimit = getLowerLimitIntervalType() == IntervalTypeEnum.OPEN
						? lowerLimit.getNumericalValue().longValue() + 1 : lowerLimit.getNumericalValue().longValue();
				if (!variable.getDataType().isUnsigned() || effectiveLowerLimit > 0) {
					condition = getLowerLimitIntervalType().equals(IntervalTypeEnum.OPEN)
							? variable.isGreaterThan(lowerLimit)
							: variable.isGreaterOrEqualTo(lowerLimit);
				}
			}
			if (getUpperLimit() != null) {
				ICBoolean upperLimitCondition = getUpperLimitIntervalType().equals(IntervalTypeEnum.OPEN)
						? variable.isLessThan(getUpperLimit(variable.getDataType()))
						: variable.isLessOrEqualTo(getUpperLimit(variable.getDataType()));
				// Lower and upper checks are joined with AND. With only an upper limit, the upper
				// check alone is returned.
				condition = condition == null ? upperLimitCondition : condition.logicalAnd(upperLimitCondition);
			}
		}
		return condition;
	}

	/**
	 * For integer primitive types, toBigInteger drops the fraction, e.g. 2.7 becomes 2. All other
	 * types get a double value. Returns null for an infinite limit.
	 */
	private CPrimitiveValue getLimit(Numerical limit, AbstractImplementationDataType dataType) {
		CPrimitiveValue result = null;
		if (limit != null && limit.bigDecimalValue() != null) {
			if (dataType.isIntegerType() && dataType instanceof PrimitiveImplementationDataType) {
				if (((PrimitiveImplementationDataType) dataType).isUnsigned()) {
					result = CPrimitiveValue.unsignedValue(limit.bigDecimalValue().toBigInteger());
				} else {
					result = CPrimitiveValue.signedValue(limit.bigDecimalValue().toBigInteger());
				}
			} else {
				result = CPrimitiveValue.doubleValue(limit.bigDecimalValue());
			}
		}
		return result;
	}

	/**
	 * Example: limit 10, invLsb 2 and offset 1 give 21. The value passes through double, so
	 * precision is that of a double. A negative invLsb swaps the limits and their interval types.
	 */
	protected FormulaInterval getInverseInterval(BigFraction offset, BigFraction invLsb) {
		// limit' = limit * invLsb + offset
		// infinite limits stay infinite
		Numerical lowerLimit = m_lowerLimit == null ? null
				: Numerical.valueOf(BigFractory.bf(m_lowerLimit.doubleValue())
						.multiply(invLsb)
						.add(offset)
						.doubleValue());
		Numerical upperLimit = m_upperLimit == null ? null
				: Numerical.valueOf(BigFractory.bf(m_upperLimit.doubleValue())
						.multiply(invLsb)
						.add(offset)
						.doubleValue());

		return invLsb.compareTo(BigFraction.ZERO) < 0
				? new FormulaInterval(upperLimit, lowerLimit, m_upperLimitIntervalType, m_lowerLimitIntervalType)
				: new FormulaInterval(lowerLimit, upperLimit, m_lowerLimitIntervalType, m_upperLimitIntervalType);
	}

}
