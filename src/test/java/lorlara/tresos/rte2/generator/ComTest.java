/*
 * Runs RteGenerator on the Com inputs in a temporary folder and checks the C text it writes. Each
 * test edits the ECUC text or the component and system descriptions by string replacement, then
 * passes them to generate. generate writes the ECUC text to Ecuc.arxml and builds the generator
 * context from it and the descriptions. body then cuts one C function out of Rte.c, so each
 * assertion only sees that function's text.
 */
package lorlara.tresos.rte2.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.HostInputs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Data of ComCtrl_0 sent to and received from other ECUs through Com signals and signal groups
 * (ComEcuc.arxml, ComSwc.arxml, ComSystem.arxml): the record VehRec_T {VSpeed, Gear} goes out
 * through SG_VehTx and comes in through SG_VehRx, whose group signals the ECUC lists Gear first.
 */
public class ComTest {

  /**
   * Each test gets a fresh root, so the "out" folder and the Ecuc.arxml written there never
   * collide across tests.
   */
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /**
   * Uses the stock component and system descriptions, for tests that only vary the ECUC text.
   */
  private CodeGeneratorContext generate(final File out, final String ecuc) throws Exception {
    return generate(out, ecuc, HostInputs.resource("generator/ComSwc.arxml"), HostInputs.resource("generator/ComSystem.arxml"));
  }

  private CodeGeneratorContext generate(final File out, final String ecuc, final File... descriptions) throws Exception {
    // Any descriptions passed here take the place of the defaults, so rewritten copies of
    // ComSwc.arxml and ComSystem.arxml can be fed in under their own names.
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecuc), descriptions);
    new RteGenerator().generate(context);
    return context;
  }

  /** @return the body of the C function of that name in the text */
  private static String body(final String text, final String function) {
    // Checked first because indexOf would return -1 and substring(-1) would throw without naming
    // the function; the name is the failure message.
    assertTrue(function, text.contains(function + " ("));
    final String start = text.substring(text.indexOf(function + " ("));
    // Ends at the first closing brace at the start of a line, so indented inner blocks stay inside
    // the body.
    return start.substring(0, start.indexOf("\n}"));
  }

  @Test
  public void recordSentAndReceivedThroughSignalGroups() throws Exception {
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = generate(out, HostInputs.read(HostInputs.resource("generator/ComEcuc.arxml")));

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String rte = HostInputs.read(new File(out, "src/Rte.c"));
    // With (?s), .* spans newlines, so the pattern checks order: VSpeed's shadow signal, then
    // Gear's, then the group send. The order follows the record, not the ECUC listing.
    assertTrue(body(rte, "Rte_Write_ComCtrl_VehOut_Veh").matches("(?s).*"
        + "Com_UpdateShadowSignal\\(ComConf_ComGroupSignal_GS_VehTx_Speed, &data->VSpeed\\);.*"
        + "Com_UpdateShadowSignal\\(ComConf_ComGroupSignal_GS_VehTx_Gear, &data->Gear\\);.*"
        + "Com_SendSignalGroup\\(ComConf_ComSignalGroup_SG_VehTx\\).*"));
    // For reception only presence is checked, not order.
    final String callback = body(rte, "Rte_COMCbk_SG_VehRx");
    assertTrue(callback, callback.contains("Com_ReceiveShadowSignal(ComConf_ComGroupSignal_GS_VehRx_Speed, &Rte_InternalBuffer.VSpeed);"));
    assertTrue(callback, callback.contains("Com_ReceiveShadowSignal(ComConf_ComGroupSignal_GS_VehRx_Gear, &Rte_InternalBuffer.Gear);"));
    assertTrue(HostInputs.read(new File(out, "include/Rte_Cbk.h")).contains("Rte_COMCbk_SG_VehRx (void);"));
    assertTrue(HostInputs.read(new File(out, "include/Rte_Hook.h")).contains("Rte_ComHookRx_SG_VehRx (void);"));
  }

  @Test
  public void applicationRecordMappedThroughApplicationElements() throws Exception {
    // Veh typed by the application record VehRec_A of ComApplTypes.arxml; the element mappings name its elements
    final String swc = HostInputs.read(HostInputs.resource("generator/ComSwc.arxml"))
        .replace("<TYPE-TREF DEST=\"IMPLEMENTATION-DATA-TYPE\">/DataTypes/VehRec_T<", "<TYPE-TREF DEST=\"APPLICATION-RECORD-DATA-TYPE\">/ApplTypes/VehRec_A<")
        .replace("<SHORT-NAME>ComCtrl_IB</SHORT-NAME>", "<SHORT-NAME>ComCtrl_IB</SHORT-NAME><DATA-TYPE-MAPPING-REFS>"
            + "<DATA-TYPE-MAPPING-REF DEST=\"DATA-TYPE-MAPPING-SET\">/ApplTypes/VehMapping</DATA-TYPE-MAPPING-REF></DATA-TYPE-MAPPING-REFS>");
    // For each element, for example /DataTypes/VehRec_T/Gear</IMPLEMENTATION- becomes
    // /ApplTypes/VehRec_A/Gear</APPLICATION-. The untouched rest of the closing tag then reads
    // APPLICATION-RECORD-ELEMENT-REF.
    final String system = HostInputs.read(HostInputs.resource("generator/ComSystem.arxml")).replaceAll(
        "IMPLEMENTATION-RECORD-ELEMENT-REF DEST=\"IMPLEMENTATION-DATA-TYPE-ELEMENT\">/DataTypes/VehRec_T/(\\w+)</IMPLEMENTATION-",
        "APPLICATION-RECORD-ELEMENT-REF DEST=\"APPLICATION-RECORD-ELEMENT\">/ApplTypes/VehRec_A/$1</APPLICATION-");
    final File out = m_tmp.newFolder("out");
    // The application types file must be passed in as well, since both the mapping set and
    // VehRec_A live under /ApplTypes.
    final CodeGeneratorContext context = generate(out, HostInputs.read(HostInputs.resource("generator/ComEcuc.arxml")),
        HostInputs.resource("generator/ComApplTypes.arxml"), HostInputs.write(m_tmp.getRoot(), "ComSwc.arxml", swc),
        HostInputs.write(m_tmp.getRoot(), "ComSystem.arxml", system));

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    assertTrue(body(HostInputs.read(new File(out, "src/Rte.c")), "Rte_COMCbk_SG_VehRx")
        .contains("Com_ReceiveShadowSignal(ComConf_ComGroupSignal_GS_VehRx_Gear, &Rte_InternalBuffer.Gear);"));
  }

  @Test
  public void ldComTpReceptionCopiesReceivedLength() throws Exception {
    final File out = m_tmp.newFolder("out");
    // Switches every LDCOM_IF in the ECUC text to LDCOM_TP.
    generate(out, HostInputs.read(HostInputs.resource("generator/ComEcuc.arxml")).replace("LDCOM_IF", "LDCOM_TP"));

    final String callback = body(HostInputs.read(new File(out, "src/Rte.c")), "Rte_LdComCbkTpRxIndication_LdPdu_DiagIn");
    // Over TP the callback copies Rte_InternalBufferLength bytes, the received length, rather than
    // a fixed size.
    assertTrue(callback, callback.contains("TS_MemCpy(Rte_ReceiveBuffer_ComCtrl_0_DiagIn_Data_value, Rte_InternalBuffer, Rte_InternalBufferLength);"));
  }

  @Test
  public void signalNarrowerThanDataElementReported() throws Exception {
    // Sig_SpeedIn of type UINT8 for the 16 bit element SpeedIn/Speed
    final String ecuc = HostInputs.read(HostInputs.resource("generator/ComEcuc.arxml"));
    // Searches from the Sig_SpeedIn short name, so only that signal's type is changed and any
    // earlier UINT16 stays.
    final int at = ecuc.indexOf("UINT16", ecuc.indexOf("<SHORT-NAME>Sig_SpeedIn</SHORT-NAME>"));
    final CodeGeneratorContext context = generate(m_tmp.newFolder("out"),
        ecuc.substring(0, at) + "UINT8" + ecuc.substring(at + "UINT16".length()));

    final List<String> errors = HostInputs.errors(context.getMessages());
    // Exactly one error: the narrowing must be reported once and cause nothing else. The list is
    // the message so that extra errors show.
    assertEquals(errors.toString(), 1, errors.size());
    assertTrue(errors.get(0), errors.get(0).startsWith("DATA_MAPPING_COM_SIGNAL_DATA_TYPE_NOT_COMPATIBLE_TO_DATA_ELEMENT"));
    assertTrue(errors.get(0), errors.get(0).contains("Sig_SpeedIn"));
  }
}
