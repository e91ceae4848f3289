package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCUnit;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractLifecycleAPI;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.api.mode.InterPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generates the C source of one partition, Rte&lt;partition&gt;.c: the buffers, queues and other
 * variables of the partition, its API functions, task bodies, interrupt bodies, callbacks and
 * lifecycle functions. With a single partition it also holds the partition independent lifecycle
 * functions (Rte_Start, SchM_Init...), which otherwise go to the main source file.
 */
public class RtePartitionCFile extends RteCUnit {

  private final Partition m_partition;
  private final IntermediateModel m_imModel;
  /**
   * This is also true when there are no partitions, as the check uses "<= 1".
   */
  private final boolean m_singlePartition;

  public RtePartitionCFile(final JavaGenContext javaGenContext, final Partition partition,
      final GenerationPhase genPhase) {
    // A partition named Xp gives src/RteXp.c, with memory section XP.
    super("src" + "/" + "Rte" + partition.getName() + ".c",
        "This file contains the Rte implementation of partition " + getDisplayName(partition),
        javaGenContext, genPhase, partition.getName().toUpperCase());
    m_partition = partition;
    m_imModel = IntermediateModel.getInstance();
    m_singlePartition = m_imModel.getPartitions().size() <= 1;

    // Variables are added before functions, so the function bodies come after the variables they
    // use.
    addInclusions();
    addVariables();
    addFunctions();
  }

  /** The partition's name for comments: its Os application, or "default" for the unnamed one. */
  static String getDisplayName(final Partition partition) {
    // The first character of the name is dropped: a name "xA" shows as "A". Only the unnamed
    // partition shows as "default".
    return partition.getName().isEmpty() ? "default" : partition.getName().substring(1);
  }

  private void addInclusions() {
    // RTE_CORE must be defined before any component header is read, so it opens the includes.
    getInclusionSection().addMacro(new CDefineMacro("RTE_CORE"));

    addIncludeDirective("Std_Types.h");
    addIncludeDirective("Os.h");
    addIncludeDirective("TSMem.h");
    addIncludeDirective("Rte_Type.h");
    addIncludeDirective("Rte_Hook.h");
    // Rte_Main.h and Rte_Partitioning.h exist only with several partitions.
    if (!m_singlePartition) {
      addIncludeDirective(RteMainHeaderFile.FILE_NAME);
      addIncludeDirective("Rte_Partitioning.h");
    }
    addIncludeDirective(RteMainPartitionHeader.getFileName(m_partition));
    addIncludeDirective(RteInternHeaderFile.getFileName(m_partition));
    // The defines header exists under the same condition as in the generator.
    if (m_imModel.getEcucAccessor().isComConfigured() || m_imModel.getEcucAccessor().isLdComConfigured()
        || m_imModel.getEcucAccessor().rte.isDetUsageEnabled()) {
      addIncludeDirective("Rte_Defines" + m_partition.getName() + ".h");
    }
    if (m_imModel.getEcucAccessor().rte.isDetUsageEnabled()) {
      addIncludeDirective("Det.h");
    }
    // The COM, LdCom, callback, NvM and component headers are included only in FULL and RTE_ONLY.
    // BSW_SCHED_ONLY generates none of the code that uses them.
    final boolean rtePhase = GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase);
    if (rtePhase && m_imModel.getEcucAccessor().isComConfigured()) {
      addIncludeDirective("Com.h");
    }
    if (rtePhase && m_imModel.getEcucAccessor().isLdComConfigured()) {
      addIncludeDirective("LdCom.h");
    }
    // The transformer modules declare the functions the transformer chains of the partition call.
    m_partition.getAllTransformers().stream().filter(transformer -> transformer.getTransformerModuleInfo() != null)
        .forEach(transformer -> addIncludeDirective(transformer.getTransformerModuleInfo().getModuleName() + ".h"));
    if (rtePhase && !m_partition.getCallbacks().isEmpty()) {
      addIncludeDirective("Rte_Cbk.h");
    }
    if (rtePhase && m_partition.isNvMIncludeNeeded()) {
      addIncludeDirective("NvM.h");
    }
    if (m_imModel.hasIocChannels()) {
      addIncludeDirective("Ioc.h");
    }
    // With a single partition the SMC header is never included, whatever channels exist.
    if (!m_singlePartition && m_imModel.hasSmcChannels()) {
      addIncludeDirective(RteSmcHeader.FILE_NAME);
    }
    if (m_partition.isRteUserCalloutEADefined()) {
      addIncludeDirective(RteUserDefinedExclusiveAreaHeader.FILE_NAME);
    }
    // With RIPS support the buffers (data handles among them) are declared in the buffers header.
    if (m_imModel.getEcucAccessor().rte.isRteRipsSupportEnabled()) {
      addIncludeDirective("Rte_Buffers.h");
    }
    // The component headers declare the runnables the task bodies call. The buffers the component
    // data structure instances point to are declared by the shared components header (data
    // handles) and the NvM data header (memories mapped to NV RAM).
    if (rtePhase) {
      addIncludeDirective("Rte_Components_Shared.h");
      addIncludeDirective("Rte_NvMData.h");
      for (final AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances()) {
        // NV block components have no header, so none is included for them.
        if (!(swci instanceof NvSoftwareComponentInstance)) {
          addIncludeDirective("Rte_" + swci.getComponentTypeName() + ".h");
        }
      }
    }
    // The module interlink headers declare the schedulable entities of the BSW modules.
    if (!GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
      for (final BswModuleInstance bswmi : m_partition.getBswModuleInstances()) {
        for (final BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
          addIncludeDirective("SchM_" + bsnp.getName() + bswmi.getPostfix() + ".h");
        }
      }
    }
  }

  /**
   * Defines the variables of the partition. Each variable is put into the section of the kind of
   * object it belongs to; buffers only when this file defines them. The SMC buffers have their
   * own files, and the parameter variables, which belong to no partition, are defined by the
   * file of the first partition.
   */
  private void addVariables() {
    final Map<CVariable, SECTION> sections = getSections();
    // The SMC variables are excluded from the start, because their own files define them. The
    // excluded set is a copy, so adding to it leaves the model unchanged.
    final Set<CVariable> excluded = new LinkedHashSet<>(m_imModel.getSmcBuffers().getSmcVariables());
    for (final AbstractBuffer buffer : m_partition.getBuffers()) {
      // Buffers defined in another file still get a BUFFER section in getSections, but are
      // filtered out here.
      if (!RtePartitionCFile.class.equals(buffer.getDefinedFile())) {
        excluded.add(buffer.getVariable());
      }
    }
    // The check is by identity with the first partition, the same one RteInternHeaderFile uses for
    // the parameter buffers' section.
    if (m_imModel.getPartitions().iterator().next() != m_partition) {
      excluded.addAll(m_imModel.getParameterVariables());
    }
    // The members of the component data structures are declared by their types only.
    m_partition.getComponentDataStructures().values().forEach(cds -> excluded.addAll(cds.getElements()));
    // An NV block component has no header, so no code reaches its instance handle, which would
    // take the address of an instance declared nowhere before it.
    m_partition.getAtomicComponentInstances().stream().filter(NvSoftwareComponentInstance.class::isInstance)
        .forEach(swci -> excluded.add(swci.getInstHandle()));
    // A phase defines the partition state of the lifecycle it generates only; BSW_SCHED_ONLY
    // defines no component data.
    if (GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
      // FULL defines both the RTE and the SchM partition state. Each single phase leaves out the
      // state of the other.
      excluded.add(m_partition.getSchMStateVariable());
    } else if (GenerationPhase.BSW_SCHED_ONLY.equals(m_genPhase)) {
      excluded.add(m_partition.getRteStateVariable());
      for (final AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances()) {
        excluded.add(swci.getInstHandle());
        excluded.add(swci.getComponentDataStructureInstance());
      }
    }
    // A section is handed over in one run, so its variables stay together (RteCUnit keeps one
    // list per section).
    final Map<SECTION, List<CVariable>> bySection = new LinkedHashMap<>();
    for (final CVariable variable : m_partition.getPartitionVariables()) {
      // Null entries of the partition variables are skipped.
      if (variable != null && !excluded.contains(variable)) {
        // A variable with no entry in getSections goes to GENERIC. Sections appear in the order of
        // their first variable, and each keeps its variables' order.
        bySection.computeIfAbsent(sections.getOrDefault(variable, SECTION.GENERIC), s -> new ArrayList<>()).add(variable);
      }
    }
    bySection.forEach((section, variables) -> variables.forEach(variable -> addGlobalVariable(variable, section)));
  }

  private Map<CVariable, SECTION> getSections() {
    final Map<CVariable, SECTION> sections = new LinkedHashMap<>();
    // putAll keeps the first section a variable got (putIfAbsent). The direct put calls below
    // override any earlier entry, so reordering these lines can move variables between sections.
    m_partition.getBuffers().forEach(buffer -> sections.put(buffer.getVariable(), SECTION.BUFFER));
    putAll(sections, m_partition.getIrvHandleVariables(), SECTION.IRVHANDLE);
    putAll(sections, m_partition.getTransformerVariables(), SECTION.TRANSFORMERVAR);
    putAll(sections, m_partition.getAliveTimeoutCounterVariables(), SECTION.ALIVETIMEOUT);
    putAll(sections, m_partition.getLdComTpCbkControlInfoVariables(), SECTION.LDCOMTPCBK);
    putAll(sections, m_partition.getReceiveQueueInstances(), SECTION.RECEIVEQUEUEDEFINITIONS);
    putAll(sections, m_partition.getClientRequestDataInstances().values(), SECTION.CRDI);
    putAll(sections, m_partition.getActiveCDSPointers(), SECTION.CDSPTR);
    putAll(sections, m_partition.getOperationRequestSequenceCounters(), SECTION.ORSC);
    putAll(sections, m_partition.getTaskExecutionCounters(), SECTION.EXECOUNTER);
    for (final TaskChain taskChain : m_partition.getTaskChains()) {
      sections.put(taskChain.getTaskChainCounterVariable(), SECTION.TASKCHAIN);
    }
    if (m_imModel.getEcucAccessor().rte.isDetUsageEnabled()) {
      // These DET tables exist only with DET usage enabled. Without it they get no DET section and
      // fall back to GENERIC.
      sections.put(DetHelpers.getIllegalInvocationTable(m_partition), SECTION.DET);
      sections.put(DetHelpers.getTaskEasArrayVar(m_partition), SECTION.DET);
      sections.put(DetHelpers.getIntLockTaskVar(m_partition), SECTION.DET);
    }
    putAll(sections, m_partition.getDummyDirtyFlags(), SECTION.DIRTYFLAG);
    putAll(sections, m_partition.getServerInvocationQueues(), SECTION.SIQI);
    putAll(sections, m_partition.getTransformerHardErrorQueues(), SECTION.THEQI);
    putAll(sections, m_partition.getModeReceiveQueues(), SECTION.MODEQUEUE);
    putAll(sections, m_partition.getModeSwitchSynchFlags(), SECTION.MODESYNCFLAG);
    putAll(sections, m_partition.getModeCounterVariables(), SECTION.MODECOUNTERS);
    putAll(sections, m_partition.getClientDataStructureInstances(), SECTION.CDSD);
    // The reference table of the parameter groups takes their addresses, so it follows them.
    if (!m_imModel.getPrmDataGroupInstances().isEmpty()
        && m_imModel.getEcucAccessor().rte.getCalibrationSupport().getCalibrationReference(m_imModel) != null) {
      // Without parameter groups or a calibration reference, the table gets no PRMREFTAB section.
      sections.put(m_imModel.getRteParameterRefTab(), SECTION.PRMREFTAB);
    }
    for (final AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances()) {
      // Either handle may be null, and a null handle gets no section.
      if (swci.getInstHandle() != null) {
        sections.put(swci.getInstHandle(), SECTION.IHD);
      }
      if (swci.getComponentDataStructureInstance() != null) {
        sections.put(swci.getComponentDataStructureInstance(), SECTION.CDS);
      }
    }
    return sections;
  }

  private static void putAll(final Map<CVariable, SECTION> sections, final Collection<? extends CVariable> variables,
      final SECTION section) {
    for (final CVariable variable : variables) {
      if (variable != null) {
        // Null variables are skipped. A variable already mapped keeps its section.
        sections.putIfAbsent(variable, section);
      }
    }
  }

  /**
   * Adds the functions of the partition. A function reached on several ways (an initialization
   * batch is also a lifecycle function) is defined once.
   */
  private void addFunctions() {
    final Set<CFunctionBlock> functions = new LinkedHashSet<>();

    // API functions are built in FULL and RTE_ONLY only.
    if (!GenerationPhase.BSW_SCHED_ONLY.equals(m_genPhase)) {
      // An API named per component type (the implicit ones) serves all its instances: written once.
      final Set<String> apiFunctionNames = new LinkedHashSet<>();
      for (final AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances()) {
        for (final AbstractAPIFunction apiFunction : swci.getRteAPIFunctions().values()) {
          // Deduplication is by function name. A later instance with an API of the same name
          // reuses the first instance's function block and adds no declaration of its own.
          if (apiFunctionNames.add(apiFunction.getCFunctionBlock().getFunctionPrototype().getName())) {
            functions.add(apiFunction.getCFunctionBlock());
            // No header declares the functions of a multiply instantiated component, whose
            // instance data structures take their addresses.
            if (swci.isSupportsMultipleInstantiation()) {
              addFunctionDeclaration(apiFunction.getCFunctionBlock().getFunctionPrototype());
            }
          }
        }
      }
    }
    if (!GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
      for (final BswModuleInstance bswmi : m_partition.getBswModuleInstances()) {
        for (final BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
          for (final AbstractSchMAPIFunction apiFunction : bsnp.getSchMAPIFunctions().values()) {
            // Functions shared across partitions are defined once, in the main source file.
            if (m_singlePartition || !apiFunction.isSharedAcrossPartitions()) {
              functions.add(apiFunction.getCFunctionBlock());
            }
          }
        }
      }
    }

    // A missing common initialization is left out. An empty one is skipped later in addFunction.
    if (m_partition.getRteCommonInitAPI() != null) {
      functions.add(m_partition.getRteCommonInitAPI());
    }
    for (final AbstractPartitionLifecycleAPI lifecycleAPI : m_partition.getLifecycleAPIs()) {
      functions.add(lifecycleAPI);
    }
    // The partition-independent lifecycle functions land here only when there is a single
    // partition.
    if (m_singlePartition) {
      for (final AbstractLifecycleAPI lifecycleAPI : m_imModel.getLifecycleAPIs()) {
        functions.add(lifecycleAPI);
      }
    }

    // BSW_SCHED_ONLY generates the tasks of the BSW scheduler only, RTE_ONLY the others only.
    // A chained task hands over to the next one through its chain's function, defined once.
    final Set<TaskChain> taskChains = new LinkedHashSet<>();
    for (final OsTask task : m_partition.getOsTasks()) {
      // Tasks that are not generated are skipped in every phase.
      if (task.isGenerated() && (task.isSchMTask() ? !GenerationPhase.RTE_ONLY.equals(m_genPhase)
          : !GenerationPhase.BSW_SCHED_ONLY.equals(m_genPhase))) {
        functions.add(task.getCFunctionBlock());
        // Only the first task of a chain reached here adds the chain's next-task function, so each
        // chain gets one.
        if (task.isPartOfTaskChain() && taskChains.add(task.getTaskChain())) {
          functions.add(task.getTaskChain().getChainNextTaskFunction(task, m_partition));
        }
      }
    }
    // Interrupt bodies are added in every phase.
    for (final OsTask interrupt : m_partition.getInterrupts()) {
      functions.add(interrupt.getCFunctionBlock());
    }
    if (m_partition.getWaitGetClearEventFunction() != null) {
      functions.add(m_partition.getWaitGetClearEventFunction());
    }
    functions.addAll(m_partition.getCallbacks());
    functions.addAll(m_partition.getRetransformerFunctions());

    // The set's insertion order is the order of the definitions in the file.
    for (final CFunctionBlock function : functions) {
      addFunction(function);
    }

    // The inter-partition mode disabling access functions exist once the code calling them is
    // built (just above, or in an earlier partition's file), so they are added last.
    final Set<InterPartitionModeDisablingDependency> mdds =
        new LinkedHashSet<>(m_partition.getEnableInterPartitionModeDisablingDependencys());
    mdds.addAll(m_partition.getDisableInterPartitionModeDisablingDependencys());
    mdds.addAll(m_partition.getIsSetInterPartitionModeDisablingDependencys());
    for (final InterPartitionModeDisablingDependency mdd : mdds) {
      mdd.getAccessFunctions(m_partition).forEach(this::addFunction);
    }

    // The DET functions go to the internal function definition section, after all the others.
    DetHelpers.generateDetFunctions(m_partition, getInternalFunctionDefinitionSection());
  }

  /**
   * Static functions are declared at the top of the file; the others by the headers (those of a
   * multiply instantiated component in addFunctions). Empty
   * functions are left out.
   */
  private void addFunction(final CFunctionBlock function) {
    // An empty function produces neither a declaration nor a definition.
    if (function.isEmpty()) {
      return;
    }
    if (function.getFunctionPrototype().isStatic()) {
      addFunctionDeclarationAndDefinition(function);
    } else {
      addFunctionDefinition(function);
    }
  }
}
