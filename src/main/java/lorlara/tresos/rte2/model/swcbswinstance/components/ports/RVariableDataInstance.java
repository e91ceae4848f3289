/*
 * Models the receiving side of one variable data element on a software component's required port,
 * for use in code generation. The constructor reads the port's com specs that belong to this
 * element and sets the queue length, the update, timeout and never-received flags, the init value
 * and the data filter. Later mapping calls record COM signals, signal group mappings and connected
 * providers, each split into an intra-partition set and an inter-partition set. Derived decisions
 * read these sets: whether the element is connected, which status it needs, whether it can be read
 * straight from COM, and whether it can share handling with another receiver. The adders assert
 * that they run before getDataSource first builds and caches its DataSource. External replacement
 * values are resolved on demand from REPLACE-WITH references.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.AbstractShareableBuffer;
import lorlara.tresos.rte2.model.IAccessibleBuffer;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.api.irv.AbstractInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.pim.ArTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilterAlgorithm;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadReceiveAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadRefAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IStatusAPIFunction;
import lorlara.tresos.rte2.model.com.IReceiveTransformable;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractInvTransformer;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.SRDeserializer;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.com.transformers.TransformerData;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.conversion.DataPrototypeTexttableMapping;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.HandleTimeoutEnum;
import lorlara.tresos.rte2.model.swcbswinstance.components.PParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.preprocessor.DataSource;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleOutOfRangeEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.INonqueuedReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.INvRequireComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IQueuedReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class RVariableDataInstance extends AbstractRVariableDataInstance<SwcRPortInstance> implements IRPortDataInstance {
	/**
	 * Inverse transformer chain function for serialized receptions, set through
	 * setInvSRXfrmChainFunc; while it is null, getReTransformers returns an empty list.
	 */
	private InvSRXfrmChainFunc m_invSRXfrmChainFunc = null;
	/**
	 * Intra-ECU deserializer set from outside; a non-null value makes hasIntraEcuTransformer true
	 * and supplies the exported transformer data.
	 */
	private SRDeserializer m_intraEcuRetransformer = null;
	/**
	 * Built on the first getDataSource call. Once it is non-null, every adder for signals, group
	 * mappings and connected providers fails its assertion, so all mapping must be done before
	 * that call.
	 */
	private DataSource m_cachedDataSource = null;

	public SRDeserializer getIntraEcuReTransformer() {
		return m_intraEcuRetransformer;
	}
	
	public SRSerializer getConnectedIntraEcuTransformer() {
		// Uses the serializer of the first provider returned by getConnectedVariableDataInstances,
		// and null when no provider is connected; a second connected provider's transformer is
		// never looked at.
		return getConnectedVariableDataInstances().size() > 0 ? getConnectedVariableDataInstances().iterator().next().getIntraEcuTransformer() : null;
	}
	
	public void setIntraEcuRetransformer( final SRDeserializer intraEcuRetransformer ) {
		m_intraEcuRetransformer = intraEcuRetransformer;
	}
	
	@XmlElement(name="intraECUTransformer")
	public TransformerData getIntraEcuTransformerData() {
		// Null when no intra-ECU retransformer has been set, so the element then exports no
		// transformer data.
		return m_intraEcuRetransformer != null ? m_intraEcuRetransformer.getTransformerData() : null;
	}

	@Override
	public boolean hasIntraEcuTransformer() {
		// Either a local deserializer or a serializer on the first connected provider is enough;
		// the result adds IntraEcuTransformer to getStatusKey.
		return m_intraEcuRetransformer != null || getConnectedIntraEcuTransformer() != null;
	}
	
	public RVariableDataInstance( final SwcRPortInstance port, final IVariableDataPrototype variableDataPrototype ) throws OperationStatusException {
		super( port, variableDataPrototype );
		// Default filter; it is replaced only when an unqueued element has a matching nonqueued
		// com spec.
		DataFilter dataFilter = new DataFilter(DataFilterAlgorithm.ALWAYS);
		if (isQueued()) {
			// Queued elements start with a queue length of 1, which a queued com spec with an
			// explicit length overrides below.
			m_queueLength = 1L;
		}
		AbstractSoftwareComponentInstance<?> swci = port.getParent();
		// Only com specs whose data element or NV variable is this prototype are visited; when
		// several match, a later one overwrites the values set by an earlier one.
		for (IRPortComSpec comSpec : getReceiverComSpecs()) {
			// A nonqueued com spec is applied only to an unqueued element, and a queued one only
			// to a queued element; specs of the other kind are skipped.
			if (comSpec instanceof INonqueuedReceiverComSpec && !isQueued()) {
				INonqueuedReceiverComSpec nonQueuedComSpec = (INonqueuedReceiverComSpec) comSpec;
				m_enableUpdate = nonQueuedComSpec.getEnableUpdate();
				m_handleNeverReceived = nonQueuedComSpec.getHandleNeverReceived();
				// A positive alive timeout turns on communication timeout handling. Zero leaves
				// m_communicationTimeout false and m_aliveTimeout at its default of 0.
				if (nonQueuedComSpec.getAliveTimeout() > 0) {
					m_communicationTimeout = true;
					m_aliveTimeout = nonQueuedComSpec.getAliveTimeout();
				}
				// Converts the model's timeout enum to the internal one; any value other than
				// REPLACE, including null, becomes NONE.
				if (lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleTimeoutEnum.REPLACE.equals(nonQueuedComSpec.getHandleTimeoutType())) {
					m_handleTimeout = HandleTimeoutEnum.REPLACE;
				} else {
					m_handleTimeout = HandleTimeoutEnum.NONE;
				}
				if (nonQueuedComSpec.getInitValue() != null) {
					// The com spec init value is converted by the component instance into an
					// implementation-level value for this prototype and its data types.
					setDefinedInitValue(swci.getImplInitValueOfDataPrototype(nonQueuedComSpec.getInitValue(), variableDataPrototype, getApplicationDataType(), getImplementationDataType()));
				}
				// The filter is built from the com spec, which replaces the ALWAYS default.
				dataFilter = new DataFilter( this, nonQueuedComSpec );
			} else if (comSpec instanceof IQueuedReceiverComSpec && isQueued()) {
				IQueuedReceiverComSpec queuedComSpec = (IQueuedReceiverComSpec) comSpec;
				if (queuedComSpec.getQueueLength() != null) {
					m_queueLength = queuedComSpec.getQueueLength();
				}
			} else if (comSpec instanceof INvRequireComSpec) {
				// An NV require com spec contributes only an init value; it leaves the filter,
				// queue length and flags unchanged.
				INvRequireComSpec nvRequireComSpec = (INvRequireComSpec) comSpec;
				if (nvRequireComSpec.getInitValue() != null) {
					setDefinedInitValue(swci.getImplInitValueOfDataPrototype(nvRequireComSpec.getInitValue(), variableDataPrototype, getApplicationDataType(), getImplementationDataType()));
				}
			}
		}
		// Queued elements and unqueued ones without a nonqueued com spec, such as NV elements,
		// pass always.
		setDataFilter(dataFilter);
	}
	
	@XmlElement(name = "aliveTimeoutSecs")
	private double m_aliveTimeout;
	
	public double getAliveTimeout() {
		return m_aliveTimeout;
	}
	
	@XmlElement(name = "communicationTimeout")
	private boolean m_communicationTimeout = false;
	@XmlElement(name = "directlyReadFromCom")
	private Boolean m_directlyReadFromCom;
	/**
	 * Lazy cache for calcDirectlyReadFromCom with the same null-means-unknown rule; signals mapped
	 * after the first query are not reflected.
	 */
	private Boolean m_directlyReadFromComSupported;
	@XmlElement(name = "enableUpdate")
	private boolean m_enableUpdate;
	@XmlElement(name = "handleTimeout")
	private HandleTimeoutEnum m_handleTimeout;
	@XmlElement(name = "handleNeverReceived")
	private boolean m_handleNeverReceived;
	/**
	 * External replacement variable, set only by initializeExternalReplacement(false);
	 * getActualReplaceValue uses it before the IP channel.
	 */
	private CVariable m_extReplacementVariable;
	/**
	 * Init value of the external replacement source, filled by either mode of
	 * initializeExternalReplacement.
	 */
	private ICValue m_extReplacementInitValue;
	/**
	 * Inter-partition channel used as the replacement source when the replacing element has no
	 * receive buffer but has a mapped IP channel.
	 */
	private VariableDataIPChannel m_extReplacementIPChannel;
	@XmlElementWrapper(name = "interPartitionReceiveSignals")
	@XmlElement(name = "receiveSignalRef")
	@XmlIDREF
	private final Set<ReceiveSignal> m_interPartitionReceiveSignals = new LinkedHashSet<>( 4 );
	private IsUpdatedIPChannel m_mappedIsUpdatedIPChannel = null;
	@XmlElementWrapper(name = "intraPartitionReceiveSignals")
	@XmlElement(name = "receiveSignalRef")
	@XmlIDREF
	private final Set<ReceiveSignal> m_intraPartitionReceiveSignals = new LinkedHashSet<>( 4 );
	@XmlElement(name = "dataReceivedErrorEventRef")
	@XmlIDREF
	private DataReceiveErrorEventInstance m_dataReceivedErrorEvent = null;
	/**
	 * Implicit status API functions registered for this element.
	 */
	private final Set<IStatusAPIFunction> m_IStatusAPIs = new LinkedHashSet<>();
	/**
	 * Implicit read APIs; a non-empty set marks the element as accessed, and their executables
	 * supply consumer tasks in getConsumerInfo.
	 */
	private final Set<IReadAPIFunction> m_IReadAPIs = new LinkedHashSet<>();
	private final Set<IReadRefAPIFunction> m_IReadRefAPIs = new LinkedHashSet<>();
	@XmlElement(name = "readReceiveAPIRef")
	@XmlIDREF
	private AbstractReadReceiveAPIFunction m_readReceiveAPI = null;
	private IsUpdatedAPIFunction m_isUpdatedApi = null;
	@XmlElementWrapper(name = "intraPartitionReceiveSignalGroupMappings")
	@XmlElement(name = "receiveSignalGroupMappingRef")
	@XmlIDREF
	private final Set<ReceiveSignalGroupMapping> m_intraPartitionReceiveSignalGroupMappings = new LinkedHashSet<>( 4 );
	@XmlElementWrapper(name = "interPartitionReceiveSignalGroupMappings")
	@XmlElement(name = "receiveSignalGroupMappingRef")
	@XmlIDREF
	private final Set<ReceiveSignalGroupMapping> m_interPartitionReceiveSignalGroupMappings = new LinkedHashSet<>( 4 );

	/**
	 * Texttable mapping; two receivers are compatible only if their mappings are null-safe equal.
	 */
	private DataPrototypeTexttableMapping m_DataPrototypeTexttableMapping;

	@XmlElementWrapper(name = "interPartition")
	@XmlElement(name = "pVariableDataInstanceRef")
	@XmlIDREF
	private final Set<PVariableDataInstance> m_connectedInterPartitionVariableDataInstances = new LinkedHashSet<>( 4 );
	@XmlElementWrapper(name = "intraPartition")
	@XmlElement(name = "pVariableDataInstanceRef")
	@XmlIDREF
	private final Set<PVariableDataInstance> m_connectedIntraPartitionVariableDataInstances = new LinkedHashSet<>( 4 );

	@XmlElementWrapper(name = "receiveTransformables2comTimeoutFactors")
	private final Map<String, Integer> m_receiveTransformables2comTimeoutFactors = new LinkedHashMap<>();

	@XmlElement(name = "intraPartitionPParameterDataInstanceRef")
	@XmlIDREF
	private PParameterDataInstance m_connectedParameterDataInstance = null;

	@XmlElementWrapper(name = "compatibleRVariableDataInstances")
	@XmlElement(name = "rVariableDataInstanceRef")
	@XmlIDREF
	private final Set<RVariableDataInstance> m_cachedCompatibleRVDIs = new LinkedHashSet<>();
	@XmlElementWrapper(name = "notCompatibleRVariableDataInstances")
	@XmlElement(name = "rVariableDataInstanceRef")
	@XmlIDREF
	private final Set<RVariableDataInstance> m_cachedNonCompatibleRVDIs = new LinkedHashSet<>();

	public boolean isCommunicationTimeout() {
		return m_communicationTimeout;
	}

	public boolean isDirectlyReadFromCom() {
		// Direct reading needs both support and no reception callback on any intra-partition
		// signal or group; the result is cached on the first call.
		if (m_directlyReadFromCom == null) {
			m_directlyReadFromCom = (isDirectlyReadFromComSupported() && !hasComReceptionCallback());
		}
		return m_directlyReadFromCom;
	}

	public boolean isDirectlyReadFromComSupported() {
		if (m_directlyReadFromComSupported == null) {
			m_directlyReadFromComSupported = calcDirectlyReadFromCom();
		}
		return m_directlyReadFromComSupported;
	}

	public boolean isEnableUpdate() {
		return m_enableUpdate;
	}

	public HandleTimeoutEnum getHandleTimeout() {
		return m_handleTimeout;
	}

	public boolean isHandleNeverReceived() {
		return m_handleNeverReceived;
	}

	public CDefine getXfrmHigherPriorityErrorCode() {
		// Yields RTE_E_NEVER_RECEIVED only when never-received handling is on and the
		// configuration runs transformers despite unqueued local data; otherwise null.
		// generateTransformerErrorHandling passes it as the higher-priority code.
		return isHandleNeverReceived() && IntermediateModel.getInstance().getEcucAccessor().rte.isExecuteTransformersDespiteLocalDataUnqueued() ? IRteErrorCodes.RTE_E_NEVER_RECEIVED : null;
	}

	private Collection<IAutosarVariableRef> getReplaceWithReferences() {
		// Gathers the accessed variable of every nonqueued com spec's REPLACE-WITH; the result is
		// empty when no com spec has one.
		Collection<IAutosarVariableRef> result = new ArrayList<>(1);
		for (IRPortComSpec comSpec : getReceiverComSpecs()) {
			if (comSpec instanceof INonqueuedReceiverComSpec) {
				INonqueuedReceiverComSpec nonQueuedComSpec = (INonqueuedReceiverComSpec) comSpec;
				if (nonQueuedComSpec.getReplaceWith() != null) {
					GeneralHelpers.nullSafeAdd(result, nonQueuedComSpec.getReplaceWith().getAccessedVariable());
				}
			}
		}
		return result;
	}

	public void initializeExternalReplacement( final boolean initValueOnly ) {
		// In init-only mode, work is skipped once an init value is known; full mode always runs.
		// Queued elements are skipped in both modes. The loop stops at the first reference that
		// resolves.
		if ((!initValueOnly || m_extReplacementInitValue == null) && !isQueued()) {  // Never construct external replacement for queued receication! 
			for ( IAutosarVariableRef replaceWithRef : getReplaceWithReferences() ) {
				// InterPartition when any provider, signal or group mapping comes from another
				// partition; the chosen replacement buffer is given this accessibility.
				IAccessibleBuffer.Accessibility accessibility =
						getConnectedInterPartitionVariableDataInstances().size() > 0 ||
						getInterPartitionReceiveSignals().size() > 0 || 
						getInterPartitionReceiveSignalGroupMappings().size() > 0 ?
						IAccessibleBuffer.Accessibility.InterPartition : 
						IAccessibleBuffer.Accessibility.IntraPartition; 
				final IVariableInAtomicSWCTypeInstanceRef autosarVariable = replaceWithRef.getAutosarVariable();
				// A reference to a variable or parameter of another required port of the same
				// component instance is tried first.
				if ( autosarVariable != null ) {
					// Only a required port referencing another required port is handled here
					final IPortPrototype portPrototype = autosarVariable.getPortPrototype();
					if (portPrototype instanceof IAbstractRequiredPortPrototype ) {
						// The port is looked up on the owning component instance by prototype.
						final SwcRPortInstance portInstance = getPortInstance().getParent().getRequirePortInstance(portPrototype);
						final IAutosarDataPrototype adp = autosarVariable.getAutosarDataPrototype();
						if ( adp instanceof IVariableDataPrototype ) {
							RVariableDataInstance rvdi = portInstance.getVariableDataInstance( (IVariableDataPrototype) adp );
							// Returns on success; on failure the same reference's local variable
							// is tried next.
							if (isReplacedWithVdp(rvdi, initValueOnly, accessibility)) return;
						} else if ( adp instanceof IParameterDataPrototype ) {
							final RParameterDataInstance replaceWithPdp = portInstance.getParameterDataInstance( (IParameterDataPrototype) adp);
							if (isReplacedWithPdp(replaceWithPdp, initValueOnly)) return;
						}
					}
				}
				// A local reference is resolved by short name against the component's typed
				// per-instance memory, explicit IRVs or implicit IRVs, chosen by which internal
				// behavior owns the prototype.
				final IVariableDataPrototype localVariable = replaceWithRef.getLocalVariable();
				if ( localVariable == null )
					continue;
				final AtomicSoftwareComponentInstance swci = getPortInstance().getParent();
				ISwcInternalBehavior swcInternalBehavior = swci.getInternalBehavior();
				String shortName = localVariable.getShortName();
				// Identity comparison of behaviors picks which role the local variable plays in
				// this component.
				if ( localVariable.getSwcInternalBehaviorOfArTypedPerInstanceMemory() == swcInternalBehavior ) {
					final ArTypedPerInstanceMemory arTypedPim = swci.getArTypedPerInstanceMemorys().get( shortName );
					if ( isReplacedWithPim( arTypedPim, initValueOnly, accessibility )) return;
				} else if ( localVariable.getSwcInternalBehaviorOfExplicitInterRunnableVariable() == swcInternalBehavior ) {
					final ExplicitInterRunnableVariable irv = swci.getExplicitInterRunnableVariable( shortName );
					if ( isReplacedWithIrv( irv, initValueOnly, accessibility )) return;
				} else if ( localVariable.getSwcInternalBehaviorOfImplicitInterRunnableVariable() == swcInternalBehavior ) {
					final ImplicitInterRunnableVariable irv = swci.getImplicitInterRunnableVariable( shortName );
					if ( isReplacedWithIrv( irv, initValueOnly, accessibility )) return;
				}
			}
		}
	}

	private boolean isReplacedWithVdp(RVariableDataInstance rvdi, final boolean initValueOnly,
			IAccessibleBuffer.Accessibility accessibility) {
		// The init value (without default) is recorded before any buffer is found, so it stays set
		// even when this method returns false.
		m_extReplacementInitValue = rvdi.getActualInitValue( false );
		// Init-only mode counts the reference as resolved as soon as the init value is taken.
		if ( initValueOnly ) return true;
		// The first source available wins, in this order: receive buffer, mapped IP channel, first
		// data handle variable, NV RAM block element. Only when none exists does the caller try
		// the next reference.
		if ( rvdi.getReceiveBuffer() != null ) {
			rvdi.getReceiveBuffer().setAccessibility( accessibility );
			m_extReplacementVariable = rvdi.getReceiveBuffer().getVariable();
			return true;
		} else if ( rvdi.getMappedIPChannel() != null ) {
			m_extReplacementIPChannel = rvdi.getMappedIPChannel();
			// The channel is marked as not allowing a non-atomic data type once it serves as a
			// replacement source.
			m_extReplacementIPChannel.setIsNonAtomicDatatypePossible(false);
			return true;
		} else if ( rvdi.getDataHandleVariables().size() > 0 ) {
			final DataHandleVariable dhv = rvdi.getDataHandleVariables().iterator().next();
			dhv.setAccessibility( accessibility );
			m_extReplacementVariable = dhv.getValue();
			return true;
		} else if ( rvdi.getNvRamBlockElement() != null) {
			rvdi.getNvRamBlock().setAccessibility( accessibility );
			m_extReplacementVariable = rvdi.getNvRamBlockElement();
			return true;
		}
		return false;
	}

	private boolean isReplacedWithPdp(final RParameterDataInstance replaceWithPdp, final boolean initValueOnly) {
		// The parameter's own init value, or the connected provider's when its own is null and it
		// is connected.
		m_extReplacementInitValue = replaceWithPdp.getInitValue() == null && replaceWithPdp.isConnected() ? 
			replaceWithPdp.getConnectedParameterDataInstance().getInitValue() : replaceWithPdp.getInitValue();
		if ( initValueOnly ) return true;
		// Takes the connected provider's buffer when connected, otherwise the parameter's own; a
		// null buffer leaves the reference unresolved.
		ParameterBuffer paramBuffer = replaceWithPdp.isConnected() ? replaceWithPdp.getConnectedParameterDataInstance().getParameterBuffer() : replaceWithPdp.getParameterBuffer();
		if ( paramBuffer != null ) {
			m_extReplacementVariable = paramBuffer.getVariable();
			return true;
		}
		return false;
	}

	private boolean isReplacedWithPim(final ArTypedPerInstanceMemory arTypedPim, final boolean initValueOnly, IAccessibleBuffer.Accessibility accessibility) {
		// A missing memory returns false so the caller moves on to the next reference.
		if ( arTypedPim != null ) {
			m_extReplacementInitValue = arTypedPim.getInitValue();
			if ( initValueOnly ) return true;
			final AbstractShareableBuffer replacementBuffer = arTypedPim.getPerInstanceMemoryBuffer();
			if ( replacementBuffer != null ) {
				replacementBuffer.setAccessibility( accessibility ); 
				m_extReplacementVariable = replacementBuffer.getVariable();
				return true;
			}
		}
		return false;
	}

	/**
	 * Serves explicit and implicit IRVs alike through their common base type; null or bufferless
	 * IRVs return false.
	 */
	private boolean isReplacedWithIrv(final AbstractInterRunnableVariable irv, final boolean initValueOnly, IAccessibleBuffer.Accessibility accessibility) {
		if ( irv != null ) {
			m_extReplacementInitValue = irv.getInitValue();
			if ( initValueOnly ) return true;
			final AbstractShareableBuffer replacementBuffer = irv.getInterRunnableVariableBuffer();
			if ( replacementBuffer != null ) {
				replacementBuffer.setAccessibility( accessibility ); 
				m_extReplacementVariable = replacementBuffer.getVariable();
				return true;
			}
		}
		return false;
	}

	public Set<ReceiveSignal> getInterPartitionReceiveSignals() {
		return Collections.unmodifiableSet(m_interPartitionReceiveSignals);
	}

	private void addInterPartitionReceiveSignal( final ReceiveSignal interPartitionReceiveSignal ) {
		// Signals must be added before the DataSource is built, because that object is created
		// once from the sets present at that time.
		Assert.assertTrue("addInterPartitionReceiveSignal() called after DataSource was created", m_cachedDataSource == null);
		m_interPartitionReceiveSignals.add(interPartitionReceiveSignal);
		// Back-link so the signal also knows this receiver.
		interPartitionReceiveSignal.addInterPartitionVariableDataInstance(this);
	}

	private void addInterPartitionReceiveSignalGroupMapping( final ReceiveSignalGroupMapping interPartitionReceiveSignalGroupMapping ) {
		Assert.assertTrue("addInterPartitionReceiveSignalGroupMapping() called after DataSource was created", m_cachedDataSource == null);
		m_interPartitionReceiveSignalGroupMappings.add(interPartitionReceiveSignalGroupMapping);
		// The back-link is registered on the signal group, not on the mapping.
		interPartitionReceiveSignalGroupMapping.getSignalGroup().addInterPartitionVariableDataInstance(this);
	}

	public IsUpdatedIPChannel getMappedIsUpdatedIPChannel() {
		return m_mappedIsUpdatedIPChannel;
	}

	public void setMappedIsUpdatedIPChannel( final IsUpdatedIPChannel mappedIsUpdatedIPChannel ) {
		m_mappedIsUpdatedIPChannel = mappedIsUpdatedIPChannel;
	}

	public Set<ReceiveSignal> getIntraPartitionReceiveSignals() {
		return Collections.unmodifiableSet(m_intraPartitionReceiveSignals);
	}

	private void addIntraPartitionReceiveSignal( final ReceiveSignal intraPartitionReceiveSignal ) {
		Assert.assertTrue("addIntraPartitionReceiveSignal() called after DataSource was created", m_cachedDataSource == null);
		m_intraPartitionReceiveSignals.add(intraPartitionReceiveSignal);
		intraPartitionReceiveSignal.addIntraPartitionVariableDataInstance(this);
	}

	private void addIntraPartitionReceiveSignalGroupMapping( final ReceiveSignalGroupMapping intraPartitionReceiveSignalGroupMapping ) {
		Assert.assertTrue("addIntraPartitionReceiveSignalGroupMapping() called after DataSource was created", m_cachedDataSource == null);
		m_intraPartitionReceiveSignalGroupMappings.add(intraPartitionReceiveSignalGroupMapping);
		intraPartitionReceiveSignalGroupMapping.getSignalGroup().addIntraPartitionVariableDataInstance(this);
	}

	public DataReceiveErrorEventInstance getDataReceivedErrorEvent() {
		return m_dataReceivedErrorEvent;
	}

	public void setDataReceivedErrorEvent(final DataReceiveErrorEventInstance dataReceivedErrorEvent) {
		// Unlike the other setters this one rejects null.
		Assert.assertNotNull("DataReceivedErrorEvent", dataReceivedErrorEvent);
		m_dataReceivedErrorEvent = dataReceivedErrorEvent;
	}
	
	public Set<IStatusAPIFunction> getIStatusAPIs() {
		return Collections.unmodifiableSet(m_IStatusAPIs);
	}
	
	public void addIStatusAPI(final IStatusAPIFunction iStatusAPI) {
		m_IStatusAPIs.add( iStatusAPI );
	}
	
	public Set<IReadAPIFunction> getIReadAPIs() {
		return Collections.unmodifiableSet(m_IReadAPIs);
	}

	public Set<IReadRefAPIFunction> getIReadRefAPIs() {
		return Collections.unmodifiableSet(m_IReadRefAPIs);
	}

	public void addIReadAPI(final IReadAPIFunction iReadAPI) {
		m_IReadAPIs.add( iReadAPI );
	}

	public void addIReadRefAPI(final IReadRefAPIFunction iReadRefAPI) {
		m_IReadRefAPIs.add( iReadRefAPI );
	}

	public void setReceiveBuffer(final ReceiveBufferInstance receiveBuffer) {
		// Writes the receive buffer field declared in the parent class.
		m_receiveBuffer = receiveBuffer;
	}
	
	@Override
	public AbstractReadReceiveAPIFunction getReadReceiveAPI() {
		return m_readReceiveAPI;
	}
	
	public void setReadReceiveAPI(final AbstractReadReceiveAPIFunction readReceiveAPI) {
		m_readReceiveAPI = readReceiveAPI;
	}
	
	public IsUpdatedAPIFunction getIsUpdatedApi() {
		return m_isUpdatedApi;
	}

	public void setIsUpdatedApi(final IsUpdatedAPIFunction isUpdatedApi) {
		m_isUpdatedApi = isUpdatedApi;
	}

	public Set<ReceiveSignalGroupMapping> getIntraPartitionReceiveSignalGroupMappings() {
		return Collections.unmodifiableSet(m_intraPartitionReceiveSignalGroupMappings);
	}

	public Set<ReceiveSignalGroupMapping> getInterPartitionReceiveSignalGroupMappings() {
		return Collections.unmodifiableSet(m_interPartitionReceiveSignalGroupMappings);
	}

	/**
	 * Direct reading is allowed only when the feature is enabled, the element is unqueued, exactly
	 * one intra-partition signal or group mapping feeds it with no other source, and no
	 * receive-side handling that needs RTE buffering is configured. Each check below returns false
	 * for one such case.
	 */
	private boolean calcDirectlyReadFromCom() {
		EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
		if (!ecucAccessor.rte.isDirectReadFromCom()) {
			return false;
		}
		if( isQueued() ) {
			return false;
		}
		if( getConnectedIntraPartitionVariableDataInstances().size() > 0) {
			return false;
		}
		// Exactly one source is required: zero sources, or one signal plus one group mapping (sum
		// 2), both fail.
		if( getIntraPartitionReceiveSignals().size() + getIntraPartitionReceiveSignalGroupMappings().size() != 1 ) {
			return false;
		}
		if( getInterPartitionReceiveSignalGroupMappings().size() > 0) {
			return false;
		}
		if( getInterPartitionReceiveSignals().size() > 0 ) {
			return false;
		}
		if( getConnectedInterPartitionVariableDataInstances().size() >0 ){
			return false;
		}
		// KEEP and EXTERNAL_REPLACEMENT always rule out direct reads.
		if( HandleInvalidEnum.KEEP.equals( getInvalidationPolicy() ) ) {
			return false;
		}
		// REPLACE rules it out only when the RTE handles inter-ECU invalidation.
		if( HandleInvalidEnum.REPLACE.equals(getInvalidationPolicy())  && ecucAccessor.rte.isInterECUInvalidationHandledByRte()) {
			return false;
		}
		if( HandleInvalidEnum.EXTERNAL_REPLACEMENT.equals( getInvalidationPolicy() ) ) {
			return false;
		}
		if( isCommunicationTimeout() ) {
			return false;
		}
		if( isEnableUpdate() ) {
			return false;
		}
		if( isHandleNeverReceived() ) {
			return false;
		}
		if( hasSerializedProvider() ) {
			return false;
		}
		// Measurement blocks direct reads only when it is enabled globally and this element is
		// measured.
		if( ecucAccessor.rte.isMeasurementSupportEnabled() && isMeasured() ) {
			return false;
		}
		return true;
	}

	/**
	 * Only intra-partition signals and groups are checked; any inter-partition one already makes
	 * calcDirectlyReadFromCom false, so isDirectlyReadFromCom does not need it.
	 */
	private boolean hasComReceptionCallback() {
		for( ReceiveSignal receiveSignal : getIntraPartitionReceiveSignals() ) {
			if( receiveSignal.hasReceptionCallback() ) {
				return true;
			}
		}
		for( ReceiveSignalGroupMapping receiveSignalGroupMapping : getIntraPartitionReceiveSignalGroupMappings() ) {
			ReceiveSignalGroup signalGroup = receiveSignalGroupMapping.getSignalGroup();
			if( signalGroup.hasReceptionCallback() ) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isStatusRequired()	{
		// A status is needed whenever any property of the status key applies.
		return getStatusKey().size()>0;
	}
	
	/**
	 * Properties that make a receive status necessary; getStatusKey returns the subset that
	 * applies.
	 */
	public enum StatusProperties {
		CommunicationTimeout,
		InvalidationKeep,
		HandleNeverReceived,
		IntraEcuTransformer
	}
	
	public EnumSet<StatusProperties> getStatusKey( ) {
		// Example: a timeout plus never-received handling gives {CommunicationTimeout,
		// HandleNeverReceived}.
		EnumSet<StatusProperties> s = EnumSet.noneOf(StatusProperties.class);
		if(isCommunicationTimeout()) s.add(StatusProperties.CommunicationTimeout);
		if(HandleInvalidEnum.KEEP.equals( getInvalidationPolicy() )) s.add(StatusProperties.InvalidationKeep);
		if(isHandleNeverReceived()) s.add(StatusProperties.HandleNeverReceived);
		if(hasIntraEcuTransformer()) s.add(StatusProperties.IntraEcuTransformer);
		return s;
	}

	public ICValue getStatusInitValue() {
		// Unconnected, or connected but with a read/receive API forced unconnected, gives
		// RTE_E_UNCONNECTED.
		if( isConnected() ) {
			if( getReadReceiveAPI() == null || !getReadReceiveAPI().isForceUnconnected() ) {
				// Never-received beats invalid: with both set, the result is RTE_E_NEVER_RECEIVED.
				if( isHandleNeverReceived() ) {
					return IRteErrorCodes.RTE_E_NEVER_RECEIVED;
				} else if( initValueEqualsInvalidValue() && 
						HandleInvalidEnum.KEEP.equals( getInvalidationPolicy() )) {
					return IRteErrorCodes.RTE_E_INVALID;
				} else {
					return IRteErrorCodes.RTE_E_OK;
				}
			}
		}
		return IRteErrorCodes.RTE_E_UNCONNECTED;
	}

	public boolean initValueEqualsInvalidValue() {
		// No invalid value means the result is false.
		ICValue invalidValue = getInvalidValue(APIOperationStatus.getOkStatus());
		if (invalidValue != null) {
			final CValue definedInitValue = getDefinedInitValue();
			final ICValue initialValue;
			// For a complex init value, the leaf at the invalid value's variable descriptor is
			// compared instead of the whole value.
			if( definedInitValue instanceof CComplexValue) {
				LeafValue invalid = getInvalid(APIOperationStatus.getOkStatus());
				initialValue = invalid.vd.findLeaf(definedInitValue, getImplementationDataType());				
			}else {
				initialValue = definedInitValue;
			}
			return invalidValue.equals(initialValue);
		}
		return false;
	}

	@Override
	public void mapSignal( final SignalContainer signalContainer ) {
		// The receiver's partition is compared with the signal's partition to choose the intra or
		// inter set.
		Partition partition = getPortInstance().getParent().getPartition();
		Partition sigPartition = signalContainer.getPartition();
		// The signal object is created or reused in the signal's partition, and its transformer
		// chain is set again on each mapping.
		ReceiveSignal receiveSignal = sigPartition.addOrGetReceiveSignal(signalContainer);
		receiveSignal.setTransformerChain( signalContainer.getTransformerChain() );
		if( sigPartition.equals( partition ) ) {
			addIntraPartitionReceiveSignal( receiveSignal );		
		} else {
			addInterPartitionReceiveSignal( receiveSignal );
		}
		// A serialized signal gets an inverse transformer chain function in the receiver's
		// partition.
		if( receiveSignal.isSerialized() ) {
			InvSRXfrmChainFunc.newInstance( partition, receiveSignal, this );
		}
	}

	public boolean hasSerializedProvider() {
		// True if any mapped signal or signal group has a transformer chain.
		return getTransformables().stream().anyMatch(t-> t.getTransformerChain()!=null); 
	}

	public InvSRXfrmChainFunc getInvSRXfrmChainFunc() {
		return m_invSRXfrmChainFunc;
	}

	public void setInvSRXfrmChainFunc(InvSRXfrmChainFunc func) {
		this.m_invSRXfrmChainFunc = func;
	}

	@Override
	public void mapSignalGroup( SignalGroupContainer signalGroupContainer, List<String> groupSignalNames ) {
		// The group is created or reused in its own partition; each call makes a new mapping
		// object that links this element to the group with the given group signal names.
		ReceiveSignalGroup receiveSignalGroup = signalGroupContainer.getPartition().addOrGetReceiveSignalGroup(signalGroupContainer);
		receiveSignalGroup.setTransformerChain( signalGroupContainer.getTransformerChain() );
		ReceiveSignalGroupMapping receiveSignalGroupMapping = new ReceiveSignalGroupMapping( this, receiveSignalGroup, groupSignalNames );
		// The mapping itself decides whether it is intra-partition.
		if(receiveSignalGroupMapping.isIntraPartition()) {
			addIntraPartitionReceiveSignalGroupMapping(receiveSignalGroupMapping);
		} else {
			addInterPartitionReceiveSignalGroupMapping(receiveSignalGroupMapping);			
		}
		if( receiveSignalGroup.isSerialized() ) {
			// A serialized group gets an inverse chain function in the receiver's partition, the
			// same as for single signals.
			InvSRXfrmChainFunc.newInstance( getPortInstance().getParent().getPartition(), receiveSignalGroup, this );
		}
	}
	
	public void setDataPrototypeTexttableMapping(DataPrototypeTexttableMapping mapping) {
		m_DataPrototypeTexttableMapping = mapping;
	}
	
	public DataPrototypeTexttableMapping getDataPrototypeTexttableMapping() {
		return m_DataPrototypeTexttableMapping;
	}

	public LinkedHashSet<ReceiveSignalGroup> getTransformedReceiveSignalGroups() {
			// Groups from intra-partition mappings are gathered into an ordered set, so a group
			// reached through several mappings counts once, then filtered by
			// getTransformedTransformables.
			return getTransformedTransformables(
					getIntraPartitionReceiveSignalGroupMappings().stream()
						.map(ssgm->ssgm.getSignalGroup())
						.collect(Collectors.toCollection(LinkedHashSet::new)));
	}

	public LinkedHashSet<ReceiveSignalGroup> getTransformedIPReceiveSignalGroups() {
		return getTransformedTransformables(getInterPartitionReceiveSignalGroupMappings().stream()
				.map(ssgm->ssgm.getSignalGroup())
				.collect(Collectors.toCollection(LinkedHashSet::new)));
	}
	
	public LinkedHashSet<ReceiveSignal> getTransformedReceiveSignals() {
		return getTransformedTransformables(getIntraPartitionReceiveSignals());
	}

	public LinkedHashSet<ReceiveSignal> getTransformedIPReceiveSignals() {
		return getTransformedTransformables(getInterPartitionReceiveSignals());
	}
	
	private List<IRPortComSpec> getReceiverComSpecs() {
		// A receiver com spec matches through its data element and an NV require com spec through
		// its variable, both by identity with this element's prototype.
		List<IRPortComSpec> result = new ArrayList<>(1);
		final IAbstractRequiredPortPrototype rport = getPortInstance().getPort();
		for( IRPortComSpec comSpec : rport.getRequiredComSpecs() ) {
			if( comSpec instanceof IReceiverComSpec ) {
				IReceiverComSpec receiverComSpec = (IReceiverComSpec) comSpec;
				if(receiverComSpec.getDataElement()==getVariableDataPrototype()) {
					result.add(comSpec);
				}
			}else if( comSpec instanceof INvRequireComSpec ) {
				INvRequireComSpec nvRequireComSpec = (INvRequireComSpec)comSpec;
				if( nvRequireComSpec.getVariable()==getVariableDataPrototype()) {
					result.add(comSpec);
				}
			}
		}
		return result;
	}
	
	@Override
	public ISwDataDefProps getNetworkRepresentationPropsFromComSpec( VariableDescriptor element ) {
		// Uses the first matching receiver com spec; NV require com specs are skipped, and null
		// means none exists.
		for( IRPortComSpec comSpec : getReceiverComSpecs() ) {
			if( comSpec instanceof IReceiverComSpec ) {
				IReceiverComSpec receiverComSpec = (IReceiverComSpec) comSpec;
				// Complex types look up the given element among the composite network
				// representations instead of the top-level representation.
				if( getImplementationDataType().isComplexType() ) {
					return findCompositeElementNetworkRepresentationProps(receiverComSpec.getCompositeNetworkRepresentations(), element );
				}
				return receiverComSpec.getNetworkRepresentation();
			}			
		}
		return null;
	}
	
	@Override
	public SignalContainer getSignalContainer( final DCtxt signal, APIOperationStatus status ) {
		AbstractSoftwareComponentInstance<?> swci = getPortInstance().getParent();
		EcuCDataModelAccessor ecuCEaccessor = IntermediateModel.getInstance().getEcucAccessor();
		// Receive signal info is looked up by the signal's name.
		SignalContainer result = ecuCEaccessor.com.getComRxSignalInfos().get(signal.getName());
		// When only a send signal has that name and the port is not a PR port, an error status is
		// added; the result is still null.
		if( result == null && ecuCEaccessor.com.getComTxSignalInfos().containsKey(signal.getName()) && !getPortInstance().isPRPort() ) {
			status.addStatus(RteOperationStatus.DATA_MAPPING_COM_SEND_SIGNAL_MAPPED_ON_REQUIRED_DATAELEMENT( signal.getName(), getName(), getPortInstance().getName(), swci.toString() ) );
		}
		return result;
	}
	
	@Override
	public SignalGroupContainer getSignalGroupContainer( final DCtxt signalGroup, APIOperationStatus status ) {
		AbstractSoftwareComponentInstance<?> swci = getPortInstance().getParent();
		EcuCDataModelAccessor ecuCEaccessor = IntermediateModel.getInstance().getEcucAccessor();
		SignalGroupContainer result = ecuCEaccessor.com.getComRxSignalGroupInfos().get(signalGroup.getName());
		// Same rule for signal groups: a send-only group on a non-PR port is reported, and null is
		// returned.
		if( result == null && ecuCEaccessor.com.getComTxSignalGroupInfos().containsKey(signalGroup.getName()) && !getPortInstance().isPRPort() ) {
			status.addStatus(RteOperationStatus.DATA_MAPPING_COM_SEND_SIGNALGROUP_MAPPED_ON_REQUIRED_DATAELEMENT( signalGroup.getName(), getName(), getPortInstance().getName(), swci.toString() ) );
		}
		return result;
	}

	public CVariable getNvRamBlockElement(boolean getNvRamBlockElementFromConnectedVdis) {
		// Falls back to the first connected provider that has an NV RAM block element, but only
		// when the flag allows it.
		if( super.getNvRamBlockElement() == null && getNvRamBlockElementFromConnectedVdis) {
			for( PVariableDataInstance pvdi: getConnectedVariableDataInstances() ) {
				if( pvdi.getNvRamBlockElement()!=null ) {
					return pvdi.getNvRamBlockElement();
				}
			}
		}
		return super.getNvRamBlockElement();	
	}

	@Override
	public CVariable getNvRamBlockElement() {
		// Callers through the base type always get the provider fallback.
		return getNvRamBlockElement(true);
	}

	@Override
	public NvRamBlock getNvRamBlock() {
		// When no own NV RAM block exists, the first connected provider's block is used; this
		// fallback is unconditional.
		if( super.getNvRamBlock()==null ) {
			for( PVariableDataInstance pvdi: getConnectedVariableDataInstances() ) {
				if( pvdi.getNvRamBlock()!=null ) {
					return pvdi.getNvRamBlock();
				}
			}
		}
		return super.getNvRamBlock();
	}

	@Override
	@XmlElement
	public boolean isConnected() {
		// Any provider, a parameter connection, or any mapped COM signal or group counts as
		// connected.
		return getConnectedIntraPartitionVariableDataInstances(  ).size()>0 ||
				getConnectedInterPartitionVariableDataInstances(  ).size()>0 ||
				hasParameterConnection() ||
				isConnectedInterECU();
	}

	@Override
	public Set<PVariableDataInstance> getConnectedVariableDataInstances() {
		return GeneralHelpers.unionSet(getConnectedIntraPartitionVariableDataInstances(), getConnectedInterPartitionVariableDataInstances() );
	}

	@Override
	public Set<PVariableDataInstance> getConnectedInterPartitionVariableDataInstances() {
		return Collections.unmodifiableSet(m_connectedInterPartitionVariableDataInstances);
	}

	@Override
	public Set<PVariableDataInstance> getConnectedIntraPartitionVariableDataInstances() {
		return Collections.unmodifiableSet(m_connectedIntraPartitionVariableDataInstances);
	}

	@Override
	public boolean isConnectedInterECU() {
		// Any mapped signal or group, intra- or inter-partition, counts as an inter-ECU
		// connection, with or without a transformer.
		return getTransformables().size() > 0;
	}
	
	@Override
	public Set<Transformable> getTransformables() {
		// Order is intra signals, inter signals, intra groups, inter groups; a group reached
		// through several mappings appears once.
		Set<Transformable> transformables = new LinkedHashSet<Transformable>();
		transformables.addAll(getIntraPartitionReceiveSignals());
		transformables.addAll(getInterPartitionReceiveSignals());
		getIntraPartitionReceiveSignalGroupMappings().forEach(ssgm->transformables.add(ssgm.getSignalGroup()));
		getInterPartitionReceiveSignalGroupMappings().forEach(ssgm->transformables.add(ssgm.getSignalGroup()));
		return transformables;
	}

	protected void addConnectedInterPartitionVariableDataInstance(
			PVariableDataInstance connectedInterPartitionVariableDataInstance ) {
		// Providers must be added before the DataSource is built.
		Assert.assertTrue("addConnectedInterPartitionVariableDataInstance() called after DataSource was created", m_cachedDataSource == null);
		m_connectedInterPartitionVariableDataInstances.add(connectedInterPartitionVariableDataInstance);
	}

	protected void addConnectedIntraPartitionVariableDataInstance(
			PVariableDataInstance connectedIntraPartitionVariableDataInstance ) {
		Assert.assertTrue("addConnectedIntraPartitionVariableDataInstance() called after DataSource was created", m_cachedDataSource == null);
		m_connectedIntraPartitionVariableDataInstances.add(connectedIntraPartitionVariableDataInstance);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Collection<RunnableInstance> getReadReceiveExecutables() {
		// The cast is unchecked at run time; an element of another type would fail only where it
		// is used as a RunnableInstance.
		return (Collection<RunnableInstance>) super.getReadReceiveExecutables();
	}
	
	@XmlElement
	public TaskPreemptionInfo getConsumerInfo() {
		// Tasks mapped to executables of the implicit read APIs are gathered, then combined with
		// the read/receive executables.
		Collection<OsTask> consumerTasks = new LinkedHashSet<>();
		for (IReadAPIFunction iRead : getIReadAPIs()) {
			consumerTasks.addAll(TaskPreemptionInfo.collectMappedTasks(iRead.getExecutables(),true));
		}
		return TaskPreemptionInfo.ofExecutablesAndAccessingTasks(getReadReceiveExecutables(), consumerTasks); 
	}

	@Override
	protected IConstantProvider getConstantProvider() {
		return RteConstantProvider.getInstance();
	}

	@Override
	protected void generateTransformerErrorHandling(
			final CFunctionBlock function,
			final CStatements output,
			final CPrimitiveVariable statusVariable,
			XfrmErrorVariable transformerError
		) {
		// Only receivers with a transformer chain generate this handling; all others emit nothing.
		if (this.hasSerializedProvider()) {
			XfrmErrorVariable localXfrmErrorVar = XfrmUtils.getErrorVariable(function);
			// The function's local transformer error is copied into the caller's variable when one
			// is given.
			if (transformerError != null) {
				output.appendsn(transformerError.assignValue(localXfrmErrorVar));
			}
			// Prioritizes the transformer error against the status with RTE_E_LOST_DATA and the
			// optional never-received code.
			XfrmUtils.generateSerializerErrorPrioritization(
				null,
				function,
				localXfrmErrorVar,
				statusVariable,
				null,
				null,
				IRteErrorCodes.RTE_E_LOST_DATA,
				this.getXfrmHigherPriorityErrorCode());
		}
	}

	public void collectEventsOfRVariableDataInstance(
			final LinkedHashMap<CPrimitiveVariable, LinkedHashSet<DataReceivedEventInstance>> filterToEventMap)
	{
		// A NEVER filter contributes no events; otherwise the events are grouped under the
		// filter's flag, so receivers sharing a flag share one set.
		if (!getDataFilter().isNever()) {
			CPrimitiveVariable filteredFlag = getDataFilter().getDataFilterFlag();
			LinkedHashSet<DataReceivedEventInstance> events = filterToEventMap.get(filteredFlag);
			if (events == null) {
				events = new LinkedHashSet<DataReceivedEventInstance>();
				filterToEventMap.put(filteredFlag, events);
			}
			events.addAll(this.getDataReceivedEvents());
		}
	}
	
    @Override
    public ICValue getActualInitValue(boolean withDefault) {
        // With external replacement, an own init value equal to the invalid value is swapped for
        // the replacement source's init value; this triggers init-only resolution.
        if (HandleInvalidEnum.EXTERNAL_REPLACEMENT.equals( getInvalidationPolicy())) {
            ICValue initValue = super.getActualInitValue(false);
            if (initValue != null)
                return initValueEqualsInvalidValue() ? getExternalReplacementInitValue() : initValue;
        }
        // Other policies, or a null own init value, fall back to the parent rule with the caller's
        // default choice.
        return super.getActualInitValue(withDefault);
    }

	public CValue getActualReplaceValue(CStatements statements, final ICallingContext context) {
		CValue replaceVal;
		// REPLACE uses the receive buffer's init variable, so a receive buffer must exist for that
		// policy.
		if (HandleInvalidEnum.REPLACE.equals(getInvalidationPolicy())) {
			replaceVal = getReceiveBuffer().getInitVariable();
		} else if (m_extReplacementVariable != null) {
			replaceVal = m_extReplacementVariable;
		} else if (m_extReplacementIPChannel != null) {
			// A channel source is read into a new local variable named Rte_ReplaceValue_ plus the
			// channel name, in a block made from the given statements.
			CBlock block = statements.blockify();
			replaceVal = block.addLocalVariable( getImplementationDataType(), "Rte_ReplaceValue_" + m_extReplacementIPChannel.getName(), null, null );
			m_extReplacementIPChannel.generateIPReceiveRead(
					context,
					block,
					null,
					new CVariable[] {(CVariable) replaceVal}
			);
		} else {
			throw new IllegalStateException("Can't find the EXTERNAL-REPLACEMENT value for the VARIABLE-DATA-PROTOTYPE "+ getName() +
					" in the port "+ getPortInstance().getName() +
					" of "+ getPortInstance().getParent().getName() +
					" .Please use a valid REPLACE-WITH value and make sure the referenced VARIABLE-DATA-PROTOTYPE is actually accessed in the configuration.");
		}
		return replaceVal;
	}
	
	private boolean areMemorySectionsEquals(RVariableDataInstance other) {
		// One throwaway global variable of this element's implementation type computes both
		// sections, so only the data def props differ between the two lookups.
		final CVariable cVar = getImplementationDataType().createCVariable("dummy", null, CScope.GLOBAL );
		cVar.setEffectiveSwDataDefProps( getSwDataDefPropsWithResolvedSwAddrMethod() );
		final String memorySection = cVar.getMemorySection();
		cVar.setEffectiveSwDataDefProps( other.getSwDataDefPropsWithResolvedSwAddrMethod() );
		final String otherMemorySection = cVar.getMemorySection();
		return GeneralHelpers.nullSafeEquals( memorySection, otherMemorySection);
	}



	public boolean isCompatibleTo( final RVariableDataInstance other ) {
		// Memo hits skip the full calculation, which is costly because it builds C variables and
		// compares init values.
		if (m_cachedCompatibleRVDIs.contains( other )) return true;
		if (m_cachedNonCompatibleRVDIs.contains( other )) return false;
		boolean result = calculateIsCompatibleTo( other );
		if (result) {
			m_cachedCompatibleRVDIs.add( other );
			other.m_cachedCompatibleRVDIs.add( this );
		} else {
			m_cachedNonCompatibleRVDIs.add( other );
			other.m_cachedNonCompatibleRVDIs.add( this );
		}
		return result;
	}
	
	private boolean calculateIsCompatibleTo( final RVariableDataInstance other ) {
		// A transformer chain on this receiver rules out sharing.
		if( hasSerializedProvider() ) {
			return false;
		}
		if(!GeneralHelpers.nullSafeEquals(getDataPrototypeTexttableMapping(), other.getDataPrototypeTexttableMapping())) {
			return false;
		}
		if( getInvalidationPolicy() != other.getInvalidationPolicy() ) {
			return false;
		}
		// Each REPLACE-WITH reference here needs a match in the other receiver: the same port and
		// data prototype for port references, otherwise the same local variable.
		if( getInvalidationPolicy() == HandleInvalidEnum.EXTERNAL_REPLACEMENT ) {
			final Collection<IAutosarVariableRef> replaceWithRefs = getReplaceWithReferences();
			final Collection<IAutosarVariableRef> otherReplaceWithRefs = other.getReplaceWithReferences();
			for ( IAutosarVariableRef replaceWithRef : replaceWithRefs ) {
				final IVariableInAtomicSWCTypeInstanceRef autosarVariable = replaceWithRef.getAutosarVariable();				
				final IVariableDataPrototype localVariable = replaceWithRef.getLocalVariable();
				boolean found = false;
				for ( IAutosarVariableRef otherReplaceWithRef : otherReplaceWithRefs ) {
					if ( autosarVariable != null ) {
						if ( otherReplaceWithRef.getAutosarVariable() != null &&
								GeneralHelpers.nullSafeEquals( autosarVariable.getPortPrototype(), otherReplaceWithRef.getAutosarVariable().getPortPrototype() ) &&
								GeneralHelpers.nullSafeEquals( autosarVariable.getAutosarDataPrototype(), otherReplaceWithRef.getAutosarVariable().getAutosarDataPrototype() ) ) {
							found = true;
							break;
						}
					} else {
						if ( localVariable != null && 
								localVariable.equals( otherReplaceWithRef.getLocalVariable() ) ) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					return false;
				}
			}
		}
		if( hasIntraEcuMappedPrimitives() ) {
			return false;
		}
		// Timeout settings and factors are compared only when both receivers are connected
		// inter-ECU.
		if( isConnectedInterECU() && other.isConnectedInterECU() ) {
			if( isCommunicationTimeout() != other.isCommunicationTimeout() ) {
				return false;
			}
			if( !hasSameComTimeoutFactors(other) ) {
				return false;
			}
			if( getHandleTimeout() != other.getHandleTimeout() ) {
				return false;
			}
		}
		if( !getDataFilter().equals(other.getDataFilter())) {
			return false;
		}
		if( !areMemorySectionsEquals(other) ) {
			return false;
		}
		// Init values, defaults included, must be equal.
		if( !getActualInitValue(true).equals(other.getActualInitValue(true)) ) {
			return false;
		}
		// get application data type 
		AbstractApplicationDataType applDataType = getApplicationDataType();
		AbstractApplicationDataType otherApplDataType = other.getApplicationDataType();
		// When either side has an application type, the conversion properties of each signal of
		// the other receiver must match when seen from both receivers.
		if(applDataType!=null || otherApplDataType!=null) {
			for( ReceiveSignal rSignal : GeneralHelpers.lightweightIterable( other.getIntraPartitionReceiveSignals(), other.getInterPartitionReceiveSignals() ) ) {
				ISwDataDefProps myProps = rSignal.getNetworkRepresentationOrPhysicalProps(this, null);
				ISwDataDefProps otherProps = rSignal.getNetworkRepresentationOrPhysicalProps(other, null);
				if( !DataTypeUtils.haveEqualConversionProps(myProps, otherProps) ) {
					return false;
				}
			}
		}
		return areDataTypesCompatible( getDataTypes(), other.getDataTypes() );
	}

	/**
	 * Application types must be the same object, or both non-null with equal semantics.
	 * Implementation types must be equal or of the same kind; for structures the member names must
	 * match in order, so [a,b] matches [a,b] but not [b,a].
	 */
	public static boolean areDataTypesCompatible( IDataTypePair a, IDataTypePair b ) {
		AbstractApplicationDataType applDataType = a.getApplDataType();
		AbstractApplicationDataType otherApplDataType = b.getApplDataType();
		if (applDataType != otherApplDataType) {
			if (applDataType == null || otherApplDataType == null) {
				return false;
			}
			if (!applDataType.hasEqualSemantics(otherApplDataType)) {
				return false;
			}
		}
		AbstractImplementationDataType implDataType = a.getDataType();
		AbstractImplementationDataType otherImplDataType = b.getDataType();
		if (!implDataType.equals(otherImplDataType)) {
			if (implDataType.getType() != otherImplDataType.getType()) {
				return false;
			}
			if (implDataType instanceof StructureImplementationDataType) {
				List<String> structElements = ((StructureImplementationDataType) implDataType).getSubElementNames();
				List<String> otherStructElements = ((StructureImplementationDataType) otherImplDataType).getSubElementNames();
				return structElements.equals(otherStructElements);
			}
		}
		return true;
	}
	
	public ICValue getExternalReplacementInitValue(  ) {
		// Fills the init value on first use; later calls reuse it without resolving again.
		initializeExternalReplacement(true);
		return m_extReplacementInitValue;
	}

	/**
	 * True only for a purely intra-ECU, unfiltered, unflagged element with no NV element, no
	 * invalidation policy, and at most one source partition.
	 */
	public boolean isImplicitExplicitOptimizationPossible() {
		if (isConnectedInterECU()) {
			return false;
		}
		if (isHandleNeverReceived()) {
			return false;
		}
		if(this.getNvRamBlockElement()!=null ) {
			return false;
		}
		if (!HandleInvalidEnum.NONE.equals( getInvalidationPolicy() )) {
			return false;
		}
		if (!getDataFilter().isAlways()) {
			return false;
		}
		if (this.isEnableUpdate()) {
			return false;
		}
		if (!isOneIntraEcuSourcePartition()) {
			return false;
		}
		if (hasIntraEcuMappedPrimitives()) {
			return false;
		}
		return true;
	}
	
	private boolean isOneIntraEcuSourcePartition() {
		Set<PVariableDataInstance> connectedPvdis = getConnectedVariableDataInstances();
		// No providers counts as a single partition; otherwise DataSource must find a common
		// source partition.
		return connectedPvdis.isEmpty() || DataSource.getCommonSourcePartition(connectedPvdis) != null;
	}
	
	public CDefineMacro getRipsReceiveStatusBufferMacro() {
		final ReceiveBufferInstance receiveBuffer = getReceiveBuffer();
		final AbstractBuffer status = receiveBuffer != null ? receiveBuffer.getStatus(this) : null;
		// Null when there is no receive buffer or it has no status for this element; otherwise the
		// macro name is the RIPS global copy name followed by _StatusBuffer.
		return status != null ? new CDefineMacro( String.format("%s_StatusBuffer", getRipsGlobalCopyName() ), status.getVariable()) : null;
	}
	
	@Override
	public boolean isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
		// Needs both an implicit read API and a RIPS container.
		return getIReadAPIs().size() > 0 && getRipsContainer() != null;
	}

	@XmlElementWrapper(name = "invTransformers")
	@XmlElement(name = "transformerRef")
	@XmlIDREF
	public List<AbstractInvTransformer> getReTransformers() {
		return getInvSRXfrmChainFunc() != null ? getInvSRXfrmChainFunc().getReTransformers() : Collections.emptyList();
	}
	
	@XmlElement
	public boolean isHandleOutOfRange() {
		for( IRPortComSpec comSpec : getReceiverComSpecs() ) {
			if( comSpec instanceof IReceiverComSpec ) {
				IReceiverComSpec receiverComSpec = (IReceiverComSpec) comSpec;
				if(receiverComSpec.getHandleOutOfRange()!=null 
						&& !receiverComSpec.getHandleOutOfRange().equals(HandleOutOfRangeEnum.NONE)) {
					return true;
				}
			}			
		}
		return false;
	}
	
	public boolean hasSameComTimeoutFactors( RVariableDataInstance other ) {
		// Map equality needs the same names with the same factors; insertion order does not
		// matter.
		return m_receiveTransformables2comTimeoutFactors.equals( other.m_receiveTransformables2comTimeoutFactors );
	}
	
	public void addComTimeoutFactor( IReceiveTransformable recSignalOrGroup, Integer value ) {
		m_receiveTransformables2comTimeoutFactors.put( recSignalOrGroup.getName(), value );
	}
	
	public Map<String, Integer> getReceiveTransformables2ComTimeoutFactors() {
		return Collections.unmodifiableMap(m_receiveTransformables2comTimeoutFactors);
	}

	public void setConnectedParameterDataInstance(PParameterDataInstance connectedParameterDataInstance) {
		// The first connection wins; a later call does nothing, and passing null while unset
		// leaves it unset.
		if (m_connectedParameterDataInstance == null) {
			m_connectedParameterDataInstance = connectedParameterDataInstance;
		}
	}
	
	public boolean hasParameterConnection() {
		return m_connectedParameterDataInstance != null;
	}
	
	public PParameterDataInstance getConnectedParameterDataInstance() {
		return m_connectedParameterDataInstance;
	}

	@Override
	public void connectToPParameterDataInstance(PParameterDataInstance pdi) {
		// The provider records this receiver even if another parameter provider is already kept
		// here.
		pdi.addConnectedVariableDataInstance(this);
		setConnectedParameterDataInstance(pdi);
	}

	@Override
	public IAutosarDataPrototype getDataPrototype() {
		return getVariableDataPrototype();
	}
	
	public boolean isAccessed() {
		// Accessed means it has an implicit read API or an explicit read/receive API.
		return !this.getIReadAPIs().isEmpty() || this.getReadReceiveAPI() != null;
	}

	@XmlElement
	public DataSource getDataSource() {
		// Created once from the current state; after this the adders' assertions forbid further
		// mapping.
		if (m_cachedDataSource == null) {
			m_cachedDataSource = new DataSource(this);
		}
		return m_cachedDataSource;
	}
	
}
