/*
 * Holds the RTE generator's intermediate model as one mutable object. It keeps registries for OS
 * events, trace hooks, spinlocks, partitions, IP channels, application and implementation data
 * types, parameter groups and executables, most of them keyed by name. Many are filled through
 * add-or-get methods in which the first instance registered for a key wins and later callers get
 * that same object back. Each create call builds a new model and makes it the static instance
 * returned by getInstance, until resetInstance clears it or another create replaces it. Getters
 * annotated for JAXB, with access type NONE, decide what goes into the "model" XML, and several
 * members are built lazily and cached on first call, so they reflect the model as it stood then.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CIndentedArrayValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.operations.CAddressOfOperation;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.helpers.comparators.PrmDataGroupInstanceComparator;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.FlatMapAccessor;
import lorlara.tresos.rte2.model.api.ComAPI;
import lorlara.tresos.rte2.model.api.EcuCAPI;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractSchMExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractLifecycleAPI;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDisablingDependencyIPChannel;
import lorlara.tresos.rte2.model.api.mode.ModeDisablingDependencyType;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueIPChannel;
import lorlara.tresos.rte2.model.api.mode.ModeVariableIPChannel;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupInstance;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupType;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractStructureUnionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.CompoundPrimitiveApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.FunctionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.RecordApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.UnionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VSALinearArrayApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariableType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.events.BackgroundEventInstance;
import lorlara.tresos.rte2.model.events.BswOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.DataSendCompletedEventInstance;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.InitEventInstance;
import lorlara.tresos.rte2.model.events.InternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.events.SwcOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.SynchronousServerFinishedEventInstance;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.events.TransformerHardErrorEventInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.IPGroupChannel;
import lorlara.tresos.rte2.model.ipchannel.MetaDataIPChannel;
import lorlara.tresos.rte2.model.ipchannel.QueuedTriggerIPChannel;
import lorlara.tresos.rte2.model.ipchannel.RteChainCounterIpChannel;
import lorlara.tresos.rte2.model.ipchannel.SenderIdIPChannel;
import lorlara.tresos.rte2.model.ipchannel.SmcBuffers;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.ipchannel.XfrmErrorIpChannel;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.OsTaskGroup;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;

import eb.tresos.swcutils.helpers.GeneralHelpers;
import eb.tresos.xfrm.svcneeds.XfrmMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The instance of this class represents the intermediate model of the generated
 * RTE based on the provided Vbs and EcuC configuration.
 */
@XmlRootElement(name = "model")
@XmlAccessorType(XmlAccessType.NONE)
public class IntermediateModel {

  /**
   * Marshalled directly as the "ecuc" element and checked non-null by the constructor. Every
   * EcuC-dependent decision in this class reads from it, including the partition mode, calibration
   * support, BSW OS application and task, and VFB trace.
   */
  @XmlElement(name = "ecuc")
  private final EcuCDataModelAccessor m_ecucAccessor;
  /**
   * Has no JAXB annotation, so it is not written to the XML. It is either taken from the
   * accessor's RTE settings or passed as an override to the second create method.
   */
  private final GenerationPhase m_generationPhase;

  // marshaling constructor, not to be used
  public IntermediateModel() {
    // JAXB needs a no-arg constructor to bind the class, but this one always throws. Real
    // instances therefore come only from the create methods.
    throw new JAXBNoArgConstructorException();
  }

  /**
   * Insertion-ordered set, so an API added twice (by equals) is kept once. getLifecycleAPIs hands
   * out the live set rather than a view.
   */
  private final Set<AbstractLifecycleAPI> m_lifecycleAPIs = new LinkedHashSet<>();

  /**
   * Stays null until getFlatMap first runs and creates it.
   */
  private FlatMapAccessor m_flatMap;

  private final LinkedHashMap<String, TreeSet<XfrmMapping.XfrmMappingEntry>> m_xfModuleType2Entries = new LinkedHashMap<>();
  /**
   * Returns the live map rather than a copy, so callers fill it directly. Keys keep their
   * insertion order.
   */
  public LinkedHashMap<String, TreeSet<XfrmMapping.XfrmMappingEntry>> getXfModuleType2Entries() {
    return m_xfModuleType2Entries;
  }

  /**
   * Besides being exposed through getDataHandleTypes, these act as extra roots when
   * getImplementationDataTypeValues collects the referenced data types for marshalling.
   */
  private final Set<DataHandleType> m_dataHandleTypes = new LinkedHashSet<>();

  /**
   * Keyed by group name and filled only through addOrGetCooperativeTaskGroup; marshalled through
   * getCooperativeTaskGroups.
   */
  private final Map<String, OsTaskGroup> m_cooperativeTaskGroups = new LinkedHashMap<>();

  /**
   * Set from outside through setDataTypeAllocator and null until then. It is not marshalled.
   */
  private DataTypesAllocator dataTypeAllocator;

  /**
   * Global handle to the most recently constructed model. It is written by the private constructor
   * and cleared by resetInstance.
   */
  private static IntermediateModel imInstance = null;

  /**
   * Both create methods route through this constructor. A null accessor fails the assertion here,
   * but only if the caller did not already dereference it.
   */
  private IntermediateModel(final EcuCDataModelAccessor ecucAccessor, final GenerationPhase generationPhaseOverwrite) {
    super();
    Assert.assertNotNull("ecucAccessor", ecucAccessor);
    m_ecucAccessor = ecucAccessor;
    m_generationPhase = generationPhaseOverwrite;
    // Registering here means each new model silently replaces the previous global one. getInstance
    // always returns the latest model built, not the first.
    imInstance = this;
  }

  /**
   * Reads the generation phase from the accessor before construction. A null accessor therefore
   * ends in a NullPointerException here rather than in the constructor's assertion.
   */
  public static IntermediateModel create(final EcuCDataModelAccessor ecucAccessor) {
    return new IntermediateModel(ecucAccessor, ecucAccessor.rte.getGenerationPhase());
  }

  /**
   * Lets the caller force a generation phase that differs from the one configured in the
   * accessor's RTE settings.
   */
  public static IntermediateModel create(final EcuCDataModelAccessor ecucAccessor,
      final GenerationPhase generationPhaseOverwrite) {
    return new IntermediateModel(ecucAccessor, generationPhaseOverwrite);
  }

  /**
   * Accessor to return the global IntermediateModel instance.
   */
  public static IntermediateModel getInstance() {
    // Returns null before any create call and after resetInstance.
    return IntermediateModel.imInstance;
  }

  // <editor-fold defaultstate="collapsed" desc="@OsTask, @OsCounter
  // and @OsEvent ...">
  private final Map<String, OsEvent> m_osEvents = new LinkedHashMap<>();

  /**
   * Creates an empty OsTaskGroup the first time a name is seen and returns the same group on later
   * calls. Because the group is returned as a Set of tasks, callers add their tasks to it
   * directly.
   */
  public Set<OsTask> addOrGetCooperativeTaskGroup(final String name) {
    Assert.assertNotNull("name", name);
    return m_cooperativeTaskGroups.computeIfAbsent(name, x -> new OsTaskGroup());
  }

  /**
   * After this call getInstance yields null until the next create.
   */
  public static void resetInstance() {
    IntermediateModel.imInstance = null;
  }

  @XmlElementWrapper(name = "cooperativeTaskGroups")
  @XmlElement(name = "taskGroup")
  public Collection<OsTaskGroup> getCooperativeTaskGroups() {
    // Read-only view of the live values in insertion order. Groups added later still show up
    // through the same view.
    return Collections.unmodifiableCollection(m_cooperativeTaskGroups.values());
  }

  @XmlElementWrapper(name = "osEvents")
  @XmlElement(name = "osEvent")
  public Collection<OsEvent> getOsEvents() {
    return Collections.unmodifiableCollection(m_osEvents.values());
  }

  /**
   * First call for a name creates the OsEvent; later calls with the same name return that same
   * object. Null names fail the assertion.
   */
  public OsEvent addOrGetOsEvent(final String name) {
    Assert.assertNotNull("name", name);
    OsEvent osEvent = m_osEvents.get(name);
    if (osEvent == null) {
      osEvent = new OsEvent(name);
      m_osEvents.put(name, osEvent);
    }
    return osEvent;
  }

  /** Returns all trace hook functions that are used */
  private final Map<String, TraceHookFunction> m_traceHookFunctions = new LinkedHashMap<>();
  /**
   * Live map, so callers can change it without going through addOrGetTraceHookFunction.
   */
  public Map<String, TraceHookFunction> getTraceHookFunctions() {
    return m_traceHookFunctions;
  }

  /** Helper method to add or return an existing TraceHookFunction */
  public TraceHookFunction addOrGetTraceHookFunction(final String name) {
    Assert.assertNotNull("name", name);
    TraceHookFunction traceHookFunction = m_traceHookFunctions.get(name);
    if (traceHookFunction == null) {
      traceHookFunction = new TraceHookFunction(this, name);
      m_traceHookFunctions.put(name, traceHookFunction);
    }
    return traceHookFunction;
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Events properties" >
  private final Set<AbstractEventInstance> m_events = new LinkedHashSet<>();

  /**
   * Only the directly registered events. Mapped timing events are added only in getAllEvents,
   * which is the one marshalled.
   */
  public Set<AbstractEventInstance> getEvents() {
    return Collections.unmodifiableSet(m_events);
  }

  /** Returns all events that are used */
  @XmlElementWrapper(name = "events")
  @XmlElements({@XmlElement(name = "backgroundEventInstance", type = BackgroundEventInstance.class),
      @XmlElement(name = "bswOperationInvokedEventInstance", type = BswOperationInvokedEventInstance.class),
      @XmlElement(name = "dataReceivedEventInstance", type = DataReceivedEventInstance.class),
      @XmlElement(name = "dataReceiveErrorEventInstance", type = DataReceiveErrorEventInstance.class),
      @XmlElement(name = "dataSendCompletedEventInstance", type = DataSendCompletedEventInstance.class),
      @XmlElement(name = "dataWriteCompletedEventInstance", type = DataWriteCompletedEventInstance.class),
      @XmlElement(name = "externalTriggerOccurredEventInstance", type = ExternalTriggerOccurredEventInstance.class),
      @XmlElement(name = "initEventInstance", type = InitEventInstance.class),
      @XmlElement(name = "internalTriggerOccurredEventInstance", type = InternalTriggerOccurredEventInstance.class),
      @XmlElement(name = "modeSwitchedAckEventInstance", type = ModeSwitchedAckEventInstance.class),
      @XmlElement(name = "modeSwitchEventGroupInstance", type = ModeSwitchEventGroupInstance.class),
      @XmlElement(name = "modeSwitchStepFinishedEventInstance", type = ModeSwitchEventGroupInstance.ModeSwitchStepFinishedEventInstance.class),
      @XmlElement(name = "operationInvokedEventInstance", type = SwcOperationInvokedEventInstance.class),
      @XmlElement(name = "synchronousServerFinishedEventInstance", type = SynchronousServerFinishedEventInstance.class),
      @XmlElement(name = "asynchronousServerCallReturnsEventInstance", type = AsynchronousServerCallReturnsEventInstance.class),
      @XmlElement(name = "timingEventInstance", type = TimingEventInstance.class),
      @XmlElement(name = "transformerHardErrorEventInstance", type = TransformerHardErrorEventInstance.class)})
  public Set<AbstractEventInstance> getAllEvents() {
    // Copies the registered events, then adds each event's mapped timing. Set semantics keep a
    // timing that is both registered and mapped only once, and the copy never changes m_events.
    final Set<AbstractEventInstance> allEvents = new LinkedHashSet<>(m_events);
    for (final AbstractEventInstance event : m_events) {
      GeneralHelpers.nullSafeAdd(allEvents, event.getMappedTiming());
    }
    return allEvents;
  }

  /**
   * Duplicates by equals are ignored because of set semantics, while null fails the assertion.
   */
  public void addEvent(final AbstractEventInstance event) {
    Assert.assertNotNull("event", event);
    m_events.add(event);
  }

  /**
   * Unlike addEvent, no null check is made. Removing an event that is not present does nothing.
   */
  public void removeEvent(final AbstractEventInstance event) {
    m_events.remove(event);
  }
  // </editor-fold>


  // <editor-fold defaultstate="collapsed" desc="Parameter properties" >
  @XmlElementWrapper(name = "parameterSoftwareComponents")
  @XmlElement(name = "parameterSwc")
  private final Set<ParameterComponentInstance> m_parameterComponentInstances = new LinkedHashSet<>();

  /**
   * Read-only view. Entries come only from addParameterComponentInstance.
   */
  public Set<ParameterComponentInstance> getParameterComponentInstances() {
    return Collections.unmodifiableSet(m_parameterComponentInstances);
  }

  /**
   * Delegates to GeneralHelpers.nullSafeAdd instead of adding to the set directly.
   */
  public void addParameterComponentInstance(final ParameterComponentInstance parameterComponentInstance) {
    GeneralHelpers.nullSafeAdd(m_parameterComponentInstances, parameterComponentInstance);
  }

  /** Returns all calibration component types that exist */
  private final Map<String, PrmDataGroupType> m_prmDataGroupTypes = new LinkedHashMap<>();
  /**
   * Live map keyed by the name that PrmDataGroupType.calculateName derives.
   */
  public Map<String, PrmDataGroupType> getPrmDataGroupTypes() {
    return m_prmDataGroupTypes;
  }

  /** Helper method to add or return an existing PrmDataGroupType */
  public PrmDataGroupType addOrGetPrmDataGroupType(final AbstractParameterDataInstance abstractParameterDataInstance) {
    // derive the name for the PrmDataGroupType
    String name = PrmDataGroupType.calculateName(abstractParameterDataInstance);
    // Parameter instances whose derived names are equal share one type. Only the instance passed
    // on the first call is handed to the PrmDataGroupType constructor, and later instances with
    // the same name only receive that type back.
    Assert.assertNotNull("name", name);
    PrmDataGroupType prmDataGroupType = m_prmDataGroupTypes.get(name);
    if (prmDataGroupType == null) {
      prmDataGroupType = new PrmDataGroupType(this, name, abstractParameterDataInstance);
      m_prmDataGroupTypes.put(name, prmDataGroupType);
    }
    return prmDataGroupType;
  }

  /** Returns all calibration component instances that exist */
  private final Map<String, PrmDataGroupInstance> m_prmDataGroupInstances = new LinkedHashMap<>();
  /**
   * Live map keyed by instance name. Its size decides whether getParameterVariables adds
   * calibration variables, and it also sets the length of the reference table.
   */
  public Map<String, PrmDataGroupInstance> getPrmDataGroupInstances() {
    return m_prmDataGroupInstances;
  }

  /** Helper method to add or return an existing PrmDataGroupInstance */
  public PrmDataGroupInstance addOrGetPrmDataGroupInstance(final String name,
      final PrmDataGroupType prmDataGroupType) {
    // If the name is already present, the existing instance is returned unchanged, even when a
    // different type is passed in.
    Assert.assertNotNull("name", name);
    PrmDataGroupInstance prmDataGroupInstance = m_prmDataGroupInstances.get(name);
    if (prmDataGroupInstance == null) {
      prmDataGroupInstance = new PrmDataGroupInstance(name, prmDataGroupType);
      m_prmDataGroupInstances.put(name, prmDataGroupInstance);
    }
    return prmDataGroupInstance;
  }

  /** Returns all parameter buffer that exist */
  private final Set<ParameterBuffer> m_parameterBuffers = new LinkedHashSet<>();
  /**
   * Read-only view holding every buffer in the order they were added.
   */
  public Set<ParameterBuffer> getParameterBuffers() {
    return Collections.unmodifiableSet(m_parameterBuffers);
  }

  /**
   * A subset of m_parameterBuffers that is filled only by addParameterBuffer. The getter exposes
   * the live set.
   */
  private final Set<ParameterBuffer> m_nvRomParameterBuffers = new LinkedHashSet<>();
  public Set<ParameterBuffer> getNvRomParameterBuffers() {
    return m_nvRomParameterBuffers;
  }

  /**
   * Live set of header file names in insertion order. Callers fill it through the getter.
   */
  private final Set<String> m_typeHeaderFiles = new LinkedHashSet<>();
  public Set<String> getTypeHeaderFiles() {
    return m_typeHeaderFiles;
  }

  /**
   * Each buffer goes into the main set, and also into the NvRom set when its calibration parameter
   * is mapped to NvRom. The buffer and its calibration parameter must be non-null, or the check
   * throws.
   */
  public void addParameterBuffer(final ParameterBuffer parameterBuffer) {
    m_parameterBuffers.add(parameterBuffer);
    if (parameterBuffer.getCalibrationParameter().isMappedToNvRom()) {
      m_nvRomParameterBuffers.add(parameterBuffer);
    }
  }

  /**
   * Returns all parameter buffer definitions that are not in own sections (not
   * mapped to NvRom and no PRM calibratable)
   */
  public Set<CVariable> getParameterVariables() {
    // The result is ordered: plain buffer variables first, then any calibration variables. For
    // example, buffers A (NvRom), B (plain) and C (in a PRM group) contribute only B's variable.
    Set<CVariable> cVariable = new LinkedHashSet<>();
    EcuCDataModelAccessor.CalibrationSupportType calSupport = getEcucAccessor().rte.getCalibrationSupport();
    for (ParameterBuffer paramBuffer : getParameterBuffers()) {
      if (!paramBuffer.getCalibrationParameter().isMappedToNvRom()
          && !paramBuffer.getCalibrationParameter().isInPrmGroup()) {
        // this calp is not mapped to NvRom
        // and not PRM calibratable
        cVariable.add(paramBuffer.getVariable());
      }
    }
    // Calibration variables are added only when at least one parameter data group instance exists
    // and the calibration support type yields a reference variable.
    if (getPrmDataGroupInstances().size() > 0) {
      CVariable calibrationReference = calSupport.getCalibrationReference(this);
      if (calibrationReference != null) {
        // add calibration reference; the base of DOUBLE_POINTERED points to the reference table
        if (EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport)) {
          // Calling getRteParameterRefTab builds and caches the table on first use and assigns
          // every PRM group instance its table index. With double-pointered support the result
          // becomes [B, RteParameterRefTab, reference].
          cVariable.add(getRteParameterRefTab());
        }
        cVariable.add(calibrationReference);
      }
    }
    return cVariable;
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Smc IPChannelGroup properties" >
  private final Map<String, IPChannelGroup> m_ipChannelGroups = new LinkedHashMap<>();

  /** Return a map view of all IPChannelGroups */
  public Map<String, IPChannelGroup> getIpChannelGroups() {
    // Live map containing both SMC and IOC groups. Unlike addIpChannelGroup, writes through it
    // bypass the duplicate-name check.
    return m_ipChannelGroups;
  }

  public Map<String, IPChannelGroup> getSmcIpChannelGroups() {
    // Builds a new map of only the SMC groups, keeping their order. Keys come from a map, so the
    // merge function never fires. The result is a snapshot and does not follow later additions.
    return getIpChannelGroups().entrySet().stream().filter(entry -> entry.getValue().isSmcChannel())
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (entry1, entry2) -> entry1,
            LinkedHashMap::new));
  }

  public Map<String, IPChannelGroup> getIocIpChannelGroups() {
    // Complement of getSmcIpChannelGroups, built the same way: a fresh ordered snapshot holding
    // every group whose isSmcChannel is false.
    return getIpChannelGroups().entrySet().stream().filter(entry -> !entry.getValue().isSmcChannel())
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (entry1, entry2) -> entry1,
            LinkedHashMap::new));
  }

  /** Add an IPChannelGroup to the model */
  public void addIpChannelGroup(final IPChannelGroup ipcg) {
    // Unlike the add-or-get methods, a second group with an existing name fails the assertion
    // instead of returning the earlier group.
    Assert.assertNotNull("ipChannelGroup", ipcg);
    String name = ipcg.getName();
    Assert.assertFalse("An IPChannel with that name already exists: " + name, m_ipChannelGroups.containsKey(name));
    m_ipChannelGroups.put(name, ipcg);
  }
  // </editor-fold>


  // <editor-fold defaultstate="collapsed" desc="Partition properties">
  private final Map<String, Partition> m_partitions = new LinkedHashMap<>();
  /**
   * Registry of implementation data types, filled by addOrGetImplementationDataType and shared
   * with the ComAPI and EcuCAPI built in getComAPI and getEcuCAPI.
   */
  private final ImplementationDataTypes m_implementationDataTypes = new ImplementationDataTypes();

  @XmlElementWrapper(name = "partitions")
  @XmlElement(name = "partition")
  public Collection<Partition> getPartitions() {
    // Read-only view in creation order, which is also the order of the partition ids.
    return Collections.unmodifiableCollection(m_partitions.values());
  }

  public Partition getPartition(final String name) {
    // Returns null for a name that has never been registered through addOrGetPartition.
    return m_partitions.get(name);
  }

  public Partition addOrGetPartition(DCtxt osApplication) {
    // With inter-partition communication disabled, every caller ends up in the single partition
    // derived from a null OS application, whatever it passed in. Otherwise a null OS application
    // falls back to the BSW OS application.
    if (RteEcuCAccessor.InterPartitionCommunication.Disabled.equals(m_ecucAccessor.rte.getInterPartitionCommunication())) {
      osApplication = null;
    } else if (osApplication == null) {
      osApplication = m_ecucAccessor.rte.getBswOsApplication();
    }
    String name = Partition.getName(osApplication);
    Partition partition = m_partitions.get(name);
    if (partition == null) {
      // Ids come from the "Partition" counter in creation order: the first partition gets 0, the
      // next gets 1.
      partition = new Partition(osApplication, getNextId(PARTITION_COUNTER));
      m_partitions.put(name, partition);
    }
    return partition;
  }

  /**
   * Marshalled as an ID reference to a partition element rather than a nested copy.
   */
  @XmlElement(name = "bswPartitionRef")
  @XmlIDREF
  public Partition getBswPartition() {
    DCtxt osApplication = null;
    // Derives the key the same way addOrGetPartition does, but only looks it up. It returns null
    // until that partition has been created.
    if (!RteEcuCAccessor.InterPartitionCommunication.Disabled.equals(m_ecucAccessor.rte.getInterPartitionCommunication())) {
      osApplication = m_ecucAccessor.rte.getBswOsApplication();
    }
    String partitionName = Partition.getName(osApplication);
    return m_partitions.get(partitionName);
  }

  public Set<Long> getCoreIds() {
    // Each distinct core id appears once, in the order of the partitions that first use it.
    final Set<Long> cores = new LinkedHashSet<>();
    for (final Partition partition : getPartitions()) {
      cores.add(partition.getCoreId());
    }
    return cores;
  }

  protected ImplementationDataTypes getImplementationDataTypes() {
    // Protected access; the lazily built ComAPI and EcuCAPI receive this same registry.
    return m_implementationDataTypes;
  }

  /**
   * Marshalled list of implementation data types, built fresh on each call as the union of four
   * groups. The groups are: registered types that have a source type; types reachable from the
   * registry whose source is a database base type; types reachable from it with no source; and
   * types reachable from the data handle types with no source. A reachable type whose source is
   * neither null nor a base type appears only if it is itself registered.
   */
  @XmlElementWrapper(name = "implementationDataTypes")
  @XmlElements({@XmlElement(name = "arrayImplementationDataType", type = ArrayImplementationDataType.class),
      @XmlElement(name = "functionImplementationDataType", type = FunctionImplementationDataType.class),
      @XmlElement(name = "pointerImplementationDataType", type = PointerImplementationDataType.class),
      @XmlElement(name = "primitiveImplementationDataType", type = PrimitiveImplementationDataType.class),
      @XmlElement(name = "structureImplementationDataType", type = StructureImplementationDataType.class),
      @XmlElement(name = "unionImplementationDataType", type = UnionImplementationDataType.class),
      @XmlElement(name = "voidImplementationDataType", type = VoidImplementationDataType.class)})
  public Set<AbstractImplementationDataType> getImplementationDataTypeValues() {


    // all "explicitly defined" data types (definitions created from SWC sources)
    final Set<AbstractImplementationDataType> origin = new LinkedHashSet<>(m_implementationDataTypes.values());
    // all referenced ImplementationsDataTypes that are defined
    final Set<AbstractImplementationDataType> implementationDataTypeValues = new LinkedHashSet<>(origin.size() * 2);

    // User defined datatypes
    implementationDataTypeValues.addAll(origin.stream().filter(i -> i.getSrcType() != null)
        .collect(Collectors.toCollection(LinkedHashSet::new)));
    // dynamically added datatypes referencing datatypes from database (PLATFORM etc)
    implementationDataTypeValues.addAll(searchReferencedDataTypes(origin,
        idt -> idt != null && idt.getSrcType() instanceof ISwBaseType));
    // dynamically added datatypes not referencing datatypes from database
    // (relEXPR...)
    implementationDataTypeValues.addAll(searchReferencedDataTypes(origin, idt -> idt != null && idt.getSrcType() == null));

    // data types referenced by the data handle types
    implementationDataTypeValues.addAll(
        searchReferencedDataTypes(m_dataHandleTypes, idt -> idt != null && idt.getSrcType() == null));
    // The LinkedHashSet keeps the group order, and a type found by several groups is listed once,
    // at its first position.
    return implementationDataTypeValues;
  }

  /**
   * Search all transitive references starting from a given base set that match a predicate. Returns the subset of reachable
   * data types that match the predicate.
   *
   * @param base Starting data types.
   * @param predicate Predicate for filtering the transitively referenced data types.
   * @return Subset of reachable data types that match the predicate.
   */
  private Set<AbstractImplementationDataType> searchReferencedDataTypes(
      final Set<? extends AbstractImplementationDataType> base, final Predicate<AbstractImplementationDataType> predicate) {

    // One result set is shared across all roots, so a type reached from several roots is added
    // once, in order of first reach.
    final Set<AbstractImplementationDataType> result = new LinkedHashSet<>(base.size() * 2);
    for (final AbstractImplementationDataType idt : base) {
      collectReferencedDataTypes(result, predicate, idt);
    }
    return result;

  }

  /**
   * Collect all transitively data types starting from a given root node that match a predicate. Data types will be accumulated
   * in {@code result} when the root node and any of the reached nodes match the predicate.
   *
   * @param result Accumulated results.
   * @param predicate Predicate to check for transitive data type collection.
   * @param idt Root node.
   */
  private void collectReferencedDataTypes(final Set<AbstractImplementationDataType> result,
      final Predicate<AbstractImplementationDataType> predicate, final AbstractImplementationDataType idt) {
    // Tests the root first, then each type along its referenced-type chain until the chain ends.
    // For example, T1 referencing T2 referencing B tests T1, T2 and B in that order. A null root
    // adds nothing, because the loop and the instanceof checks all skip it.
    AbstractImplementationDataType refIdt = idt;

    // iterate with a loop along the referencedType chain from the current node
    while (refIdt != null) {
      if (predicate.test(refIdt)) {
        result.add(refIdt);
      }
      refIdt = refIdt.getReferencedType();
    }

    // when the original node is a composite type with subtypes collect these subtypes
    // via recursion
    if (idt instanceof AbstractStructureUnionImplementationDataType) {
      // Only the root node, not the members of its chain, is expanded into its parts. Each
      // element's type is looked up by the element's variable name and collected recursively.
      AbstractStructureUnionImplementationDataType structUnionIdt = (AbstractStructureUnionImplementationDataType) idt;
      for (final CVariable var : structUnionIdt.getElements()) {
        collectReferencedDataTypes(result, predicate, structUnionIdt.getElementType(var.getName()));
      }
    } else if (idt instanceof PointerImplementationDataType) {
      // Pointer types contribute their target type and everything reachable from it.
      PointerImplementationDataType pointerIdt = (PointerImplementationDataType) idt;
      collectReferencedDataTypes(result, predicate, pointerIdt.getTargetType());
    } else if (idt instanceof ArrayImplementationDataType) {
      // Arrays contribute their base type first, then the raw sub-array type. For a typedef array,
      // the sub-array type is taken from the type it references, so multidimensional leaves are
      // reached.
      ArrayImplementationDataType arrayIdt = (ArrayImplementationDataType) idt;
      collectReferencedDataTypes(result, predicate, arrayIdt.getBaseType());
      // in order to handle multidimensional arrays, the "leaf" type has to be found
      // including the sub-arrays
      ArrayImplementationDataType rawSubArrayType = arrayIdt.isTypedef() ? arrayIdt.getReferencedType().getRawSubArrayType()
          : arrayIdt.getRawSubArrayType();
      collectReferencedDataTypes(result, predicate, rawSubArrayType);
    }
  }

  /**
   * Registers a type under its source-qualified name if it has one, and under its plain name
   * otherwise. If that key is already taken, the earlier instance is returned and the argument is
   * discarded.
   */
  public AbstractImplementationDataType addOrGetImplementationDataType(
      final AbstractImplementationDataType implementationDataType) {
    // try look up the newly added dataType by its source type qualified name and name. If the instance is
    // already there the existing instance is returned otherwise the added instance is returned.
    final String idtName = implementationDataType.getName();
    final String qualifiedName = implementationDataType.getSrcTypeQualifiedName();
    // For example, qualified name "/Pkg/UInt8" with name "UInt8" uses "/Pkg/UInt8" as the key. A
    // type without a qualified name uses "UInt8", and if both are null the assertion fails.
    final String key = qualifiedName != null ? qualifiedName : idtName;
    Assert.assertNotNull("Attempt to publish ImplementationDataType without a name", key);
    // putIfAbsent returns the prior entry for the key, or null when this call stored the argument.
    final AbstractImplementationDataType existing = m_implementationDataTypes.putIfAbsent(key, implementationDataType);
    // Also makes the type findable by its plain name, unless that name is already taken. This
    // alias attempt runs whether or not the qualified key was new.
    if (idtName != null && !idtName.equals(key)) {
      m_implementationDataTypes.putIfAbsent(idtName, implementationDataType);
    }
    return existing != null ? existing : implementationDataType;
  }
  // </editor-fold>


  // <editor-fold defaultstate="collapsed" desc="IpChannel properties" >
  private final Map<String, AbstractSingleIpChannel> m_ipChannels = new LinkedHashMap<>();

  /**
   * Live map of single channels only; channel groups live in m_ipChannelGroups.
   */
  public Map<String, AbstractSingleIpChannel> getIpChannels() {
    return m_ipChannels;
  }

  /** Return a collection view of all IPChannels */
  @XmlElementWrapper(name = "ipChannels")
  @XmlElements({@XmlElement(name = "variableDataIpChannel", type = VariableDataIPChannel.class),
      @XmlElement(name = "comIpChannel", type = ComIPChannel.class),
      @XmlElement(name = "detErrorIpChannel", type = DetErrorIpChannel.class),
      @XmlElement(name = "feedbackIpChannel", type = FeedbackIPChannel.class),
      @XmlElement(name = "ipGroupChannel", type = IPGroupChannel.class),
      @XmlElement(name = "isUpdatedIpChannel", type = IsUpdatedIPChannel.class),
      @XmlElement(name = "metaDataIpChannel", type = MetaDataIPChannel.class),
      @XmlElement(name = "modeDisablingDependencyIpChannel", type = ModeDisablingDependencyIPChannel.class),
      @XmlElement(name = "modeReceiveQueueIpChannel", type = ModeReceiveQueueIPChannel.class),
      @XmlElement(name = "modeVariableIpChannel", type = ModeVariableIPChannel.class),
      @XmlElement(name = "queuedTriggerIpChannel", type = QueuedTriggerIPChannel.class),
      @XmlElement(name = "stateIpChannel", type = StateIPChannel.class),
      @XmlElement(name = "xfrmErrorIpChannel", type = XfrmErrorIpChannel.class),
      @XmlElement(name = "senderIdIpChannel", type = SenderIdIPChannel.class),
      @XmlElement(name = "rteChainCounterIpChannel", type = RteChainCounterIpChannel.class),})
  public Collection<AbstractSingleIpChannel> getIpChannelValues() {
    // Read-only view that is marshalled as the list of IP channels, each under its own element
    // name.
    return Collections.unmodifiableCollection(m_ipChannels.values());
  }

  public List<AbstractIPChannel> getSmcIpChannelsAndGroups() {
    // The list holds single SMC channels first, then SMC groups, each part in insertion order.
    List<AbstractIPChannel> allSmcChannels = new LinkedList<>(getSmcIpChannels().values());
    allSmcChannels.addAll(getSmcIpChannelGroups().values());

    return allSmcChannels;
  }

  public Map<String, AbstractSingleIpChannel> getSmcIpChannels() {
    // Fresh ordered snapshot of the SMC channels. Keys are already unique, so the merge function
    // never fires.
    return getIpChannels().entrySet().stream()
                          .filter(entry -> entry.getValue().isSmcChannel())
                          .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (entry1, entry2) -> entry1,
                          LinkedHashMap::new));
  }
  public Map<String, AbstractSingleIpChannel> getIocIpChannels() {
    // Complement of getSmcIpChannels: every single channel whose isSmcChannel is false.
    return getIpChannels().entrySet().stream()
                          .filter(entry -> !entry.getValue().isSmcChannel())
                          .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (entry1, entry2) -> entry1,
                          LinkedHashMap::new));
  }


  /**
   * Rebuilds both filtered maps on every call just to test whether either one is empty.
   */
  public boolean hasIocChannels() {
    return getIocIpChannels().size() > 0 || getIocIpChannelGroups().size() > 0;
  }
  public boolean hasSmcChannels() {
    // Same as hasIocChannels, but for SMC channels and groups.
    return getSmcIpChannels().size() > 0 || getSmcIpChannelGroups().size() > 0;
  }

  /** Helper method to add or return an existing IpChannel */
  public AbstractIPChannel addOrGetIpChannel(final AbstractSingleIpChannel ipChannel) {
    // Keyed by channel name. If the name already exists, the registered channel is returned and
    // the argument is dropped.
    if (!m_ipChannels.containsKey(ipChannel.getName())) {
      m_ipChannels.put(ipChannel.getName(), ipChannel);
      return ipChannel;
    }
    return m_ipChannels.get(ipChannel.getName());
  }
  // </editor-fold>


  // <editor-fold defaultstate="collapsed" desc="SmcBuffers properties" >
  private SmcBuffers m_SmcBuffers = null;

  public SmcBuffers getSmcBuffers() {
    // Created on first access and then reused, so every caller shares one SmcBuffers instance.
    if (m_SmcBuffers == null) {
      m_SmcBuffers = new SmcBuffers();
    }
    return m_SmcBuffers;
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="ApplicationDataTypes" >

  // single-ton com API
  private ComAPI m_comAPI;
  // single-ton EcuC API
  private EcuCAPI m_ecuCAPI;
  // coherency group mapping
  private final Map<DCtxt, CoherencyGroup> m_coherencyGroups = new LinkedHashMap<>();

  // map that holds pairs of AUTOSAR ApplicationDataType and the corresponding AbstractApplicationDataType
  private final Map<IApplicationDataType, AbstractApplicationDataType> m_applDataTypes = new LinkedHashMap<>();

  /**
   * Live map keyed by the AUTOSAR application data type that each model wrapper refers to.
   */
  public Map<IApplicationDataType, AbstractApplicationDataType> getApplicationDataTypes() {
    return m_applDataTypes;
  }

  /** Return a collection view of all ApplicationDataTypes */
  @XmlElementWrapper(name = "applicationDataTypes")
  @XmlElements({@XmlElement(name = "arrayApplicationDataType", type = ArrayApplicationDataType.class),
      @XmlElement(name = "compoundPrimitiveApplicationDataType", type = CompoundPrimitiveApplicationDataType.class),
      @XmlElement(name = "primitiveApplicationDataType", type = PrimitiveApplicationDataType.class),
      @XmlElement(name = "recordApplicationDataType", type = RecordApplicationDataType.class),
      @XmlElement(name = "vSALinearArrayApplicationDataType", type = VSALinearArrayApplicationDataType.class)})
  public Collection<AbstractApplicationDataType> getApplicationDataTypeValues() {
    return Collections.unmodifiableCollection(m_applDataTypes.values());
  }

  /** Helper method to add or return an existing ApplicationDataType */
  public AbstractApplicationDataType addOrGetApplicationDataType(
      final AbstractApplicationDataType applicationDataType) {
    // The first wrapper registered for an AUTOSAR type wins. Later wrappers for the same type are
    // discarded, and the stored one is returned.
    return m_applDataTypes.computeIfAbsent(applicationDataType.getApplicationDataType(), x -> applicationDataType);
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Other properties" >
  private RteGenContext m_rteGenContext = null;

  /**
   * Number of mode disabling dependency ids handed out so far. It also sizes the type built in
   * getModeDisablingDependencyType.
   */
  private int m_modeDisablingDependId = 0;

  /**
   * Built lazily and cached by getModeDisablingDependencyType.
   */
  private ModeDisablingDependencyType m_modeDisablingDependencyType = null;



  /**
   * Null until setRteGenContext is called.
   */
  public RteGenContext getRteGenContext() {
    return m_rteGenContext;
  }

  /**
   * Set Rte generation context (i.e. structured representation of rte variant)
   */
  public void setRteGenContext(final RteGenContext rteGenContext) {
    m_rteGenContext = rteGenContext;
  }

  /**
   * Returns RTE EcuC parameter to purpose RTE generation
   */
  public EcuCDataModelAccessor getEcucAccessor() {
    return m_ecucAccessor;
  }

  public GenerationPhase getGenerationPhase() {
    // Either the phase from the EcuC RTE settings or the override passed to create.
    return m_generationPhase;
  }

  /**
   * Returns true in case that the model contains S/R communication
   */
  public boolean hasIPSignals() {
    // Scans the single IP channels and returns true at the first variable-data channel with at
    // least one destination send signal. The result is false when there are none.
    for (final AbstractIPChannel channel : getIpChannelValues()) {
      if (channel instanceof VariableDataIPChannel) {
        if (((VariableDataIPChannel) channel).getDestSendSignals().size() > 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns true in case S/R IP signal groups are configured
   */
  public boolean hasIPSignalGroups() {
    // Same scan as hasIPSignals, but looks for destination send signal group mappings.
    for (final AbstractIPChannel channel : getIpChannelValues()) {
      if (channel instanceof VariableDataIPChannel) {
        if (((VariableDataIPChannel) channel).getDestSendSignalGroupMappings().size() > 0) {
          return true;
        }
      }
    }
    return false;
  }

  public int getNextModeDisablingDependencyId() {
    // Post-increment, so the first call returns 0 and the next returns 1. The field then equals
    // the number of ids handed out.
    final int nextId = m_modeDisablingDependId;
    m_modeDisablingDependId++;
    return nextId;
  }

  /**
   * Keyed by name; first registration wins, see addEnhancedModeVariableType.
   */
  private final Map<String, EnhancedModeVariableType> m_enhancedModeVariableTypesByName = new LinkedHashMap<>();

  /**
   * Live map of spinlocks in creation order, filled by addOrGetOsSpinlock.
   */
  private final Map<String, OsSpinlock> m_osSpinlocks = new LinkedHashMap<>();
  // contract phase template merge
  private boolean m_isContractPhaseTemplateMerge = false;

  public EnhancedModeVariableType getEnhancedModeVariableType(final String name) {
    // Returns null for a name that was never added.
    return m_enhancedModeVariableTypesByName.get(name);
  }

  /** Add a new EnhancedModeVariableType to this model */
  public void addEnhancedModeVariableType(final String name, final EnhancedModeVariableType modeType) {
    // A second type for a name that already exists is ignored without notice.
    if (!m_enhancedModeVariableTypesByName.containsKey(name)) {
      m_enhancedModeVariableTypesByName.put(name, modeType);
    }
  }

  public Collection<EnhancedModeVariableType> getEnhancedModeVariableTypes() {
    // Read-only view in insertion order.
    return Collections.unmodifiableCollection(m_enhancedModeVariableTypesByName.values());
  }

  // return intermediate datatype for  a set of disablingdependencies
  public ModeDisablingDependencyType getModeDisablingDependencyType() {
    // Stays null while no ids have been handed out. Once built, the type is cached and reflects
    // only the ids drawn before this first call. For example, after three ids both ModelHelpers
    // calls receive 3, which chooses the bitmask base type and the integer count.
    if (m_modeDisablingDependencyType == null && m_modeDisablingDependId > 0) {
      PrimitiveImplementationDataType baseType = ModelHelpers.getSuitableUnsignedIntegerTypeBitmask(m_modeDisablingDependId);
      m_modeDisablingDependencyType =
          new ModeDisablingDependencyType(baseType,"Rte_ModeDisablingDep_Type",ModelHelpers.getRequiredIntegers(m_modeDisablingDependId));
    }
    return m_modeDisablingDependencyType;
  }
  // <editor-fold defaultstate="collapsed" desc="Communication APIs">
  public ComAPI getComAPI() {
    // Built on first use over the shared registry of implementation data types, then reused.
    if (m_comAPI == null) {
      m_comAPI = new ComAPI(getImplementationDataTypes());
    }
    return m_comAPI;
  }

  public EcuCAPI getEcuCAPI() {
    // Same lazy single instance as getComAPI, over the same registry.
    if (m_ecuCAPI == null) {
      m_ecuCAPI = new EcuCAPI(getImplementationDataTypes());
    }
    return m_ecuCAPI;
  }

  public void addLifecycleAPI(final AbstractLifecycleAPI apiFunction) {
    // Set semantics drop an API function that is already present.
    m_lifecycleAPIs.add(apiFunction);
  }

  public Set<AbstractLifecycleAPI> getLifecycleAPIs() {
    // Live set, not a read-only view.
    return m_lifecycleAPIs;
  }
  // </editor-fold>

  public Map<String, OsSpinlock> getOsSpinlocks() {
    // Live map; changes made through it bypass addOrGetOsSpinlock.
    return m_osSpinlocks;
  }

  /** Helper method to create a OSSpinlock with an automatically created name */
  public OsSpinlock createOsSpinlock() {
    // Names come from the "Spinlock" counter, so the first call yields "Rte_Spinlock_0". If that
    // name was already registered through addOrGetOsSpinlock, the existing spinlock is returned.
    return addOrGetOsSpinlock("Rte_Spinlock_" + getNextId(SPINLOCK_COUNTER));
  }

  /** Helper method to add or return an existing OSSpinlock */
  public OsSpinlock addOrGetOsSpinlock(final String name) {
    // First call for a name creates the spinlock; later calls with the same name return it.
    Assert.assertNotNull("name", name);
    OsSpinlock osSpinlock = m_osSpinlocks.get(name);
    if (osSpinlock == null) {
      osSpinlock = new OsSpinlock(name);
      m_osSpinlocks.put(name, osSpinlock);
    }
    return osSpinlock;
  }
  // </editor-fold>

  public FlatMapAccessor getFlatMap() {
    // Created on first call and reused after that.
    if (m_flatMap == null) {
      m_flatMap = new FlatMapAccessor();
    }
    return m_flatMap;
  }

  /** The reference table of the parameter data groups and the base pointing to it, built once. */
  private CArray m_rteParameterRefTab;
  /**
   * Cached base pointer built by getRteParameterBase; it points at m_rteParameterRefTab.
   */
  private CPointer m_rteParameterBase;

  public CArray getRteParameterRefTab() {
    // After the first build, later PRM group instances are not reflected, and the indices set on
    // the instances stay as they were.
    if (m_rteParameterRefTab != null) {
      return m_rteParameterRefTab;
    }
    /*
     * 1) determine number of entries prmDataGroupInstances.size
     * 2) create runtime array using prmDataGroupInstances.size entries
     * 3) order a copy of the prmDataGroupInstances values using PrmDataGroupInstanceComparator
     * 4) fill runtime array with content of ordered copy of prmDataGroupInstances
     * 5) set the reference table index for the current entry (i).
     */
    /* create array type and variable */
    PointerImplementationDataType cp2VoidType = getImplementationDataTypeForParameterRefTab();
    // The table length is the number of PRM group instances at build time. The element pointer
    // type depends on the calibration support type.
    ArrayImplementationDataType arrayOfp2VoidType =
        new ArrayImplementationDataType(cp2VoidType, getPrmDataGroupInstances().size());

    // Global variable named "RteParameterRefTab". Its CONST and STATIC options come from
    // calculateRefTabOptions.
    CArray paramRefTab =
        arrayOfp2VoidType.createCVariable("RteParameterRefTab", calculateRefTabOptions(), CScope.GLOBAL);
    /* create sort order */
    TreeSet<PrmDataGroupInstance> sortedPrmDataGroupInstances = new TreeSet<>(new PrmDataGroupInstanceComparator());
    // Ordering for both the table entries and the indices comes from
    // PrmDataGroupInstanceComparator, not from insertion order.
    sortedPrmDataGroupInstances.addAll(getPrmDataGroupInstances().values());
    /* initializer list */
    CIndentedArrayValue initValue = new CIndentedArrayValue();
    /* sort and fill content in initializer list */
    int i = 0;
    // Indices follow sorted order: instances sorted as A, B, C get 0, 1 and 2. Entry i holds the
    // address of that instance's parameter buffer variable.
    for (PrmDataGroupInstance cegi : sortedPrmDataGroupInstances) {
      // Each instance records its slot in the table, which is built once.
      cegi.setRefTableIndex(i);
      PointerImplementationDataType p2VoidType = new PointerImplementationDataType(VoidImplementationDataType.VOID, true);
      // Each address is cast to a fresh pointer-to-void type so that every entry of the
      // initializer list has the same element type.
      ICAddress address = cegi.getParameterBuffer().getVariable().getAddress().castTo(p2VoidType);
      initValue.addCValue(address);
      i++;
    }
    paramRefTab.setInitValue(initValue);
    // Cached only after it is fully initialized, so a later call returns the same object with the
    // same indices.
    m_rteParameterRefTab = paramRefTab;
    return paramRefTab;
  }


  public CPointer getRteParameterBase() {
    if (m_rteParameterBase != null) {
      return m_rteParameterBase;
    }
    // The base is const only for double-pointered calibration support and carries no options
    // otherwise.
    EcuCDataModelAccessor.CalibrationSupportType calSupport = getEcucAccessor().rte.getCalibrationSupport();
    EnumSet<CVariable.Options> enumOption = EnumSet.noneOf(CVariable.Options.class);
    if (EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport)) {
      enumOption = EnumSet.of(CVariable.Options.CONST);
    }
    PointerImplementationDataType p2VoidType = new PointerImplementationDataType(VoidImplementationDataType.VOID, true, true);
    // Typed as a pointer to an array of pointer-to-void, whose length is the current number of PRM
    // group instances.
    ArrayImplementationDataType arrayOfp2VoidType =
        new ArrayImplementationDataType(p2VoidType, getPrmDataGroupInstances().size());
    PointerImplementationDataType p2ArrayOfPointers =
        new PointerImplementationDataType(arrayOfp2VoidType, false);
    // The base pointer is initialized with the address of the reference table.
    CAddressOfOperation cAddressOfOperation = new CAddressOfOperation(getRteParameterRefTab());

    CPointer rteParameterBase =
        p2ArrayOfPointers.createCVariable("RteParameterBase", enumOption, CScope.GLOBAL);
    rteParameterBase.setInitValue(cAddressOfOperation);
    m_rteParameterBase = rteParameterBase;
    return rteParameterBase;
  }

  /*
   * Returns calculated option mask for RefTab
   */
  private EnumSet<CVariable.Options> calculateRefTabOptions() {
    // Double-pointered support yields CONST and STATIC; any other support type yields an empty
    // set.
    EnumSet<CVariable.Options> enumOption = EnumSet.noneOf(CVariable.Options.class);
    EcuCDataModelAccessor.CalibrationSupportType calSupport = getEcucAccessor().rte.getCalibrationSupport();
    if (EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport)) {
      enumOption = EnumSet.of(CVariable.Options.CONST);
      enumOption.add(CVariable.Options.STATIC);
    }
    return enumOption;
  }

  private PointerImplementationDataType getImplementationDataTypeForParameterRefTab() {

    // Single-pointered support gets a two-argument pointer-to-void type and double-pointered a
    // three-argument one. For any other support type the method returns null.
    EcuCDataModelAccessor.CalibrationSupportType calSupport = getEcucAccessor().rte.getCalibrationSupport();
    PointerImplementationDataType p2VoidType = null;
    if (EcuCDataModelAccessor.CalibrationSupportType.SINGLE_POINTERED.equals(calSupport)) {
      p2VoidType = new PointerImplementationDataType(VoidImplementationDataType.VOID, true);
    } else if (EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport)) {
      p2VoidType = new PointerImplementationDataType(VoidImplementationDataType.VOID, true, true);
    }
    return p2VoidType;
  }


  /**
   * Counter names used with getNextId; each name has its own independent sequence.
   */
  public static final String PARTITION_COUNTER = "Partition";
  public static final String SPINLOCK_COUNTER = "Spinlock";
  public static final String OSRESOURCE_COUNTER = "OsResource";
  /* map with existing counters */
  private final Map<String, AtomicInteger> counters = new LinkedHashMap<>();

  /**
   * Determine if RTE is configured as debug build
   */
  public static boolean isRteDebug() {
    // Reads the system property on every call. Only the exact string "true" counts; an absent
    // property or "TRUE" yields false.
    return "true".equals(System.getProperty("rte.debug"));
  }

  public void setContractPhaseTemplateMerge(final boolean isContractPhaseTemplateMerge) {
    // A plain flag that the model stores and returns without acting on it.
    m_isContractPhaseTemplateMerge = isContractPhaseTemplateMerge;
  }

  public boolean isContractPhaseTemplateMerge() {
    return m_isContractPhaseTemplateMerge;
  }

  public void removeIPChannel(final AbstractIPChannel ipChannel) {
    // Removes by name from the single-channel map only. Channel groups are left untouched.
    m_ipChannels.remove(ipChannel.getName());
  }

  public Set<DataHandleType> getDataHandleTypes() {
    // Read-only view; entries come from addDataHandleType.
    return Collections.unmodifiableSet(m_dataHandleTypes);
  }

  public void addDataHandleType(final DataHandleType dataHandleType) {
    // Delegates to GeneralHelpers.nullSafeAdd, like addParameterComponentInstance.
    GeneralHelpers.nullSafeAdd(m_dataHandleTypes, dataHandleType);
  }

  public boolean isUserDefinedEAConfigured() {
    // True as soon as any partition defines a user callout exclusive area.
    return getPartitions().stream().anyMatch(partition -> partition.isRteUserCalloutEADefined());
  }

  public OsTask getBswOsTask(final boolean add) {
    // Returns null when the BSW partition has not been created or no BSW OS task is configured.
    // Otherwise the flag chooses between creating the task in that partition and only looking it
    // up.
    Partition bswPartition = getBswPartition();
    if (bswPartition != null) {
      DCtxt bswOsTask = getEcucAccessor().rte.getBswOsTask();
      if (bswOsTask != null) {
        return add ? bswPartition.addOrGetOsTask(bswOsTask.getName()) : bswPartition.getOsTask(bswOsTask.getName());
      }
    }
    return null;
  }

  public Map<DCtxt, Partition> getComTaskPartitions() {
    // Collects the destination partitions of every COM channel, keyed by their OS application.
    // When several partitions share a key, the first one found is kept.
    return getIpChannelValues().stream().filter(chn -> (chn instanceof ComIPChannel))
        .flatMap(chn -> chn.getDestPartitions().stream())
        .collect(Collectors.toMap(Partition::getOsApplication, Function.identity(), (v1, v2) -> v1, LinkedHashMap::new));
  }

  public Set<OsTask> getBswAndComTasks() {
    // COM tasks come first and the BSW task last. The BSW task is only looked up here, never
    // created.
    final LinkedHashSet<OsTask> ret = new LinkedHashSet<>(getComTasks());
    GeneralHelpers.nullSafeAdd(ret, getBswOsTask(false));
    return ret;
  }

  public Set<OsTask> getComTasks() {
    // Partitions without a COM task are skipped, and a task shared by several partitions appears
    // once.
    return getPartitions().stream().filter(p -> p.getComTask() != null).map(p -> p.getComTask())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }



  public Set<AbstractSchMExclusiveAreaAPIFunction> getSchMEaApiFunctions() {
    // Gathers exclusive area API functions across all partitions, BSW module instances and their
    // entries into a TreeSet. The result is sorted by the functions' natural ordering, and
    // functions that compare equal appear once.
    return getPartitions().stream().flatMap(p -> p.getBswModuleInstances().stream()).flatMap(mi -> mi.getBsnps().stream())
        .flatMap(bsnp -> bsnp.getSchMExclusiveAreaAPIFunctions().stream()).collect(Collectors.toCollection(TreeSet::new));
  }

  /** Return a map view of all Coherency Groups */
  public Map<DCtxt, CoherencyGroup> getCoherencyGroups() {
    // Live map keyed by each group's DCtxt.
    return m_coherencyGroups;
  }

  /** Return a collection view of all Coherency Groups */
  @XmlElementWrapper(name = "coherencyGroups")
  @XmlElement(name = "coherencyGroup")
  public Collection<CoherencyGroup> getCoherencyGroupValues() {
    // Read-only view that is marshalled as the coherency groups.
    return Collections.unmodifiableCollection(m_coherencyGroups.values());
  }

  public void addCoherencyGroup(final CoherencyGroup cg) {
    // put replaces any group already registered for the same DCtxt.
    m_coherencyGroups.put(cg.getDCtxt(), cg);
  }

  public DataTypesAllocator getDataTypeAllocator() {
    // Null until setDataTypeAllocator is called.
    return dataTypeAllocator;
  }

  public void setDataTypeAllocator(final DataTypesAllocator dataTypeAllocator) {
    this.dataTypeAllocator = dataTypeAllocator;
  }

  /**
   * Every executable added through addExecutable, listed per mode declaration group instance.
   */
  private final Map<AbstractPModeDeclarationGroupInstance, List<AbstractExecutableInstance>> allExecInstances =
      new LinkedHashMap<>();
  /**
   * Only executables added with the mapped flag set, so each list here is drawn from the matching
   * list in allExecInstances.
   */
  private final Map<AbstractPModeDeclarationGroupInstance, List<AbstractExecutableInstance>> mappedExecInstances =
      new LinkedHashMap<>();

  /**
   * Add executable to EU
   *
   * @param addToMappedExecutables - has to be used for executables assigned to the timing
   * @param pmdgi - ExecutionUnit
   * @param ei - Executable
   */
  public void addExecutable(final boolean addToMappedExecutables, final AbstractPModeDeclarationGroupInstance pmdgi,
      final AbstractExecutableInstance ei) {
    // Every executable goes into the full map; the flag decides only whether it is also recorded
    // as mapped.
    addToListValueIfNotConatins(allExecInstances, pmdgi, ei);
    if (addToMappedExecutables) {
      addToListValueIfNotConatins(mappedExecInstances, pmdgi, ei);
    }
  }

  private static <Key, ElementValue> boolean
      addToListValueIfNotConatins(final Map<Key, List<ElementValue>> c, final Key k, final ElementValue eV) {
    // Creates an empty list the first time a key is seen, so the add that follows always has a
    // list to go into.
    if (!c.containsKey(k)) {
      c.put(k, new ArrayList<>());
    }
    return GeneralHelpers.nullSafeAdd(c.get(k), eV);
  }

  public Map<AbstractPModeDeclarationGroupInstance, List<AbstractExecutableInstance>> getAllExecInstances() {
    // Live map, not a copy.
    return allExecInstances;
  }

  public Map<AbstractPModeDeclarationGroupInstance, List<AbstractExecutableInstance>> getMappedExecInstances() {
    // Live map, not a copy.
    return mappedExecInstances;
  }

  public CDefine getVfbTraceDefine() {
    // Builds a new define on each call, with RTE_VFB_TRACE set to 1 when VFB trace is enabled in
    // the EcuC RTE settings and 0 otherwise.
    return new CDefine("RTE_VFB_TRACE", CPrimitiveValue.signedValue(getEcucAccessor().rte.isVfbTraceEnabled() ? 1L : 0L));
  }

  /** Get the currently next id for given counter name */
  public int getNextId(final String counterName) {
    // Each counter name gets its own counter starting at 0. getAndIncrement returns the current
    // value before raising it, so "Partition" yields 0 then 1, while "Spinlock" starts at 0 on its
    // own.
    final AtomicInteger counter = counters.computeIfAbsent(counterName, x -> new AtomicInteger());

    return counter.getAndIncrement();
  }


}
