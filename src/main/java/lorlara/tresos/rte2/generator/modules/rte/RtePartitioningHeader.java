/*
 * Builds Rte_Partitioning.h, which holds the declarations for communication between partitions.
 * Rte_Type.h is always included. Ioc.h and Os.h are added only when the model has IOC channels,
 * and Rte_Smc.h and TSMem.h only when it has SMC channels. Next come the macros of the IOC
 * inter-partition channels and channel groups. Last come the extern data: the
 * mode-disabling-dependency variable of each partition that has such a dependency used by several
 * partitions, and the partition buffers assigned to this header.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.files.CHeaderStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.ExternStatement;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.api.mode.IntraPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.LinkedHashSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RtePartitioningHeader extends RteCHeader {

  private final RteGenContext rteGenContext;

  public RtePartitioningHeader(RteGenContext rteGenContext, GenerationPhase genPhase) {
    super("include", "Rte_Partitioning.h", "This file contains Rte inter-partition communication declarations",
      rteGenContext.getJavaGenContext(), genPhase, "");
    // This must be assigned before the add calls below, because each of them reads the
    // intermediate model through this field.
    this.rteGenContext = rteGenContext;
    addInclusions();
    addMacros();
    addExternalData();
  }

  private void addInclusions() {
    addIncludeDirective("Rte_Type.h");
    if (rteGenContext.getImModel().hasIocChannels()) {
      addIncludeDirective("Ioc.h");
      addIncludeDirective("Os.h");
    }
    if (rteGenContext.getImModel().hasSmcChannels()) {
      addIncludeDirective("Rte_Smc.h");
      addIncludeDirective("TSMem.h");
    }
  }

  private void addMacros() {
    // Channel macros are collected before channel-group macros. The LinkedHashSet keeps the order
    // in which macros are first seen and drops any macro equal to one already collected, so a
    // shared macro is emitted once.
    for (CDefineMacro macro : Stream.concat(rteGenContext.getImModel().getIocIpChannels().values().stream().flatMap(ipChannel -> ipChannel.getMacros().stream()),
      rteGenContext.getImModel().getIocIpChannelGroups().values().stream().flatMap(ipChannelGroup -> ipChannelGroup.getMacros().stream())).collect(Collectors.toCollection(LinkedHashSet::new))) {
      addMacro(macro);
    }
  }

  private void addExternalData() {

    // shared mdd
    for (Partition partition : rteGenContext.getImModel().getPartitions()) {
      // The found dependency is used only for the null check. What is declared afterwards is the
      // partition's own dependency variable, not this element.
      IntraPartitionModeDisablingDependency intraPartitionMdd =
        partition.getIntraPartitionModeDisablingDependencys().stream().filter(mdd -> mdd.isAccessedFromMultiplePartitions()).findAny().orElse(null);
      if (intraPartitionMdd != null) {
        // Each such partition gets its own statement block, named after its upper-cased name,
        // holding the extern declaration of its mode-disabling-dependency variable.
        CHeaderStatements externVariables = new CHeaderStatements(partition.getName().toUpperCase());
        externVariables.addGlobalVariableDeclaration(partition.getRteModeDisablingDepVariable());
        m_extVarDefSection.appendsn(externVariables);
      }
      // getClass() is the runtime class, so a buffer matches only if its declared file is exactly
      // that class. The matching buffers are written as plain extern statements outside any
      // partition block.
      for (CVariable bv : partition.getBuffers().stream().filter(buffer -> getClass().equals(buffer.getDeclaredFile())).map(buffer -> buffer.getVariable()).collect(Collectors.toList())) {
        m_extVarDefSection.appendsn(new ExternStatement(bv.generateVariableDeclaration()));
      }
    }

  }

}
