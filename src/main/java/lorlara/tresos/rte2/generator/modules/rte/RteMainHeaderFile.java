package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractLifecycleAPI;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Generates the main header of an RTE with more than one partition, Rte_Main.h: the lifecycle
 * functions that work across the partitions (Rte_Start, Rte_Stop, SchM_Init...) and the
 * partition lifecycle functions meant to be called from outside a partition.
 */
public class RteMainHeaderFile extends RteCHeader {

  /** Name of the main header. */
  public static final String FILE_NAME = "Rte_Main.h";

  /**
   * This header is generated only when there are several partitions. With one partition, the
   * partition header takes over its declarations.
   */
  public RteMainHeaderFile(final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super("include", FILE_NAME, "This file contains Rte lifecycle declarations", javaGenContext, genPhase, "");
    addIncludeDirective("Std_Types.h");
    addIncludeDirective("Rte_Type.h");
    addLifecycleDeclarations();
  }

  private void addLifecycleDeclarations() {
    final IntermediateModel imModel = IntermediateModel.getInstance();
    for (final AbstractLifecycleAPI api : imModel.getLifecycleAPIs()) {
      // Only the lifecycle functions assigned to this header are declared. The others go to the
      // partition headers.
      if (RteMainHeaderFile.class.equals(api.getDeclaredHeaderFile())) {
        addFunctionDeclaration(api.getFunctionPrototype());
      }
    }
    for (final Partition partition : imModel.getPartitions()) {
      for (final AbstractLifecycleAPI api : partition.getLifecycleAPIs()) {
        // Declared with the memory section of the partition that defines it.
        if (RteMainHeaderFile.class.equals(api.getDeclaredHeaderFile())) {
          // Partition functions go to the memory-section-aware declaration section, under the
          // defining partition's name in upper case. The global ones above get no section.
          m_extSmcFuncDeclSection.addFunction(api.getFunctionPrototype(), partition.getName().toUpperCase());
        }
      }
    }
  }
}
