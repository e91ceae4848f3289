package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Generates the internal header of one partition, Rte_Intern&lt;partition&gt;.h: the macros the code
 * of the partition uses (interrupt locks, event macros, time conversion, schedule table start)
 * and the declarations of the buffers that are accessed outside of the partition's source file.
 * It is generated after the partition's source file, whose code adds the event macros it needs.
 */
public class RteInternHeaderFile extends RteCHeader {

  private final Partition m_partition;

  public RteInternHeaderFile(final JavaGenContext javaGenContext, final GenerationPhase genPhase,
      final Partition partition) {
    // The last argument is the partition's memory section name, its name in upper case. A
    // partition named Xp gives Rte_InternXp.h.
    super("include", getFileName(partition),
        "This file contains internal Rte declarations of partition " + RtePartitionCFile.getDisplayName(partition),
        javaGenContext, genPhase, partition.getName().toUpperCase());
    m_partition = partition;
    // The order of these calls is the order of the file's parts: includes, then macros, then
    // declarations.
    addInclusions();
    addMacros();
    addExternalDeclarations();
  }

  /** @return the name of the internal header of the partition */
  public static String getFileName(final Partition partition) {
    return "Rte_Intern" + partition.getName() + ".h";
  }

  private void addInclusions() {
    addIncludeDirective("Rte_Type.h");
    addIncludeDirective("Os.h");
  }

  private void addMacros() {
    addMacros(m_partition.getIntLockMacros());
    // With one partition the EbFastLock macros come with the interrupt lock macros.
    if (IntermediateModel.getInstance().getPartitions().size() > 1) {
      addMacros(m_partition.getEbFastLockMacros());
    }
    // RTE_NS_TO_TICKS needs the partition's counter. Without a counter the macro is left out.
    if (m_partition.getCounter() != null) {
      addMacro(m_partition.getRteNsToTicksMacro());
    }
    addMacros(m_partition.getStartScheduleTableMacro());
    for (final OsTask task : m_partition.getOsTasks()) {
      // Each task of the partition gets its own get-and-clear-events macro.
      addMacro(task.getGetAndClearEvents());
    }
    // The set of event macros is complete only after the partition's source file has been built.
    // That is why this header must be generated after it.
    addMacros(m_partition.getEventMacros());
    // The mode defines the code of the partition uses; those of the SchM type headers are hidden
    // from the RTE core (RTE_CORE), and a partition need not include the component's type header.
    Stream.concat(m_partition.getRteInternalModeDeclarationDefineSets().values().stream(),
        m_partition.getBswInternalModeDeclarationDefineSets().values().stream()).forEach(defineSet -> {
          addMacro(defineSet.getModeTransitionDefine().generateDefinition(true));
          defineSet.getSortedModeDeclarationDefines().forEach(define -> addMacro(define.generateDefinition(true)));
        });
    // The debounced activations of the task bodies keep the state of their alarms with these.
    if (m_partition.isDebouncedActivationNeeded()) {
      addMacro(new CDefineMacro(IRteDefines.RTE_DEBOUNCE_ALARM_INIT));
      addMacro(new CDefineMacro(IRteDefines.RTE_DEBOUNCE_ALARM_READY));
      addMacro(new CDefineMacro(IRteDefines.RTE_DEBOUNCE_ALARM_ACTIVE));
    }
    // The code of the transformer chains checks and records the transformer errors with these.
    if (!m_partition.getAllTransformers().isEmpty()) {
      addMacro(new CDefineMacro(IRteDefines.RTE_XFRM_ERROR_SERVERITY_MASK));
      addMacro(XfrmUtils.getXfrmIsHardErrorMacro());
      addMacro(XfrmUtils.getXfrmIsSoftErrorMacro());
      addMacro(XfrmUtils.generateXfrmUpdateStatusMacro());
      addMacro(XfrmUtils.generateXfrmUpdateStatusAndXfrmErrorMacro());
    }
  }

  /**
   * Declares the buffers of the partition whose declaration belongs to this file, then the
   * parameter buffers it is responsible for, and the partition's non-static functions that are
   * neither API functions nor lifecycle functions: the common initialization and the event wait.
   */
  private void addExternalDeclarations() {
    // Buffers are declared in the partition's own memory section. Parameter buffers, below, use
    // the first partition's section.
    final String memSecName = m_partition.getName().toUpperCase();
    // The buffers are sorted by memory section, so the declarations of one section stay together.
    final List<CVariable> buffers = m_partition.getBuffers().stream()
        .filter(buffer -> RteInternHeaderFile.class.equals(buffer.getDeclaredFile()))
        .map(AbstractBuffer::getVariable)
        .sorted(m_memorySectionComparator)
        .collect(Collectors.toList());
    for (final CVariable buffer : buffers) {
      addGlobalVariableDeclaration(buffer, memSecName);
    }
    // Parameter buffers belong to no partition; the first partition's file defines them, in its
    // section, and the code of every partition may read them.
    final String prmMemSecName = IntermediateModel.getInstance().getPartitions().iterator().next().getName().toUpperCase();
    for (final ParameterBuffer parameterBuffer : IntermediateModel.getInstance().getParameterBuffers()) {
      if (RteInternHeaderFile.class.equals(parameterBuffer.getDeclaredFile())) {
        addGlobalVariableDeclaration(parameterBuffer.getVariable(), prmMemSecName);
      }
    }
    final CFunctionBlock commonInit = m_partition.getRteCommonInitAPI();
    // No declaration is made when the common initialization is missing or empty, since neither
    // case is defined. A static one is declared in the source file itself.
    if (commonInit != null && !commonInit.isEmpty() && !commonInit.getFunctionPrototype().isStatic()) {
      addFunctionDeclaration(commonInit.getFunctionPrototype());
    }
    // Defined by the partition's source file after the task bodies and API functions calling it.
    addFunctionDeclaration(m_partition.getWaitGetClearEventFunction().getFunctionPrototype());
  }
}
