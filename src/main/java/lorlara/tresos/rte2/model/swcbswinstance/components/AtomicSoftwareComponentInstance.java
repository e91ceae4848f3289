/*
 * Builds the model of one atomic software component instance. The constructor registers the
 * instance with its partition, resolves the configured implementation and derives the object-code
 * flag from it. When the type has an internal behavior it then instantiates runnables,
 * per-instance memories, inter-runnable variables and local parameters from it; ports come last,
 * and createPortInstance is overridden to also record require ports. Later generation steps fill
 * the remaining state: API functions in the live map from getRteAPIFunctions, IRV handle
 * variables, trigger points created on request, and a component data structure instance and
 * instance handle built lazily and cached.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.IXmlNames;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.cdata.CDataAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EnterAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExitAPIFunction;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.IrvIReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvIWriteAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvIWriteRefAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvWriteAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteEnhancedModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.pim.ArTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.prm.PrmAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.InvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.SendAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.WriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IInvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadRefAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IStatusAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteRefAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteIrTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalPTrigger;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.log.TresosDBException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject.IAutosarEngineeringObject;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.ISwcImplementation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions.IPortAPIOption;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

/**
 * An instance of an atomic software component type mapped to a partition, with the runnables,
 * per-instance memories, inter-runnable variables and local parameters of its internal behavior.
 */
public class AtomicSoftwareComponentInstance extends AbstractSoftwareComponentInstance<IAtomicSwComponentType> {

	/**
	 * Null when the component type has no internal behavior; the constructor and the getters below
	 * check for this and fall back to empty or false results.
	 */
	private final ISwcInternalBehavior m_internalBehavior;

	/**
	 * Resolved once in the constructor; isObjectCode treats a null implementation as not object
	 * code.
	 */
	private final ISwcImplementation m_implementation;

	/**
	 * Derived once from the implementation, so it does not follow later changes to the code
	 * descriptors.
	 */
	private final boolean m_objectCode;

	/**
	 * Keyed by the runnable entity of the behavior, which getRunnableInstance uses for lookup.
	 */
	private final Map<IRunnableEntity, RunnableInstance> m_runnables = new LinkedHashMap<>();

	/**
	 * Filled only by createPortInstance, and only for require ports.
	 */
	private final Map<IAbstractRequiredPortPrototype, SwcRPortInstance> m_requirePortInstances = new LinkedHashMap<>();

	/**
	 * Keyed by short name; as with the other name-keyed maps here, a second element with the same
	 * short name would replace the first.
	 */
	private final Map<String, CTypedPerInstanceMemory> m_cTypedPerInstanceMemorys = new LinkedHashMap<>();

	private final Map<String, ArTypedPerInstanceMemory> m_arTypedPerInstanceMemorys = new LinkedHashMap<>();

	private final Map<String, ImplicitInterRunnableVariable> m_implicitInterRunnableVariables = new LinkedHashMap<>();

	private final Map<String, ExplicitInterRunnableVariable> m_explicitInterRunnableVariables = new LinkedHashMap<>();

	/**
	 * Holds both per-instance and shared parameters, per-instance ones first.
	 */
	private final Set<LocalParameterDataInstance> m_localParameterDataInstances = new LinkedHashSet<>();

	/**
	 * Keyed by the trigger point's short name, so each name gets one internal trigger object.
	 */
	private final Map<String, SwcInternalPTrigger> m_internalTriggerPoints = new LinkedHashMap<>();

	/**
	 * Handed out unwrapped by getRteAPIFunctions, so other code adds entries directly.
	 */
	private final Map<String, AbstractRteAPIFunction> m_rteAPIFunctions = new LinkedHashMap<>();

	/**
	 * Filled from outside through addIrvHandleVariable.
	 */
	private final Set<CVariable> m_irvHandleVariables = new LinkedHashSet<>();

	/**
	 * Lazily set by getComponentDataStructureInstance.
	 */
	private ComponentDataStructureInstance m_componentDataStructureInstance;

	/**
	 * Lazily set by getInstHandle; stays null for components that do not get a handle.
	 */
	private CVariable m_instHandle;

	/**
	 * Registers the instance with its partition, then creates the runnables, per-instance
	 * memories, inter-runnable variables, local parameters and finally the port instances.
	 */
	public AtomicSoftwareComponentInstance(Partition partition, ISwComponentPrototype swComponentPrototype,
			IAtomicSwComponentType swComponentType, Map<String, Integer> swciNames) throws OperationStatusException {
		super(partition, swComponentPrototype, swComponentType, swciNames);
		Assert.assertNotNull("partition", partition);
		// Registration comes before any member is built, so the partition already holds the
		// instance even if a later step in this constructor throws.
		partition.addAtomicComponentInstance(this);
		m_internalBehavior = swComponentType.getInternalBehavior();
		try {
			// A database error is wrapped in an IllegalStateException, while an
			// OperationStatusException passes through as declared by the constructor.
			m_implementation = getConfiguredSwcImplementation();
		} catch (TresosDBException e) {
			throw new IllegalStateException(e);
		}
		// Depends on m_implementation, so it must be computed after it.
		m_objectCode = isObjectCode(m_implementation);

		// Without an internal behavior all member collections stay empty, but port instances are
		// still created below.
		if (m_internalBehavior != null) {
			for (IRunnableEntity runnable : m_internalBehavior.getRunnables().values()) {
				m_runnables.put(runnable, new RunnableInstance(this, runnable));
			}
			for (IPerInstanceMemory pim : m_internalBehavior.getPerInstanceMemorys().values()) {
				m_cTypedPerInstanceMemorys.put(pim.getShortName(), new CTypedPerInstanceMemory(this, pim));
			}
			for (IVariableDataPrototype pim : m_internalBehavior.getArTypedPerInstanceMemorys().values()) {
				m_arTypedPerInstanceMemorys.put(pim.getShortName(), new ArTypedPerInstanceMemory(this, pim));
			}
			for (IVariableDataPrototype irv : m_internalBehavior.getImplicitInterRunnableVariables().values()) {
				m_implicitInterRunnableVariables.put(irv.getShortName(), new ImplicitInterRunnableVariable(this, irv));
			}
			for (IVariableDataPrototype irv : m_internalBehavior.getExplicitInterRunnableVariables().values()) {
				m_explicitInterRunnableVariables.put(irv.getShortName(), new ExplicitInterRunnableVariable(this, irv));
			}
			// Per-instance parameters are added before shared ones, which fixes their iteration
			// order in the set.
			for (IParameterDataPrototype parameter : m_internalBehavior.getPerInstanceParameters().values()) {
				m_localParameterDataInstances.add(new LocalParameterDataInstance(this, parameter));
			}
			for (IParameterDataPrototype parameter : m_internalBehavior.getSharedParameters().values()) {
				m_localParameterDataInstances.add(new LocalParameterDataInstance(this, parameter));
			}
		}
		// Runs last, after every behavior member exists.
		addPortInstances();
	}

	/** The implementation counts as object code if any artifact of any code descriptor is SWOBJ. */
	private static boolean isObjectCode(ISwcImplementation implementation) {
		// No implementation means no artifacts to inspect, hence not object code.
		if (implementation == null) {
			return false;
		}
		// Returns at the first SWOBJ artifact; the category must match exactly and a null category
		// never matches, since equals is called on the constant.
		for (ICode code : implementation.getCodeDescriptors().values()) {
			for (IAutosarEngineeringObject artifact : code.getArtifactDescriptors()) {
				if ("SWOBJ".equals(artifact.getCategory())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The implementation configured for the component type in the RTE configuration.
	 */
	protected ISwcImplementation getConfiguredSwcImplementation() throws TresosDBException, OperationStatusException {
		// The behavior may be null here when the type has none.
		return IntermediateModel.getInstance().getEcucAccessor().rte.getSwcImplementation(getComponentType(), m_internalBehavior);
	}

	@Override
	public boolean isObjectCode() {
		return m_objectCode;
	}

	@Override
	public ISwcImplementation getImplementation() {
		return m_implementation;
	}

	public ISwcInternalBehavior getInternalBehavior() {
		return m_internalBehavior;
	}

	@Override
	public Set<? extends IDataTypeMappingSet> getDataTypeMappings() {
		// An empty set when there is no internal behavior.
		return m_internalBehavior != null ? m_internalBehavior.getDataTypeMappings() : Collections.emptySet();
	}

	@Override
	public Set<? extends IConstantSpecificationMappingSet> getConstantsMappings() {
		// An empty set when there is no internal behavior.
		return m_internalBehavior != null ? m_internalBehavior.getConstantValueMappings() : Collections.emptySet();
	}

	@Override
	public boolean isSupportsMultipleInstantiation() {
		// Boolean.TRUE.equals treats an unset attribute and a missing behavior as false.
		return m_internalBehavior != null && Boolean.TRUE.equals(m_internalBehavior.getSupportsMultipleInstantiation());
	}

	@Override
	public void verifyRunnableToSchedulableMapping(ISwcBswMapping swcBswMapping, APIOperationStatus status) {
		// The mapping must reference this exact behavior object.
		if (swcBswMapping.getSwcBehavior() != getInternalBehavior()) {
			// Reports the inconsistency with the AUTOSAR paths of the mapped behavior, this
			// behavior and the implementation, plus the mapping's origin; it only adds a status
			// and does not throw.
			status.addStatus(RteOperationStatus.SWCBSWMAPPING_INCONSISTENT_SWCBSW_MAPPING("SWC",
					DataModelAccess.getASPath(swcBswMapping.getSwcBehavior()), DataModelAccess.getASPath(getInternalBehavior()),
					DataModelAccess.getASPath(getImplementation()), ((IClassEntity) swcBswMapping).getOrigin()));
		}
	}

	@Override
	protected SwcPPortInstance createPortInstance(IPortPrototype port) throws OperationStatusException {
		// Require ports are recorded here before delegation; whatever the superclass creates is
		// returned for every port kind.
		if (port instanceof IAbstractRequiredPortPrototype) {
			final IAbstractRequiredPortPrototype rport = (IAbstractRequiredPortPrototype) port;
			m_requirePortInstances.put(rport, new SwcRPortInstance(this, rport));
		}
		return super.createPortInstance(port);
	}

	@Override
	public Collection<SwcRPortInstance> getRequirePortInstances() {
		// A read-only view that reflects require ports added later.
		return Collections.unmodifiableCollection(m_requirePortInstances.values());
	}

	/** Only require ports are registered, so asking for another port fails the assertion. */
	@Override
	public SwcRPortInstance getRequirePortInstance(IPortPrototype portPrototype) {
		final SwcRPortInstance rpi = m_requirePortInstances.get(portPrototype);
		Assert.assertNotNull("Require port instance does not exist", rpi);
		return rpi;
	}

	/** @return the port API option of the internal behavior for the port, or null */
	public IPortAPIOption getPortApiOption(IPortPrototype port) {
		// Linear scan over all port API options comparing ports by reference; the first match
		// wins, and without a behavior the result is null.
		if (m_internalBehavior != null) {
			for (IPortAPIOption option : m_internalBehavior.getPortAPIOptions()) {
				if (option.getPort() == port) {
					return option;
				}
			}
		}
		return null;
	}

	@XmlElementWrapper(name = "runnables")
	@XmlElement(name = "runnable")
	public Set<RunnableInstance> getRunnables() {
		// A new copy on each call, so runnables added afterwards do not show up in an earlier
		// result.
		return Collections.unmodifiableSet(new LinkedHashSet<>(m_runnables.values()));
	}

	/** @return the instance of the runnable, or null if it is not a runnable of this component */
	public RunnableInstance getRunnableInstance(IRunnableEntity runnable) {
		return m_runnables.get(runnable);
	}

	/**
	 * The RTE API functions of this instance by name; the API function factory registers the
	 * functions it creates here.
	 */
	public Map<String, AbstractRteAPIFunction> getRteAPIFunctions() {
		// Not wrapped, unlike the other getters: entries put into the returned map are visible to
		// every caller, and a function registered under an existing name replaces the old one.
		return m_rteAPIFunctions;
	}

	/** @return the RTE API functions of this instance, in the order they were registered */
	@XmlElementWrapper(name = IXmlNames.APIS)
	@XmlElements({
		@XmlElement(name = IXmlNames.C_DATA_API_FUNCTION, type = CDataAPIFunction.class),
		@XmlElement(name = IXmlNames.CALL_ASYNCHRONOUS_API_FUNCTION, type = CallAsynchronousAPIFunction.class),
		@XmlElement(name = IXmlNames.CALL_SYNCHRONOUS_API_FUNCTION, type = CallSynchronousAPIFunction.class),
		@XmlElement(name = IXmlNames.RESULT_BLOCKING_API_FUNCTION, type = ResultBlockingAPIFunction.class),
		@XmlElement(name = IXmlNames.RESULT_NON_BLOCKING_API_FUNCTION, type = ResultNonBlockingAPIFunction.class),
		@XmlElement(name = IXmlNames.ENTER_API_FUNCTION, type = EnterAPIFunction.class),
		@XmlElement(name = IXmlNames.EXIT_API_FUNCTION, type = ExitAPIFunction.class),
		@XmlElement(name = IXmlNames.IRV_I_READ_API_FUNCTION, type = IrvIReadAPIFunction.class),
		@XmlElement(name = IXmlNames.IRV_I_WRITE_API_FUNCTION, type = IrvIWriteAPIFunction.class),
		@XmlElement(name = IXmlNames.IRV_I_WRITE_REF_API_FUNCTION, type = IrvIWriteRefAPIFunction.class),
		@XmlElement(name = IXmlNames.IRV_READ_API_FUNCTION, type = IrvReadAPIFunction.class),
		@XmlElement(name = IXmlNames.IRV_WRITE_API_FUNCTION, type = IrvWriteAPIFunction.class),
		@XmlElement(name = IXmlNames.RTE_SWITCH_API_FUNCTION, type = RteSwitchAPIFunction.class),
		@XmlElement(name = IXmlNames.RTE_SWITCH_ACK_BLOCKING_API_FUNCTION, type = RteSwitchAckBlockingAPIFunction.class),
		@XmlElement(name = IXmlNames.RTE_SWITCH_ACK_NON_BLOCKING_API_FUNCTION, type = RteSwitchAckNonBlockingAPIFunction.class),
		@XmlElement(name = IXmlNames.RTE_MODE_API_FUNCTION, type = RteModeAPIFunction.class),
		@XmlElement(name = IXmlNames.ENHANCED_MODE_API_FUNCTION, type = RteEnhancedModeAPIFunction.class),
		@XmlElement(name = IXmlNames.PRM_API_FUNCTION, type = PrmAPIFunction.class),
		@XmlElement(name = IXmlNames.FEEDBACK_BLOCKING_API_FUNCTION, type = FeedbackBlockingAPIFunction.class),
		@XmlElement(name = IXmlNames.FEEDBACK_NON_BLOCKING_API_FUNCTION, type = FeedbackNonBlockingAPIFunction.class),
		@XmlElement(name = IXmlNames.IS_UPDATED_API_FUNCTION, type = IsUpdatedAPIFunction.class),
		@XmlElement(name = IXmlNames.INVALIDATE_API_FUNCTION, type = InvalidateAPIFunction.class),
		@XmlElement(name = IXmlNames.READ_API_FUNCTION, type = ReadAPIFunction.class),
		@XmlElement(name = IXmlNames.RECEIVE_BLOCKING_API_FUNCTION, type = ReceiveBlockingAPIFunction.class),
		@XmlElement(name = IXmlNames.RECEIVE_NON_BLOCKING_API_FUNCTION, type = ReceiveNonBlockingAPIFunction.class),
		@XmlElement(name = IXmlNames.SEND_API_FUNCTION, type = SendAPIFunction.class),
		@XmlElement(name = IXmlNames.WRITE_API_FUNCTION, type = WriteAPIFunction.class),
		@XmlElement(name = IXmlNames.IFEEDBACK_API_FUNCTION, type = IFeedbackAPIFunction.class),
		@XmlElement(name = IXmlNames.IINVALIDATE_API_FUNCTION, type = IInvalidateAPIFunction.class),
		@XmlElement(name = IXmlNames.IREAD_API_FUNCTION, type = IReadAPIFunction.class),
		@XmlElement(name = IXmlNames.IREAD_REF_API_FUNCTION, type = IReadRefAPIFunction.class),
		@XmlElement(name = IXmlNames.ISTATUS_API_FUNCTION, type = IStatusAPIFunction.class),
		@XmlElement(name = IXmlNames.IWRITE_API_FUNCTION, type = IWriteAPIFunction.class),
		@XmlElement(name = IXmlNames.IWRITE_REF_API_FUNCTION, type = IWriteRefAPIFunction.class),
		@XmlElement(name = IXmlNames.RTE_IR_TRIGGER_API_FUNCTION, type = RteIrTriggerAPIFunction.class),
		@XmlElement(name = IXmlNames.RTE_TRIGGER_API_FUNCTION, type = RteTriggerAPIFunction.class)
	})
	public Collection<AbstractRteAPIFunction> getRteAPIFunctionValues() {
		// A read-only view of the same live map, in registration order.
		return Collections.unmodifiableCollection(m_rteAPIFunctions.values());
	}

	/**
	 * Function elision (APIs implemented as macros or inline accesses instead of functions) is
	 * enabled in the RTE configuration and applies to all instances that are not compiled in
	 * compatibility mode, which requires real API functions.
	 */
	public boolean isFunctionElisionActive() {
		// Both conditions must hold: the configuration switch alone does not activate elision for
		// an instance in compatibility mode.
		return IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision() && !isCompatibilityMode();
	}

	public ComponentDataStructure getComponentDataStructure() {
		// The structure is shared per component type within the partition and is looked up again
		// on each call.
		return getPartition().getComponentDataStructure(getComponentType());
	}

	/** The instance of the component data structure, created on first use. */
	public ComponentDataStructureInstance getComponentDataStructureInstance() {
		// The structure's getInstance is asked only on the first call; later calls return the
		// cached object.
		if (m_componentDataStructureInstance == null) {
			m_componentDataStructureInstance = getComponentDataStructure().getInstance(this);
		}
		return m_componentDataStructureInstance;
	}

	/**
	 * The constant instance handle (pointer to the component data structure instance) of a
	 * single-instance component that needs a CDS entry; null otherwise, since multiple instances
	 * get the address of their CDS instance passed.
	 */
	public CVariable getInstHandle() {
		// The condition is checked on every call while no handle exists, so a multi-instance
		// component or one without a CDS entry always gets null; once created, the handle is
		// reused.
		if (m_instHandle == null && !isSupportsMultipleInstantiation() && isCdsEntryRequired()) {
			final ComponentDataStructureInstance cdsInstance = getComponentDataStructureInstance();
			// For a component type named Swc1 this creates a global const variable Rte_Inst_Swc1
			// of type const pointer to the CDS instance type.
			m_instHandle = new PointerImplementationDataType(cdsInstance.getDataType(), true)
					.createCVariable("Rte_Inst_" + getComponentTypeName(), EnumSet.of(CVariable.Options.CONST), CScope.GLOBAL);
			// The handle points to the address of this instance's component data structure.
			m_instHandle.setInitValue(cdsInstance.getAddress());
		}
		return m_instHandle;
	}

	public Map<String, CTypedPerInstanceMemory> getCTypedPerInstanceMemorys() {
		// A read-only view keyed by short name.
		return Collections.unmodifiableMap(m_cTypedPerInstanceMemorys);
	}

	public Map<String, ArTypedPerInstanceMemory> getArTypedPerInstanceMemorys() {
		// A read-only view keyed by short name.
		return Collections.unmodifiableMap(m_arTypedPerInstanceMemorys);
	}

	public Collection<ImplicitInterRunnableVariable> getImplicitInterRunnableVariables() {
		// A read-only view in behavior order.
		return Collections.unmodifiableCollection(m_implicitInterRunnableVariables.values());
	}

	@XmlElementWrapper(name = IXmlNames.EXPLICIT_INTER_RUNNABLE_VARIABLES)
	@XmlElement(name = IXmlNames.INTER_RUNNABLE_VARIABLE)
	public Collection<ExplicitInterRunnableVariable> getExplicitInterRunnableVariables() {
		// A read-only view in behavior order.
		return Collections.unmodifiableCollection(m_explicitInterRunnableVariables.values());
	}

	/** @return the implicit inter-runnable variable of that short name, or null */
	public ImplicitInterRunnableVariable getImplicitInterRunnableVariable(String shortName) {
		return m_implicitInterRunnableVariables.get(shortName);
	}

	/** @return the explicit inter-runnable variable of that short name, or null */
	public ExplicitInterRunnableVariable getExplicitInterRunnableVariable(String shortName) {
		return m_explicitInterRunnableVariables.get(shortName);
	}

	@XmlElementWrapper(name = IXmlNames.PARAMETER_DATA_INSTANCES)
	@XmlElement(name = IXmlNames.LOCAL_PARAMETER_DATA_INSTANCE)
	public Set<LocalParameterDataInstance> getLocalParameterDataInstances() {
		// A read-only view of per-instance and shared parameters together.
		return Collections.unmodifiableSet(m_localParameterDataInstances);
	}

	public Set<CVariable> getIrvHandleVariables() {
		// A read-only view that reflects handles added later.
		return Collections.unmodifiableSet(m_irvHandleVariables);
	}

	public void addIrvHandleVariable(CVariable irvHandle) {
		// A set, so adding the same handle twice has no effect.
		m_irvHandleVariables.add(irvHandle);
	}

	public SwcInternalPTrigger addOrGetInternalTriggerPoint(IInternalTriggeringPoint triggerPoint) {
		// A null trigger point fails the assertion before any lookup.
		Assert.assertNotNull("triggerPoint", triggerPoint);
		// computeIfAbsent by short name: two trigger point objects with the same short name share
		// the trigger built from the first of them.
		return m_internalTriggerPoints.computeIfAbsent(triggerPoint.getShortName(), name -> new SwcInternalPTrigger(triggerPoint, this));
	}

	@XmlElementWrapper(name = IXmlNames.INTERNAL_TRIGGER_POINTS)
	@XmlElement(name = IXmlNames.INTERNAL_TRIGGER_POINT)
	public Collection<SwcInternalPTrigger> getInternalTriggerPoints() {
		// A read-only view in creation order.
		return Collections.unmodifiableCollection(m_internalTriggerPoints.values());
	}
}
