package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.helpers.generators.QueueAccessGenerator;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An inter-partition channel that transports the data of one implementation data type, unlike
 * {@link IPChannelGroup}, which bundles several members. A variable-length channel carries the
 * length of the data as a second value; all other channels carry exactly one value.
 * <p>
 * For shared-memory communication, the data is held in "Rte_Smc_&lt;name&gt;" (and
 * "Rte_Smc_&lt;name&gt;_length" for variable-length channels). A queued channel holds arrays of
 * queue-length elements instead, indexed by the head and tail of the base class.
 */
public abstract class AbstractSingleIpChannel extends AbstractIPChannel {

	private static final String LENGTH_SUFFIX = "_length";

	private static final String OVERFLOW_SUFFIX = "_overflow";

	// set by the producer when an element is dropped, reset by the consumer; created lazily
	private CPrimitiveVariable m_smcOverflowFlag;

	/**
	 * @return true if the channel transports data of variable length, i.e. the data is followed by
	 *         its length; false by default
	 */
	public boolean isVariableLength() {
		return false;
	}

	/**
	 * @return true if a queued channel records dropped elements, so that the consumer reports lost
	 *         data; false by default
	 */
	public boolean hasOverflowHandling() {
		return false;
	}

	/**
	 * @return the types of the values transported per access: the data type and, for
	 *         variable-length channels, the transformer buffer length type
	 */
	protected List<AbstractImplementationDataType> getTransportedDataTypes() {
		// There are at most two values: the data and, for variable-length channels, its length.
		// getSmcDatas names its variables in this order.
		final List<AbstractImplementationDataType> types = new ArrayList<>(2);
		types.add(getImplementationDataType());
		if (isVariableLength()) {
			types.add(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType());
		}
		return types;
	}

	@Override
	protected Arguments getArguments(final ArgumentDirectionType dir) {
		final Arguments arguments = super.getArguments(dir);
		if (isVariableLength()) {
			// The length argument comes after the arguments from the base class.
			arguments.add(new Argument(
					ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), "length", dir));
		}
		return arguments;
	}

	/**
	 * Unqueued channels get a write and a re-init macro per source partition and one read macro;
	 * queued channels get a send macro per source partition and one receive and empty-queue macro.
	 */
	@Override
	public Set<CDefineMacro> getMacros() {
		// A LinkedHashSet keeps the generation order and drops equal macros. For example, an
		// unqueued channel with two source and two destination partitions gets two write, two
		// re-init and two read macros. A queued channel with two source partitions gets two send
		// macros, one receive macro and one empty-queue macro.
		final Set<CDefineMacro> ipMacros = new LinkedHashSet<>();
		for (final Partition partition : getSrcPartitions()) {
			if (isQueued()) {
				ipMacros.add(getSendMacro(partition));
			} else {
				ipMacros.add(getWriteMacro(partition));
				ipMacros.add(getReInitMacro(partition));
			}
		}
		if (isQueued()) {
			ipMacros.add(getReceiveMacro());
			ipMacros.add(getEmptyQueueMacro());
		} else {
			for (final Partition partition : getDestPartitions()) {
				ipMacros.add(getReadMacro(partition));
			}
		}
		return ipMacros;
	}

	@Override
	protected CDefineMacro getWriteMacro(final Partition partition) {
		return generateMappingMacro("Write", getSrcPartitionSuffix(partition), getSrcPartitionId(partition));
	}

	@Override
	protected CDefineMacro getSendMacro(final Partition partition) {
		return generateMappingMacro("Send", getSrcPartitionSuffix(partition), getSrcPartitionId(partition));
	}

	@Override
	protected CDefineMacro getReceiveMacro() {
		// The receive macro has no suffix and no id; one receive macro serves the whole queue.
		return generateMappingMacro("Receive", "", "");
	}

	/**
	 * Unqueued data may be read by several destination partitions, each through its own IOC
	 * receiver; with a single destination partition, no suffix is added.
	 */
	@Override
	protected CDefineMacro getReadMacro(final Partition partition) {
		return generateMappingMacro("Read", getDestPartitionSuffix(partition), getDestPartitionId(partition));
	}

	/**
	 * The data variables are created once: an array of queue-length elements per transported value
	 * for queued channels, otherwise one variable per value; only the data variable of an unqueued
	 * channel gets the initial value of the channel.
	 */
	@Override
	protected List<CVariable> getSmcDatas() {
		// The list is built once, so later changes to queueing or queue length do not alter it.
		if (m_smcDatas == null) {
			m_smcDatas = new LinkedList<>();
			final List<AbstractImplementationDataType> types = getTransportedDataTypes();
			for (int i = 0; i < types.size(); i++) {
				// Index 0 is the data and index 1 is the length. For example, channel "X" gives
				// Rte_Smc_X and Rte_Smc_X_length.
				final String smcName = NAME_PREFIX + getName() + (i == 0 ? "" : LENGTH_SUFFIX);
				final CVariable smcData;
				if (isQueued()) {
					// For example, a queued variable-length channel with queue length 4 gets two
					// arrays of 4 elements: one for the data and one for the lengths.
					final ArrayImplementationDataType dataType = new ArrayImplementationDataType(types.get(i), getQueueLength());
					smcData = new CArray(dataType, smcName, dataType.getZeroInitializationValue(), null, CScope.GLOBAL);
				} else {
					smcData = types.get(i).createCVariable(smcName, null, CScope.GLOBAL);
					// The length variable starts at zero.
					smcData.setInitValue(i == 0 ? getInitValue() : types.get(i).getZeroInitializationValue());
				}
				m_smcDatas.add(smcData);
			}
			// The inter-core prefix is applied to all data variables together.
			updateInterCorePrefix(m_smcDatas);
		}
		return m_smcDatas;
	}

	/**
	 * @return the overflow flag of a queued SMC channel with overflow handling, otherwise null
	 */
	protected CPrimitiveVariable getSmcOverflowFlag() {
		// Until the conditions hold, every call checks them again and returns null. Once created,
		// the flag is kept.
		if (m_smcOverflowFlag == null && isSmcChannel() && isQueued() && hasOverflowHandling()) {
			// The flag is a volatile boolean, initially FALSE, because both the producer and the
			// consumer write it.
			m_smcOverflowFlag = new CPrimitiveVariable(ImplementationDataTypes.getInstance().getBoolean(),
					NAME_PREFIX + getName() + OVERFLOW_SUFFIX, CDefine.FALSE, EnumSet.of(CVariable.Options.VOLATILE),
					CScope.GLOBAL);
			updateInterCorePrefix(Collections.singletonList(m_smcOverflowFlag));
		}
		return m_smcOverflowFlag;
	}

	/**
	 * The variables written by the producer: the data, the queue tail and the overflow flag, as far
	 * as they exist. The list is built once and then shared.
	 */
	@Override
	public List<CVariable> getSrcSmcVariables() {
		if (m_cVariables == null) {
			// The order is data variables, then queue tail, then overflow flag, and absent ones
			// are skipped. Because the list is built only once, a flag created after the first
			// call is not included.
			m_cVariables = new ArrayList<>(getSmcDatas());
			GeneralHelpers.nullSafeAdd(m_cVariables, getSmcQueueTail());
			GeneralHelpers.nullSafeAdd(m_cVariables, getSmcOverflowFlag());
		}
		return m_cVariables;
	}

	/**
	 * Only valid for queued channels, whose data variables are arrays.
	 */
	@Override
	protected QueueAccessGenerator getQueueAccessGenerator() {
		// This throws ClassCastException on an unqueued channel, whose data variables are not
		// arrays. Both the configured and the effective queue length are passed.
		return new QueueAccessGenerator(getSmcDatas().stream().map(d -> (CArray) d).collect(Collectors.toList()),
				getSmcOverflowFlag(),
				getSmcQueueHead(),
				getSmcQueueTail(),
				null,
				null,
				m_configuredQueueLength,
				getQueueLength(),
				getName());
	}

	/**
	 * An access is atomic if it is a single unqueued access of a data type the target accesses
	 * atomically; queues and variable-length data always take several accesses.
	 */
	@Override
	public boolean isAtomicAccessAssured() {
		final AbstractImplementationDataType dataType = getImplementationDataType();
		// Null and void data types are never atomic.
		return !isQueued() && !isVariableLength() && dataType != null
				&& !(dataType instanceof VoidImplementationDataType) && dataType.isAtomicAccess();
	}
}
