package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuMethod;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The enumeration literals of a data type: the symbols of the single-value compu scales of its
 * texttable compu method, each a define with the scale's value. Two instances are equal if they
 * define the same literals with the same values.
 */
public final class Enumerations {

	private final Map<String, CDefine> m_literals;

	private Enumerations(Map<String, CDefine> literals) {
		m_literals = literals;
	}

	/**
	 * The enumerations of the compu method of the properties; null if there is no texttable
	 * compu method or it defines no literal.
	 */
	public static Enumerations resolveEnumerations(ISwDataDefProps swDataDefProps) {
		if (swDataDefProps == null || !(swDataDefProps.getCompuMethod() instanceof ICompuMethod)) {
			return null;
		}
		final ICompuMethod compuMethod = (ICompuMethod) swDataDefProps.getCompuMethod();
		// The check uses contains, not equals, so categories that merely include TEXTTABLE also
		// qualify.
		if (compuMethod.getCategory() == null || !compuMethod.getCategory().contains("TEXTTABLE")
				|| compuMethod.getCompuInternalToPhys() == null) {
			return null;
		}
		final Map<String, CDefine> literals = new LinkedHashMap<>();
		for (ICompuScale scale : compuMethod.getCompuInternalToPhys().getCompuScales()) {
			// A scale without a symbol is named by the text of its compu constant.
			final String symbol = scale.getSymbol() != null ? scale.getSymbol()
					: (scale.getCompuConst() != null ? scale.getCompuConst().getVt() : null);
			final BigInteger value = parseValue(scale.getLowerLimit());
			// Only single-value scales become literals: the lower and upper limits must parse to
			// the same integer. Ranges and non-integer limits are skipped.
			if (symbol != null && value != null && Objects.equals(value, parseValue(scale.getUpperLimit()))) {
				// For a repeated symbol the first scale wins. Negative values become signed
				// values, all others unsigned.
				literals.putIfAbsent(symbol, new CDefine(symbol,
						value.signum() < 0 ? CPrimitiveValue.signedValue(value) : CPrimitiveValue.unsignedValue(value)));
			}
		}
		return literals.isEmpty() ? null : new Enumerations(literals);
	}

	private static BigInteger parseValue(String limit) {
		if (limit == null) {
			return null;
		}
		try {
			final String text = limit.trim();
			// Hex limits need a 0x prefix. Decimal limits must be whole, so "3.0" gives 3 and
			// "3.5" gives null.
			return text.startsWith("0x") || text.startsWith("0X") ? new BigInteger(text.substring(2), 16)
					: new java.math.BigDecimal(text).toBigIntegerExact();
		} catch (NumberFormatException | ArithmeticException e) {
			return null;
		}
	}

	/** @return the literal defines, in compu scale order */
	public Collection<CDefine> getLiterals() {
		return Collections.unmodifiableCollection(m_literals.values());
	}

	/** @return the literal of the symbol, or null */
	public CDefine getLiteral(String symbol) {
		return m_literals.get(symbol);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Enumerations)) {
			return false;
		}
		final Map<String, CDefine> other = ((Enumerations) obj).m_literals;
		if (!m_literals.keySet().equals(other.keySet())) {
			return false;
		}
		// The key sets are equal here, so other.get never returns null. Only the defines' values
		// are compared, and literal order does not matter.
		return m_literals.entrySet().stream().allMatch(e -> e.getValue().getValue().equals(other.get(e.getKey()).getValue()));
	}

	@Override
	public int hashCode() {
		// The hash uses keys only, which is consistent with equals because equal instances have
		// equal key sets.
		return m_literals.keySet().hashCode();
	}
}
