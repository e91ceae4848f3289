package lorlara.tresos.rte2.generated.templates;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Template of doc/RteBufferAllocationInfo.txt: for each partition the buffers the RTE allocated,
 * with their data type, memory section and the files that define and declare them.
 */
public class Rte_BufferAllocation_txt_Template
{
  /** The line separator handed from create() to the NL field; null outside create(). */
  protected static String nl;

  /** Creates the template with the given line separator. */
  public static synchronized Rte_BufferAllocation_txt_Template create(String lineSeparator)
  {
    // Same handoff of the separator to NL as in the other templates. The static field must be set
    // before construction and cleared after it.
    nl = lineSeparator;
    Rte_BufferAllocation_txt_Template result = new Rte_BufferAllocation_txt_Template();
    nl = null;
    return result;
  }

  /** Must stay above the TEXT_ fields, which are built from it. */
  public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
  protected final String TEXT_1 = "RTE buffer allocation" + NL + "=====================" + NL;
  protected final String TEXT_2 = NL + "Partition ";
  protected final String TEXT_3 = " (";
  protected final String TEXT_4 = " buffers)" + NL;
  protected final String TEXT_5 = "  ";
  protected final String TEXT_6 = NL + "    type:           ";
  protected final String TEXT_7 = NL + "    kind:           ";
  protected final String TEXT_8 = NL + "    memory section: ";
  protected final String TEXT_9 = NL + "    defined in:     ";
  protected final String TEXT_10 = NL + "    declared in:    ";
  protected final String TEXT_11 = NL;
  protected final String TEXT_12 = "  no buffers" + NL;

  /**
   * The argument must be a JavaGenContext. Without an "rte.genContext" variable the result is
   * empty.
   */
  public String generate(Object argument)
  {
    final StringBuffer stringBuffer = new StringBuffer();
    final JavaGenContext context = (JavaGenContext)argument;
    final RteGenContext rteGenContext = context.gen.getVariable("rte.genContext", RteGenContext.class, null);
    if (rteGenContext != null) {
      // The context is shared with the templates that run before and after this one, so both
      // values are set here. With isHeader false, FileFooterTemplate writes no #endif for this
      // text file.
      rteGenContext.setHeaderComment("This file contains the Rte buffer allocation information");
      rteGenContext.setHeader(false);
      stringBuffer.append(TEXT_1);
      // Partitions and buffers appear in model order, which is the order of the generated code.
      for (Partition partition : rteGenContext.getImModel().getPartitions()) {
        stringBuffer.append(TEXT_2);
        // A partition with an empty name is listed as <default>, so the heading never reads
        // "Partition  (".
        stringBuffer.append(partition.getName().isEmpty() ? "<default>" : partition.getName());
        stringBuffer.append(TEXT_3);
        // The count comes first, e.g. "Partition P1 (2 buffers)". An empty partition still gets
        // its heading with 0, followed by the "no buffers" line.
        stringBuffer.append(partition.getBuffers().size());
        stringBuffer.append(TEXT_4);
        if (partition.getBuffers().isEmpty()) {
          stringBuffer.append(TEXT_12);
        }
        for (AbstractBuffer buffer : partition.getBuffers()) {
          stringBuffer.append(TEXT_5);
          stringBuffer.append(buffer.getName());
          stringBuffer.append(TEXT_6);
          stringBuffer.append(buffer.getImplementationDataType().getName());
          stringBuffer.append(TEXT_7);
          // The kind is the simple name of the buffer's runtime class, followed by ", CONST" or ",
          // VAR" from its variable, e.g. "SomeBuffer, VAR".
          stringBuffer.append(buffer.getClass().getSimpleName());
          stringBuffer.append(buffer.getVariable().isConst() ? ", CONST" : ", VAR");
          stringBuffer.append(TEXT_8);
          stringBuffer.append(buffer.getVariable().getMemorySection());
          stringBuffer.append(TEXT_9);
          // Either file may be absent; getFileName prints "-" for it.
          stringBuffer.append(getFileName(buffer.getDefinedFile()));
          stringBuffer.append(TEXT_10);
          stringBuffer.append(getFileName(buffer.getDeclaredFile()));
          stringBuffer.append(TEXT_11);
        }
      }
    }
    return stringBuffer.toString();
  }

  /** The generator class of a file, or "-" when the buffer is not in such a file. */
  private static String getFileName(final Class<?> fileClass)
  {
    // Only the class's simple name is printed, not its package.
    return fileClass != null ? fileClass.getSimpleName() : "-";
  }
}
