package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCUnit;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractLifecycleAPI;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Generates the main source of an RTE with more than one partition, Rte.c: the lifecycle functions
 * that work across the partitions (Rte_Start, Rte_Stop, SchM_Init...), which call the lifecycle
 * functions of the partitions, and the BSW scheduler functions shared by several partitions.
 */
public class RteMainCFile extends RteCUnit {

  /**
   * This writes src/Rte.c. It has no memory section name of its own.
   */
  public RteMainCFile(final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super("src" + "/" + "Rte.c", "This file contains the Rte lifecycle implementation", javaGenContext, genPhase, "");
    addInclusions();
    addFunctions();
  }

  private void addInclusions() {
    // RTE_CORE opens the inclusion section. The component type headers read after it therefore
    // hide their #ifndef RTE_CORE parts.
    getInclusionSection().addMacro(new CDefineMacro("RTE_CORE"));
    addIncludeDirective("Std_Types.h");
    addIncludeDirective("Os.h");
    addIncludeDirective("Rte_Type.h");
    addIncludeDirective("Rte_Hook.h");
    addIncludeDirective(RteMainHeaderFile.FILE_NAME);
    addIncludeDirective("Rte_Partitioning.h");
    for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
      // Not the internal headers: each defines Rte_IntLock, RTE_NS_TO_TICKS... for its partition.
      addIncludeDirective(RteMainPartitionHeader.getFileName(partition));
    }
  }

  private void addFunctions() {
    final IntermediateModel imModel = IntermediateModel.getInstance();
    // The set keeps the lifecycle functions first. A shared SchM function reached through several
    // partitions or modules is defined only once.
    final Set<CFunctionBlock> functions = new LinkedHashSet<>();
    for (final AbstractLifecycleAPI api : imModel.getLifecycleAPIs()) {
      functions.add(api);
    }
    // RTE_ONLY generates no BSW scheduler code, so no shared SchM function is defined in that
    // phase.
    if (!GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
      for (final Partition partition : imModel.getPartitions()) {
        for (final BswModuleInstance bswmi : partition.getBswModuleInstances()) {
          for (final BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
            for (final AbstractSchMAPIFunction apiFunction : bsnp.getSchMAPIFunctions().values()) {
              if (apiFunction.isSharedAcrossPartitions()) {
                functions.add(apiFunction.getCFunctionBlock());
                // The module interlink header declares it, as in the partition source files.
                addIncludeDirective("SchM_" + bsnp.getName() + bswmi.getPostfix() + ".h");
              }
            }
          }
        }
      }
    }
    for (final CFunctionBlock function : functions) {
      // Empty functions are neither declared nor defined.
      if (function.isEmpty()) {
        continue;
      }
      // A static function is declared at the top of this file, since no header declares it. A
      // non-static one is only defined here.
      if (function.getFunctionPrototype().isStatic()) {
        addFunctionDeclarationAndDefinition(function);
      } else {
        addFunctionDefinition(function);
      }
    }
  }
}
