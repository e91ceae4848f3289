package lorlara.tresos.rte2.model.conversion;

import lorlara.tresos.rte2.cobjects.BigFractory;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuMethod;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.math3.fraction.BigFraction;

/**
 * The internal-to-physical meaning of one compu scale: a linear scale maps an internal value x of
 * its interval to lsb * x + offset; a texttable scale stands for the one internal value of its
 * symbol and is converted by value (lsb 0).
 */
public final class CompuScaleSemantics {

	/** The identity: lsb 1, offset 0, unbounded, no unit. */
	public static final CompuScaleSemantics DEFAULT = new CompuScaleSemantics(BigFraction.ONE, BigFraction.ZERO,
			FormulaInterval.DEFAULT_UNBOUNDED_INTERVAL, null, false, true);

	/**
	 * An lsb of 0 marks value semantics (texttable or constant); getInverse relies on this.
	 */
	private final BigFraction m_lsb;
	private final BigFraction m_offset;
	private final FormulaInterval m_interval;
	private final IUnit m_unit;
	private final boolean m_usedForTexttableConversion;
	private final boolean m_sourceSemantics;

	private CompuScaleSemantics(BigFraction lsb, BigFraction offset, FormulaInterval interval, IUnit unit,
			boolean usedForTexttableConversion, boolean sourceSemantics) {
		m_lsb = lsb;
		m_offset = offset;
		m_interval = interval;
		m_unit = unit;
		m_usedForTexttableConversion = usedForTexttableConversion;
		m_sourceSemantics = sourceSemantics;
	}

	/** The semantics of the compu method of the properties; empty without compu method. */
	public static Collection<CompuScaleSemantics> from(ISwDataDefProps swDataDefProps) {
		// No data instance means no texttable mapping, so every texttable scale is taken, on the
		// source side.
		return from(swDataDefProps, null, true);
	}

	/**
	 * The semantics of the compu method of the properties, for the source or target side of a
	 * conversion. With a texttable mapping on the receiver, only the texttable scales whose
	 * values the mapping uses on that side are taken. A target texttable scale carries the
	 * negated value as offset, so a conversion from a texttable source yields the target value.
	 */
	public static Collection<CompuScaleSemantics> from(ISwDataDefProps swDataDefProps, AbstractVariableDataInstance<?> vdi,
			boolean isSource) {
		final List<CompuScaleSemantics> result = new ArrayList<>();
		// Missing properties or a compu method of another type give an empty list, not DEFAULT.
		if (swDataDefProps == null || !(swDataDefProps.getCompuMethod() instanceof ICompuMethod)) {
			return result;
		}
		final ICompuMethod compuMethod = (ICompuMethod) swDataDefProps.getCompuMethod();
		if (compuMethod.getCompuInternalToPhys() == null) {
			return result;
		}
		// Only a receiver instance can carry a texttable mapping; for any other or null instance,
		// no texttable scale is filtered out.
		final DataPrototypeTexttableMapping mapping = vdi instanceof RVariableDataInstance
				? ((RVariableDataInstance) vdi).getDataPrototypeTexttableMapping() : null;
		// The unit of the data def props takes precedence over the compu method's unit.
		final IUnit unit = swDataDefProps.getUnit() != null ? swDataDefProps.getUnit() : compuMethod.getUnit();
		for (ICompuScale scale : compuMethod.getCompuInternalToPhys().getCompuScales()) {
			// Rational coefficients are checked first, so a scale with coefficients is linear even
			// if it has limits.
			if (scale.getCompuRationalCoeffs() != null) {
				result.add(linear(scale, unit, isSource));
			} else if (scale.getLowerLimit() != null) {
				final BigFraction value = toFraction(scale.getLowerLimit());
				// usesValue compares with compareTo, so 2 and 2.0 count as the same value.
				if (mapping == null || mapping.usesValue(value.bigDecimalValue(), isSource)) {
					result.add(texttable(scale, value, unit, isSource));
				}
			}
		}
		return result;
	}

	/**
	 * The source-side semantics of a single compu scale, e.g. the buffer computation of a
	 * transformer: linear for rational coefficients, the scale's value for a texttable scale, and
	 * the identity on the scale's interval otherwise.
	 *
	 * @param unit the physical unit, may be null
	 */
	public static CompuScaleSemantics from(ICompuScale scale, IUnit unit) {
		if (scale == null) {
			return DEFAULT;
		}
		if (scale.getCompuRationalCoeffs() != null) {
			return linear(scale, unit, true);
		}
		// Unlike the collection variant, this requires both limits as equal strings; "1" and "1.0"
		// differ, so such a scale falls through to the identity.
		if (scale.getLowerLimit() != null && scale.getUpperLimit() != null
				&& Objects.equals(scale.getLowerLimit(), scale.getUpperLimit())) {
			return texttable(scale, toFraction(scale.getLowerLimit()), unit, true);
		}
		// Neither linear nor texttable: the identity (lsb 1, offset 0) restricted to the scale's
		// interval.
		return new CompuScaleSemantics(BigFraction.ONE, BigFraction.ZERO, FormulaInterval.createInterval(scale), unit, false, true);
	}

	/** p = (n0 + n1 * x) / d0 */
	private static CompuScaleSemantics linear(ICompuScale scale, IUnit unit, boolean isSource) {
		final List<String> numerators = scale.getCompuRationalCoeffs().getCompuNumerator();
		final List<String> denominators = scale.getCompuRationalCoeffs().getCompuDenominator();
		// Only the first denominator is used. Example: numerators [10, 2] and denominators [4]
		// give offset 2.5 and lsb 0.5, i.e. p = 0.5 * x + 2.5.
		final BigFraction denominator = denominators.isEmpty() ? BigFraction.ONE : toFraction(denominators.get(0));
		final BigFraction offset = numerators.isEmpty() ? BigFraction.ZERO : toFraction(numerators.get(0)).divide(denominator);
		// A single numerator gives lsb 0, a constant; numerators beyond the second are ignored.
		final BigFraction lsb = numerators.size() < 2 ? BigFraction.ZERO : toFraction(numerators.get(1)).divide(denominator);
		return new CompuScaleSemantics(lsb, offset, FormulaInterval.createInterval(scale), unit, false, isSource);
	}

	/** A target texttable scale carries the negated value as offset. */
	private static CompuScaleSemantics texttable(ICompuScale scale, BigFraction value, IUnit unit, boolean isSource) {
		// Example: target value 3 gives lsb 0 and offset -3, so adding it to a source value of 3
		// yields 0.
		return new CompuScaleSemantics(BigFraction.ZERO, isSource ? BigFraction.ZERO : value.negate(),
				FormulaInterval.createInterval(scale), unit, true, isSource);
	}

	private static BigFraction toFraction(String number) {
		return BigFractory.bf(GeneralHelpers.parseLimit(number).bigDecimalValue());
	}

	public BigFraction getLsb() {
		return m_lsb;
	}

	public BigFraction getOffset() {
		return m_offset;
	}

	/** @return the internal values the scale applies to */
	public FormulaInterval getInterval() {
		return m_interval;
	}

	public IUnit getUnit() {
		return m_unit;
	}

	/**
	 * The physical-to-internal semantics: x = (p - offset) / lsb on the physical image of the
	 * interval. A texttable scale (lsb 0) keeps its value.
	 */
	public CompuScaleSemantics getInverse() {
		// With an lsb of 0 there is no inverse to compute, and the reciprocal would divide by
		// zero; the same object is returned.
		if (BigFraction.ZERO.equals(m_lsb)) {
			return this;
		}
		// Example: lsb 2 and offset 5 give lsb 1/2 and offset -5/2, i.e. x = (p - 5) / 2; the
		// interval is mapped to its physical image.
		return new CompuScaleSemantics(m_lsb.reciprocal(), m_offset.negate().divide(m_lsb), m_interval.map(m_lsb, m_offset), m_unit,
				m_usedForTexttableConversion, m_sourceSemantics);
	}

	public boolean isUsedForTexttableConversion() {
		return m_usedForTexttableConversion;
	}

	/** @return true for semantics of the source side of a conversion */
	public boolean isSourceSemantics() {
		return m_sourceSemantics;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CompuScaleSemantics)) {
			return false;
		}
		final CompuScaleSemantics other = (CompuScaleSemantics) obj;
		// Units are compared by reference.
		return m_lsb.equals(other.m_lsb) && m_offset.equals(other.m_offset) && Objects.equals(m_interval, other.m_interval)
				&& m_unit == other.m_unit && m_usedForTexttableConversion == other.m_usedForTexttableConversion
				&& m_sourceSemantics == other.m_sourceSemantics;
	}

	@Override
	public int hashCode() {
		// The unit is left out, which is consistent with equals, since equal objects share the
		// same unit.
		return Objects.hash(m_lsb, m_offset, m_interval, m_usedForTexttableConversion, m_sourceSemantics);
	}

	@Override
	public String toString() {
		return (m_usedForTexttableConversion ? "texttable " : "") + "lsb=" + m_lsb + " offset=" + m_offset + " interval=" + m_interval;
	}
}
