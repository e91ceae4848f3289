/*
 * Models receiver-side variable data on a port: queue length, receive buffer and queue, a default
 * IP channel with per-transformable overrides, data-received events, and mappings from connected
 * provider instances to leaf elements of composite data. Init value and address method are
 * resolved by trying a preferred source first and then falling back to the connected provider
 * instances. generateReceive emits the C read path in three stages: IP channel reads, then either
 * a RIPS read call or dequeues grouped by data consistency mechanism, then transformer error
 * handling supplied by subclasses. Several fields and getters carry JAXB annotations and are
 * written out as ID references.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.RteRipsStartStopBlock;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.types.ReceiveReadRequest;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadReceiveAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISubElementMapping;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractRVariableDataInstance<T extends AbstractPortInstance>
		extends
		AbstractVariableDataInstance<T> {

	@XmlElement(name = "queueLength")
	protected long m_queueLength;

	@XmlElement(name = "mappedIpChannelRef")
	@XmlIDREF
	private VariableDataIPChannel m_mappedIPChannel = null;

	@XmlElement(name = "receiveBufferRef")
	@XmlIDREF
	protected ReceiveBufferInstance m_receiveBuffer = null;

	private ReceiveQueueInstance m_receiveQueue = null;

	@XmlElementWrapper(name = "dataReceivedEvents")
	@XmlElement(name = "dataReceivedEventRef")
	@XmlIDREF
	private final Set<DataReceivedEventInstance> m_dataReceivedEvents = new LinkedHashSet<>();

	// for transformers that map data element to different IPChannels
	// in a multi-partition setup
	private final LinkedHashMap<Transformable, VariableDataIPChannel> m_mappedIPChannels = new LinkedHashMap<>();

	// for INTRA-ECU data of composite type, map receive elements into primitive
	// provide elements
	private final LinkedHashMap<AbstractPVariableDataInstance<?>, VariableDescriptor> m_intraEcuMappedPrimitives = new LinkedHashMap<>();

	public AbstractRVariableDataInstance(final T parent, final IVariableDataPrototype vdp) throws OperationStatusException {
		super(parent, vdp);
	}

	public long getQueueLength() {
		return this.m_queueLength;
	}

	public abstract Set<? extends AbstractPVariableDataInstance<?>> getConnectedInterPartitionVariableDataInstances();

	public abstract Set<? extends AbstractPVariableDataInstance<?>> getConnectedIntraPartitionVariableDataInstances();

	public VariableDataIPChannel getMappedIPChannel() {
		return this.m_mappedIPChannel;
	}

	public VariableDataIPChannel getMappedIPChannel(final Transformable t) {
		// An override for the transformable wins; otherwise the default channel is returned, which
		// may be null. Because containsKey is checked, a transformable explicitly mapped to null
		// yields null rather than the default.
		if (m_mappedIPChannels.containsKey(t)) {
			return m_mappedIPChannels.get(t);
		} else {
			return this.getMappedIPChannel();
		}
	}

	@XmlElementWrapper(name = "mappedIpChannelRefs")
	public Map<String, String> getMappedTransformableIPChannels() {
		// Exports the overrides keyed by UUID strings in insertion order; if two transformables
		// share a UUID, the merge function keeps the later channel.
		return m_mappedIPChannels.entrySet().stream().collect(
				Collectors.toMap(
						e -> e.getKey().getUUID(),
						e -> e.getValue().getUUID(),
						(x, y) -> y,
						LinkedHashMap::new));
	}

	public void setMappedIPChannel(final VariableDataIPChannel mappedIPChannel) {
		this.m_mappedIPChannel = mappedIPChannel;
	}

	// for transformers that map data element to different IPChannels
	// in a multi-partition setup
	public void addMappedIPChannel(final Transformable t, final VariableDataIPChannel mappedIPChannel) {
		// A second call for the same transformable replaces its earlier channel.
		m_mappedIPChannels.put(t, mappedIPChannel);
	}

	public ReceiveQueueInstance getReceiveQueue() {
		return m_receiveQueue;
	}

	public void setReceiveQueue(final ReceiveQueueInstance receiveQueue) {
		this.m_receiveQueue = receiveQueue;
	}

	@Override
	public abstract Set<? extends AbstractPVariableDataInstance<?>> getConnectedVariableDataInstances();

	public Set<Partition> getTransformablePartitions() {
		// Partitions are collected in transformable order, with duplicates dropped by the set.
		return getTransformables().stream().map(t -> t.getPartition())
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public abstract Set<Transformable> getTransformables();

	/**
	 * return the application value specified for this data (that is the value
	 * specified on the receiver side or the sender side)
	 * 
	 * @return the init value applicable for the data
	 */
	@Override
	public ICValue getActualInitValue(final boolean withDefault) {
		// defined is synonym for application
		CValue initValue = this.getDefinedInitValue();
		// A value defined on this receiver side wins outright.
		if (initValue != null) {
			return initValue;
		} else {
			// Otherwise the first connected provider with a defined value wins, in the iteration
			// order of the connected set.
			for (final AbstractPVariableDataInstance<?> pdi : getConnectedVariableDataInstances()) {
				initValue = pdi.getDefinedInitValue();
				if (initValue != null) {
					return initValue;
				}
			}
			// With no defined value anywhere, withDefault picks the implementation type's zero
			// initializer; otherwise null is returned.
			return withDefault ? this.getImplementationDataType().getZeroInitializationValue() : null;
		}
	}

	public Set<DataReceivedEventInstance> getDataReceivedEvents() {
		// Read-only view, so callers must go through addDataReceivedEvent to change it.
		return Collections.unmodifiableSet(this.m_dataReceivedEvents);
	}

	public void addDataReceivedEvent(final DataReceivedEventInstance dataReceivedEvent) {
		// Null is rejected, and adding the same event twice leaves one entry.
		Assert.assertNotNull("DataReceivedEvent", dataReceivedEvent);
		this.m_dataReceivedEvents.add(dataReceivedEvent);
	}

	/**
	 * add relation between a "receive" data element (part of a composite data
	 * type) and a corresponding provide element (that is a simple "primitive"
	 * data element)
	 * 
	 * @param pvdi
	 *            connected provider data
	 * @param subElemMapping
	 *            the mapping between elements (first and last arrays denoting
	 *            fully qualified element names)
	 */
	public void addIntraEcuMappedPrimitive(
			final AbstractPVariableDataInstance<?> pvdi,
			final ISubElementMapping subElemMapping) {

		// Only the mapping's first element is kept as the descriptor, and a later mapping for the
		// same provider replaces the earlier one.
		m_intraEcuMappedPrimitives.put(pvdi, VariableDescriptor.newInstance(subElemMapping.getFirstElement()));
	}

	public CVariable getIntraEcuMappedPrimitive(final AbstractPVariableDataInstance<?> pvdi, final CVariable rootData) {
		// Without a mapping for this provider, rootData comes back unchanged; with one, the
		// descriptor locates the matching leaf inside rootData.
		return m_intraEcuMappedPrimitives.containsKey(pvdi)
				? m_intraEcuMappedPrimitives.get(pvdi).findLeaf(rootData)
				: rootData;
	}

	public boolean hasIntraEcuMappedPrimitives() {
		return !m_intraEcuMappedPrimitives.isEmpty();
	}

	@XmlElementWrapper(name = "readReceiveExecutables")
	@XmlElement(name = "executableRef")
	@XmlIDREF
	public Collection<? extends AbstractExecutableInstance> getReadReceiveExecutables() {
		// An empty list stands in when there is no read/receive API.
		return getReadReceiveAPI() != null ? getReadReceiveAPI().getExecutables() : Collections.emptyList();
	}

	public abstract AbstractAPIFunction getReadReceiveAPI();

	/**
	 * generate the handling of transformer errors after the data was received
	 * 
	 * @param function
	 *            the function the code is generated for
	 * @param output
	 *            the insertion point
	 * @param statusVariable
	 *            the communication status variable
	 * @param transformerError
	 *            the transformer error variable
	 */
	protected abstract void generateTransformerErrorHandling(
			final CFunctionBlock function,
			CStatements output,
			CPrimitiveVariable statusVariable,
			XfrmErrorVariable transformerError);

	public void generateReceive(
			final ICallingContext context,
			CFunctionBlock function,
			CStatements output,
			CVariable data,
			CPrimitiveVariable statusVariable,
			XfrmErrorVariable transformerError,
			boolean checkEmptyQueue,
			boolean noInterruptLockRequired) {

		// Collects the IP channel and queue accesses that apply to this element for the given data
		// and status variable.
		final ReceiveReadRequest receiveRequest = new ReceiveReadRequest(this, data, statusVariable, noInterruptLockRequired, null);

		// first get all the data via IP channels
		receiveRequest.getIPAccessReqs()
				.forEach(req -> {
					// IP channel reads are emitted before any queue access, so data arriving over
					// channels is fetched first.
					AbstractReadReceiveAPIFunction.generateIPReceiveRead(context, output, req.getData(), statusVariable, req.ipChn, true);
				});
		if (isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
			// When the RIPS plugin manages the buffer, a single RteRips read call replaces all
			// dequeue code, and its result is assigned to the status variable.
			output.appendsn(statusVariable.assignValue(RIPSApi.callRteRipsRead(this, data, statusVariable.getDataType())));
		} else {
			// dequeue per data consistency mechanism, each in its own protection block
			receiveRequest.getQueueAccessReqs(DataConsistencyMechanismType.NODATACONSISTENCY).forEachOrdered(req -> {
				// Requests needing no consistency mechanism dequeue straight into the output with
				// no protection.
				req.generateDequeue(output, statusVariable, getConstantProvider(), checkEmptyQueue);
			});

			// One critical section block is shared by every ISR-consistency dequeue, so they are
			// all emitted within the same block.
			final CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(output);
			receiveRequest.getQueueAccessReqs(DataConsistencyMechanismType.ISRDATACONSISTENCY).forEachOrdered(req -> {
				req.generateDequeue(criticalSectionBlock, statusVariable, getConstantProvider(), checkEmptyQueue);
			});

			receiveRequest
					.getQueueAccessReqs(DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY).forEachOrdered(req -> {
						// Each OS-resource request gets its own block, built from the OS resource
						// of that request's queue.
						req.generateDequeue(
								OsAPI.criticalResourceBlock(output, req.receiveQueue.getOsResource()),
								statusVariable,
								getConstantProvider(),
								checkEmptyQueue);
					});

			receiveRequest
					.getQueueAccessReqs(DataConsistencyMechanismType.RIPSDATACONSISTENCY).forEachOrdered(req -> {
						// Each RIPS-consistency request gets its own start/stop block for the
						// explicit read API type.
						req.generateDequeue(
								RIPSApi.createRteRipsStartStopBlock(output, this,
										RteRipsStartStopBlock.APIType.EXPLICIT_READ),
								statusVariable, getConstantProvider(), checkEmptyQueue);
					});
		}
		// A blank line separates the receive code from the error handling that follows.
		output.appendln();

		/*
		 * now for the error handling
		 */
		this.generateTransformerErrorHandling(function, output, statusVariable, transformerError);
	}

	@Override
	protected ISwAddrMethod getSwAddrMethod() {
		// fetch address information from the NvRAM block element if provided
		final CVariable nvRamBlock = this.getNvRamBlockElement();
		// An address method on the NvRAM block element takes priority over everything else.
		if ((nvRamBlock != null) && (nvRamBlock.getSwAddrMethod() != null)) {
			return nvRamBlock.getSwAddrMethod();
		} else {
			// The element's own address method is held back and used only when no connected
			// provider has one.
			final ISwAddrMethod swAddrMethod = this.getEffectiveSwDataDefProps().getSwAddrMethod();
			// The first connected provider with a non-null address method is used, even when this
			// element defines its own.
			for (final AbstractPVariableDataInstance<?> pVariableDataInstance : getConnectedVariableDataInstances()) {
				final ISwAddrMethod connectedSwAddrMethod = pVariableDataInstance.getEffectiveSwDataDefProps().getSwAddrMethod();
				if (connectedSwAddrMethod != null) {
					return connectedSwAddrMethod;
				}
			}
			return swAddrMethod;
		}
	}

	public ReceiveBufferInstance getReceiveBuffer() {
		return this.m_receiveBuffer;
	}

	@Override
	public boolean isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
		// Requires a read/receive API, a RIPS container and a by-plugin instantiation policy;
		// unlike the parameter case, calibration support is not checked.
		return getReadReceiveAPI() != null && getRipsContainer() != null
				&& getRipsContainer().isInstantiationPolicyByPlugin();
	}
}
