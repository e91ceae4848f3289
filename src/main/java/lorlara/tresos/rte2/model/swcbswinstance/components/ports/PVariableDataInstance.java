/*
 * Holds what the generator knows about one provided sender/receiver or NV data element of a
 * component instance, and feeds that state into the code-generation hooks of its base class. The
 * constructor takes the init value from the port's sender or NV provide com specs. The connect
 * methods link receivers on both sides and pass interface-mapping details to them. mapSignal and
 * mapSignalGroup sort COM targets by partition and build merged serializer chains. API, event and
 * feedback objects are set from outside, and generatedFeedback and generateExternalSend read them.
 * Whether anything is sent over COM depends on the signals and groups mapped so far, so mapping
 * has to happen before send code is generated.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilterAlgorithm;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractExplicitSRAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackStatusBuffer;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IInvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteRefAPIFunction;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.TransformerChain;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.conversion.DataPrototypeTexttableMapping;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.events.DataSendCompletedEventInstance;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.EventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.INvProvideComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.ISenderComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISubElementMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IVariableAndParameterInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedDataAssignment;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Provide side of a sender/receiver data element of a software component instance: it knows
 * its receivers (intra and inter partition), its COM send signals and signal groups, its
 * explicit and implicit APIs and the feedback of its transmissions.
 */
public class PVariableDataInstance extends AbstractPVariableDataInstance<SwcPPortInstance> {

	/**
	 * The merged serializer chains of the serialized send signals in this element's partition, in
	 * another partition, and likewise for signal groups. Each list is merged again whenever a
	 * chain is added, so equal transformers of several signals are generated once.
	 */
	public List<SRSerializer> mergedSRChainsOfSigs = new LinkedList<>();

	/**
	 * Holds the merged chains for send signals outside this element's partition. mapSignal
	 * replaces the whole list rather than changing it in place, so a reference taken earlier does
	 * not see chains added later.
	 */
	public List<SRSerializer> mergedSRChainsOfIPSigs = new LinkedList<>();

	/**
	 * Filled by mapSignalGroup for groups whose mapping reports intra partition. Like the other
	 * merged lists, it is replaced on each addition.
	 */
	public List<SRSerializer> mergedSRChainsOfSigGroups = new LinkedList<>();

	/**
	 * Filled by mapSignalGroup for groups whose mapping does not report intra partition.
	 */
	public List<SRSerializer> mergedSRChainsOfIPSigGroups = new LinkedList<>();

	/**
	 * Receivers in the same partition as this element. A set, so connecting the same receiver
	 * twice stores it once. Insertion order is kept, which fixes the order in which
	 * generateDataReceivedEvents collects their events. The XML form writes ID references rather
	 * than nested receiver objects.
	 */
	@XmlElementWrapper(name = "intraPartition")
	@XmlElement(name = "rVariableDataInstanceRef")
	@XmlIDREF
	private final Set<RVariableDataInstance> m_connectedIntraPartitionVariableDataInstances = new LinkedHashSet<>();

	/**
	 * Receivers in another partition. They count toward isConnected and
	 * hasInterECUInterPartitionConnections, but generateDataReceivedEvents never triggers their
	 * events.
	 */
	@XmlElementWrapper(name = "interPartition")
	@XmlElement(name = "rVariableDataInstanceRef")
	@XmlIDREF
	private final Set<RVariableDataInstance> m_connectedInterPartitionVariableDataInstances = new LinkedHashSet<>();

	/**
	 * Filled by mapSignal when the signal's partition equals the owning component's partition.
	 * Together with the other signal and group sets, it decides isConnectedInterECU.
	 */
	@XmlElementWrapper(name = "intraPartitionSendSignals")
	@XmlElement(name = "sendSignalRef")
	@XmlIDREF
	private final Set<SendSignal> m_intraPartitionSendSignals = new LinkedHashSet<>();

	/**
	 * Filled by mapSignal for signals whose partition differs from the component's. Also read by
	 * getInterPartitionSendTransformables.
	 */
	@XmlElementWrapper(name = "interPartitionSendSignals")
	@XmlElement(name = "sendSignalRef")
	@XmlIDREF
	private final Set<SendSignal> m_interPartitionSendSignals = new LinkedHashSet<>();

	/**
	 * Holds mappings whose isIntraPartition is true. Only the mapping's signal group enters
	 * getTransformables.
	 */
	private final Set<SendSignalGroupMapping> m_intraPartitionSendSignalGroupMappings = new LinkedHashSet<>();

	/**
	 * Holds mappings whose isIntraPartition is false. Their groups count as inter-partition
	 * transformables.
	 */
	private final Set<SendSignalGroupMapping> m_interPartitionSendSignalGroupMappings = new LinkedHashSet<>();

	/**
	 * Implicit write APIs. Their executables supply producer tasks in getProducerInfo, and an
	 * empty set keeps RIPS handling off in
	 * isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin.
	 */
	private final Set<IWriteAPIFunction> m_iWriteAPIs = new LinkedHashSet<>();

	/**
	 * Implicit write-by-reference APIs. Like the write APIs, their executables add producer tasks
	 * in getProducerInfo.
	 */
	private final Set<IWriteRefAPIFunction> m_iWriteRefAPIs = new LinkedHashSet<>();

	private final Set<IFeedbackAPIFunction> m_iFeedbackAPIs = new LinkedHashSet<>();

	private final Set<IInvalidateAPIFunction> m_iInvalidateAPIs = new LinkedHashSet<>();

	/**
	 * Explicit send or write API of this element. It is stored only through setSendWriteAPI and is
	 * serialized as an ID reference.
	 */
	@XmlElement(name = "sendWriteAPIRef")
	@XmlIDREF
	private AbstractExplicitSRAPIFunction m_sendWriteAPI;

	/**
	 * Explicit feedback API. Only get and set touch it in this class.
	 */
	private AbstractExplicitSRAPIFunction m_feedbackAPI;

	/**
	 * Event triggered by generatedFeedback, and only for a status-requiring element without COM
	 * targets. With COM targets it is left alone there.
	 */
	@XmlElement(name = "dataSendCompletedEventRef")
	@XmlIDREF
	private DataSendCompletedEventInstance m_dataSendCompletedEvent;

	/**
	 * Data write completed events. The set drops a duplicate event added again.
	 */
	private final Set<DataWriteCompletedEventInstance> m_dataWriteCompletedEvents = new LinkedHashSet<>();

	/**
	 * Status variable written by generatedFeedback when no mapped feedback channel exists. Its
	 * variable is also handed to the external send generator.
	 */
	private FeedbackStatusBuffer m_feedbackStatusBuffer;

	/**
	 * When set, generatedFeedback sends the feedback through this channel instead of writing the
	 * status buffer.
	 */
	private FeedbackIPChannel m_mappedFeedbackIPChannel;

	private CPrimitiveVariable m_provideDataElementDirtyFlag;

	private CVariable m_previousSignalBuffer;

	/**
	 * When non-null, hasIntraEcuTransformer reports true.
	 */
	private SRSerializer m_intraEcuTransformer;

	/**
	 * The init value is taken from the sender or NV provide com specs of the element; if several
	 * match, the last one with an init value wins.
	 */
	public PVariableDataInstance(SwcPPortInstance port, IVariableDataPrototype variableDataPrototype) throws OperationStatusException {
		// The base class is set up first, because the com spec lookup below needs the port
		// instance and data prototype, and the init value conversion needs the data types.
		super(port, variableDataPrototype);
		final AbstractSoftwareComponentInstance<?> swci = port.getParent();
		// Every sender or NV provide com spec is visited. An earlier value is overwritten by a
		// later spec that also carries an init value.
		for (IPPortComSpec comSpec : getSenderComSpecs()) {
			// Sender com specs give their init value, NV provide specs their RAM block init value.
			// The cast in the second branch holds because getSenderComSpecs returns only these two
			// kinds.
			final lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification initValue =
					comSpec instanceof ISenderComSpec ? ((ISenderComSpec) comSpec).getInitValue() : ((INvProvideComSpec) comSpec).getRamBlockInitValue();
			// A spec without an init value is skipped, so it cannot clear a value set by an
			// earlier spec. With no value at all, the defined init value stays unset and
			// getActualInitValue falls back.
			if (initValue != null) {
				setDefinedInitValue(swci.getImplInitValueOfDataPrototype(initValue, variableDataPrototype, getApplicationDataType(),
						getImplementationDataType()));
			}
		}
		// Every instance starts with the ALWAYS filter, whatever the com specs say.
		setDataFilter(new DataFilter(DataFilterAlgorithm.ALWAYS));
	}

	/** @return the sender and NV provide com specs of the port that refer to this element */
	private List<IPPortComSpec> getSenderComSpecs() {
		final List<IPPortComSpec> result = new ArrayList<>(1);
		for (IPPortComSpec comSpec : getPortInstance().getPort().getProvidedComSpecs()) {
			// The match is by object identity with this element's prototype. Only specs of the two
			// handled kinds are kept, in the port's order.
			if (comSpec instanceof ISenderComSpec && ((ISenderComSpec) comSpec).getDataElement() == getVariableDataPrototype()) {
				result.add(comSpec);
			} else if (comSpec instanceof INvProvideComSpec && ((INvProvideComSpec) comSpec).getVariable() == getVariableDataPrototype()) {
				result.add(comSpec);
			}
		}
		// The list is empty when the port has no matching spec. Callers then loop zero times: no
		// init value, no status, zero ack timeout, null network representation.
		return result;
	}

	@Override
	public ICValue getActualInitValue(boolean withDefault) {
		// A defined init value always wins. Otherwise withDefault decides: true gives the
		// implementation type's zero initialization, false gives null so callers can tell that no
		// init value exists.
		if (getDefinedInitValue() != null) {
			return getDefinedInitValue();
		}
		return withDefault ? getImplementationDataType().getZeroInitializationValue() : null;
	}

	/** A transmission acknowledgement requested in a sender com spec requires a status. */
	@Override
	public boolean isStatusRequired() {
		// Only a sender com spec with a transmission acknowledgement makes this true. NV provide
		// specs never do, and without specs the result is false.
		return getSenderComSpecs().stream()
				.anyMatch(cs -> cs instanceof ISenderComSpec && ((ISenderComSpec) cs).getTransmissionAcknowledge() != null);
	}

	// ---- connections

	/** Builds the map of the data prototype mappings of an interface mapping, keyed by (first, second). */
	public static Map<Pair<IAutosarDataPrototype, IAutosarDataPrototype>, IDataPrototypeMapping> createDataMapping(
			IVariableAndParameterInterfaceMapping mapping) {
		// Insertion order is kept. If two mappings name the same pair, the later one replaces the
		// earlier in the map.
		final Map<Pair<IAutosarDataPrototype, IAutosarDataPrototype>, IDataPrototypeMapping> result = new LinkedHashMap<>();
		for (IDataPrototypeMapping dataMapping : mapping.getDataMappings()) {
			result.put(new Pair<>(dataMapping.getFirstDataPrototype(), dataMapping.getSecondDataPrototype()), dataMapping);
		}
		return result;
	}

	/** @return the data prototype mapping between this element and the receiver's, in either order, or null */
	private IDataPrototypeMapping getDataPrototypeMapping(IPortInterfaceMapping portInterfaceMapping, RVariableDataInstance rvdi) {
		if (portInterfaceMapping instanceof IVariableAndParameterInterfaceMapping) {
			final Map<Pair<IAutosarDataPrototype, IAutosarDataPrototype>, IDataPrototypeMapping> mappings =
					createDataMapping((IVariableAndParameterInterfaceMapping) portInterfaceMapping);
			// Looks up (this, receiver) first and (receiver, this) only if that finds nothing,
			// because a mapping may list either side first. If sender A and receiver B are mapped
			// as (B, A), the first lookup misses and the second returns the mapping.
			final IDataPrototypeMapping mapping = mappings.get(new Pair<IAutosarDataPrototype, IAutosarDataPrototype>(getVariableDataPrototype(), rvdi.getVariableDataPrototype()));
			return mapping != null ? mapping
					: mappings.get(new Pair<IAutosarDataPrototype, IAutosarDataPrototype>(rvdi.getVariableDataPrototype(), getVariableDataPrototype()));
		}
		// Any other kind of interface mapping, or null, gives no data prototype mapping.
		return null;
	}

	/**
	 * The receivers of the require port this element is connected to: those mapped to it by a
	 * variable and parameter interface mapping, otherwise the one with the same short name.
	 */
	public Set<RVariableDataInstance> getMappedRVariableDataInstances(IPortInterfaceMapping portInterfaceMapping,
			SwcRPortInstance requirePortInstance) {
		final Set<RVariableDataInstance> result = new LinkedHashSet<>();
		for (RVariableDataInstance rvdi : requirePortInstance.getVariableDataInstances()) {
			// With a variable and parameter interface mapping, only receivers with an explicit
			// data mapping are chosen, and short names are ignored.
			if (portInterfaceMapping instanceof IVariableAndParameterInterfaceMapping) {
				if (getDataPrototypeMapping(portInterfaceMapping, rvdi) != null) {
					result.add(rvdi);
				}
			} else if (GeneralHelpers.nullSafeEquals(rvdi.getVariableDataPrototype().getShortName(), getVariableDataPrototype().getShortName())) {
				result.add(rvdi);
			}
		}
		return result;
	}

	/** The sub-element and texttable mappings of the interface mapping are handed to the receiver. */
	private void applyInterfaceMapping(RVariableDataInstance rvdi, IPortInterfaceMapping portInterfaceMapping) {
		// A null mapping, or one of another kind, leaves the receiver unchanged.
		final IDataPrototypeMapping dataMapping = getDataPrototypeMapping(portInterfaceMapping, rvdi);
		if (dataMapping != null) {
			// Each sub-element mapping is handed to the receiver together with this element as its
			// source.
			for (ISubElementMapping subElementMapping : dataMapping.getSubElementMappings()) {
				rvdi.addIntraEcuMappedPrimitive(this, subElementMapping);
			}
			if (!dataMapping.getTextTableMappings().isEmpty()) {
				// The flag is true when this element is the first prototype of the mapping. That
				// tells the receiver which direction of the texttable mapping to use.
				rvdi.setDataPrototypeTexttableMapping(new DataPrototypeTexttableMapping(dataMapping,
						dataMapping.getFirstDataPrototype() == getVariableDataPrototype()));
			}
		}
	}

	/**
	 * The link is recorded here, then on the receiver, and only then is the interface mapping
	 * applied, so both sides know of each other before the receiver gets its sub-element and
	 * texttable data.
	 */
	public void addConnectedIntraPartitionVariableDataInstance(RVariableDataInstance rvdi, IPortInterfaceMapping portInterfaceMapping) {
		m_connectedIntraPartitionVariableDataInstances.add(rvdi);
		rvdi.addConnectedIntraPartitionVariableDataInstance(this);
		applyInterfaceMapping(rvdi, portInterfaceMapping);
	}

	/**
	 * Same order as the intra partition variant, but both sides record the link as inter
	 * partition.
	 */
	public void addConnectedInterPartitionVariableDataInstance(RVariableDataInstance rvdi, IPortInterfaceMapping portInterfaceMapping) {
		m_connectedInterPartitionVariableDataInstances.add(rvdi);
		rvdi.addConnectedInterPartitionVariableDataInstance(this);
		applyInterfaceMapping(rvdi, portInterfaceMapping);
	}

	@Override
	public Set<RVariableDataInstance> getConnectedIntraPartitionVariableDataInstances() {
		// An unmodifiable view, not a copy: later connections show up in it, but callers cannot
		// add through it.
		return Collections.unmodifiableSet(m_connectedIntraPartitionVariableDataInstances);
	}

	@Override
	public Set<RVariableDataInstance> getConnectedInterPartitionVariableDataInstances() {
		return Collections.unmodifiableSet(m_connectedInterPartitionVariableDataInstances);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<RVariableDataInstance> getConnectedVariableDataInstances() {
		// The base class returns a wider set type. The cast assumes it holds only receivers of
		// this kind.
		return (Set<RVariableDataInstance>) super.getConnectedVariableDataInstances();
	}

	/** Connected to receivers of the ECU or to COM signals. */
	@Override
	public boolean isConnected() {
		// True as soon as any receiver, in this or another partition, or any COM signal or group
		// is present.
		return !m_connectedIntraPartitionVariableDataInstances.isEmpty() || !m_connectedInterPartitionVariableDataInstances.isEmpty()
				|| isConnectedInterECU();
	}

	/** Any send signal or signal group counts as an inter-ECU connection. */
	@Override
	public boolean isConnectedInterECU() {
		// Any mapped send signal or signal group counts, whether it lies in this element's
		// partition or another.
		return !getTransformables().isEmpty();
	}

	/** @return true if a receiver or a COM signal is in another partition */
	public boolean hasInterECUInterPartitionConnections() {
		// True for a receiver in another partition or a COM signal or group outside this element's
		// partition. Intra partition signals alone give false.
		return !m_connectedInterPartitionVariableDataInstances.isEmpty() || !getInterPartitionSendTransformables().isEmpty();
	}

	// ---- COM

	@Override
	public SignalContainer getSignalContainer(DCtxt signal, APIOperationStatus status) {
		// The signal is looked up by its name among the COM transmit signal infos. A name with no
		// entry gives null.
		return IntermediateModel.getInstance().getEcucAccessor().com.getComTxSignalInfos().get(signal.getName());
	}

	@Override
	public SignalGroupContainer getSignalGroupContainer(DCtxt signalGroup, APIOperationStatus status) {
		return IntermediateModel.getInstance().getEcucAccessor().com.getComTxSignalGroupInfos().get(signalGroup.getName());
	}

	/** The send signal is in the partition of the signal; it is intra partition if that is this element's. */
	@Override
	public void mapSignal(SignalContainer signalContainer) {
		// The send signal lives in the partition of the signal container, which is not necessarily
		// this element's partition.
		final Partition sigPartition = signalContainer.getPartition();
		// Add-or-get means that elements mapped to the same container share one send signal, and
		// each registers itself with it below.
		final SendSignal sendSignal = sigPartition.addOrGetSendSignal(signalContainer);
		final TransformerChain chain = signalContainer.getTransformerChain();
		// The chain is set even when it is null.
		sendSignal.setTransformerChain(chain);
		sendSignal.addVariableDataInstance(this);
		// This comparison decides which set the signal goes into and which merged chain list is
		// updated.
		final boolean intraPartition = sigPartition.equals(getPortInstance().getParent().getPartition());
		if (intraPartition) {
			m_intraPartitionSendSignals.add(sendSignal);
		} else {
			m_interPartitionSendSignals.add(sendSignal);
		}
		// Serializers are built only for signals with a transformer chain. A chain-less signal is
		// recorded but leaves the merged lists untouched.
		if (chain != null) {
			final SRSerializer serializer = chain.createChainedTransformers(this, getPortInstance());
			// The serializer is linked both ways: the signal knows the serializer, and the
			// serializer's COM interfacing transformer knows the signal.
			sendSignal.addSRSerializer(serializer);
			serializer.getComInterfacingTransformer().addSendSignal(sendSignal);
			if (intraPartition) {
				mergedSRChainsOfSigs = mergeChains(mergedSRChainsOfSigs, serializer);
			} else {
				mergedSRChainsOfIPSigs = mergeChains(mergedSRChainsOfIPSigs, serializer);
			}
		}
	}

	/** @return the given merged chains with the new chain, merged again */
	private static List<SRSerializer> mergeChains(List<SRSerializer> mergedChains, SRSerializer serializer) {
		// The old list is copied and extended, and the merged result goes into a fresh list that
		// the caller stores in place of the old one. If the current list holds [S1] and S2 is
		// added, the merge gets [S1, S2] and returns its merged form.
		final List<SRSerializer> chains = new LinkedList<>(mergedChains);
		chains.add(serializer);
		return new LinkedList<>(SRSerializer.mergeChains(chains));
	}

	@Override
	public void mapSignalGroup(SignalGroupContainer signalGroupContainer, List<String> groupSignalNames) {
		// As for signals, the group belongs to the container's partition and is shared by every
		// element mapped to that container.
		final SendSignalGroup sendSignalGroup = signalGroupContainer.getPartition().addOrGetSendSignalGroup(signalGroupContainer);
		sendSignalGroup.setTransformerChain(signalGroupContainer.getTransformerChain());
		// The mapping, not a partition comparison here, decides intra or inter partition.
		final SendSignalGroupMapping mapping = new SendSignalGroupMapping(this, sendSignalGroup, groupSignalNames);
		if (mapping.isIntraPartition()) {
			m_intraPartitionSendSignalGroupMappings.add(mapping);
		} else {
			m_interPartitionSendSignalGroupMappings.add(mapping);
		}
		final TransformerChain chain = signalGroupContainer.getTransformerChain();
		// Serializers are built only when the group has a chain. They are linked to the group both
		// ways and merged into the list matching the mapping's partition.
		if (chain != null) {
			final SRSerializer serializer = chain.createChainedTransformers(this, getPortInstance());
			sendSignalGroup.addSRSerializer(serializer);
			serializer.getComInterfacingTransformer().addSendSignalGroup(sendSignalGroup);
			if (mapping.isIntraPartition()) {
				mergedSRChainsOfSigGroups = mergeChains(mergedSRChainsOfSigGroups, serializer);
			} else {
				mergedSRChainsOfIPSigGroups = mergeChains(mergedSRChainsOfIPSigGroups, serializer);
			}
		}
	}

	/**
	 * @return the transmission acknowledgement timeout in seconds of the sender com spec of this
	 *         element, 0 if no acknowledgement or no timeout is requested
	 */
	public double getAckTimeout() {
		// The first sender com spec with an acknowledgement decides, and later ones are not read.
		for (IPPortComSpec comSpec : getSenderComSpecs()) {
			if (comSpec instanceof ISenderComSpec && ((ISenderComSpec) comSpec).getTransmissionAcknowledge() != null) {
				final Double timeout = ((ISenderComSpec) comSpec).getTransmissionAcknowledge().getTimeout();
				// An acknowledgement without a timeout gives 0.0, the same as no acknowledgement
				// at all.
				return timeout != null ? timeout : 0.0;
			}
		}
		return 0.0;
	}

	@Override
	public ISwDataDefProps getNetworkRepresentationPropsFromComSpec(VariableDescriptor element) {
		// Only the first sender com spec is read. NV provide specs are skipped, and with no sender
		// spec the result is null.
		for (IPPortComSpec comSpec : getSenderComSpecs()) {
			if (comSpec instanceof ISenderComSpec) {
				final ISenderComSpec senderComSpec = (ISenderComSpec) comSpec;
				// For a complex implementation type, the properties of the given sub-element come
				// from the composite network representations. Otherwise the element-level network
				// representation is used.
				if (getImplementationDataType().isComplexType()) {
					return findCompositeElementNetworkRepresentationProps(senderComSpec.getCompositeNetworkRepresentations(), element);
				}
				return senderComSpec.getNetworkRepresentation();
			}
		}
		return null;
	}

	public Set<SendSignal> getIntraPartitionSendSignals() {
		return Collections.unmodifiableSet(m_intraPartitionSendSignals);
	}

	public Set<SendSignal> getInterPartitionSendSignals() {
		return Collections.unmodifiableSet(m_interPartitionSendSignals);
	}

	public Set<SendSignalGroupMapping> getIntraPartitionSendSignalGroupMappings() {
		return Collections.unmodifiableSet(m_intraPartitionSendSignalGroupMappings);
	}

	public Set<SendSignalGroupMapping> getInterPartitionSendSignalGroupMappings() {
		return Collections.unmodifiableSet(m_interPartitionSendSignalGroupMappings);
	}

	/** @return all send signals and signal groups of this element */
	public Set<Transformable> getTransformables() {
		// Order is intra signals, inter signals, then intra and inter signal groups. A group
		// shared by several mappings appears once because the result is a set. A new set is built
		// on each call.
		final Set<Transformable> transformables = new LinkedHashSet<>(m_intraPartitionSendSignals);
		transformables.addAll(m_interPartitionSendSignals);
		m_intraPartitionSendSignalGroupMappings.forEach(m -> transformables.add(m.getSignalGroup()));
		m_interPartitionSendSignalGroupMappings.forEach(m -> transformables.add(m.getSignalGroup()));
		return transformables;
	}

	/** @return the send signals and signal groups in another partition than this element */
	public Set<Transformable> getInterPartitionSendTransformables() {
		// Holds the inter partition signals plus the groups of the inter partition mappings. Intra
		// partition entries are left out.
		final Set<Transformable> transformables = new LinkedHashSet<>(m_interPartitionSendSignals);
		m_interPartitionSendSignalGroupMappings.forEach(m -> transformables.add(m.getSignalGroup()));
		return transformables;
	}

	public SRSerializer getIntraEcuTransformer() {
		return m_intraEcuTransformer;
	}

	public void setIntraEcuTransformer(SRSerializer intraEcuTransformer) {
		m_intraEcuTransformer = intraEcuTransformer;
	}

	@Override
	public boolean hasIntraEcuTransformer() {
		return m_intraEcuTransformer != null;
	}

	public CVariable getPreviousSignalBuffer() {
		return m_previousSignalBuffer;
	}

	public void setPreviousSignalBuffer(CVariable previousSignalBuffer) {
		m_previousSignalBuffer = previousSignalBuffer;
	}

	// ---- APIs

	@Override
	public AbstractExplicitSRAPIFunction getSendWriteAPI() {
		return m_sendWriteAPI;
	}

	public void setSendWriteAPI(AbstractExplicitSRAPIFunction sendWriteAPI) {
		m_sendWriteAPI = sendWriteAPI;
	}

	public AbstractExplicitSRAPIFunction getFeedbackAPI() {
		return m_feedbackAPI;
	}

	public void setFeedbackAPI(AbstractExplicitSRAPIFunction feedbackAPI) {
		m_feedbackAPI = feedbackAPI;
	}

	public Set<IWriteAPIFunction> getIWriteAPIs() {
		return Collections.unmodifiableSet(m_iWriteAPIs);
	}

	/**
	 * A set, so adding the same API twice keeps one entry.
	 */
	public void addIWriteAPI(IWriteAPIFunction iWriteAPI) {
		m_iWriteAPIs.add(iWriteAPI);
	}

	public Set<IWriteRefAPIFunction> getIWriteRefAPIs() {
		return Collections.unmodifiableSet(m_iWriteRefAPIs);
	}

	public void addIWriteRefAPI(IWriteRefAPIFunction iWriteRefAPI) {
		m_iWriteRefAPIs.add(iWriteRefAPI);
	}

	public Set<IFeedbackAPIFunction> getIFeedbackAPIs() {
		return Collections.unmodifiableSet(m_iFeedbackAPIs);
	}

	public void addIFeedbackAPI(IFeedbackAPIFunction iFeedbackAPI) {
		m_iFeedbackAPIs.add(iFeedbackAPI);
	}

	public Set<IInvalidateAPIFunction> getIInvalidateAPIs() {
		return Collections.unmodifiableSet(m_iInvalidateAPIs);
	}

	public void addIInvalidateAPI(IInvalidateAPIFunction iInvalidateAPI) {
		m_iInvalidateAPIs.add(iInvalidateAPI);
	}

	/** @return the tasks of the explicit and implicit writers of this element */
	@XmlElement
	public TaskPreemptionInfo getProducerInfo() {
		// Producer tasks come from the executables of every implicit write and write-by-reference
		// API. The set removes a task found through several APIs.
		final Set<OsTask> producerTasks = new LinkedHashSet<>();
		for (IWriteAPIFunction iWrite : m_iWriteAPIs) {
			producerTasks.addAll(TaskPreemptionInfo.collectMappedTasks(iWrite.getExecutables(), true));
		}
		for (IWriteRefAPIFunction iWriteRef : m_iWriteRefAPIs) {
			producerTasks.addAll(TaskPreemptionInfo.collectMappedTasks(iWriteRef.getExecutables(), true));
		}
		// The explicit send or write executables are passed separately from the implicit producer
		// tasks.
		return TaskPreemptionInfo.ofExecutablesAndAccessingTasks(getSendWriteExecutables(), producerTasks);
	}

	// ---- transmission feedback and events

	public DataSendCompletedEventInstance getDataSendCompletedEvent() {
		return m_dataSendCompletedEvent;
	}

	public void setDataSendCompletedEvent(DataSendCompletedEventInstance dataSendCompletedEvent) {
		m_dataSendCompletedEvent = dataSendCompletedEvent;
	}

	public Set<DataWriteCompletedEventInstance> getDataWriteCompletedEvent() {
		return Collections.unmodifiableSet(m_dataWriteCompletedEvents);
	}

	public void addDataWriteCompletedEvent(DataWriteCompletedEventInstance dataWriteCompletedEvent) {
		m_dataWriteCompletedEvents.add(dataWriteCompletedEvent);
	}

	public FeedbackStatusBuffer getFeedbackStatusBuffer() {
		return m_feedbackStatusBuffer;
	}

	public void setFeedbackStatusBuffer(FeedbackStatusBuffer feedbackStatusBuffer) {
		m_feedbackStatusBuffer = feedbackStatusBuffer;
	}

	public FeedbackIPChannel getMappedFeedbackIPChannel() {
		return m_mappedFeedbackIPChannel;
	}

	public void setMappedFeedbackIPChannel(FeedbackIPChannel mappedFeedbackIPChannel) {
		m_mappedFeedbackIPChannel = mappedFeedbackIPChannel;
	}

	/** Triggers the data received events of the receivers in this element's partition. */
	public void generateDataReceivedEvents(CStatements output) {
		// Only receivers in this element's partition are included, and their data received events
		// are collected in connection order. Inter partition receivers are not triggered here.
		final Partition partition = getPortInstance().getParent().getPartition();
		new EventActivator(partition, m_connectedIntraPartitionVariableDataInstances.stream()
				.flatMap(rvdi -> rvdi.getDataReceivedEvents().stream()).collect(Collectors.toList()))
				.triggerEvents(null, output.blockify());
	}

	/**
	 * Before a transmission with acknowledgement over COM the feedback is reset to "no data"; an
	 * intra-ECU transmission is acknowledged at once, since the data is written by this call, so its
	 * data send completed event is triggered here.
	 */
	@Override
	protected void generatedFeedback(ICallingContext context, CBlock cblock) {
		// Nothing is generated unless a sender com spec requests an acknowledgement.
		if (isStatusRequired()) {
			// With COM targets the acknowledgement arrives later, so the status is reset to "no
			// data". Without them the transmission is acknowledged at once. For example, an
			// element with one send signal writes RTE_E_NO_DATA, and one with only ECU-local
			// receivers writes RTE_E_TRANSMIT_ACK.
			final ICValue feedback = isConnectedInterECU() ? IRteErrorCodes.RTE_E_NO_DATA : IRteErrorCodes.RTE_E_TRANSMIT_ACK;
			// A mapped feedback channel is used in place of the status buffer. When neither
			// exists, no status is written, but the event below can still fire.
			if (m_mappedFeedbackIPChannel != null) {
				m_mappedFeedbackIPChannel.generateIPSendWrite(context, cblock, null, new ICValue[] { feedback });
			} else if (m_feedbackStatusBuffer != null) {
				cblock.appendsn(m_feedbackStatusBuffer.getVariable().assignValue(feedback));
			}
			// The event fires only in the immediate-acknowledgement case and only if an event
			// instance has been set. It is triggered in the component's partition.
			if (!isConnectedInterECU() && m_dataSendCompletedEvent != null) {
				cblock.appendsn(m_dataSendCompletedEvent.triggerEvent(getPortInstance().getParent().getPartition()));
			}
		}
	}

	/** Sends the data to the COM signals and signal groups of this element. */
	@Override
	protected boolean generateExternalSend(ICallingContext context, CFunctionBlock function, XfrmErrorVariable transformerError,
			CPrimitiveVariable statusVariable, CVariable dataVariable, CBlock partitionActiveBlock, boolean noInterruptLockingRequired) {
		// Returns false and emits nothing when no signal or group is mapped. The return value
		// tells the caller whether external send code was produced.
		if (!isConnectedInterECU()) {
			return false;
		}
		// The generated code goes into the given partition-active block. The status buffer
		// variable is passed when one exists, otherwise null.
		new ExternalSendGenerator(new RteSendWriteRequest(this, dataVariable, statusVariable, noInterruptLockingRequired, null,
				Collections.emptySet())).generate(context, partitionActiveBlock, function, statusVariable,
						m_feedbackStatusBuffer != null ? m_feedbackStatusBuffer.getVariable() : null);
		return true;
	}

	@Override
	protected IfBlock getPartitionActiveBlock(CBlock context) {
		return new RtePartitionIfActiveBlock(context, getPortInstance().getParent().getPartition());
	}

	@Override
	protected IConstantProvider getConstantProvider() {
		return RteConstantProvider.getInstance();
	}

	// ---- NV data

	/**
	 * @return true if a service dependency of the component assigns this data element of this
	 *         port (its writes set a dirty flag)
	 */
	public boolean hasNvDataElementServiceDependency() {
		// Returns true exactly when the lookup below finds a dependency, so the dirty-flag name
		// and this check always agree.
		return getNvDataElementServiceDependency() != null;
	}

	/** @return the service dependency assigning this data element of this port; the last one if several do */
	private ISwcServiceDependency getNvDataElementServiceDependency() {
		// Only atomic components with an internal behavior can have service dependencies. Any
		// other parent gives null.
		if (!(getPortInstance().getParent() instanceof AtomicSoftwareComponentInstance)
				|| ((AtomicSoftwareComponentInstance) getPortInstance().getParent()).getInternalBehavior() == null) {
			return null;
		}
		ISwcServiceDependency result = null;
		for (ISwcServiceDependency dependency : ((AtomicSoftwareComponentInstance) getPortInstance().getParent())
				.getInternalBehavior().getServiceDependencys().values()) {
			for (IRoleBasedDataAssignment assignment : dependency.getAssignedDatas()) {
				// An assignment matches only when it names this exact data prototype and this
				// exact port. Assignments without a used data element are skipped.
				if (assignment.getUsedDataElement() != null
						&& assignment.getUsedDataElement().getTargetDataPrototype() == getVariableDataPrototype()
						&& assignment.getUsedDataElement().getPortPrototype() == getPortInstance().getPort()) {
					// The loops do not stop at a match, so the last matching dependency in
					// iteration order is returned.
					result = dependency;
				}
			}
		}
		return result;
	}

	/**
	 * @return the name of the dirty flag entry of this element in the component data structure,
	 *         "DF_" and the short name of the assigning service dependency (like the port's
	 *         entry); empty without such a dependency
	 */
	public String getDFSectionEntryName() {
		final ISwcServiceDependency dependency = getNvDataElementServiceDependency();
		// A dependency with short name "NvDep" gives "DF_NvDep". Without a dependency the result
		// is the empty string, not null.
		return dependency != null ? "DF_" + dependency.getShortName() : "";
	}

	/** @return the dirty flags of the NV RAM blocks that the receivers of this element mirror */
	public Set<CPrimitiveVariable> getDirtyFlagsOfImplicitlyWrittenRamBlocks() {
		final Set<CPrimitiveVariable> result = new LinkedHashSet<>();
		// Each connected receiver that mirrors an NV RAM block with a dirty flag adds that flag.
		// The set drops a flag shared by several receivers.
		for (RVariableDataInstance rvdi : getConnectedVariableDataInstances()) {
			final NvRamBlock block = rvdi.getNvRamBlock();
			if (block != null && block.getDirtyFlag() != null) {
				result.add(block.getDirtyFlag());
			}
		}
		return result;
	}

	public CPrimitiveVariable getProvideDataElementDirtyFlag() {
		return m_provideDataElementDirtyFlag;
	}

	public void setProvideDataElementDirtyFlag(CPrimitiveVariable provideDataElementDirtyFlag) {
		m_provideDataElementDirtyFlag = provideDataElementDirtyFlag;
	}

	/** Implicit writes are handled by the RIPS plug-in if it handles this element and supports IWrite. */
	@Override
	public boolean isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
		// Without implicit write APIs the result is false before the RIPS container is read.
		// Otherwise a container must exist and must support IRead and IWrite.
		return !m_iWriteAPIs.isEmpty() && getRipsContainer() != null && getRipsContainer().isSupportsIReadIWrite();
	}
}
