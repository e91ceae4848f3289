package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractLifecycleAPI;
import lorlara.tresos.rte2.model.api.lifecycle.RtePartitionDebugInitExt;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Generates the header of one partition, Rte_Main&lt;partition&gt;.h: the lifecycle functions of the
 * partition (Rte_Start&lt;partition&gt;, SchM_Init&lt;partition&gt;, initialization runnable batches...).
 * With a single partition there is no main header, so this one also declares the partition
 * independent lifecycle functions.
 */
public class RteMainPartitionHeader extends RteCHeader {

  public RteMainPartitionHeader(final JavaGenContext javaGenContext, final GenerationPhase genPhase,
      final Partition partition) {
    super("include", getFileName(partition),
        "This file contains Rte lifecycle declarations of partition " + RtePartitionCFile.getDisplayName(partition),
        javaGenContext, genPhase, partition.getName().toUpperCase());
    addIncludeDirective("Std_Types.h");
    addIncludeDirective("Rte_Type.h");
    addLifecycleDeclarations(partition);
  }

  /** @return the name of the header of the partition */
  public static String getFileName(final Partition partition) {
    // A partition named Xp gives Rte_MainXp.h.
    return "Rte_Main" + partition.getName() + ".h";
  }

  private void addLifecycleDeclarations(final Partition partition) {
    final IntermediateModel imModel = IntermediateModel.getInstance();
    // "<= 1" also treats zero partitions as the single-partition case.
    final boolean singlePartition = imModel.getPartitions().size() <= 1;
    if (singlePartition) {
      for (final AbstractLifecycleAPI api : imModel.getLifecycleAPIs()) {
        // An empty one is not defined: a function of the partition of the same name takes its place.
        if (RteMainHeaderFile.class.equals(api.getDeclaredHeaderFile()) && !api.isEmpty()) {
          addFunctionDeclaration(api.getFunctionPrototype());
        }
      }
    }
    for (final AbstractLifecycleAPI api : partition.getLifecycleAPIs()) {
      // With a single partition, functions meant for Rte_Main.h are declared here, because
      // Rte_Main.h is not generated.
      if (RteMainPartitionHeader.class.equals(api.getDeclaredHeaderFile())
          || (singlePartition && RteMainHeaderFile.class.equals(api.getDeclaredHeaderFile()))) {
        addFunctionDeclaration(api.getFunctionPrototype());
      }
      // The callers of Rte_DebugInitExt and its body use the bits of its flags.
      if (api instanceof RtePartitionDebugInitExt) {
        // The flag macros are added even when Rte_DebugInitExt itself is declared in another
        // header.
        addMacro(RtePartitionDebugInitExt.START_EXTENDED_TASKS.generateDefinition(true));
        addMacro(RtePartitionDebugInitExt.START_SCHEDULE_TABLES.generateDefinition(true));
        addMacro(RtePartitionDebugInitExt.INIT_MODE_SWITCH.generateDefinition(true));
      }
    }
  }
}
