package lorlara.tresos.rte2.generator;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.com.IReceiveTransformable;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureType;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.preprocessor.APIAndRunnableAllocator;
import lorlara.tresos.rte2.preprocessor.BswAPIAndModuleEntityAllocator;
import lorlara.tresos.rte2.preprocessor.BswEventInstanceAllocator;
import lorlara.tresos.rte2.preprocessor.BswModuleInstanceAllocator;
import lorlara.tresos.rte2.preprocessor.BufferQueueIPChannelAllocator;
import lorlara.tresos.rte2.preprocessor.ComponentInstanceAllocator;
import lorlara.tresos.rte2.preprocessor.DataConsistencyAllocator;
import lorlara.tresos.rte2.preprocessor.DataMappingsAllocator;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.preprocessor.EADataConsistencyAllocator;
import lorlara.tresos.rte2.preprocessor.RteEventInstanceAllocator;
import lorlara.tresos.rte2.preprocessor.RteLifecycleAPIAllocator;
import lorlara.tresos.rte2.preprocessor.SwcToBswMappingAllocator;
import lorlara.tresos.rte2.preprocessor.TaskAllocator;
import lorlara.tresos.rte2.verifier.BswConfigurationVerifier;
import lorlara.tresos.rte2.verifier.GeneralConfigurationVerifier;
import lorlara.tresos.rte2.verifier.RteConfigurationVerifier;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import eb.tresos.swcutils.api.asr40.AbstractBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.asr40.TargetDepBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.asr40.TargetIndepBaseTypePropertiesAccessor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Start of a run of the RTE generator and the BSW module description generator: builds the
 * intermediate model from the ECU configuration and the AUTOSAR model, runs the allocators of the
 * preprocessor and the verifiers, and reports what they find.
 */
public abstract class AbstractRteGenerator {

  /** Name of the run variable under which templates find the {@link RteGenContext}. */
  public static final String RTE_GEN_CONTEXT_VARIABLE = "rte.genContext";

  /** The generators that build the intermediate model. */
  public enum GENERATOR {
    /** The RTE and BSW scheduler sources and headers. */
    RTE,
    /** The BSW module description of the RTE. */
    BSWMD
  }

  /** @return the generator this is */
  protected abstract GENERATOR getCurrent();

  /**
   * Builds and checks the intermediate model. Every status found is reported to the context.
   *
   * @param context the current code generator context
   * @return the model, or null when an error was found
   */
  protected IntermediateModel prepareModel(final CodeGeneratorContext context) {
    // The findings are collected on a fresh OK status, and only its children are passed on to the
    // context.
    final APIOperationStatus status = APIOperationStatus.getOkStatus();
    final IntermediateModel imModel = prepareModel(context, status);
    for (final OperationStatus child : status.getChildren()) {
      context.addMessage(child);
    }
    return imModel;
  }

  /**
   * The verify mode: builds and checks the intermediate model like a generation run, but writes
   * no file. The findings go to status.
   *
   * @param context the current code generator context
   * @param status receives the findings
   */
  public void verifySystemModel(final CodeGeneratorContext context, final APIOperationStatus status) {
    try {
      prepareModel(context, status);
    } catch (final RuntimeException e) {
      // In RTE debug mode the exception propagates with its own stack trace instead of becoming a
      // status.
      if (IntermediateModel.isRteDebug()) {
        throw e;
      }
      showFatalErrorMessage(status, e);
    } finally {
      // This runs even when the exception is rethrown, so the next run never finds the model of
      // this one.
      IntermediateModel.resetInstance();
    }
  }

  /**
   * Adds a fatal error status for an exception that was not expected during a run.
   *
   * @param status receives the error
   * @param e the exception
   */
  protected void showFatalErrorMessage(final APIOperationStatus status, final RuntimeException e) {
    final StringWriter stackTrace = new StringWriter();
    e.printStackTrace(new PrintWriter(stackTrace));
    // {0} is the generator name (RTE or BSWMD), {1} the exception text and {2} the printed stack
    // trace. The trace is also set on the status itself.
    final OperationStatus fatal = status.addStatus(APIOperationStatus.createErrorStatus("RTE_FATAL_ERROR",
        "The {0} generator stopped because of an unexpected error: {1}\n{2}", getCurrent().name(),
        String.valueOf(e), stackTrace.toString()));
    fatal.setStackTrace(e.getStackTrace());
  }

  /**
   * Builds the intermediate model: reads the module configurations, runs the allocators in the
   * order of their inputs and then the verifiers. An error stops the preparation.
   *
   * @return the model, or null when an error was found
   */
  private IntermediateModel prepareModel(final CodeGeneratorContext context, final APIOperationStatus status) {
    final DCtxt rteConfig = EcuCDataModelAccessor.getModuleConfig("Rte", context);
    final DCtxt osConfig = EcuCDataModelAccessor.getModuleConfig("Os", context);
    final DCtxt comConfig = EcuCDataModelAccessor.getModuleConfig("Com", context);
    final EcuCDataModelAccessor ecucAccessor = new EcuCDataModelAccessor(rteConfig, osConfig, comConfig);

    final IAUTOSAR autosarRoot = (IAUTOSAR) DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class,
        context.getDCtxtVariable());
    // Returns before the model is created and before the context variable is set, and no status is
    // added. The caller then gets null without any message.
    if (autosarRoot == null) {
      return null;
    }

    final IntermediateModel imModel = IntermediateModel.create(ecucAccessor);
    final RteGenContext rteGenContext = new RteGenContext(new JavaGenContext(context), imModel);
    imModel.setRteGenContext(rteGenContext);
    // The templates look this variable up by the literal "rte.genContext", so the constant's value
    // must stay equal to it.
    context.getVariables().put(RTE_GEN_CONTEXT_VARIABLE, rteGenContext);

    final GenerationPhase generationPhase = imModel.getGenerationPhase();
    // The ECU configuration is made for one ECU; its Rte module configuration names it.
    final String ecuId = rteConfig != null ? rteConfig.getShortName() : null;

    // Without the target's base type information the target independent properties are used.
    final AbstractBaseTypePropertiesAccessor baseTypeProperties =
        TargetDepBaseTypePropertiesAccessor.isAvailable(ecucAccessor.getRteConfigurationNode())
            ? new TargetDepBaseTypePropertiesAccessor(ecucAccessor.getRteConfigurationNode())
            : new TargetIndepBaseTypePropertiesAccessor();

    // Each stage below needs the results of the stages before it. The status checks stop the run
    // before an allocator works on incomplete input.
    new DataTypesAllocator(autosarRoot, baseTypeProperties, ecuId).allocate(status);
    // The platform types must be among the allocated types; every later step uses them.
    ImplementationDataTypes.getInstance().verifyStdImplementationDataType(status);
    if (!status.isOk()) {
      return null;
    }
    new ComponentInstanceAllocator(autosarRoot, ecuId).allocate(status);
    new BswModuleInstanceAllocator(autosarRoot, ecuId).allocate(status);
    if (!status.isOk()) {
      return null;
    }
    new APIAndRunnableAllocator(autosarRoot, ecuId).allocate(status);
    new BswAPIAndModuleEntityAllocator(autosarRoot, ecuId).allocate(status);
    new SwcToBswMappingAllocator(autosarRoot, ecuId).allocate(status);
    if (!status.isOk()) {
      return null;
    }
    new DataMappingsAllocator(autosarRoot, ecuId).allocate(status);
    // These two allocators are kept because their mode tasks can be allocated only after the check
    // below.
    final RteEventInstanceAllocator rteEventInstanceAllocator = new RteEventInstanceAllocator(autosarRoot, ecuId);
    rteEventInstanceAllocator.allocate(status);
    final BswEventInstanceAllocator bswEventInstanceAllocator = new BswEventInstanceAllocator(autosarRoot, ecuId);
    bswEventInstanceAllocator.allocate(status);
    if (!status.isOk()) {
      return null;
    }
    // The tasks of a mode switch event group are known only when all its events are allocated.
    rteEventInstanceAllocator.allocateModeTasks();
    bswEventInstanceAllocator.allocateModeTasks();
    // The clients are merged per task of their calling executables, which are mapped by now.
    allocateClients(imModel);

    // The mapping scenario of a task follows from the events mapped to it; the task chains and
    // event buffers of the task allocation need it.
    TaskAllocator.calculateMappingScenarioTasks();
    TaskAllocator.calculateMappingScenarioISRs();
    new TaskAllocator(autosarRoot, ecuId).allocate(status);
    if (!status.isOk()) {
      return null;
    }
    allocateOsObjectsAndComCallbacks(imModel);

    // The per-partition loop below fills rbs2accessingTasks, which the coherency groups read, so
    // the loop must run before them.
    new BufferQueueIPChannelAllocator(autosarRoot, ecuId).allocate(generationPhase);
    final DataConsistencyAllocator dataConsistencyAllocator = new DataConsistencyAllocator(autosarRoot, ecuId);
    for (final Partition partition : imModel.getPartitions()) {
      dataConsistencyAllocator.allocate(partition);
    }
    DataConsistencyAllocator.allocateIPChannelDataConsistency();
    // A coherency group overrides the mechanisms of its buffers and channels computed above.
    CoherencyGroup.allocateDataConsistency(imModel.getCoherencyGroupValues());
    for (final CoherencyGroup coherencyGroup : imModel.getCoherencyGroupValues()) {
      // Both allocations need the mechanisms just decided by allocateDataConsistency.
      coherencyGroup.allocateOsResource(dataConsistencyAllocator.rbs2accessingTasks);
      coherencyGroup.allocateSpinlock();
    }
    // The other channels get their own spinlock and OS resource for the mechanisms decided above.
    for (final AbstractIPChannel smcChannel : imModel.getSmcIpChannelsAndGroups()) {
      // The null checks leave in place a spinlock or OS resource that a coherency group already
      // set for a channel.
      if (smcChannel.isSpinlockAllocationRequired() && smcChannel.getOsSpinlock() == null) {
        smcChannel.setOsSpinlockAndAddAccessingPartitions(
            ecucAccessor.rte.getSpinlockAllocationStrategy().allocate(smcChannel));
      }
      if (smcChannel.getOsResource() == null) {
        smcChannel.allocateOsResourceAndAddToTasks();
      }
    }
    final EADataConsistencyAllocator eaDataConsistencyAllocator =
        new EADataConsistencyAllocator(autosarRoot, ecuId, generationPhase, status);
    for (final Partition partition : imModel.getPartitions()) {
      eaDataConsistencyAllocator.allocate(partition);
    }
    if (!status.isOk()) {
      return null;
    }
    // The component data structures come after the data consistency steps, whose buffers their
    // entries refer to.
    allocateComponentDataStructures(imModel);
    // The trace hooks the APIs call are known from here on, also to runs that write no C code.
    imModel.getPartitions().stream().flatMap(partition -> partition.getAtomicComponentInstances().stream())
        .forEach(swci -> swci.getRteAPIFunctions().values().forEach(AbstractAPIFunction::allocateTraceHooks));
    // The common initialization of the lifecycle APIs is built from the buffers and channels.
    new RteLifecycleAPIAllocator(autosarRoot, ecuId).allocate(generationPhase);

    // The general checks run in every generation phase. FULL and RTE_CONTRACT run the RTE and the
    // BSW checks as well.
    new GeneralConfigurationVerifier(status).verify();
    // The RTE checks only matter where the RTE is generated, the BSW checks where the BSW
    // scheduler is.
    if (!GenerationPhase.BSW_SCHED_ONLY.equals(generationPhase)) {
      new RteConfigurationVerifier(false, status).verify();
    }
    if (!GenerationPhase.RTE_ONLY.equals(generationPhase)) {
      new BswConfigurationVerifier(status).verify();
    }
    // Findings of the verifiers also yield null, although the model is complete.
    return status.isOk() ? imModel : null;
  }

  /**
   * Merges the clients of each called operation into one per task and kind, gives each its client
   * data structure (of the operation's type, with a timestamp where the call has a timeout) and
   * numbers the clients of a server from 0, as its request dispatch expects.
   */
  private static void allocateClients(final IntermediateModel imModel) {
    // The counter map is shared by all partitions, so a server's client ids stay unique across
    // partitions.
    final Map<Object, Long> nextClientIds = new HashMap<>();
    for (final Partition partition : imModel.getPartitions()) {
      // Only operations that have a call API function get clients. The SWC operations come before
      // the BSW ones.
      final List<AbstractROperationInstance<?, ?, ?>> rois = Stream.<AbstractROperationInstance<?, ?, ?>>concat(partition.getSwcROperationInstances(),
          partition.getBswROperationInstances()).filter(roi -> roi.getCallAPIFunction() != null).collect(Collectors.toList());
      for (final AbstractROperationInstance<?, ?, ?> roi : rois) {
        roi.mergeClients();
        final ClientDataStructureType type = new ClientDataStructureType("Rte_ClientDataStructureType_" + roi.getUniqueIdentifier(),
            roi.getTimeout() > 0);
        partition.addClientDataStructureType(type);
        roi.setClientDataStructureType(type);
        // Clients of one server share its request queue, so their ids are counted per server.
        final AbstractPOperationInstance<?, ?> poi = roi.getConnectedOperationInstance();
        // The server key is the operation invoked event instance if there is one, otherwise the
        // provided operation. An unconnected required operation counts its clients on its own.
        final Object server = poi == null ? roi : poi.getOperationInvokedEventInstance() != null ? poi.getOperationInvokedEventInstance() : poi;
        for (final AbstractClient client : roi.getClients()) {
          // merge returns the new count, so the first client of a server gets 0 and its third gets
          // 2, e.g. Rte_ClientDataStructure_<id>_2.
          final long clientId = nextClientIds.merge(server, 1L, Long::sum) - 1;
          final ClientDataStructureInstance cds = new ClientDataStructureInstance(type,
              "Rte_ClientDataStructure_" + roi.getUniqueIdentifier() + "_" + clientId, client);
          client.setClientDataStructure(cds);
          client.setClientId(clientId);
          partition.addClientDataStructure(cds);
        }
      }
    }
  }

  /**
   * Completes the component data structures: first the entries of the APIs of all instances (their
   * buffers are allocated by now), then the instances of the structures and their initial values.
   */
  private static void allocateComponentDataStructures(final IntermediateModel imModel) {
    for (final Partition partition : imModel.getPartitions()) {
      for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
        // All section entries of a partition are added before any of its structure instances is
        // used below.
        swci.getRteAPIFunctions().values().forEach(AbstractAPIFunction::allocateSectionEntry);
      }
      // A per-instance memory gets a handle (pointer to its buffer) where the CDS needs entries.
      partition.getPerInstanceMemories().stream().filter(pim -> pim.getAtomicSoftwareComponentInstance().isCdsEntryRequired())
          .forEach(pim -> pim.getAtomicSoftwareComponentInstance().getComponentDataStructure().addPimHandlesSectionEntry(pim));
      for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
        // The result is discarded; the call is made for its effect, between the section entries
        // above and their initial values below.
        swci.getComponentDataStructureInstance();
        swci.getRteAPIFunctions().values().forEach(AbstractAPIFunction::allocateSectionEntryInit);
      }
      // The same filter as above, so the handle element looked up by getCdsTypeName exists. It is
      // initialised with the address of the memory's buffer variable.
      partition.getPerInstanceMemories().stream().filter(pim -> pim.getAtomicSoftwareComponentInstance().isCdsEntryRequired())
          .forEach(pim -> pim.getAtomicSoftwareComponentInstance().getComponentDataStructureInstance()
              .getElement(pim.getCdsTypeName()).setInitValue(pim.getPerInstanceMemoryBuffer().getVariable().getAddress()));
    }
  }

  /**
   * Allocates the OS objects of the APIs (timeout alarms, ...), which belong to the tasks of their
   * events, and the timeout factors and notifications of the Com signals and signal groups, which
   * depend on the events they trigger.
   */
  private static void allocateOsObjectsAndComCallbacks(final IntermediateModel imModel) {
    for (final Partition partition : imModel.getPartitions()) {
      for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
        // The OS objects belong to the tasks of the events, so this runs only after the task
        // allocation.
        swci.getRteAPIFunctions().values().forEach(AbstractAPIFunction::allocateOsObjects);
      }
      for (final BswModuleInstance bswmi : partition.getBswModuleInstances()) {
        for (final BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
          bsnp.getSchMAPIFunctions().values().forEach(AbstractAPIFunction::allocateOsObjects);
        }
      }
      for (final Transformable signalOrGroup : partition.getAllSignalAndSignalGroups()) {
        // Only receiving signals and groups have an alive timeout handler. Callbacks are allocated
        // for every signal and group.
        if (signalOrGroup instanceof IReceiveTransformable) {
          ((IReceiveTransformable) signalOrGroup).getAliveTimeoutHandler().allocateComTimeoutFactorsForRvdis();
        }
        signalOrGroup.allocateCallbacks();
      }
    }
  }
}
