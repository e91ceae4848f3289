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

  /**
   * The configuration is always written as Ecuc.arxml in the folder root, so a second call in one
   * test overwrites the first file.
   */
  private CodeGeneratorContext generate(final File out, final String ecuc) throws Exception {
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecuc),
        HostInputs.resource("generator/ComSwc.arxml"), HostInputs.resource("generator/XfSystem.arxml"));
    new RteGenerator().generate(context);
    return context;
  }

  /** @return the body of the C function of that name defined in the text */
  private static String body(final String text, final String function) {
    // A definition is the quoted name, a space, its parameter list on one line, then "{" on the
    // next line. A prototype ending in ";" does not match.
    final Matcher definition = Pattern.compile(Pattern.quote(function) + " \\([^\\n]*\\)\\n\\{").matcher(text);
    assertTrue(function, definition.find());
    final String start = text.substring(definition.start());
    // The body ends at the first "}" in column 0.
    return start.substring(0, start.indexOf("\n}"));
  }

  @Test
  public void chainsRunOnSendAndReceive() throws Exception {
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = generate(out, HostInputs.read(HostInputs.resource("generator/XfEcuc.arxml")));

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String rte = HostInputs.read(new File(out, "src/Rte.c"));
    final String write = body(rte, "Rte_Write_ComCtrl_SpeedOut_Speed");
    // The order checked is SOMEIP into the buffer from offset 4, then E2E over the whole buffer,
    // then the Com send, then the hard transformer error status.
    assertTrue(write, write.matches("(?s).*SomeIpXf_SpeedOut\\(&SomeIp_Tech_IS_SpeedOut_Buffer\\[4\\], .*"
        + "E2EXf_SpeedOut\\(SomeIp_Tech_IS_SpeedOut_Buffer, .*"
        + "Com_SendSignal\\(ComConf_ComSignal_Sig_SpeedOut, SomeIp_Tech_IS_SpeedOut_Buffer\\).*"
        + "Rte_Status = RTE_E_HARD_TRANSFORMER_ERROR;.*"));
    assertTrue(rte, body(rte, "Rte_Write_ComCtrl_DiagOut_Data").matches("(?s).*E2EXf_DiagOut\\(.*LdCom_Transmit\\(.*"));
    // The inverse chain runs in reverse: E2E first on rawValue, then SOMEIP from offset 4.
    assertTrue(rte, body(rte, "Rte_InvXfrm_XfChain_SomeIpE2E_IS_SpeedIn_ComCtrl_0_SpeedIn")
        .matches("(?s).*E2EXf_Inv_SpeedIn\\(rawValue, .*SomeIpXf_Inv_SpeedIn\\(&rawValue\\[4\\], .*"));
    final String read = body(rte, "Rte_Read_ComCtrl_SpeedIn_Speed");
    // Of the earlier status, only the max-age bit is kept, ORed with the hard transformer error.
    assertTrue(read, read.matches("(?s).*Rte_XfrmError = Rte_ReceiveBuffer_ComCtrl_0_SpeedIn_Speed_deserializer\\(.*"
        + "Rte_Status = \\(Rte_Status & RTE_E_MAX_AGE_EXCEEDED\\) \\| RTE_E_HARD_TRANSFORMER_ERROR;.*"));
    assertTrue(rte.contains("#include \"E2EXf.h\""));
    assertTrue(HostInputs.read(new File(out, "include/Rte_Intern.h")).contains("#define RTE_XFRM_UPDATE_STATUS_AND_XFRM_ERROR("));
  }

  @Test
  public void missingTransformerModuleReported() throws Exception {
    // the configuration without the module E2EXf
    final String ecuc = HostInputs.read(HostInputs.resource("generator/XfEcuc.arxml"));
    // The search goes back from the E2EXf short name to its enclosing package. This holds only if
    // no other package opens between the two, since the end is the first package close after the
    // start.
    final int start = ecuc.lastIndexOf("<AR-PACKAGE>", ecuc.indexOf("<SHORT-NAME>E2EXf</SHORT-NAME>"));
    final int end = ecuc.indexOf("</AR-PACKAGE>", start) + "</AR-PACKAGE>".length();
    final CodeGeneratorContext context = generate(m_tmp.newFolder("out"), ecuc.substring(0, start) + ecuc.substring(end));

    final List<String> errors = HostInputs.errors(context.getMessages());
    assertFalse(errors.isEmpty());
    // Every error must be of this kind. An unrelated error also fails the test.
    for (final String error : errors) {
      assertTrue(error, error.startsWith("NO_XFRM_IMPLEMENTATION_MAPPING_FOUND") && error.contains("/Transformations/XfSet/E2E_Tech"));
    }
    // At least one error names the signal that uses the chain.
    assertTrue(errors.toString(), errors.toString().contains("Signal(Group): /Communication/ISignals/IS_SpeedOut"));
  }
}
