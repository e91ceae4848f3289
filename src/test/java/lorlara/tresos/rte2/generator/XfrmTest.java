/*
 * Runs the RTE generator on transformer chain inputs and checks the generated transformer calls
 * and their order inside C function bodies. generate writes the given ECU configuration text to
 * Ecuc.arxml in the temporary root and returns the context without checking messages, so each test
 * asserts the errors it expects. doubled copies one ARXML element next to itself with an edit,
 * which builds variants with a second port, signal mapping or implementation mapping. body
 * extracts a function definition so that patterns match only within it.
 */
package lorlara.tresos.rte2.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.HostInputs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Transformed data of ComCtrl_0 (XfEcuc.arxml, ComSwc.arxml, XfSystem.arxml): Sig_SpeedOut and
 * Sig_SpeedIn through the chain SOMEIP then E2E, the LdCom PDUs LdPdu_DiagOut and LdPdu_DiagIn
 * through E2E, implemented by the transformer modules SomeIpXf and E2EXf.
 */
public class XfrmTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  private CodeGeneratorContext generate(final File out, final String ecuc) throws Exception {
    // Default component and system descriptions that fit XfEcuc.arxml.
    return generate(out, ecuc, HostInputs.resource("generator/ComSwc.arxml"), HostInputs.resource("generator/XfSystem.arxml"));
  }

  private CodeGeneratorContext generate(final File out, final String ecuc, final File swc, final File system) throws Exception {
    // Ecuc.arxml in the root is overwritten on every call, so a test can generate several variants
    // one after another.
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecuc), swc, system);
    new RteGenerator().generate(context);
    return context;
  }

  /**
   * @return the text with the part from the last start before the marker to the first end after it
   *         followed by an edited copy
   */
  private static String doubled(final String text, final String start, final String marker, final String end,
      final UnaryOperator<String> edit) {
    // Finds the enclosing element by searching backwards from the marker. Example: in
    // "<a>x</a><a>SpeedIn</a>" with start "<a>", marker "SpeedIn" and end "</a>", the marker is at
    // 11, from is 8, and to is 18 + 4 = 22.
    final int from = text.lastIndexOf(start, text.indexOf(marker));
    // The first end after the start closes the element, so the end text must not occur in a nested
    // element before it.
    final int to = text.indexOf(end, from) + end.length();
    // The edited copy is inserted after the original, separated by a newline.
    return text.substring(0, to) + "\n" + edit.apply(text.substring(from, to)) + text.substring(to);
  }

  /** @return the body of the C function of that name defined in the text */
  private static String body(final String text, final String function) {
    // A space, one line of parameters, a newline and a brace match only a definition, never a call
    // of the function.
    final Matcher definition = Pattern.compile(Pattern.quote(function) + " \\([^\\n]*\\)\\n\\{").matcher(text);
    assertTrue(function, definition.find());
    final String start = text.substring(definition.start());
    // The body ends before the first closing brace at the start of a line, which excludes that
    // brace.
    return start.substring(0, start.indexOf("\n}"));
  }

  @Test
  public void chainsRunOnSendAndReceive() throws Exception {
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = generate(out, HostInputs.read(HostInputs.resource("generator/XfEcuc.arxml")));

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String rte = HostInputs.read(new File(out, "src/Rte.c"));
    final String write = body(rte, "Rte_Write_ComCtrl_SpeedOut_Speed");
    // SomeIpXf writes into the buffer from index 4, E2EXf then works on the whole buffer, and
    // Com_SendSignal sends it, in this order; a hard transformer error sets the matching status.
    assertTrue(write, write.matches("(?s).*SomeIpXf_SpeedOut\\(&SomeIp_Tech_IS_SpeedOut_Buffer\\[4\\], .*"
        + "E2EXf_SpeedOut\\(SomeIp_Tech_IS_SpeedOut_Buffer, .*"
        + "Com_SendSignal\\(ComConf_ComSignal_Sig_SpeedOut, SomeIp_Tech_IS_SpeedOut_Buffer\\).*"
        + "Rte_Status = RTE_E_HARD_TRANSFORMER_ERROR;.*"));
    // The LdCom path runs E2E only before LdCom_Transmit.
    assertTrue(rte, body(rte, "Rte_Write_ComCtrl_DiagOut_Data").matches("(?s).*E2EXf_DiagOut\\(.*LdCom_Transmit\\(.*"));
    // The receive side undoes the chain in reverse: E2E first, then SOME/IP.
    assertTrue(rte, body(rte, "Rte_InvXfrm_XfChain_SomeIpE2E_IS_SpeedIn_ComCtrl_0_SpeedIn")
        .matches("(?s).*E2EXf_Inv_SpeedIn\\(rawValue, .*SomeIpXf_Inv_SpeedIn\\(&rawValue\\[4\\], .*"));
    final String read = body(rte, "Rte_Read_ComCtrl_SpeedIn_Speed");
    // A deserializer error keeps only the max age bit of the status and adds the hard transformer
    // error.
    assertTrue(read, read.matches("(?s).*Rte_XfrmError = Rte_ReceiveBuffer_ComCtrl_0_SpeedIn_Speed_deserializer\\(.*"
        + "Rte_Status = \\(Rte_Status & RTE_E_MAX_AGE_EXCEEDED\\) \\| RTE_E_HARD_TRANSFORMER_ERROR;.*"));
    assertTrue(rte.contains("#include \"E2EXf.h\""));
    assertTrue(HostInputs.read(new File(out, "include/Rte_Intern.h")).contains("#define RTE_XFRM_UPDATE_STATUS_AND_XFRM_ERROR("));
  }

  @Test
  public void missingTransformerModuleReported() throws Exception {
    // the configuration without the module E2EXf
    final String ecuc = HostInputs.read(HostInputs.resource("generator/XfEcuc.arxml"));
    // Removes the whole AR-PACKAGE that encloses the E2EXf module configuration.
    final int start = ecuc.lastIndexOf("<AR-PACKAGE>", ecuc.indexOf("<SHORT-NAME>E2EXf</SHORT-NAME>"));
    final int end = ecuc.indexOf("</AR-PACKAGE>", start) + "</AR-PACKAGE>".length();
    final CodeGeneratorContext context = generate(m_tmp.newFolder("out"), ecuc.substring(0, start) + ecuc.substring(end));

    final List<String> errors = HostInputs.errors(context.getMessages());
    assertFalse(errors.isEmpty());
    for (final String error : errors) {
      // Every error must be the missing mapping for the E2E technology, not a follow-up error.
      assertTrue(error, error.startsWith("NO_XFRM_IMPLEMENTATION_MAPPING_FOUND") && error.contains("/Transformations/XfSet/E2E_Tech"));
    }
    assertTrue(errors.toString(), errors.toString().contains("Signal(Group): /Communication/ISignals/IS_SpeedOut"));
  }

  @Test
  public void mappingOfADataElementTakesItsPortAndComponent() throws Exception {
    // a second port SpeedIn2 of ComCtrl_0 receives IS_SpeedIn too, with a SOME/IP mapping of its own
    final File swc = HostInputs.write(m_tmp.getRoot(), "ComSwc.arxml", doubled(HostInputs.read(HostInputs.resource("generator/ComSwc.arxml")),
        "<R-PORT-PROTOTYPE>", "<SHORT-NAME>SpeedIn</SHORT-NAME>", "</R-PORT-PROTOTYPE>", port -> port.replace(">SpeedIn<", ">SpeedIn2<")));
    // Copies SpeedIn's sender-receiver to signal mapping for SpeedIn2.
    final File system = HostInputs.write(m_tmp.getRoot(), "XfSystem.arxml", doubled(HostInputs.read(HostInputs.resource("generator/XfSystem.arxml")),
        "<SENDER-RECEIVER-TO-SIGNAL-MAPPING>", "/Swcs/ComCtrl/SpeedIn<", "</SENDER-RECEIVER-TO-SIGNAL-MAPPING>",
        mapping -> mapping.replace("/SpeedIn<", "/SpeedIn2<")));
    // Copies the Xfrm mapping container SpeedIn as SpeedIn2 and adds an instance reference naming
    // ComCtrl_0, port SpeedIn2 and the Speed element; the end marker includes the indentation to
    // hit the container's own closing tags.
    final String ecuc = doubled(HostInputs.read(HostInputs.resource("generator/XfEcuc.arxml")), "<ECUC-CONTAINER-VALUE>",
        "<SHORT-NAME>SpeedIn</SHORT-NAME>", "</SUB-CONTAINERS>\n                </ECUC-CONTAINER-VALUE>",
        mapping -> mapping.replace(">SpeedIn<", ">SpeedIn2<").replaceFirst("</REFERENCE-VALUES>", "<ECUC-INSTANCE-REFERENCE-VALUE>"
            + "<DEFINITION-REF DEST=\"ECUC-INSTANCE-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Xfrm/XfrmImplementationMapping/XfrmVariableDataPrototypeInstanceRef</DEFINITION-REF>"
            + "<VALUE-IREF><CONTEXT-ELEMENT-REF DEST=\"ROOT-SW-COMPOSITION-PROTOTYPE\">/Systems/EcuExtract/Root</CONTEXT-ELEMENT-REF>"
            + "<CONTEXT-ELEMENT-REF DEST=\"SW-COMPONENT-PROTOTYPE\">/Swcs/TopComposition/ComCtrl_0</CONTEXT-ELEMENT-REF>"
            + "<CONTEXT-ELEMENT-REF DEST=\"R-PORT-PROTOTYPE\">/Swcs/ComCtrl/SpeedIn2</CONTEXT-ELEMENT-REF>"
            + "<TARGET-REF DEST=\"VARIABLE-DATA-PROTOTYPE\">/PortInterfaces/If_Speed/Speed</TARGET-REF></VALUE-IREF>"
            + "</ECUC-INSTANCE-REFERENCE-VALUE></REFERENCE-VALUES>"));
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = generate(out, ecuc, swc, system);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String rte = HostInputs.read(new File(out, "src/Rte.c"));
    final String speedIn = body(rte, "Rte_InvXfrm_XfChain_SomeIpE2E_IS_SpeedIn_ComCtrl_0_SpeedIn");
    // SpeedIn has no element mapping and keeps the general one for the signal.
    assertTrue(speedIn, speedIn.contains("SomeIpXf_Inv_SpeedIn(&rawValue[4]"));
    final String speedIn2 = body(rte, "Rte_InvXfrm_XfChain_SomeIpE2E_IS_SpeedIn_ComCtrl_0_SpeedIn2");
    // SpeedIn2's element mapping wins, giving the function module + "_Inv_" + SpeedIn2.
    assertTrue(speedIn2, speedIn2.contains("SomeIpXf_Inv_SpeedIn2(&rawValue[4]"));

    // the same element of another component prototype: both ports take the mapping of the signal
    final File other = m_tmp.newFolder("other");
    // The context now names ComCtrl_1, so the port's component is not found in it and the element
    // mapping does not match ComCtrl_0.
    generate(other, HostInputs.replace(ecuc, "ComCtrl_0</CONTEXT-ELEMENT-REF>", "ComCtrl_1</CONTEXT-ELEMENT-REF>"), swc, system);
    assertFalse(HostInputs.read(new File(other, "src/Rte.c")).contains("SomeIpXf_Inv_SpeedIn2("));
  }
}
