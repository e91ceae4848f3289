/*
 * Checks that CodeIndent.indent adds two spaces per open brace, leaving preprocessor lines alone
 * and ignoring braces in comments or strings.
 */
package lorlara.tresos.rte2.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Indentation of the generated C text. */
public class CodeIndentTest {

  @Test
  public void indentsByBraceDepthIgnoringPreprocessorLinesCommentsAndStrings() {
    final String code = "void f(void)\n{\nif (a) /* { */\n{\n#if (X == 1)\nb = \"{\";\n#endif\n}\n}\n";

    // The line holding "{" sits two braces deep, so it gets four spaces.
    final String expected = "void f(void)\n{\n  if (a) /* { */\n  {\n#if (X == 1)\n    b = \"{\";\n#endif\n  }\n}\n";
    assertEquals(expected, CodeIndent.indent(code, null).toString());
  }
}
