/*
 * Models an inter-partition channel that moves several member channels (IPGroupChannel) as one
 * unit. It produces one C argument and one shared-memory variable per member. Members are
 * registered through addIPGroupChannel. Both getArguments and getSmcDatas walk getIPGroupChannels
 * in insertion order, so argument "dataN" and variable "Rte_Smc_<name>_N" refer to the same member
 * N. The queued flag picks the macro set: Send, Receive and empty-queue macros for queued groups,
 * or Write, ReInit and Read macros otherwise. The shared-memory variable lists are built on first
 * use and then cached, so every member must be added before that first call.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.QueueAccessGenerator;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class IPChannelGroup extends AbstractIPChannel {

	/**
	 * Insertion order fixes the index N used in both argument and variable names; adding an equal
	 * member again has no effect.
	 */
	private final Set<IPGroupChannel>	m_IPGroupChannels	= new LinkedHashSet<>();

	/**
	 * Only the first destination partition is kept; once one is set, later calls do nothing.
	 */
	protected void setDestPartition(final Partition destPartition) {
		if (this.getDestPartitions().isEmpty()) {
			this.addDestPartition(destPartition);
		}
	}

	public Partition getDestPartition() {
		// Gives null when no destination partition has been set yet.
		return this.getDestPartitions().isEmpty() ? null : this.getDestPartitions().iterator().next();
	}

	public Set<IPGroupChannel> getIPGroupChannels() {
		return Collections.unmodifiableSet(this.m_IPGroupChannels);
	}

	void addIPGroupChannel(final IPGroupChannel ipGroupChannel) {
		this.m_IPGroupChannels.add(ipGroupChannel);
	}

	@Override
	public Arguments getWriteSendArguments() {
		return this.getArguments(ArgumentDirectionType.IN);
	}

	@Override
	public Arguments getReadReceiveArguments() {
		return this.getArguments(ArgumentDirectionType.OUT);
	}

	@Override
	protected Arguments getArguments(final ArgumentDirectionType direction) {
		// Builds one argument per member, all with the given direction and named by position. For
		// example, a uint16 member followed by an array member becomes (uint16 data0, void data1).
		final Arguments result = new Arguments();
		int argIndex = 0;
		for (final IPGroupChannel ipGroupChannel : this.getIPGroupChannels()) {
			AbstractImplementationDataType dataType = ipGroupChannel.getImplementationDataType();
			// Array-typed group members use void as argument type
			if (dataType.isArrayType()) {
				dataType = VoidImplementationDataType.VOID;
			}
			result.add(new Argument(dataType, "data" + argIndex, direction));
			++argIndex;
		}
		return result;
	}

	@Override
	public AbstractImplementationDataType getImplementationDataType() {
		// A group has no single data type; per-member types come from the IPGroupChannel entries
		// instead.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean isIpGroup() {
		// A group with zero or one member does not count as an IP group.
		return this.m_IPGroupChannels.size() > 1;
	}

	@Override
	protected boolean isDestChannelGroup() {
		return this.isSmcChannel() || this.isIpGroup();
	}

	@Override
	public Set<CDefineMacro> getMacros() {
		// Source-side macros are added once per source partition and destination-side macros once
		// for the whole group; the set drops macros that compare equal.
		final Set<CDefineMacro> ipMacros = new LinkedHashSet<>();
		for (final Partition partition : this.m_srcPartitions) {
			if (this.m_queued) {
				ipMacros.add(this.getSendMacro(partition));
			} else {
				ipMacros.add(this.getWriteMacro(partition));
				ipMacros.add(this.getReInitMacro(partition));
			}
		}
		if (this.m_queued) {
			ipMacros.add(this.getReceiveMacro());
			ipMacros.add(this.getEmptyQueueMacro());
		} else {
			// The Read macro ignores its partition argument, so null is passed.
			ipMacros.add(this.getReadMacro(null));
		}
		return ipMacros;
	}

	@Override
	protected CDefineMacro getWriteMacro(final Partition partition) {
		final String partitionSuffix = this.getSrcPartitionSuffix(partition);
		final String partitionId = this.getSrcPartitionId(partition);
		return this.generateMappingMacro("Write", partitionSuffix, partitionId);
	}

	@Override
	public CDefineMacro getReadMacro(@SuppressWarnings("unused") final Partition partition) {
		// Reader-side macros are not split by source partition, so suffix and id are empty.
		return this.generateMappingMacro("Read", "", "");
	}

	@Override
	public CDefineMacro getSendMacro(final Partition partition) {
		final String partitionSuffix = this.getSrcPartitionSuffix(partition);
		final String partitionId = this.getSrcPartitionId(partition);
		return this.generateMappingMacro("Send", partitionSuffix, partitionId);
	}

	@Override
	public CDefineMacro getReceiveMacro() {
		return this.generateMappingMacro("Receive", "", "");
	}

	public void generateIPSendWrite(final ICallingContext callingContext,
									final CStatements output,
									final CPrimitiveVariable status,
									final Collection<ICValue> values) {
		// Turns the collection into an array in iteration order and hands it to the array
		// overload.
		this.generateIPSendWrite(callingContext, output, status, values.toArray(new ICValue[values.size()]));
	}

	public void generateIPReceiveRead(final ICallingContext callingContext,
									  final CStatements output,
									  final CPrimitiveVariable status,
									  final Collection<CVariable> dests) {
		this.generateIPReceiveRead(callingContext, output, status, dests.toArray(new CVariable[dests.size()]));
	}

	@Override
	public boolean isAtomicAccessAssured() {
		// Only a single-member group takes over that member's atomicity; an empty group or one
		// with several members reports false.
		if (this.m_IPGroupChannels.size() == 1) {
			return this.m_IPGroupChannels.iterator().next().isAtomicAccessAssured();
		}

		return false;
	}

	@Override
	public List<CVariable> getSrcSmcVariables() {
		// Built once: the data variables first, then the queue tail, which is added through
		// nullSafeAdd.
		if (this.m_cVariables == null) {
			this.m_cVariables = new ArrayList<>();
			this.m_cVariables.addAll(this.getSmcDatas());
			GeneralHelpers.nullSafeAdd(this.m_cVariables, this.getSmcQueueTail());
		}
		return this.m_cVariables;
	}

	@Override
	protected List<CVariable> getSmcDatas() {
		// Built on first call. When the group is queued, each member becomes a zero-initialised
		// global array of queue-length elements, e.g. "Rte_Smc_G_0[4]" for member 0 of group G
		// with length 4. When it is not queued, each member becomes a plain global variable with
		// the member's init value.
		if (this.m_smcDatas == null) {
			this.m_smcDatas = new LinkedList<>();
			int groupIndex = 0;
			CVariable smcData;
			for (final IPGroupChannel groupChannel : this.getIPGroupChannels()) {
				final String groupChannelName = "Rte_Smc_" + this.getName() + "_" + groupIndex;
				if (this.isQueued()) {
					final ArrayImplementationDataType dataType = new ArrayImplementationDataType(groupChannel.getImplementationDataType(),
							this.getQueueLength());
					smcData = new CArray(dataType, groupChannelName, dataType.getZeroInitializationValue(), null, CScope.GLOBAL);
				} else {
					smcData = groupChannel.getImplementationDataType().createCVariable(groupChannelName, null, CScope.GLOBAL);
					smcData.setInitValue(groupChannel.getInitValue());
				}
				this.m_smcDatas.add(smcData);
				++groupIndex;
			}

			// The inter-core prefix is applied only after every member variable exists.
			updateInterCorePrefix(this.m_smcDatas);
		}
		return this.m_smcDatas;
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		return false;
	}

	@Override
	protected QueueAccessGenerator getQueueAccessGenerator() {
		// The cast to CArray holds only for queued groups, because only then does getSmcDatas
		// create arrays; this generator therefore fits queued groups only.
		return new QueueAccessGenerator(this.getSmcDatas().stream().map(d -> (CArray) d).collect(Collectors.toList()),
				null,
				this.getSmcQueueHead(),
				this.getSmcQueueTail(),
				null,
				null,
				this.m_configuredQueueLength,
				this.getQueueLength(),
				"");
	}
}
