package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import java.util.Collections;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * This class extends {@link AbstractEventInstance} for timing events.
 *
 */

@XmlAccessorType(XmlAccessType.NONE)
public class TimingEventInstance extends AbstractEventInstance {

	private final TimingEventInstanceKey m_key;

	/** Jaxb constructor, must not be used. */
	public TimingEventInstance() {
		throw new JAXBNoArgConstructorException();
	}

	public TimingEventInstance(Partition destPartition, TimingEventInstanceKey key) {
		super(destPartition, key.getEventType(), "TE", key.getUniqueIdentifier());
		m_key = key;

	}

	/**
	 * Built lazily on first use and cached; not synchronized, so it relies on single-thread
	 * access.
	 */
	private TimingEventInstanceKey m_mddIndependentKey; // NOSONAR : ( thread-confinement )

	public TimingEventInstanceKey getMddIndependentKey() {
		if (m_mddIndependentKey == null) {
			// Same key but with no mode disabling dependencies, so instances differing only in
			// those dependencies compare equal under this key.
			m_mddIndependentKey = new TimingEventInstanceKey(
					m_key.getTaskName(),
					m_key.getEventType(),
					m_key.m_period,
					m_key.m_offset,
					Collections.<AbstractModeDisablingDependency>emptySet(),
					m_key.getExecutable(),
					m_key.getPartition(),
					m_key.getUsedOsEventName()
					);
		}
		return m_mddIndependentKey;

	}

	private TimingEventInstanceKey m_minimumStartIntervalIndependentKey; // NOSONAR

	public TimingEventInstanceKey getMinimumStartIntervalIndependentKey() {
		if (m_minimumStartIntervalIndependentKey == null) {
			// Also drops the executable, so instances of different executables with equal task,
			// period, offset, partition and event type share this key.
			m_minimumStartIntervalIndependentKey = new TimingEventInstanceKey(
					m_key.getTaskName(),
					m_key.getEventType(),
					m_key.m_period,
					m_key.m_offset,
					Collections.<AbstractModeDisablingDependency>emptySet(),
					null, //executable
					m_key.getPartition(),
					m_key.getUsedOsEventName()
					);
		}
		return m_minimumStartIntervalIndependentKey;

	}


	/**
	 * Always returns true as a timing event instance always triggers the mapped executable.
	 *
	 * @return always true
	 */
	@Override
	public boolean isTriggeringExecutable() {
		return true;
	}

	public TimingEventInstanceKey getKey() {
		return m_key;
	}

	/**
	 * @return offset in Nanoseconds
	 */
	@XmlElement(name = "offsetNanos")
	public long getOffset() {
		return m_key.m_offset;
	}

	/**
	 * @return period in Nanoseconds
	 */
	@XmlElement(name = "periodNanos")
	public long getPeriod() {
		return m_key.m_period;
	}

	/**
	 * Computes the execute condition for the timing event in respect to the mapped {@link OsTask}.
	 *
	 */
	@Override
	public ICBoolean getExecutionCondition() {
		OsTask task = getOneOsTask();
		ICBoolean executionCondition = null;
		// Scenarios other than A1, A2 and B2 leave the condition null, meaning no condition.
		switch (task.getMappingScenario()) {
		case A1:
			executionCondition = partitionActiveCheck(executionCondition, task);
			break;
		case A2:
			executionCondition = getMappingScenarioA2ExecutionCondition(task.getExecutionCounterVariable(), task);
			executionCondition = partitionActiveCheck(executionCondition, task);
			break;
		case B2:
			// Runs only if this event's OS event bit is set in the task's current event variable.
			executionCondition = task.getCurrentEventVariable().bitAnd(getOsEvent()).isNotEqualTo(CPrimitiveValue.unsignedValue(0L));
			// In B2 only RTE events get the partition check; BSW events rely on the event bit
			// alone.
			if (getEventType() == EventType.RTE) {
				executionCondition = partitionActiveCheck(executionCondition, task);
			}
			break;
		default:
			break;
		}
		return executionCondition; // NOSONAR
	}

	public ICBoolean getMappingScenarioA2ExecutionCondition(CPrimitiveVariable variable, OsTask task) {
		ICBoolean executionCondition = null;
		// Returns null when the event runs at the task period, i.e. on every activation.
		if (getPeriod() != task.getPeriod()) {
			if (getPeriod() == task.getCycleLength()) {
				// An event whose period equals the whole cycle runs once per cycle at counter
				// offset/taskPeriod; e.g. offset 20 ms with task period 10 ms gives counter == 2.
				executionCondition = variable.isEqualTo(CPrimitiveValue.unsignedValue(getOffset() / task.getPeriod()));
			} else {
				// Otherwise it runs every period/taskPeriod activations; e.g. period 30 ms, offset
				// 10 ms, task 10 ms gives counter % 3 == 1. Integer division truncates
				// non-multiples.
				executionCondition = variable.modulo(CPrimitiveValue.unsignedValue(getPeriod() / task.getPeriod())).isEqualTo(CPrimitiveValue.unsignedValue(getOffset() / task.getPeriod()));
			}
		}
		return executionCondition;
	}


	/**
	 * This key for {@link TimingEventInstance} differs from {@link AbstractEventInstanceKey} by the addition of offset and period.
	 * An offset not smaller than the period is normalized to offset modulo period before it is added to the unique identifier.
	 *
	 */
	public static class TimingEventInstanceKey extends AbstractEventInstanceKey {
		private final long m_period;
		private final long m_offset;
		/**
		 * Read from the configuration when each key is constructed, so the intermediate model must
		 * already exist.
		 */
		private final boolean ignoreEventType = IntermediateModel.getInstance().getEcucAccessor().rte.isOneScheduleTablePerPartitionEnabled();

		public TimingEventInstanceKey(String taskName, EventType eventType, long period, long offset, Set<AbstractModeDisablingDependency> modeDependencies, AbstractExecutableInstance executable, Partition partition, String usedOsEventName) {
			super(taskName, eventType, modeDependencies, executable, partition, usedOsEventName);
			m_period = period;
			// Normalizes the offset; e.g. period 10, offset 25 becomes 5, so both keys get
			// identifier suffix "_10_5". A period of 0 with offset >= 0 throws
			// ArithmeticException.
			if (offset >= period) {
				offset %= period;
			}
			m_offset = offset;
			// Period and normalized offset become part of the identity, separating otherwise equal
			// keys with different timing.
			appendToUniqueIdentifier("_" + m_period + "_" + m_offset);
		}

		/**
		 * @return true if one schedule table per partition is enabled.
		 */
		@Override
		protected boolean areEventTypesIgnored() {
			return ignoreEventType;
		}

		public long getPeriod() {
			return m_period;
		}

		@Override
		public String toString() {
			return getUniqueIdentifier();
		}
	}

	@Override
	public ICBoolean generateModeDisablingDependConditionInTaskBody(ICallingContext context) {
		return generateModeDisablingDependCondition(context);
	}

	@Override
	public TimingEventInstance getMappedTiming() {
		return this;
	}


	/**
	 * Builds an additional AND-connected condition that checks if the mapped task's partition is active.<br>
	 * For BswEvents the {@link Partition#getSchMStateVariable() SchM-state variable} is checked, otherwise the
	 * {@link Partition#getRteStateVariable() RTE-state variable}.
	 *
	 * @param executionCondition
	 * @param task
	 * @return
	 */
	private ICBoolean partitionActiveCheck(ICBoolean executionCondition, OsTask task) {
		ICBoolean partitionCheck;
		Partition partition = getDestPartition();
		// No state check is needed when the partition's own schedule table drives the task, except
		// for RTE events when one schedule table per partition is enabled.
		if (OsTask.getScheduleTablePartition(partition) == partition && (getEventType() != EventType.RTE || !IntermediateModel.getInstance().getEcucAccessor().rte.isOneScheduleTablePerPartitionEnabled())) { // schedule table of the own partition -> don't check partition state
			return executionCondition;
		}
		// The check reads the state of the task's partition, while the skip test above uses the
		// destination partition.
		partitionCheck = getEventType() == EventType.BSW ? task.getPartition().getSchMStateVariable().isEqualTo(IRteDefines.SCHM_PARTITION_ACTIVE) : task.getPartition().getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE);
		if (executionCondition != null) {
			// A null input condition yields the partition check alone rather than a conjunction.
			partitionCheck = executionCondition.logicalAnd(partitionCheck);
		}
		return partitionCheck; // NOSONAR
	}

}
