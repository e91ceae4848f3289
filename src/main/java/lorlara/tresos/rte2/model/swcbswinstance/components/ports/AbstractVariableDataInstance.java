package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwCalibrationAccessEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IInvalidationPolicy;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISenderReceiverInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.ICompositeNetworkRepresentation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;

/**
 * An instance of a variable data prototype (sender/receiver data element, or provided/required
 * data of a BSW module) on a port instance.
 */
public abstract class AbstractVariableDataInstance<T extends AbstractPortInstance> extends AbstractUUID
		implements IMeasurable, RipsDataInstance.IRipsDataInstance {

	/**
	 * Never null; asserted in the constructor.
	 */
	private final T m_portInstance;

	private final IVariableDataPrototype m_variableDataPrototype;

	/**
	 * Resolved once in the constructor against the owning component or module instance.
	 */
	private final IDataTypePair m_dataTypes;

	/**
	 * Also the source of the RIPS data and of the effective properties.
	 */
	private final IFlatInstanceDescriptor m_flatInstanceDescriptor;

	/**
	 * Null means this side has no RIPS data; getRipsDataInstancePartition then turns to the
	 * connected side.
	 */
	private final RipsDataInstance m_ripsDataInstance;

	/**
	 * Null means the getter falls back to this data's own types.
	 */
	private IDataTypePair m_dataTypesOfOuterPort;

	private VariableDescriptor m_interEcuMappedDataTypeElement;

	/**
	 * Keeps mapping order; mapping the same outer element again replaces its inner element.
	 */
	private final Map<VariableDescriptor, VariableDescriptor> m_interEcuMappedDataTypeElements = new LinkedHashMap<>();

	/**
	 * Resolved lazily. A null result is not cached, so it is resolved again on the next call.
	 */
	private ISwDataDefProps m_effectiveSwDataDefProps;

	private CValue m_definedInitValue;

	private DataFilter m_dataFilter;

	/**
	 * Equal handles are kept once, in the order they were added.
	 */
	private final Set<DataHandleVariable> m_dataHandleVariables = new LinkedHashSet<>();

	private MeasurementBufferInstance m_measurementBuffer;

	public AbstractVariableDataInstance(T parent, IVariableDataPrototype variableDataPrototype) throws OperationStatusException {
		Assert.assertNotNull("parent", parent);
		Assert.assertNotNull("variableDataPrototype", variableDataPrototype);
		m_portInstance = parent;
		m_variableDataPrototype = variableDataPrototype;
		// The types are resolved in the context of the owning instance, not of the port.
		m_dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(variableDataPrototype.getType(), parent.getParent());
		m_flatInstanceDescriptor = IntermediateModel.getInstance().getFlatMap().find(variableDataPrototype, parent);
		// Must follow the flat map lookup, whose descriptor it is built from.
		m_ripsDataInstance = RipsDataInstance.newInstance(m_flatInstanceDescriptor);
	}

	public T getPortInstance() {
		return m_portInstance;
	}

	public IVariableDataPrototype getVariableDataPrototype() {
		return m_variableDataPrototype;
	}

	@XmlElement(name = "name")
	public String getName() {
		return m_variableDataPrototype.getShortName();
	}

	/** @return the unique identifier of the port followed by "_" and the data element name */
	public String getUniqueIdentifier() {
		// E.g. port identifier "SwcA_PortB" and data "Speed" give "SwcA_PortB_Speed".
		return m_portInstance.getUniqueIdentifier() + "_" + getName();
	}

	// ---- data types

	public IDataTypePair getDataTypes() {
		return m_dataTypes;
	}

	public AbstractImplementationDataType getImplementationDataType() {
		return m_dataTypes.getDataType();
	}

	public AbstractApplicationDataType getApplicationDataType() {
		return m_dataTypes.getApplDataType();
	}

	/** @return the data types of the outer (delegation) port if set, otherwise the own ones */
	public IDataTypePair getDataTypesOfOuterPort() {
		return m_dataTypesOfOuterPort == null ? getDataTypes() : m_dataTypesOfOuterPort;
	}

	/** Passing null brings back the fallback to the own data types. */
	public void setDataTypesOfOuterPort(IDataTypePair dataTypesOfOuterPort) {
		m_dataTypesOfOuterPort = dataTypesOfOuterPort;
	}

	/** @return the element of the outer port's data this data is mapped to inter-ECU, or null */
	public VariableDescriptor getInterEcuMappedDataTypeElement() {
		return m_interEcuMappedDataTypeElement;
	}

	public void setInterEcuMappedDataTypeElement(VariableDescriptor interEcuMappedDataTypeElement) {
		m_interEcuMappedDataTypeElement = interEcuMappedDataTypeElement;
	}

	/** @return the element mappings from the outer port's data to this data, in mapping order */
	public Map<VariableDescriptor, VariableDescriptor> getInterECUMappedDataTypeElements() {
		return Collections.unmodifiableMap(m_interEcuMappedDataTypeElements);
	}

	public void addInterECUMappedDataTypeElement(VariableDescriptor outerElement, VariableDescriptor innerElement) {
		m_interEcuMappedDataTypeElements.put(outerElement, innerElement);
	}

	// ---- properties

	/** The data definition properties resolved over the instance, computed once. */
	public ISwDataDefProps getEffectiveSwDataDefProps() {
		if (m_effectiveSwDataDefProps == null) {
			// Depends on the flat instance descriptor, the prototype and the owning instance, none
			// of which change after construction.
			m_effectiveSwDataDefProps = new SwDataDefPropsResolver(m_flatInstanceDescriptor, m_variableDataPrototype,
					m_portInstance.getParent()).getEffectiveSwDataDefProps();
		}
		return m_effectiveSwDataDefProps;
	}

	/** @return the SwAddrMethod that applies to the buffers of this data */
	protected abstract ISwAddrMethod getSwAddrMethod();

	/** @return the effective properties with the SwAddrMethod that applies to the buffers */
	public ISwDataDefProps getSwDataDefPropsWithResolvedSwAddrMethod() {
		final ISwDataDefProps props = getEffectiveSwDataDefProps();
		final ISwAddrMethod swAddrMethod = getSwAddrMethod();
		// The effective properties are returned unchanged when they are null or already carry the
		// resolved method. Otherwise withSwAddrMethod supplies properties with that method.
		return (props == null || props.getSwAddrMethod() == swAddrMethod) ? props
				: SwDataDefPropsResolver.withSwAddrMethod(props, swAddrMethod);
	}

	/** Queued communication is selected by the implementation policy QUEUED of the data. */
	public boolean isQueued() {
		// Reads the prototype's own properties, not the effective ones used for measurement.
		final ISwDataDefProps props = m_variableDataPrototype.getSwDataDefProps();
		return props != null && SwImplPolicyEnum.QUEUED.equals(props.getSwImplPolicy());
	}

	/** @return true if the data can be measured: its calibration access is not NOT-ACCESSIBLE */
	public boolean isMeasured() {
		final ISwDataDefProps props = getEffectiveSwDataDefProps();
		// A missing calibration access counts as not measurable.
		return props != null && props.getSwCalibrationAccess() != null
				&& !SwCalibrationAccessEnum.NOTACCESSIBLE.equals(props.getSwCalibrationAccess());
	}

	/** @return true if the data is to be measured even without an RTE buffer (read-write access) */
	public boolean isForceMeasured() {
		final ISwDataDefProps props = getEffectiveSwDataDefProps();
		// Only READ-WRITE forces measurement; READ-ONLY does not.
		return props != null && SwCalibrationAccessEnum.READWRITE.equals(props.getSwCalibrationAccess());
	}

	/**
	 * The invalidation policy of the data element in its sender/receiver interface, NONE if
	 * there is none.
	 */
	public HandleInvalidEnum getInvalidationPolicy() {
		// Only SWC ports with a sender/receiver interface carry invalidation policies; BSW ports
		// and other interfaces always give NONE.
		if (m_portInstance instanceof AbstractSwcPortInstance
				&& ((AbstractSwcPortInstance) m_portInstance).getInterface() instanceof ISenderReceiverInterface) {
			final ISenderReceiverInterface srInterface = (ISenderReceiverInterface) ((AbstractSwcPortInstance) m_portInstance).getInterface();
			for (IInvalidationPolicy policy : srInterface.getInvalidationPolicys()) {
				// Matches the data element by identity and skips policies without a handle-invalid
				// value; the first match decides.
				if (policy.getDataElement() == m_variableDataPrototype && policy.getHandleInvalid() != null) {
					switch (policy.getHandleInvalid()) {
					case KEEP:
						return HandleInvalidEnum.KEEP;
					case REPLACE:
						return HandleInvalidEnum.REPLACE;
					case EXTERNALREPLACEMENT:
						return HandleInvalidEnum.EXTERNAL_REPLACEMENT;
					// Any other handle-invalid value maps to NONE.
					default:
						return HandleInvalidEnum.NONE;
					}
				}
			}
		}
		return HandleInvalidEnum.NONE;
	}

	/**
	 * The first leaf of the data that has an invalid value: taken from the application data type
	 * if there is one, otherwise from the implementation data type.
	 */
	public LeafValue getInvalid(APIOperationStatus status) {
		final AbstractApplicationDataType applDataType = getApplicationDataType();
		if (applDataType != null) {
			// A throwaway local variable named after the data, created only so the application
			// type can resolve its leaves.
			final CVariable variable = getImplementationDataType().createCVariable(getName(), null, CScope.LOCAL);
			variable.setApplDataType(applDataType);
			return applDataType.getInvalid(variable, m_portInstance.getParent(), status);
		}
		// Without an application type, the implementation type supplies the invalid value.
		return getImplementationDataType().getInvalid();
	}

	/** @return the invalid value of the first leaf that has one, or null */
	public ICValue getInvalidValue(APIOperationStatus status) {
		final LeafValue invalid = getInvalid(status);
		// Null when no leaf has an invalid value.
		return invalid != null ? invalid.value : null;
	}

	/**
	 * Finds the network representation of the element among the composite network
	 * representations of a com spec, or null.
	 */
	protected ISwDataDefProps findCompositeElementNetworkRepresentationProps(
			Collection<? extends ICompositeNetworkRepresentation> compositeNetworkRepresentations, VariableDescriptor element) {
		for (ICompositeNetworkRepresentation representation : compositeNetworkRepresentations) {
			// The first representation whose leaf element matches wins.
			if (element.matches(new VariableDescriptor(representation.getLeafElement()))) {
				return representation.getNetworkRepresentation();
			}
		}
		return null;
	}

	/** @return the transformables (signals, groups) that have a serializing transformer chain */
	protected <X extends Transformable> LinkedHashSet<X> getTransformedTransformables(Collection<X> transformables) {
		// Keeps the input order and drops transformables that are not serialized.
		return transformables.stream().filter(Transformable::isSerialized).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	// ---- init value, filter

	/** @return the init value defined by the com specs of this side, or null */
	public CValue getDefinedInitValue() {
		return m_definedInitValue;
	}

	protected void setDefinedInitValue(CValue definedInitValue) {
		m_definedInitValue = definedInitValue;
	}

	/** @return the init value to use: this side's, else a connected side's, else zero if withDefault */
	public abstract ICValue getActualInitValue(boolean withDefault);

	public DataFilter getDataFilter() {
		return m_dataFilter;
	}

	protected void setDataFilter(DataFilter dataFilter) {
		m_dataFilter = dataFilter;
	}

	// ---- connections and COM

	public abstract Set<? extends AbstractVariableDataInstance<?>> getConnectedVariableDataInstances();

	public abstract boolean isConnected();

	public abstract boolean isConnectedInterECU();

	public abstract boolean hasIntraEcuTransformer();

	public abstract boolean isStatusRequired();

	public abstract void mapSignal(SignalContainer signalContainer);

	public abstract void mapSignalGroup(SignalGroupContainer signalGroupContainer, List<String> groupSignalNames);

	public abstract ISwDataDefProps getNetworkRepresentationPropsFromComSpec(VariableDescriptor element);

	public abstract SignalContainer getSignalContainer(DCtxt signal, APIOperationStatus status);

	public abstract SignalGroupContainer getSignalGroupContainer(DCtxt signalGroup, APIOperationStatus status);

	/** @return the return codes and states for the APIs of this data (Rte or SchM) */
	protected abstract IConstantProvider getConstantProvider();

	/**
	 * @return the element of the NV RAM block this data is mapped to (by an NV block data mapping
	 *         of its NV block component), or null
	 */
	public CVariable getNvRamBlockElement() {
		final NvRamBlock block = getNvRamBlock();
		// Null when the owner is not an NV component or no block maps this data.
		return block != null ? block.getRamBlockElement(this) : null;
	}

	/**
	 * @return the NV RAM block of the NV block component of this data that maps this data (read
	 *         through a provide port or written through a require port), or null
	 */
	public NvRamBlock getNvRamBlock() {
		// Only NV component instances are searched; the first block that maps this data wins.
		if (getPortInstance().getParent() instanceof NvSoftwareComponentInstance) {
			for (NvRamBlock block : ((NvSoftwareComponentInstance) getPortInstance().getParent()).getNvRamBlocks().values()) {
				if (block.getRamBlockElement(this) != null) {
					return block;
				}
			}
		}
		return null;
	}

	// ---- data handles

	public Set<DataHandleVariable> getDataHandleVariables() {
		return Collections.unmodifiableSet(m_dataHandleVariables);
	}

	public void addDataHandleVariable(DataHandleVariable dataHandleVariable) {
		m_dataHandleVariables.add(dataHandleVariable);
	}

	// ---- RIPS

	public abstract boolean isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin();

	/** @return true if the RIPS plug-in handles the buffers of implicit communication; not by default */
	public boolean isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
		// Subclasses override this where the RIPS plug-in handles implicit buffers.
		return false;
	}

	@Override
	public RipsDataInstance getRipsDataInstance() {
		return m_ripsDataInstance;
	}

	/**
	 * With own RIPS data the own partition, otherwise the partition of the single connected data
	 * instance; null with none or several connected.
	 */
	@Override
	public Partition getRipsDataInstancePartition() {
		// Having its own RIPS data means the data lives in the owner's own partition.
		if (m_ripsDataInstance != null) {
			return m_portInstance.getParent().getPartition();
		}
		final Set<? extends AbstractVariableDataInstance<?>> connected = getConnectedVariableDataInstances();
		// Works only with exactly one connected data instance; with zero or two, the partition is
		// unknown and null is returned.
		return connected.size() == 1 ? connected.iterator().next().getPortInstance().getParent().getPartition() : null;
	}

	/** @return the RIPS data of the single connected data instance, null with none or several */
	@Override
	public RipsDataInstance getConnectedRipsDataInstance() {
		final Set<? extends AbstractVariableDataInstance<?>> connected = getConnectedVariableDataInstances();
		return connected.size() == 1 ? connected.iterator().next().getRipsDataInstance() : null;
	}

	/** @return the name of the RIPS global copy of this data */
	public String getRipsGlobalCopyName() {
		// E.g. an FID name "X" gives "Rte_X".
		return "Rte_" + getRipsEnabledFIDName();
	}

	/**
	 * @return the macro &lt;global copy name&gt;_Buffer naming the given buffer variable (receive
	 *         buffer, queue or data handle) for the RIPS plug-in
	 */
	public CDefineMacro getRipsReceiveBufferMacro(final CVariable bufferVariable) {
		// E.g. global copy "Rte_X" gives macro "Rte_X_Buffer", bound to the given variable.
		return new CDefineMacro(String.format("%s_Buffer", getRipsGlobalCopyName()), bufferVariable);
	}

	// ---- measurement

	@Override
	public MeasurementBufferInstance getMeasurementBuffer() {
		return m_measurementBuffer;
	}

	@Override
	public void setMeasurementBuffer(MeasurementBufferInstance buffer) {
		m_measurementBuffer = buffer;
	}

	@Override
	public IMeasurable.INSTANCE_TYPE getInstanceType() {
		return IMeasurable.INSTANCE_TYPE.VARIABLE;
	}

	@Override
	public String toString() {
		return "data element " + getName() + " of " + m_portInstance;
	}
}
