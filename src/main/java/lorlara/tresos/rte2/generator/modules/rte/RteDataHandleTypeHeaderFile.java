package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;

/**
 * Generates Rte_DataHandleType.h, through which the RIPS plugins and Rte_Buffers.h get the data
 * handle types (Rte_DE_...) of the RTE. The types themselves are defined once, in Rte_Type.h, with
 * the data types their elements use, so this header includes it instead of defining them again.
 */
public class RteDataHandleTypeHeaderFile extends RteCHeader {

  /** Name of the data handle type header. */
  public static final String FILE_NAME = "Rte_DataHandleType.h";

  /**
   * The only content is the include below. This header adds no type of its own, so users of the
   * data handle types rely entirely on Rte_Type.h.
   */
  public RteDataHandleTypeHeaderFile(final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super("include", FILE_NAME, "This file contains the Rte data handle types used by RIPS plugins",
        javaGenContext, genPhase, "");
    addIncludeDirective("Rte_Type.h");
  }
}
