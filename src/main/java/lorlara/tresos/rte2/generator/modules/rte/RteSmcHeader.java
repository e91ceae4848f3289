package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;

/**
 * Generates Rte_Smc.h, the header of the shared-memory communication between partitions: it
 * includes the headers that declare the shared-memory buffers of each group of partitions. The
 * partition code accesses these buffers directly, so unlike IOC channels the shared-memory
 * channels have no mapping macros.
 */
public class RteSmcHeader extends RteCHeader {

  /** Name of the shared-memory header. */
  public static final String FILE_NAME = "Rte_Smc.h";

  /**
   * The include directives are added while the header object is constructed, so every include must
   * come from the model state at that time.
   */
  public RteSmcHeader(final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super("include", FILE_NAME, "This file contains Rte shared memory communication declarations",
        javaGenContext, genPhase, "");
    addInclusions();
  }

  private void addInclusions() {
    addIncludeDirective("Rte_Type.h");
    addIncludeDirective("Os.h");
    addIncludeDirective("TSMem.h");
    // One data header per group of partitions, named like the data header generator names it.
    for (final Pair<String, String> partitionIdAndNames : IntermediateModel.getInstance().getSmcBuffers()
        .getAllPartitionIdLists()) {
      // Only the second element of each pair goes into the file name; the first element is not
      // used here.
      addIncludeDirective("Rte_Smc" + partitionIdAndNames.getLast() + ".h");
    }
  }
}
