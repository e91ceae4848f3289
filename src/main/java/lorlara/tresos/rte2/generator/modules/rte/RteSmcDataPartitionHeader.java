/*
 * Builds the header that declares, as extern, the shared-memory communicator variables for one set
 * of partitions. It uses the same four ISmcDataPartition helpers as the matching C unit, but it
 * receives SmcBuffers from the caller. Before declaring the variables, it sorts them with the
 * memory-section comparator.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.ipchannel.ISmcDataPartition;
import lorlara.tresos.rte2.model.ipchannel.SmcBuffers;

import java.util.ArrayList;
import java.util.List;

public class RteSmcDataPartitionHeader extends RteCHeader implements ISmcDataPartition {

  private final SmcBuffers m_smcBuffers;
  private final String m_pidList;
  private final List<CVariable> cVariables = new ArrayList<>();

  public RteSmcDataPartitionHeader(
    SmcBuffers smcBuffers,
    JavaGenContext javaGenContext,
    GenerationPhase genPhase,
    Pair<String, String> partitionIdAndNamesList) {
    super(
      "include",
      "Rte_Smc" + partitionIdAndNamesList.getLast() + ".h",
      "",
      javaGenContext,
      genPhase,
      partitionIdAndNamesList.getLast().toUpperCase());

    m_smcBuffers = smcBuffers;
    m_pidList = partitionIdAndNamesList.getFirst();

    cVariables.addAll(addSrcSmcBuffers(m_smcBuffers, m_pidList));
    cVariables.addAll(addDestSmcBuffers(m_smcBuffers, m_pidList));
    cVariables.addAll(addSrcSmcGroupBuffers(m_smcBuffers, m_pidList));
    cVariables.addAll(addDestSmcGroupBuffers(m_smcBuffers, m_pidList));
    addVariables();
  }

  private void addVariables() {
    // The list is sorted in place, so the declarations follow the comparator and not the order in
    // which the helpers were called.
    cVariables.sort(m_memorySectionComparator);
    for (CVariable variable : cVariables) {
      addGlobalVariableDeclaration(variable);
    }
  }
}
