/*
 * Builds a C unit that defines the shared-memory communicator buffers for one set of partitions.
 * The first element of the pair is the key used for every SmcBuffers lookup; the last element,
 * upper-cased, is passed to the base constructor. The constructor runs in this order: it stores
 * the buffers and the key, writes the header comment and the includes, collects the variables from
 * the four ISmcDataPartition helpers (source, destination, source group, destination group), and
 * then defines all of them in the SMC section.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CMultilineComment;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCUnit;
import lorlara.tresos.rte2.helpers.comparators.PartitionComparator;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ipchannel.ISmcDataPartition;
import lorlara.tresos.rte2.model.ipchannel.SmcBuffers;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class RteSmcDataPartitionCFile extends RteCUnit implements ISmcDataPartition {

  private final SmcBuffers m_smcBuffers;
  private final String m_pidList;
  private final List<CVariable> cVariables = new ArrayList<>();

  public RteSmcDataPartitionCFile(
    String filePath,
    JavaGenContext javaGenContext,
    GenerationPhase genPhase,
    Pair<String, String> partitionIdAndNamesList) {
    super(
      filePath,
      "This file contains shared memory data declarations",
      javaGenContext,
      genPhase,
      partitionIdAndNamesList.getLast().toUpperCase());

    m_smcBuffers = IntermediateModel.getInstance().getSmcBuffers();
    // The header comment and the includes below both read this key, so it must be set before they
    // are added.
    m_pidList = partitionIdAndNamesList.getFirst();

    addComment();
    addInclusions();

    // The order of these four calls is the order in which the variables are defined. Nothing sorts
    // them afterwards, unlike in the matching header.
    cVariables.addAll(addSrcSmcBuffers(m_smcBuffers, m_pidList));
    cVariables.addAll(addDestSmcBuffers(m_smcBuffers, m_pidList));
    cVariables.addAll(addSrcSmcGroupBuffers(m_smcBuffers, m_pidList));
    cVariables.addAll(addDestSmcGroupBuffers(m_smcBuffers, m_pidList));
    addVariables();
  }

  private void addVariables() {
    for (CVariable variable : cVariables) {
      addGlobalVariable(variable, SECTION.SMC);
    }
  }

  private void addInclusions() {
    addIncludeDirective("Rte_Type.h");
    addIncludeDirective("Os.h");
    // The init values of the mode variables are the mode defines of the partitions.
    for (Partition partition : m_smcBuffers.getMemberPartitions().get(m_pidList)) {
      addIncludeDirective(RteInternHeaderFile.getFileName(partition));
    }
  }

  private void addComment() {
    // The header comment is written only when source buffers exist for this key.
    if (m_smcBuffers.getSrcSmcBuffers().get(m_pidList) != null) {
      // The TreeSet orders the partitions with PartitionComparator and keeps only one of any
      // partitions that the comparator treats as equal.
      SortedSet<Partition> sortedPartitions = new TreeSet<>(new PartitionComparator());
      sortedPartitions.addAll(m_smcBuffers.getMemberPartitions().get(m_pidList));
      CMultilineComment comment = new CMultilineComment(false, true);
      comment.appendln("In this file, buffers and queues for the shared memory communicator are defined.");
      comment.appendln("The following partitions must have write access to the data defined in this file:");
      for (Partition partition : sortedPartitions) {
        // substring(1) drops the first character of the name, so a partition named "XCore0" is
        // listed as "- Core0".
        String partitionName = "- " + partition.getName().substring(1);
        comment.appendln(partitionName);
      }
      addHeaderComment(comment);
    }
  }
}
