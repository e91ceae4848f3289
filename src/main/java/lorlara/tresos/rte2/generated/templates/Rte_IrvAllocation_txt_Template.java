package lorlara.tresos.rte2.generated.templates;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.model.api.irv.AbstractInterRunnableVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Template of doc/RteIrvAllocationInfo.txt: for each component instance its explicit and implicit
 * inter-runnable variables, with their data type and the buffer that holds them.
 */
public class Rte_IrvAllocation_txt_Template
{
  /** The line separator handed from create() to the NL field; null outside create(). */
  protected static String nl;

  /** Creates the template with the given line separator. */
  public static synchronized Rte_IrvAllocation_txt_Template create(String lineSeparator)
  {
    // Same handoff of the separator to NL as in the other templates. The static field must be set
    // before construction and cleared after it.
    nl = lineSeparator;
    Rte_IrvAllocation_txt_Template result = new Rte_IrvAllocation_txt_Template();
    nl = null;
    return result;
  }

  /** Must stay above the TEXT_ fields, which are built from it. */
  public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
  protected final String TEXT_1 = "RTE inter-runnable variable allocation" + NL + "======================================" + NL;
  protected final String TEXT_2 = NL + "Component instance ";
  protected final String TEXT_3 = " (type ";
  protected final String TEXT_4 = ", partition ";
  protected final String TEXT_5 = ")" + NL;
  protected final String TEXT_6 = "  ";
  protected final String TEXT_7 = NL + "    access:         ";
  protected final String TEXT_8 = NL + "    type:           ";
  protected final String TEXT_9 = NL + "    buffer:         ";
  protected final String TEXT_10 = NL + "    memory section: ";
  protected final String TEXT_11 = NL;

  /**
   * The argument must be a JavaGenContext. Without an "rte.genContext" variable the result is
   * empty. Component instances without inter-runnable variables are left out.
   */
  public String generate(Object argument)
  {
    final StringBuffer stringBuffer = new StringBuffer();
    final JavaGenContext context = (JavaGenContext)argument;
    final RteGenContext rteGenContext = context.gen.getVariable("rte.genContext", RteGenContext.class, null);
    if (rteGenContext != null) {
      // As in the buffer report, the shared context is set for a text file, so the footer writes
      // no #endif.
      rteGenContext.setHeaderComment("This file contains the Rte inter-runnable variable allocation information");
      rteGenContext.setHeader(false);
      stringBuffer.append(TEXT_1);
      for (Partition partition : rteGenContext.getImModel().getPartitions()) {
        for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
          // The explicit variables are listed before the implicit ones, each group in the order
          // the instance returns it.
          final List<AbstractInterRunnableVariable> irvs = new ArrayList<>();
          irvs.addAll(swci.getExplicitInterRunnableVariables());
          irvs.addAll(swci.getImplicitInterRunnableVariables());
          // Instances without any inter-runnable variable get no heading at all.
          if (irvs.isEmpty()) {
            continue;
          }
          stringBuffer.append(TEXT_2);
          stringBuffer.append(swci.getName());
          stringBuffer.append(TEXT_3);
          stringBuffer.append(swci.getComponentTypeName());
          stringBuffer.append(TEXT_4);
          // A partition with an empty name is shown as <default>, as in the buffer report.
          stringBuffer.append(partition.getName().isEmpty() ? "<default>" : partition.getName());
          stringBuffer.append(TEXT_5);
          for (AbstractInterRunnableVariable irv : irvs) {
            stringBuffer.append(TEXT_6);
            stringBuffer.append(irv.getName());
            stringBuffer.append(TEXT_7);
            // The access is decided by membership in the explicit list. A variable found in both
            // lists is printed twice, both times as explicit.
            stringBuffer.append(swci.getExplicitInterRunnableVariables().contains(irv) ? "explicit" : "implicit");
            stringBuffer.append(TEXT_8);
            stringBuffer.append(irv.getImplementationDataType().getName());
            stringBuffer.append(TEXT_9);
            // An inter-runnable variable that no runnable accesses gets no buffer.
            if (irv.getInterRunnableVariableBuffer() != null) {
              // The memory section line is written only together with a buffer. Without a buffer
              // the entry ends at "buffer: -".
              stringBuffer.append(irv.getInterRunnableVariableBuffer().getName());
              stringBuffer.append(TEXT_10);
              stringBuffer.append(irv.getInterRunnableVariableBuffer().getVariable().getMemorySection());
            } else {
              stringBuffer.append("-");
            }
            stringBuffer.append(TEXT_11);
          }
        }
      }
    }
    return stringBuffer.toString();
  }
}
