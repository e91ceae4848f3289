package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * When a buffer or an IP channel of the RTE is initialized: in its definition, in the RTE start
 * function and/or when its partition is restarted.
 */
public enum RteInitializationStrategy {
	/** Never initialized by the RTE. */
	RTE_INITIALIZATION_STRATEGY_NONE(false, false, false),
	/** Initialized in the definition only. */
	RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION(true, false, false),
	/** Initialized in the definition and again when the partition is restarted. */
	RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION_AND_PARTITION_RESTART(true, false, true),
	/** Initialized at RTE start and when the partition is restarted, not in the definition. */
	RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART(false, true, true);

	/**
	 * Three independent flags: initializer in the definition, code in the start function, code in
	 * the restart function. For example, AT_RTE_START_AND_PARTITION_RESTART is (false, true,
	 * true).
	 */
	private final boolean m_atDeclaration;
	private final boolean m_atStart;
	private final boolean m_atRestart;

	private RteInitializationStrategy(boolean atDeclaration, boolean atStart, boolean atRestart) {
		m_atDeclaration = atDeclaration;
		m_atStart = atStart;
		m_atRestart = atRestart;
	}

	/**
	 * @return true if the variable is (re)initialized by code in the start (restart true: restart)
	 *         function of the partition
	 */
	public boolean isInitializedAtRuntime(boolean restart) {
		// restart false asks about the start function, true about the restart function.
		return restart ? m_atRestart : m_atStart;
	}

	/**
	 * An init constant is needed when the variable is assigned its init value at runtime: at
	 * start, or at restart if the partition can be restarted.
	 */
	public boolean needsInitConst(boolean partitionCanBeRestarted) {
		// For example, AT_DATA_DECLARATION_AND_PARTITION_RESTART needs the constant only if the
		// partition can be restarted. AT_DATA_DECLARATION and NONE never need it.
		return m_atStart || (m_atRestart && partitionCanBeRestarted);
	}

	/**
	 * A runtime initialization of a complex variable with an all-zero value can be done by
	 * TS_MemBZero instead of copying an init constant.
	 */
	public boolean isEligibleForMemoryOptimizationByMemBZero(ICValue initValue) {
		// Unlike needsInitConst, this ignores whether the partition can be restarted. A
		// non-complex init value never qualifies.
		return (m_atStart || m_atRestart)
				&& initValue instanceof CComplexValue
				&& ((CComplexValue) initValue).isZeroInitValue();
	}

	/**
	 * Sets the init value of the buffer variable's definition according to this strategy.
	 */
	public void initializeBuffer(AbstractBuffer buffer) {
		// Without the declaration flag the definition gets no initializer. The variable is then
		// only set at runtime, or never for NONE.
		buffer.getVariable().setInitValue(m_atDeclaration ? buffer.getInitValue() : null);
	}

	/**
	 * Generates the initialization of the buffer in the start (restart false) or restart
	 * function of its partition, if this strategy initializes it there.
	 */
	public void initializeInStartOrRestartAPI(AbstractBuffer buffer, CBlock output, boolean restart) {
		// Generates nothing for NONE and AT_DATA_DECLARATION in either function.
		if (isInitializedAtRuntime(restart)) {
			buffer.generateReInitBuffer(output);
		}
	}

	/**
	 * Generates the re-initialization of an unqueued IP channel in the start (restart false) or
	 * restart function of the partition, if this strategy initializes it there.
	 */
	public void initialValueHandlingIPChannel(VariableDataIPChannel channel, Partition partition, CBlock output, boolean restart) {
		// Same flags as buffers, so the channel and its buffers are re-initialized under the same
		// strategy.
		if (isInitializedAtRuntime(restart)) {
			channel.generateIPReInit(partition, output, this);
		}
	}
}
