package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilterAlgorithm;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.SRDeserializer;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Intermediate Protocol Channel Object for data-channels
 *
 * A VariableDataIPChannel represents a unidirectional data-channel
 * between VariableDataInstances which are either senders or receivers. An IPChannel
 * can be mapped to signals of communication (COM) or sent/received within the partition
 * or between partitions via (inter-partition ports).
 *
 */
public class VariableDataIPChannel extends AbstractSingleIpChannel {

	/**
	 * @param implDataType the implementation data type
	 */
	public VariableDataIPChannel(AbstractImplementationDataType implDataType) {
		Assert.assertNotNull("implDataType", implDataType); //$NON-NLS-1$
		m_implementationDataType = implDataType;
	}

	@XmlElementWrapper(name = "sendSignals")
	@XmlElement(name = "sendSignalRef")
	@XmlIDREF	
	private final Set<SendSignal> m_destSendSignals = new LinkedHashSet<>();
	
	protected Set<AbstractPVariableDataInstance<?>> m_srcPVariableDataInstances = new LinkedHashSet<>();
	private final Set<ROperationInstance> m_srcROIs = new LinkedHashSet<>();
	private final Set<POperationInstance> m_srcPOIs = new LinkedHashSet<>();

	private MetaDataIPChannel m_metaDataIPChannel = null;

	@XmlElementWrapper(name = "sendSignalGroupMappings")
	@XmlElement(name = "sendSignalGroupMappingRef")
	@XmlIDREF
	private final Set<SendSignalGroupMapping> m_destSendSignalGroupMappings = new LinkedHashSet<>();
	
	private final Set<Transformable> m_srcTransformables = new LinkedHashSet<>();
	private boolean isNonAtomicDatatypePossible = true;

	private final AbstractImplementationDataType m_implementationDataType;
	
	private SRSerializer m_intraEcuTransformer;
	private SRDeserializer m_intraEcuReTransformer;

	@XmlElementWrapper(name = "destRVariableDataInstances")
	@XmlElement(name = "rVariableDataInstanceRef")
	@XmlIDREF
	private final Set<AbstractRVariableDataInstance<?>> m_destRVariableDataInstances = new LinkedHashSet<>();

	private DataFilter m_dataFilter = null;

	private AbstractVariableDataInstance<?> m_dataInstance = null;
	private final Set<ComIPChannel> m_comIPChannels = new LinkedHashSet<>();
	
	public java.util.Set<ComIPChannel> getComIPChannels() {
		return java.util.Collections.unmodifiableSet(m_comIPChannels);
	}
	
	public void addComIPChannel(ComIPChannel comIPChannel) {
		m_comIPChannels.add(comIPChannel);
	}

	private void setDataInstance(AbstractVariableDataInstance<?> dataInstance) {
		this.m_dataInstance = dataInstance;
	}

	private final Set<IsUpdatedIPChannel> m_isUpdatedIPChannels = new LinkedHashSet<>();

	private CPrimitiveVariable m_dataFilterCounter;

	public CPrimitiveVariable getDataFilterCounter() {
		return m_dataFilterCounter;
	}

	public void setDataFilterCounter(CPrimitiveVariable dataFilterCounter) {
		this.m_dataFilterCounter = dataFilterCounter;
	}

	private VariableDataIPChannel m_clientIdChannel = null;

	public VariableDataIPChannel getClientIdChannel() {
		return m_clientIdChannel;
	}

	public void setClientIdChannel(VariableDataIPChannel clientIdChannel) {
		this.m_clientIdChannel = clientIdChannel;
	}

	private VariableDataIPChannel m_statusChannel = null;

	public VariableDataIPChannel getStatusChannel() {
		return m_statusChannel;
	}

	public void setStatusChannel(VariableDataIPChannel statusChannel) {
		this.m_statusChannel = statusChannel;
	}
	
	private SenderIdIPChannel m_senderIdChannel = null;

	public SenderIdIPChannel getSenderIdChannel() {
		return m_senderIdChannel;
	}

	/**
	 * This also registers this channel with the given sender id channel, so a null argument
	 * throws.
	 */
	public void setSenderIdChannel(SenderIdIPChannel senderIdChannel) {
		this.m_senderIdChannel = senderIdChannel;
		senderIdChannel.addChannelHandledByIPSenderId(this);
	}

	private final Set<VariableDataIPChannel> m_channelsHandledByIPSenderId = new LinkedHashSet<>();

	private CDefine m_ipSenderId;

	private CArray m_bufferVarOfTransformer;

	private InvSRXfrmChainFunc m_invSRXfrmChainFunc;

	protected void addChannelHandledByIPSenderId(VariableDataIPChannel chn) {
		m_channelsHandledByIPSenderId.add(chn);
	}

	public java.util.Set<VariableDataIPChannel> getChannelsHandledByIPSenderId() {
		return java.util.Collections.unmodifiableSet(m_channelsHandledByIPSenderId);
	}

	public CDefine getIPSenderId() {
		return m_ipSenderId;
	}

	public void setIPSenderId(CDefine ipSenderId) {
		this.m_ipSenderId = ipSenderId;
	}

	public void setBufferVarOfTransformer(CArray bufferVarOfTransformer) {
		m_bufferVarOfTransformer = bufferVarOfTransformer;
	}

	public Set<SendSignal> getDestSendSignals() {
		return Collections.unmodifiableSet(this.m_destSendSignals);
	}
	
	public Set<SendSignal> getDestSendSignals(Partition destPartition) {
		return this.getDestSendSignals().stream()
				.filter((s) -> s.getPartition() == destPartition)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public Set<SendSignalGroupMapping> getDestSendSignalGroupMappings(Partition destPartition) {
		return this.getDestSendSignalGroupMappings().stream()
				.filter((s) -> s.getSignalGroup().getPartition() == destPartition)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public Set<Transformable> getDestSendTransformables() {
		return Stream.concat(
				this.getDestSendSignals().stream(),
				this.getDestSendSignalGroupMappings().stream().map(SendSignalGroupMapping::getSignalGroup))
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Adding a signal also registers this channel on the signal and records the signal's partition
	 * as a destination.
	 */
	public void addDestSendSignal(SendSignal destSendSignal) {
		m_destSendSignals.add(destSendSignal);
		destSendSignal.addMappedIPChannel(this);
		addDestPartition(destSendSignal.getPartition());
	}
	
	public Set<AbstractPVariableDataInstance<?>> getSrcPVariableDataInstances() {
		return Collections.unmodifiableSet(this.m_srcPVariableDataInstances);
	}
	
	public void addSrcPVariableDataInstance(AbstractPVariableDataInstance<?> srcPVariableDataInstance) {
		m_srcPVariableDataInstances.add(srcPVariableDataInstance);
		srcPVariableDataInstance.addMappedIPChannel(this);
	}

	public Set<ROperationInstance> getSrcROIs() {
		return Collections.unmodifiableSet(this.m_srcROIs);
	}
	
	public void addSrcROI(ROperationInstance srcROI) {
		m_srcROIs.add(srcROI);
		srcROI.addMappedIPChannel(this);
	}

	public Set<POperationInstance> getSrcPOIs() {
		return Collections.unmodifiableSet(this.m_srcPOIs);
	}
	
	public void addSrcPOI(POperationInstance srcPOI) {
		m_srcPOIs.add(srcPOI);
		srcPOI.addMappedIPChannel(this);
	}

	public MetaDataIPChannel getMetaDataIPChannel() {
		return m_metaDataIPChannel;
	}

	void setMetaDataIPChannel(MetaDataIPChannel metaDataIPChannel) {
		m_metaDataIPChannel = metaDataIPChannel;
	}

	public Set<SendSignalGroupMapping> getDestSendSignalGroupMappings() {
		return Collections.unmodifiableSet(this.m_destSendSignalGroupMappings);
	}
	
	/**
	 * The destination partition is taken from the group's signal group.
	 */
	public void addDestSendSignalGroupMapping(SendSignalGroupMapping destSendSignalGroupMapping) {
		m_destSendSignalGroupMappings.add(destSendSignalGroupMapping);
		destSendSignalGroupMapping.addMappedIPChannel(this);
		addDestPartition(destSendSignalGroupMapping.getSignalGroup().getPartition());
	}

	public Set<Transformable> getSrcTransformables() {
		return Collections.unmodifiableSet(this.m_srcTransformables);
	}
	
	public void addSrcTransformable(Transformable srcTransformable) {
		m_srcTransformables.add(srcTransformable);
		srcTransformable.addMappedIPChannel(this);
	}
	
	@Override
	public AbstractImplementationDataType getImplementationDataType() {
		return m_implementationDataType;
	}

	@Override
	public boolean isVariableLength() {
		// Variable length here means only that a transformer buffer was set; for example, the
		// operation-instance factory always sets one.
		return (m_bufferVarOfTransformer != null);
	}

	public Set<AbstractRVariableDataInstance<?>> getDestRVariableDataInstances() {
		return Collections.unmodifiableSet(this.m_destRVariableDataInstances);
	}
	
	/**
	 * The receiver's mapped channel is replaced, not added to.
	 */
	public void addDestRVariableDataInstance(final AbstractRVariableDataInstance<?> vdi) {
		m_destRVariableDataInstances.add(vdi);
		vdi.setMappedIPChannel(this);
	}
	
	/**
	 * The ALWAYS filter is created lazily on first access, so this never returns null; the factory
	 * can store the instance's filter directly for unqueued channels.
	 */
	public DataFilter getDataFilter() {
		if (m_dataFilter == null) {
			m_dataFilter = new DataFilter(DataFilterAlgorithm.ALWAYS);
		}
		return m_dataFilter;
	}
	
	public Set<IsUpdatedIPChannel> getIsUpdatedIPChannels() {
		return Collections.unmodifiableSet(m_isUpdatedIPChannels);
	}
	
	public void addIsUpdatedIPChannel(IsUpdatedIPChannel isUpdatedIPChannel) {
		m_isUpdatedIPChannels.add(isUpdatedIPChannel);
	}
	
	/**
	 * This delegates with a null buffer, so the channel uses the instance's own data type and
	 * initial value.
	 */
	public static VariableDataIPChannel createVariableDataIPChannel(AbstractVariableDataInstance<?> dataInstance) {
		return createVariableDataIPChannel(dataInstance, (CArray) null, ""); //$NON-NLS-1$
	}	
	
	public static VariableDataIPChannel createVariableDataIPChannel(AbstractVariableDataInstance<?> dataInstance,
			InvSRXfrmChainFunc deserializer, String nameSuffix) {
		// A null deserializer gives a null buffer, and the instance's own type is used.
		CArray bufferVarOfTransformer = deserializer == null ? null : deserializer.getRawValue();
		VariableDataIPChannel ipChn = createVariableDataIPChannel(dataInstance, bufferVarOfTransformer, nameSuffix);
		ipChn.setInvSRXfrmChainFunc(deserializer);
		return ipChn;
	}	
	
	private void setInvSRXfrmChainFunc(InvSRXfrmChainFunc deserializer) {
		m_invSRXfrmChainFunc = deserializer;
	}	
	
	public InvSRXfrmChainFunc getInvSRXfrmChainFunc() {
		return m_invSRXfrmChainFunc;
	}
	
	public static String createName(AbstractVariableDataInstance<?> dataInstance, String nameSuffix) {
		return createName(dataInstance.getPortInstance(), dataInstance.getName() + nameSuffix);
	}

	public static String createName(AbstractOperationInstance<?, ?> roi, String nameSuffix) {
		return createName(roi.getPortInstance(), roi.getName() + nameSuffix);
	}

	/**
	 * The name is built as Rte_<component>_<port>_<element+suffix>; for example component C, port
	 * P, element D with suffix "" gives Rte_C_P_D.
	 */
	private static String createName(AbstractPortInstance pi, String suffix) {
		return "Rte_" + pi.getParent().getName() + "_" + pi.getName() + "_" + suffix;//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static VariableDataIPChannel createVariableDataIPChannel(AbstractOperationInstance<?,?> oi,
			CArray bufferVarOfTransformer, String nameSuffix) {
		// This overload dereferences bufferVarOfTransformer without a check, so it must not be
		// null.
		String channelName = createName(oi, nameSuffix);
		AbstractImplementationDataType implDataType = 
			IntermediateModel.getInstance().addOrGetImplementationDataType(new ArrayImplementationDataType(channelName + "_type", //$NON-NLS-1$
				bufferVarOfTransformer.getDataType(),true));
		// use initVal of buffer for channel		
		CValue initValue = bufferVarOfTransformer.getInitValue();

		VariableDataIPChannel variableDataIpChannel = new VariableDataIPChannel(implDataType);
		variableDataIpChannel.setName(channelName);
		variableDataIpChannel.setInitValue(initValue);
		variableDataIpChannel.setBufferVarOfTransformer(bufferVarOfTransformer);
		// Set as default to false. Channels created for server operation invocations are NOT queued
		variableDataIpChannel.setQueued(false);
		return variableDataIpChannel;
	}

	public static VariableDataIPChannel createVariableDataIPChannel(AbstractVariableDataInstance<?> dataInstance,
			CArray bufferVarOfTransformer, String nameSuffix) {
		String channelName = createName(dataInstance, nameSuffix);
		AbstractImplementationDataType implDataType;
		ICValue initValue;
		if (bufferVarOfTransformer != null) {
			// With a transformer buffer, the channel type is a registered array type named
			// <channel>_type over the buffer's element type, and the initial value comes from the
			// buffer.
			implDataType = IntermediateModel.getInstance().addOrGetImplementationDataType(new ArrayImplementationDataType(channelName + "_type", //$NON-NLS-1$ 
				bufferVarOfTransformer.getDataType(), true));
			// use initVal of buffer for channel
			initValue = bufferVarOfTransformer.getInitValue();
		}
		else {
			implDataType = dataInstance.getImplementationDataType();
			// use initVal of VDI for channel
			initValue = dataInstance.getActualInitValue(true);
		}

		VariableDataIPChannel variableDataIpChannel = new VariableDataIPChannel(implDataType);
		variableDataIpChannel.setName(channelName);
		variableDataIpChannel.setInitValue(initValue);
		variableDataIpChannel.setBufferVarOfTransformer(bufferVarOfTransformer);
		variableDataIpChannel.setEffectiveSwDataDefProps(dataInstance.getSwDataDefPropsWithResolvedSwAddrMethod());
		boolean isQueued = dataInstance.isQueued();
		variableDataIpChannel.setQueued(isQueued);
		// The queue length is copied only from receiver-side instances; for queued sender
		// instances it stays at whatever the superclass default is.
		if(isQueued) {
			if (dataInstance instanceof AbstractRVariableDataInstance) {
				AbstractRVariableDataInstance<?> rvdi = ((AbstractRVariableDataInstance<?>)dataInstance);
				variableDataIpChannel.setQueueLength(rvdi.getQueueLength());
			}
		} 
		else {
			// The direct field assignment can leave m_dataFilter null, and getDataFilter then
			// replaces it with ALWAYS.
			variableDataIpChannel.m_dataFilter = dataInstance.getDataFilter();
		}
		
		// The intra-ECU transformers are taken only from concrete R instances, and they select the
		// transformer branch in generateSRIPSendWrite.
		if (dataInstance instanceof RVariableDataInstance) {
			RVariableDataInstance rvdi = ((RVariableDataInstance)dataInstance);
			variableDataIpChannel.m_intraEcuTransformer = rvdi.getConnectedIntraEcuTransformer();
			variableDataIpChannel.m_intraEcuReTransformer = rvdi.getIntraEcuReTransformer();
		}
		variableDataIpChannel.setDataInstance(dataInstance);
		return variableDataIpChannel;
	}
	
	@Override
	public Collection<AbstractExecutableInstance> getConsumerExecutables(final long coreId) {
		final Set<AbstractExecutableInstance> consumerRunnables = new LinkedHashSet<>();
		for (AbstractRVariableDataInstance<?> dataElement : getDestRVariableDataInstances()) {
			// Only collect consumer Runnables in the same core as the external
			// Send/SendQueued function.
			if (coreId == dataElement.getPortInstance().getParent().getPartition().getCoreId()) {
				consumerRunnables.addAll(dataElement.getReadReceiveExecutables());
			}
		}
		return consumerRunnables;
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(final long coreId) {
		Set<OsTask> tasks = new LinkedHashSet<>();
		for (AbstractRVariableDataInstance<?> dataElement : getDestRVariableDataInstances()) {
			// Only collect consumer tasks in the same core as the external
			// Send/SendQueued function and limit the scope to direct tasks.
			if (coreId == dataElement.getPortInstance().getParent().getPartition().getCoreId()
				&& dataElement instanceof RVariableDataInstance) {
				for (IReadAPIFunction iRead : ((RVariableDataInstance)dataElement).getIReadAPIs()) {
					// Only direct tasks need to be protected if they are
					// connected to R-Port
					if (iRead.isCopyFromReceiveBufferOrIPChannelOrParameterBufferRequired()) {
						tasks.addAll(TaskPreemptionInfo.collectMappedTasks(iRead.getExecutables(), true));
					}
				}
			}
		}
		//consider also direct sender core-tasks due to DHB approach
		for (AbstractPVariableDataInstance<?> dataElement : getSrcPVariableDataInstances()) {
			final Partition senderPartition = dataElement.getPortInstance().getParent().getPartition();
			if (coreId == senderPartition.getCoreId()
			&& dataElement instanceof PVariableDataInstance
			&& isPossibleToAddSenderTaskAsConsumerForIpChannel((PVariableDataInstance)dataElement)) {
				for (IWriteAPIFunction iWrite : ((PVariableDataInstance)dataElement).getIWriteAPIs()) {
					if (iWrite.isDHBInitializationRequired()
					&& !iWrite.isConnectedRVDISharesPVDIDHB()) {
						iWrite.getRunnable().getTaskMappings(AbstractExecutableInstance.EventMappingFilter.Exclusive).stream()
								.filter(taskMap -> iWrite.isDHBInitializationRequiredForTheEvent(taskMap.getEventInstance()))
								.map(taskMap -> senderPartition.getOsTask(taskMap.getTaskName()))
								.forEachOrdered(t -> tasks.add(t));
					}
				}
			}
		}
		// for both intra partition and also inter partition cases where the
		// actual consumer is on a different core, we have the ComIPChannels
		// available and we can get the listener tasks for same core
		this.getComIPChannels()
				.stream()
				.flatMap(c -> c.getConsumerDirectTasks(coreId).stream())
				.forEachOrdered(t -> tasks.add(t));
		return tasks;
	}
	
	private boolean isPossibleToAddSenderTaskAsConsumerForIpChannel(PVariableDataInstance pvdi) {
		// there is possibility for sender task to read its own buffer within intraPartition scenario when:
		// a) there are no connected VDIs for intra partition communication
		// OR
		// b) there are intra partition connections but none of the receive buffers are allocated
		return m_destRVariableDataInstances.size() > 0 
				&& (pvdi.getConnectedIntraPartitionVariableDataInstances().isEmpty()
					|| !pvdi.isReceiveBufferAllocatedForIntraPartitionVDI());
		}

	@Override
	public Collection<AbstractExecutableInstance> getProducerExecutables(final long coreId) {
		final Set<AbstractExecutableInstance> producerRunnables = new LinkedHashSet<>();
		// do not add the Runnables of the Send function of the ip-channel
		// even if they are in the same core
		// if this is a never-filtered IP-Channel (e.g. IsUpdatedIPChannel), the writes to
		// the IP channel can be optimized away by the code optimizer, if there is no other consumer
		if (!this.getDataFilter().isNever()) {
			for (AbstractPVariableDataInstance<?> dataElement : getSrcPVariableDataInstances()) {
				// Only collect producer Runnables in the same core as the external
				// Send/SendQueued function.
				if (coreId == dataElement.getPortInstance().getParent().getPartition().getCoreId()) {
					producerRunnables.addAll(dataElement.getSendWriteExecutables());
				}
			}
		}
		
		for (ROperationInstance roi : this.getSrcROIs()) {
			// Only collect producer Runnables in the same core as the external
			// Send function.
			if (coreId == roi.getPortInstance().getParent().getPartition().getCoreId()) {
				producerRunnables.addAll(roi.getProducerExecutables());
			}
		}
		
		for (Transformable transformable : this.getSrcTransformables()) {
			// The Com main function becomes a producer only if it has a mapped executable on this
			// core; unmapped ones are reported as external partitions in
			// getProducerExternalPartitions instead.
			AbstractBswModuleEntity executable = transformable.getComMainFunction().getMainFunctionExecutableWithMapping();
			if ((executable != null) 
					&& (executable.getParent().getPartition().getCoreId() == coreId)) {
				producerRunnables.add(executable);
			}
		}
		return producerRunnables;
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(final long coreId) {
		// Only collect producer tasks in the same core as the external
		// Send/SendQueued function and limit the scope to direct tasks.
		Set<OsTask> result = new LinkedHashSet<>();
		for (AbstractPVariableDataInstance<?> dataElement : getSrcPVariableDataInstances()) {
			if (coreId == dataElement.getPortInstance().getParent().getPartition().getCoreId()
			&& dataElement instanceof PVariableDataInstance) {
				for (IWriteAPIFunction iWrite : ((PVariableDataInstance)dataElement).getIWriteAPIs()) {
					result.addAll(TaskPreemptionInfo.collectMappedTasks(iWrite.getExecutables(), true));
				}
			}
		}
		for (POperationInstance poi : this.getSrcPOIs()) {
			// The cast assumes that every source server operation instance belongs to an SWC
			// P-port; any other port type throws ClassCastException.
			if (coreId == poi.getPortInstance().getParent().getPartition().getCoreId()) {
				result.addAll(poi.getOperationInvokedEventInstance().getOsTasks());
			}
		}
		return result;
	}

	@Override
	public LinkedHashSet<Partition> getProducerExternalPartitions(final long coreId) {
		// These are source partitions on this core whose Com main function has no mapped
		// executable.
		return getSrcTransformables().stream()
				.filter((x) -> (x.getComMainFunction().getMainFunctionExecutableWithMapping() == null))
				.map(Transformable::getPartition)
				.filter((p) -> (p.getCoreId() == coreId))
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public ICValue generateSRIPSendWrite(ICallingContext context, final CStatements output, ICValue data, CPrimitiveVariable statusVariable) {
		return generateSRIPSendWrite(context, output, data, statusVariable, true);
	}

	public ICValue generateSRIPSendWrite(ICallingContext context, CStatements output, ICValue data, 
			CPrimitiveVariable statusVariable, boolean generateLocks) {
		// The sender id write is generated before the data write, so it comes first in the emitted
		// code.
		if (getSenderIdChannel() != null) {
			getSenderIdChannel().generateIPSendWriteAndSendSigs(
					context, output, statusVariable, null, generateLocks, new ICValue[] { getIPSenderId() });
		}
		// Variable-length channels carry data through the transformer buffer and are written
		// elsewhere, so this method emits nothing for them except the sender id write and always
		// returns E_OK from the constant provider.
		if (!this.isVariableLength()) {
			//only if we have sender id channel, output enclosed with if condition of statusVar, since 
			//status variable is actually changed by alive sender id and not the due to OverflowStrategy
			output = (statusVariable != null && getSenderIdChannel() != null) ? 
					output.ifBlock(statusVariable.isEqualTo(IRteErrorCodes.RTE_E_OK)) : output;
			// If an intra-ECU transformer is present, data goes through the serializer or
			// deserializer first, the channel is written only when no hard error occurred, and the
			// transformer status variable is returned in place of E_OK.
			if ((m_intraEcuTransformer != null) || (m_intraEcuReTransformer != null)) {
				//handle transformer in IP channel
				//now so far we have generateIPSendWriteAndSendSigs that does send/write and sendsigs for com and ippdu channel and in
				//some casee also metadatachn and senderidchn.
				CPrimitiveVariable statusVar = ExternalSendGenerator.getStatusVariable(output.blockify());
				XfrmErrorVariable errorVariable = XfrmUtils.getErrorVariable(output.getFunctionBlock());
				if(m_intraEcuTransformer != null) {
					output.appendsn(m_intraEcuTransformer.generateXfrmChainExecution(output.getFunctionBlock(), data, null, null, context, errorVariable, output));
					generateIPSendWriteAndSendSigs(context, XfrmUtils.generateNotHardErrorBlock(output, statusVar), statusVar, null, generateLocks,
							new ICValue[] { m_intraEcuTransformer.getBufferVar(output.getFunctionBlock()) });
				} else {
					// The deserializer path casts data to CArray, so callers must pass an array
					// value whenever only the re-transformer is set.
					CVariable deserializedData = m_intraEcuReTransformer.generateIntraEcuCall(m_implementationDataType, (CArray)data, statusVar, output, null);
					generateIPSendWriteAndSendSigs(context, XfrmUtils.generateNotHardErrorBlock(output, statusVar), statusVar, null, generateLocks,
							new ICValue[] { deserializedData });
				}
				XfrmUtils.generateSerializerErrorPrioritization(context, output,
						errorVariable, statusVar, null, null, null, null);
				return statusVar;
			} else {
				generateIPSendWriteAndSendSigs(context, output, statusVariable, null, generateLocks, new ICValue[] { data });
			}
		}
		return context.getConstantProvider().getEOk();
	}

	public CStatements generateIPSendWriteAndSendSigs(ICallingContext context, CStatements output, 
			CPrimitiveVariable statusVariable, CPrimitiveVariable metaData, ICValue... values) {
		return generateIPSendWriteAndSendSigs(context, output, statusVariable, metaData, true, values);
	}

	public CStatements generateIPSendWriteAndSendSigs(ICallingContext context, 
			CStatements output,
			CPrimitiveVariable statusVariable,
			CPrimitiveVariable metaData,
			boolean generateLocks,
			ICValue... values) {
		
		//If the function is not used for sending queued data, we need to set initalValue (EOk) 
		//to statusVariable as this initialValue is tested against Eok before generating signal send for queued communication
		boolean unqueuedSmcChannel = isSmcChannel() && !isQueued();
		// For unqueued SMC channels the caller's status is first set to E_OK, because the
		// queued-signal path checks it against E_OK before sending signals; the null-safe
		// assignment allows statusVariable to be null.
		if(unqueuedSmcChannel) {
			CVariable.generateAssignValueNullSafe(output, statusVariable, context.getConstantProvider().getEOk());
		}
		CPrimitiveVariable innerStatusVar = statusVariable;
		final boolean isQueuedChannelWithSignals = isQueued() && (getDestSendTransformables().size() > 0);
		// The local Rte_LocalQueueStatus variable is placed in a new block, and all later output
		// goes into that block, so the signal sends below see the queue status of the connection
		// writes and not the caller's status.
		if(isQueuedChannelWithSignals && statusVariable != null) {
			//As SendSignals should only be generated if there are no violations for Queued IP-Channels
			//we create a local variable and assign its value to last status(connection writes) value.
			//If LimitStrategy is "limited" we set statusVariable to E_LIMIT if value of innerStatusVar returns any other status
			CBlock block = output.block();
			innerStatusVar = (CPrimitiveVariable)block.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(),
					"Rte_LocalQueueStatus", context.getConstantProvider().getEOk());
			output = block;
		}
		generateIPSendWrite(context, output, innerStatusVar, generateLocks, values);
		if(innerStatusVar != null && this.getDestSendTransformables().size() > 0) {
			// Unqueued SMC channels put the signal sends in a plain block without a status check,
			// since their status was just forced to E_OK.
			if(unqueuedSmcChannel) {
				output = (CStatements)output.block();
			} else {
				// SMC channels compare against the constant provider's E_OK, and all other
				// channels compare against the standard E_OK code; the signal sends end up inside
				// this if block, so they run only when the write succeeded.
				IfBlock ifBlock = output.ifBlock(innerStatusVar.isEqualTo(isSmcChannel() ? context.getConstantProvider().getEOk() : IStdErrorCodes.E_OK));
				output = ifBlock;
				// For queued channels with signals, a failed local queue status is reported to the
				// caller as E_LIMIT in the else branch; statusVariable is known to be non-null
				// here because innerStatusVar only differs from it when it was not null.
				if(isQueuedChannelWithSignals) {
					ifBlock.elseBlock().appendsn(statusVariable.assignValue(context.getConstantProvider().getELimit()));
				}
			}
		}
		
		if (this.getMetaDataIPChannel() != null) {
			this.getMetaDataIPChannel().generateIPSendWrite(context, output, null, generateLocks, new ICValue[] { metaData });
		}
		
		//trigger COM_Tasks for Send signals only if Bsw Task Periodicity is 0 --> BSW task is not triggered by events.
		//non bsw tasks provide an internal rte mechanism to trigger the COM_TASK
		//in case of bsw tasks we change the periodicity of the bsw task manually which can be considered 
		//as an "external mechanism" to trigger the periodic tasks
		boolean isBswTaskTriggeredPeriodically = getIntermediateModel().getEcucAccessor().rte.getBswOsTaskPeriod() > 0.0;
		// Signals and signal groups are handled as exclusive cases; if both kinds of destination
		// exist, only signals get the Com send write and the COM task event.
		if (this.getDestSendSignals().size() > 0) {
			for (ComIPChannel sendSignalIdChannel : getComIPChannels()) {
				sendSignalIdChannel.generateIPSendWrite(context, output, null, generateLocks, 
						new ICValue[] { getComSendSignalIdentifier(sendSignalIdChannel) });
				// in same partition ComSendSignal and SwcSendDataPPut are
				// implemented including SetEvent in one function and so no
				// further SetEvent is required
				// the check if a separate ComTask is to be
				// triggered is done in isComTaskNeededForSendSigs()
				Partition destPartition =
						sendSignalIdChannel.getDestPartitions().iterator().next();
				final Partition srcPartition =
						sendSignalIdChannel.getSrcPartitions().iterator().next();
				// The COM task is woken by an OS event only when the partition needs it and the
				// BSW task is not running periodically (period 0.0), because a periodic BSW task
				// already drives the send.
				if (destPartition.isComTaskNeededForSendSigs() && !isBswTaskTriggeredPeriodically) {
					//trigger the COM_TASK
					OsTask comTask = destPartition.getComTask();
					output.appendsn(
							OsAPI.SetEvent(
									comTask,
									comTask.getUsedOsEvent("Rte_OSSendComSignalEvent"), //$NON-NLS-1$
									AbstractNonTimingEventInstance.isAsynchOsApiApplicable(destPartition, srcPartition)));
				}
			}
		}
		else if(this.getDestSendSignalGroupMappings().size() > 0) {
			for (ComIPChannel sendSignalGroupIdChannel : getComIPChannels()) {
				sendSignalGroupIdChannel.generateIPSendWrite(context, output, null, generateLocks, 
						new ICValue[] { getComSendSignalGroupIdentifier(sendSignalGroupIdChannel) });
				// in same partition ComSendSignal and SwcSendDataPPut are implemented including SetEvent in one function and so no further SetEvent is required
				// the check if a separate ComTask is to be triggered is done in isComTaskNeededForSendSigs()
				Partition destPartition =
						sendSignalGroupIdChannel.getDestPartitions().iterator().next();
				final Partition srcPartition =
						sendSignalGroupIdChannel.getSrcPartitions().iterator().next();
				if (destPartition.isComTaskNeededForSendSigs() && !isBswTaskTriggeredPeriodically) {
					//trigger the COM_TASK
					OsTask comTask = destPartition.getComTask();
					output.appendsn(
							OsAPI.SetEvent(
									comTask,
									comTask.getUsedOsEvent("Rte_OSSendComSignalGroupEvent"), //$NON-NLS-1$
									AbstractNonTimingEventInstance.isAsynchOsApiApplicable(destPartition, srcPartition)));
				}
			}
		}
		return output;
	}

	/**
	 * @return null if this channel isn't also used for Send_SIGNAL
	 */
	public CExternalDefine getComSendSignalIdentifier(ComIPChannel comIpChannel) {
		if (this.getDestSendSignals().size() > 0) {
			return getComSendIdentifier("ComSignal_", comIpChannel); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * @return null if this channel isn't also used for Send_SIGNAL_GROUP
	 */
	public CExternalDefine getComSendSignalGroupIdentifier(ComIPChannel comIpChannel) {
		if (this.getDestSendSignalGroupMappings().size() > 0) {
			return getComSendIdentifier("ComSignalGroup_", comIpChannel); //$NON-NLS-1$
		}
		return null;
	}

	private CExternalDefine getComSendIdentifier(String sigOrSigGrpInfix, ComIPChannel comIpChannel) {
		// The identifier is Rte_<infix><channel name><first destination partition name>; for
		// example ComSignal_, channel X and partition P give Rte_ComSignal_XP.
		return new CExternalDefine("Rte_" + sigOrSigGrpInfix + this.getName() +  //$NON-NLS-1$
				comIpChannel.getDestPartitions().iterator().next().getName()); 
	}
	
	public void removeVariableDataInstance(RVariableDataInstance rvdi) {
		rvdi.setMappedIPChannel(null);
		// The channel removes itself from the model only when its last receiver goes away; the
		// receiver is unmapped even if it was not in the set.
		if (m_destRVariableDataInstances.remove(rvdi)) {
			if (m_destRVariableDataInstances.isEmpty()) {
				// remove the IPChannel if all connected connectionInstances/
				// RVariableDataInstances are removed
				getIntermediateModel().removeIPChannel(this);
				// The P instances are taken from the last removed receiver's connections, so this
				// depends on that receiver still listing them.
				for (PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances()) {
					pvdi.removeIpChannel(this);
				}
			}
		}
	}

	public RteInitializationStrategy getRteInitializationStrategy() {
		// The default strategy applies when there is no data instance, no section initialization
		// policy, an empty policy, or a policy that is not in the configured mapping.
		RteInitializationStrategy rteInitializationStrategy =
				RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION_AND_PARTITION_RESTART;
		
		if(m_dataInstance != null) {
			ISwAddrMethod swAddrMethod = m_dataInstance.getSwDataDefPropsWithResolvedSwAddrMethod().getSwAddrMethod();
			String policy = swAddrMethod != null ? swAddrMethod.getSectionInitializationPolicy() : null;		
			if(policy != null && !policy.isEmpty()) {
				Map<String, RteInitializationStrategy> mappingOfInitializationPolicyToStrategy = 
						getIntermediateModel().getEcucAccessor().rte.getMappingOfInitializationPolicyToStrategy();
				if(mappingOfInitializationPolicyToStrategy.containsKey(policy)) {				
					rteInitializationStrategy = mappingOfInitializationPolicyToStrategy.get(policy);
				}
			}
		}
		return rteInitializationStrategy;
	}
	
	@Override
	public List<CVariable> getSrcSmcVariables() {
		List<CVariable> srcSmcVariables = super.getSrcSmcVariables();
		srcSmcVariables.forEach( var -> {
			if(m_dataInstance != null) {
				RteInitializationStrategy rteInitializationStrategy = this.getRteInitializationStrategy();
				// With strategy NONE or AT_RTE_START_AND_PARTITION_RESTART, the source SMC
				// variables are declared without an initializer.
				if (RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_NONE.equals(rteInitializationStrategy) ||
				    RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART.equals(rteInitializationStrategy)) {
					var.setInitValue(null);
				}
			}
		});
		return srcSmcVariables;
	}
	
	@Override
	public boolean isReadWrittenDuringStart() {
		return false;
	}
	
	@Override
	public boolean hasOverflowHandling() {
		// no overflow handling for queued IP-Channels with SenderIdChannel (= N:1 IP-Channel)
		return(this.isQueued() && (m_dataInstance != null) && (this.getSenderIdChannel() == null));
		
	}

	@Override
	public boolean isAtomicAccessAssured() {
		// Precondition: super class determines if optimization can be enabled
		if(super.isAtomicAccessAssured()) {
			// A coherency group on any receiver implicit read makes access non-atomic; sender
			// implicit writes are only checked when the channel has no ComIPChannels, which means
			// it is intra-partition.
			boolean isAccessedInCoherencyGroup =  
					this.getDestRVariableDataInstances().stream()
						.filter(r -> r instanceof RVariableDataInstance)
						.flatMap(rvdi -> ((RVariableDataInstance)rvdi).getIReadAPIs().stream())
						.anyMatch(api -> api.getCoherencyGroups().size() > 0)
					||
					// Check coherency group only for intra partition channel
					// For inter partition channel datatype access level is relevant
					(this.getComIPChannels().isEmpty() &&
					 this.getSrcPVariableDataInstances().stream()
						.filter(p -> p instanceof PVariableDataInstance)
						.flatMap(pvdi -> ((PVariableDataInstance)pvdi).getIWriteAPIs().stream())
						.anyMatch(api -> api.getCoherencyGroups().size() > 0));
			return !isAccessedInCoherencyGroup;
		}
		
		return false;
	}

	@Override
	protected boolean isNonAtomicDatatypePossible() {
		// Non-atomic data types are ruled out when the filter compares masked new and masked old
		// values.
		return isNonAtomicDatatypePossible && !getDataFilter().isMaskedNewDiffersMaskedOld();
	}

	public void setIsNonAtomicDatatypePossible(boolean value) {
		isNonAtomicDatatypePossible = value;
	}
}
