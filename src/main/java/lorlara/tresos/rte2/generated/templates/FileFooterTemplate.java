package lorlara.tresos.rte2.generated.templates;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.RteGenContext;

/**
 * Template of the end of a file written by a template: for a header the end of the include guard
 * that {@link FileHeaderTemplate} opened, then the end of the doxygen group and the end of file
 * marker.
 */
public class FileFooterTemplate
{
  /** The line separator handed from create() to the NL field; null outside create(). */
  protected static String nl;

  /** Creates the template with the given line separator. */
  public static synchronized FileFooterTemplate create(String lineSeparator)
  {
    // create() hands the separator to the NL field initializer through this static field, so the
    // assignment must come before the constructor runs. It is reset afterwards so that a plain new
    // uses the system separator. synchronized keeps concurrent create() calls from seeing each
    // other's value.
    nl = lineSeparator;
    FileFooterTemplate result = new FileFooterTemplate();
    nl = null;
    return result;
  }

  /** Must stay above the TEXT_ fields, which are built from it. */
  public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
  protected final String TEXT_1 = NL + "#endif /* ifndef ";
  protected final String TEXT_2 = " */";
  protected final String TEXT_3 = NL + "/** @} doxygen end group definition  */" + NL + "/*==================[end of file]============================================*/";

  /** The argument must be a JavaGenContext. */
  public String generate(Object argument)
  {
    final StringBuffer stringBuffer = new StringBuffer();
    final JavaGenContext context = (JavaGenContext)argument;
    final RteGenContext rteGenContext = context.gen.getVariable("rte.genContext", RteGenContext.class, null);
    // Without an "rte.genContext" variable, or for a non-header file, only the doxygen and end of
    // file markers are written.
    if (rteGenContext != null && rteGenContext.isHeader()) {
      stringBuffer.append(TEXT_1);
      // The #endif comment is derived from the output file name. It matches the guard the header
      // opened only while that name is unchanged between header and footer.
      stringBuffer.append(FileHeaderTemplate.getIncludeGuard(rteGenContext.getOutputFileName()));
      stringBuffer.append(TEXT_2);
    }
    stringBuffer.append(TEXT_3);
    return stringBuffer.toString();
  }
}
