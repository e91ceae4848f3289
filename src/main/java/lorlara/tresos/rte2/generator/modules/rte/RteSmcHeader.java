package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Generates Rte_Smc.h, the header of the shared-memory communication between partitions: it
 * includes the headers of the shared-memory buffers of each group of partitions and holds the
 * macros of the shared-memory channels and channel groups.
 */
public class RteSmcHeader extends RteCHeader {

  /** Name of the shared-memory header. */
  public static final String FILE_NAME = "Rte_Smc.h";

  public RteSmcHeader(final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super("include", FILE_NAME, "This file contains Rte shared memory communication declarations",
        javaGenContext, genPhase, "");
    addInclusions();
    addChannelMacros();
  }

  private void addInclusions() {
    addIncludeDirective("Rte_Type.h");
    addIncludeDirective("Os.h");
    addIncludeDirective("TSMem.h");
    // One data header per group of partitions, named like the data header generator names it.
    for (final Pair<String, String> partitionIdAndNames : IntermediateModel.getInstance().getSmcBuffers()
        .getAllPartitionIdLists()) {
      addIncludeDirective("Rte_Smc" + partitionIdAndNames.getLast() + ".h");
    }
  }

  private void addChannelMacros() {
    // Channels come before channel groups; a macro several channels share is written once.
    final Set<CDefineMacro> macros = new LinkedHashSet<>();
    for (final AbstractIPChannel channel : IntermediateModel.getInstance().getSmcIpChannelsAndGroups()) {
      macros.addAll(channel.getMacros());
    }
    addMacros(macros);
  }
}
