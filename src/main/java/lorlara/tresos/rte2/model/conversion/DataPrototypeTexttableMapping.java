package lorlara.tresos.rte2.model.conversion;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITextTableMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITextTableValuePair;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The texttable mappings of a data prototype mapping between a sender and a receiver with
 * different texttable compu methods: pairs of (sender value, receiver value) that denote the same
 * symbol.
 */
public class DataPrototypeTexttableMapping {

	/**
	 * Kept in mapping order and with duplicates, because assign gives the first matching pair
	 * precedence.
	 */
	private final List<Pair<BigDecimal, BigDecimal>> m_valuePairs = new ArrayList<>();

	/**
	 * @param senderIsFirst
	 *            true if the first data prototype of the mapping is the sender's, so the first
	 *            values of the pairs are sender values
	 */
	public DataPrototypeTexttableMapping(IDataPrototypeMapping dataPrototypeMapping, boolean senderIsFirst) {
		for (ITextTableMapping textTableMapping : dataPrototypeMapping.getTextTableMappings()) {
			for (ITextTableValuePair pair : textTableMapping.getValuePairs()) {
				final BigDecimal first = GeneralHelpers.parseLimit(pair.getFirstValue()).bigDecimalValue();
				final BigDecimal second = GeneralHelpers.parseLimit(pair.getSecondValue()).bigDecimalValue();
				// Normalized so that the first value is always the sender's, whatever the
				// mapping's direction.
				m_valuePairs.add(senderIsFirst ? new Pair<>(first, second) : new Pair<>(second, first));
			}
		}
	}

	/** @return the (sender value, receiver value) pairs in mapping order */
	public List<Pair<BigDecimal, BigDecimal>> getValuePairs() {
		// A read-only view of the live list; it cannot be used to change the pairs.
		return Collections.unmodifiableList(m_valuePairs);
	}

	/** @return true if the value is a sender (isSource) or receiver value of a pair */
	public boolean usesValue(BigDecimal value, boolean isSource) {
		// compareTo ignores scale, so 2 and 2.00 match.
		return m_valuePairs.stream()
				.anyMatch(pair -> (isSource ? pair.getFirst() : pair.getSecond()).compareTo(value) == 0);
	}

	/**
	 * The assignment of the receiver value that belongs to the sender value in source: a chain of
	 * conditional expressions over the pairs; a value without pair keeps the destination.
	 */
	public ICValue assign(CPrimitiveVariable destination, CPrimitiveVariable source) {
		// With no pairs, the destination is assigned to itself.
		ICPrimitive value = destination;
		// Building from the last pair outwards makes the first pair the outermost test, so it wins
		// for a duplicate sender value. Example: pairs (1,10) and (2,20) give source == 1 ? 10 :
		// (source == 2 ? 20 : destination).
		for (int i = m_valuePairs.size() - 1; i >= 0; i--) {
			final Pair<BigDecimal, BigDecimal> pair = m_valuePairs.get(i);
			value = source.isEqualTo(toValue(pair.getFirst())).ternaryConditional(toValue(pair.getSecond()), value);
		}
		return destination.assignValue(value);
	}

	private static CPrimitiveValue toValue(BigDecimal value) {
		// toBigInteger drops any fraction (1.5 becomes 1). Negative values become signed constants
		// and all others unsigned.
		return value.signum() < 0 ? CPrimitiveValue.signedValue(value.toBigInteger()) : CPrimitiveValue.unsignedValue(value.toBigInteger());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DataPrototypeTexttableMapping && m_valuePairs.equals(((DataPrototypeTexttableMapping) obj).m_valuePairs);
	}

	@Override
	public int hashCode() {
		return m_valuePairs.hashCode();
	}
}
