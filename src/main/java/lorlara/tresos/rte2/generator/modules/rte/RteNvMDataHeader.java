/*
 * Builds the header Rte_NvMData.h in the include folder, which declares buffers mapped to NvM
 * blocks as extern variables. The constructor does all the work: it adds an include of Rte_Type.h,
 * then declares the per-instance memory buffers partition by partition, then the NvRom calibration
 * parameter buffers taken from the intermediate model. Both lists are sorted with the inherited
 * memory-section comparator before they are declared.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.List;
import java.util.stream.Collectors;

public class RteNvMDataHeader extends RteCHeader {

  private static final String HEADER_COMMENT = "This file contains external declarations of per-instance memory buffers and calibration parameter constants which are mapped to NvM blocks.";

  public RteNvMDataHeader(JavaGenContext javaGenContext, GenerationPhase genPhase) {
    super("include", "Rte_NvMData.h", HEADER_COMMENT, javaGenContext, genPhase, "");
    addInclusions();
    addExternalBufferDeclarations();
  }

  private void addInclusions() {
    addIncludeDirective("Rte_Type.h");
  }

  private void addExternalBufferDeclarations() {
    addNvRomPerInstanceMemoryBuffers();
    addNvRomCalibrationPrmBuffers();
  }

  private void addNvRomPerInstanceMemoryBuffers() {
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      String partitionMemSecName = partition.getName().toUpperCase();

      // A buffer is kept only if its declared file is this class. The sort makes the emitted order
      // follow the memory-section comparator rather than the model's order.
      List<CVariable> perInstanceMemoryVariables =
        partition.getPerInstanceMemories().stream().filter(pim -> RteNvMDataHeader.class.equals(pim.getPerInstanceMemoryBuffer().getDeclaredFile())).map(pim -> pim.getPerInstanceMemoryBuffer().getVariable())
          .sorted(m_memorySectionComparator).collect(Collectors.toList());

      for (CVariable variable : perInstanceMemoryVariables) {
        // The partition's upper-cased name is passed as the memory section of each declaration, so
        // a partition named "Core0" yields "CORE0".
        addGlobalVariableDeclaration(variable, partitionMemSecName);
      }
    }
  }

  private void addNvRomCalibrationPrmBuffers() {

    List<CVariable> parameterBuffers =
      IntermediateModel.getInstance().getNvRomParameterBuffers().stream().map(parameterBuffer -> parameterBuffer.getVariable()).sorted(m_memorySectionComparator).collect(Collectors.toList());

    for (CVariable variable : parameterBuffers) {
      // Unlike the per-instance memories, these declarations get no partition section name.
      addGlobalVariableDeclaration(variable);
    }
  }

}
