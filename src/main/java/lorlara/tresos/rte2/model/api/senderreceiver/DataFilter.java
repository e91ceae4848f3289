package lorlara.tresos.rte2.model.api.senderreceiver;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IDataFilter;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.INonqueuedReceiverComSpec;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;

/**
 * The data filter of a non queued receiver: decides whether a newly received value is written to
 * the receiver (and its data received events are raised). Two filters are equal if algorithm and
 * parameters are equal, independent of the receiver they belong to.
 */
public class DataFilter {

	/**
	 * Parameters are null when the filter gives none. Generated code treats null as 0, but equals
	 * and the identifier keep null distinct from 0.
	 */
	@XmlElement(name = "algorithm")
	private final DataFilterAlgorithm m_algorithm;
	@XmlElement(name = "mask")
	private final Long m_mask;
	@XmlElement(name = "x")
	private final Long m_x;
	@XmlElement(name = "min")
	private final Long m_min;
	@XmlElement(name = "max")
	private final Long m_max;
	@XmlElement(name = "period")
	private final Long m_period;
	@XmlElement(name = "offset")
	private final Long m_offset;

	/** The receiver whose receive buffer (old value, counter) the filter works on; may be null. */
	private final RVariableDataInstance m_rvdi;

	/** Set when a value passed the filter; created on first request. */
	private CPrimitiveVariable m_dataFilterFlag;

	/**
	 * A filter without parameters and without receiver (e.g. ALWAYS for senders and IP channels).
	 */
	public DataFilter(DataFilterAlgorithm algorithm) {
		this(algorithm, null, null, null, null, null, null, null);
	}

	/**
	 * The filter given by the com spec of a non queued receiver; ALWAYS if the com spec has none.
	 */
	public DataFilter(RVariableDataInstance rvdi, INonqueuedReceiverComSpec comSpec) {
		final IDataFilter filter = comSpec.getFilter();
		// Maps the model's filter type onto this enum by constant name; a name with no matching
		// constant makes valueOf throw IllegalArgumentException.
		m_algorithm = filter == null ? DataFilterAlgorithm.ALWAYS : DataFilterAlgorithm.valueOf(filter.getDataFilterType().name());
		m_mask = filter == null ? null : filter.getMask();
		m_x = filter == null ? null : filter.getX();
		m_min = filter == null ? null : filter.getMin();
		m_max = filter == null ? null : filter.getMax();
		m_period = filter == null ? null : filter.getPeriod();
		m_offset = filter == null ? null : filter.getOffset();
		m_rvdi = rvdi;
	}

	private DataFilter(DataFilterAlgorithm algorithm, Long mask, Long x, Long min, Long max, Long period, Long offset,
			RVariableDataInstance rvdi) {
		m_algorithm = algorithm;
		m_mask = mask;
		m_x = x;
		m_min = min;
		m_max = max;
		m_period = period;
		m_offset = offset;
		m_rvdi = rvdi;
	}

	public boolean isAlways() {
		return m_algorithm == DataFilterAlgorithm.ALWAYS;
	}

	public boolean isNever() {
		return m_algorithm == DataFilterAlgorithm.NEVER;
	}

	public boolean isOneEveryN() {
		return m_algorithm == DataFilterAlgorithm.ONE_EVERY_N;
	}

	public boolean isMaskedNewDiffersMaskedOld() {
		return m_algorithm == DataFilterAlgorithm.MASKED_NEW_DIFFERS_MASKED_OLD;
	}

	/** @return the period of a ONE_EVERY_N filter (0 if not given) */
	public long getPeriod() {
		// Used by the counter reset, which assigns period - 1.
		return m_period == null ? 0L : m_period;
	}

	/**
	 * The ONE_EVERY_N counter counts down to 0, where the value passes, and restarts at period - 1.
	 * It starts at the offset, so the values with occurrence % period == offset pass.
	 */
	public long getDataFilterCounterInit() {
		// e.g. period 3, offset 1: the counter starts at 1. Occurrences 1, 4, 7 and so on pass,
		// all with occurrence % 3 == 1.
		return m_offset == null ? 0L : m_offset;
	}

	/**
	 * The variable that is set to TRUE when a value passed the filter, used to raise the data
	 * received events of all receivers sharing this filter.
	 */
	public CPrimitiveVariable getDataFilterFlag() {
		// The flag is created only on request. Before that, setDataFilterFlag emits nothing, so it
		// must be requested before the condition is generated.
		if (m_dataFilterFlag == null) {
			// The name comes from the identifier, so equal filters on different receivers produce
			// the same flag name.
			m_dataFilterFlag = new CPrimitiveVariable(ImplementationDataTypes.getInstance().getBoolean(),
					"Rte_DataFilterPassed_" + getUniqueIdentifier(), CDefine.FALSE, null, CScope.LOCAL);
		}
		return m_dataFilterFlag;
	}

	/**
	 * Identifies algorithm and parameters, e.g. "MASKED_NEW_EQUALS_X_255_3"; unique among distinct
	 * filters.
	 */
	public String getUniqueIdentifier() {
		final StringBuilder id = new StringBuilder(m_algorithm.name());
		// The order is fixed: mask, x, min, max, period, offset. Null parameters add nothing, e.g.
		// ALWAYS alone gives "ALWAYS".
		for (final Long parameter : new Long[] {m_mask, m_x, m_min, m_max, m_period, m_offset}) {
			if (parameter != null) {
				id.append('_').append(parameter);
			}
		}
		return id.toString();
	}

	/**
	 * Generates the filter check for a new value and returns the statements in which the value is
	 * to be written: the output itself for ALWAYS, else the block guarded by the filter condition.
	 * MASKED_NEW_DIFFERS_MASKED_OLD, NEW_IS_EQUAL and NEW_IS_DIFFERENT compare with the receive
	 * buffer of the receiver; ONE_EVERY_N counts with its counter.
	 *
	 * @param context the context (task or API) the check runs in
	 * @param output where the check is generated
	 * @param data the new value
	 */
	public CStatements generateFilterCondition(ICallingContext context, CStatements output, ICValue data) {
		// Callers must leave out NEVER filters; no condition is generated for them.
		Assert.assertFalse("a NEVER filter lets no value pass", isNever());
		if (isAlways()) {
			return setDataFilterFlag(output);
		}
		// Every remaining algorithm needs a primitive value; any other data fails this cast.
		final ICPrimitive newValue = (ICPrimitive) data;
		final ICBoolean condition;
		switch (m_algorithm) {
		case MASKED_NEW_EQUALS_X:
			// Mask and x are compared as unsigned constants.
			condition = newValue.bitAnd(unsigned(m_mask)).isEqualTo(unsigned(m_x));
			break;
		case MASKED_NEW_DIFFERS_X:
			condition = newValue.bitAnd(unsigned(m_mask)).isNotEqualTo(unsigned(m_x));
			break;
		case MASKED_NEW_DIFFERS_MASKED_OLD:
			// Needs a receiver, because the old value is read from its receive buffer.
			condition = newValue.bitAnd(unsigned(m_mask)).isNotEqualTo(getOldValue().bitAnd(unsigned(m_mask)));
			break;
		case NEW_IS_EQUAL:
			condition = newValue.isEqualTo(getOldValue());
			break;
		case NEW_IS_DIFFERENT:
			condition = newValue.isNotEqualTo(getOldValue());
			break;
		case NEW_IS_WITHIN:
			// Min and max are signed constants; both bounds are inclusive.
			condition = newValue.isGreaterOrEqualTo(signed(m_min)).logicalAnd(newValue.isLessOrEqualTo(signed(m_max)));
			break;
		case NEW_IS_OUTSIDE:
			// Strict comparisons, so values equal to min or max do not pass.
			condition = newValue.isLessThan(signed(m_min)).logicalOr(newValue.isGreaterThan(signed(m_max)));
			break;
		case ONE_EVERY_N:
			return setDataFilterFlag(generateOneEveryN(output));
		default:
			throw new IllegalStateException("unknown data filter algorithm " + m_algorithm);
		}
		// The flag is set only inside the block where the condition holds.
		return setDataFilterFlag(output.ifBlock(condition));
	}

	/**
	 * Sets the data filter flag (if it is used) where the value passed; the flag is a local
	 * variable of the function.
	 */
	private CStatements setDataFilterFlag(CStatements passed) {
		if (m_dataFilterFlag != null) {
			// The flag is declared as a local of the enclosing function when there is one; the
			// assignment is emitted in either case.
			if (passed.getFunctionBlock() != null) {
				passed.getFunctionBlock().addLocalVariable(m_dataFilterFlag);
			}
			passed.appendsn(m_dataFilterFlag.assignValue(CDefine.TRUE));
		}
		return passed;
	}

	/** if (counter == 0) { counter = period - 1; pass } else { counter--; } */
	private CStatements generateOneEveryN(CStatements output) {
		final ReceiveBufferInstance receiveBuffer = m_rvdi.getReceiveBuffer();
		final CPrimitiveVariable counter = receiveBuffer.getDataFilterCounter();
		// e.g. with period 3, a counter at 0 passes and is reset to 2, then counts 1, 0, so every
		// third value passes.
		final IfBlock passed = output.ifBlock(counter.isEqualTo(CPrimitiveValue.unsignedValue(0L)));
		passed.appendsn(counter.assignValue(CPrimitiveValue.unsignedValue(getPeriod() - 1L)));
		passed.elseBlock().appendsn(counter.decrement());
		return passed;
	}

	private ICPrimitive getOldValue() {
		return (ICPrimitive) m_rvdi.getReceiveBuffer().getVariable();
	}

	private static ICPrimitive unsigned(Long value) {
		return CPrimitiveValue.unsignedValue(value == null ? 0L : value);
	}

	private static ICPrimitive signed(Long value) {
		return CPrimitiveValue.signedValue(value == null ? 0L : value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DataFilter)) {
			return false;
		}
		final DataFilter other = (DataFilter) obj;
		// The receiver and the flag are excluded, so filters of different receivers compare equal;
		// hashCode uses the same fields.
		return m_algorithm == other.m_algorithm && Objects.equals(m_mask, other.m_mask) && Objects.equals(m_x, other.m_x)
				&& Objects.equals(m_min, other.m_min) && Objects.equals(m_max, other.m_max)
				&& Objects.equals(m_period, other.m_period) && Objects.equals(m_offset, other.m_offset);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_algorithm, m_mask, m_x, m_min, m_max, m_period, m_offset);
	}

	@Override
	public String toString() {
		return getUniqueIdentifier();
	}
}
