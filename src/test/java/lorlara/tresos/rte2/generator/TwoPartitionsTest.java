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

/**
 * With two partitions, Rte.c holds the ECU-wide Rte_Start, which starts every partition, and
 * each partition gets its own source file with its own partition start.
 */
public class TwoPartitionsTest {

  /**
   * Each test method gets a new folder, which JUnit deletes after the test.
   */
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** @return the text with a copy of the block from start to end (inclusive) inserted after it, changed by the pairs */
  private static String duplicate(final String text, final String start, final String end, final String... pairs) {
    // Only the first occurrence of start is copied, so the resource must list the wanted block
    // before any other block that begins the same way.
    final int from = text.indexOf(start);
    assertTrue("missing in resource: " + start, from >= 0);
    // The end is searched from the start, so the block closes at the first end text after it, and
    // that end text is included in the copy.
    final int to = text.indexOf(end, from) + end.length();
    String copy = text.substring(from, to);
    // Pairs are (old, new) and must come in twos. They are applied in order, each to the result of
    // the one before. Every occurrence is replaced, so "SpeedCtrl" to "SpeedCtrlB" also turns
    // "SpeedCtrl_0" into "SpeedCtrlB_0".
    for (int i = 0; i < pairs.length; i += 2) {
      copy = copy.replace(pairs[i], pairs[i + 1]);
    }
    // The original block stays in place and the changed copy follows it on a new line.
    return text.substring(0, to) + "\n" + copy + text.substring(to);
  }

  private static String definition(final String dest, final String path) {
    return "<DEFINITION-REF DEST=\"" + dest + "\">" + path + "</DEFINITION-REF>";
  }

  private static String reference(final String definition, final String osObject) {
    return "<ECUC-REFERENCE-VALUE>" + definition("ECUC-REFERENCE-DEF", definition)
        + "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/" + osObject + "</VALUE-REF></ECUC-REFERENCE-VALUE>";
  }

  @Test
  public void rteStartStartsEveryPartition() throws Exception {
    // component SpeedCtrlB, a copy of SpeedCtrl, instantiated as SpeedCtrlB_0
    String swc = HostInputs.read(HostInputs.resource(HostInputs.SWC));
    // The component type is copied through its implementation, so the copy has a type, a behavior
    // and an implementation of its own.
    swc = duplicate(swc, "<APPLICATION-SW-COMPONENT-TYPE>", "</SWC-IMPLEMENTATION>", "SpeedCtrl", "SpeedCtrlB");
    swc = duplicate(swc, "<SW-COMPONENT-PROTOTYPE>", "</SW-COMPONENT-PROTOTYPE>", "SpeedCtrl", "SpeedCtrlB");
    // SpeedCtrlB_0 mapped to OsApp_1, its event to Task_B of OsApp_1
    String ecuc = HostInputs.read(HostInputs.resource(HostInputs.ECUC));
    // The prefix includes the resource's newline and indentation, so these searches depend on the
    // exact layout of the Ecuc resource.
    final String container = "<ECUC-CONTAINER-VALUE>\n              <SHORT-NAME>";
    // The indented end text closes the instance's outer container rather than one of its
    // sub-containers. The copy points to OsApp_1 and Task_B instead of OsApp_0 and Task_10ms.
    ecuc = duplicate(ecuc, container + "SpeedCtrl_0", "</SUB-CONTAINERS>\n            </ECUC-CONTAINER-VALUE>",
        "SpeedCtrl", "SpeedCtrlB", "OsApp_0", "OsApp_1", "Task_10ms", "Task_B");
    ecuc = duplicate(ecuc, container + "Task_10ms", "</ECUC-CONTAINER-VALUE>", "Task_10ms", "Task_B");
    // OsApp_1 is a copy of OsApp_0 whose task reference points to Task_B.
    ecuc = duplicate(ecuc, container + "OsApp_0", "</REFERENCE-VALUES>\n            </ECUC-CONTAINER-VALUE>",
        "OsApp_0", "OsApp_1", "Task_10ms", "Task_B");
    // inter-partition communication on (else all is one partition), a counter per partition, BSW on OsApp_0
    final String rteDefs = "/AUTOSAR/EcucDefs/Rte/";
    // This text replaces the end of the RteOsInteraction references, so it first puts back the
    // closing tag it removes.
    final StringBuilder rte = new StringBuilder("</REFERENCE-VALUES><SUB-CONTAINERS>");
    // There is one counter container per partition, and both refer to Counter_1ms.
    for (final String partition : new String[] {"OsApp_0", "OsApp_1"}) {
      rte.append("<ECUC-CONTAINER-VALUE><SHORT-NAME>Counter_").append(partition).append("</SHORT-NAME>")
          .append(definition("ECUC-PARAM-CONF-CONTAINER-DEF", rteDefs + "RteOsInteraction/RtePartitionOsCounter"))
          .append("<REFERENCE-VALUES>")
          .append(reference(rteDefs + "RteOsInteraction/RtePartitionOsCounter/RteOsApplicationRef", partition))
          .append(reference(rteDefs + "RteOsInteraction/RtePartitionOsCounter/RteOsCounterRef", "Counter_1ms"))
          .append("</REFERENCE-VALUES></ECUC-CONTAINER-VALUE>");
    }
    // This closes the sub-containers and the RteOsInteraction container, so RteGeneration and
    // RteBswGeneral become its siblings.
    rte.append("</SUB-CONTAINERS></ECUC-CONTAINER-VALUE>\n<ECUC-CONTAINER-VALUE><SHORT-NAME>RteGeneration</SHORT-NAME>")
        .append(definition("ECUC-PARAM-CONF-CONTAINER-DEF", rteDefs + "RteGeneration"))
        .append("<PARAMETER-VALUES><ECUC-TEXTUAL-PARAM-VALUE>")
        .append(definition("ECUC-ENUMERATION-PARAM-DEF", rteDefs + "RteGeneration/RteInterPartitionCommunication"))
        .append("<VALUE>Ioc</VALUE></ECUC-TEXTUAL-PARAM-VALUE></PARAMETER-VALUES></ECUC-CONTAINER-VALUE>\n")
        .append("<ECUC-CONTAINER-VALUE><SHORT-NAME>RteBswGeneral</SHORT-NAME>")
        .append(definition("ECUC-PARAM-CONF-CONTAINER-DEF", rteDefs + "RteBswGeneral")).append("<REFERENCE-VALUES>")
        .append(reference(rteDefs + "RteBswGeneral/RteBswOsApplicationRef", "OsApp_0"))
        .append("</REFERENCE-VALUES></ECUC-CONTAINER-VALUE>");
    final String osInteractionEnd = "</REFERENCE-VALUES>\n            </ECUC-CONTAINER-VALUE>";
    // The first match is taken as the end of the RteOsInteraction references, so that container
    // must come before every other container ending in the same indented text.
    final int at = ecuc.indexOf(osInteractionEnd);
    assertTrue("missing in resource: RteOsInteraction", at >= 0);
    ecuc = ecuc.substring(0, at) + rte + ecuc.substring(at + osInteractionEnd.length());
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(
        out,
        HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecuc),
        HostInputs.write(m_tmp.getRoot(), "SpeedCtrl.arxml", swc));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String main = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(main, main.contains("Rte_Start (void)"));
    // The body ends at the first "}" in column 0, so the indented closing braces of nested blocks
    // do not cut it short.
    final String start = main.substring(main.indexOf("Rte_Start (void)"));
    final String body = start.substring(0, start.indexOf("\n}"));
    for (final String partition : new String[] {"OsApp_0", "OsApp_1"}) {
      // The call form has no space before "()", unlike the definition "Rte_Start_X (void)", so
      // this checks a call and not a declaration.
      assertTrue(body, body.contains("Rte_Start_" + partition + "()"));
      assertTrue(partition, HostInputs.read(new File(out, "src/Rte_" + partition + ".c"))
          .matches("(?s).*Rte_Start_" + partition + " \\(void\\)\\s*\\{.*"));
    }
    // The ECU-wide start is declared extern in the main header.
    assertTrue(HostInputs.read(new File(out, "include/Rte_Main.h")).matches("(?s).*extern [^;]*Rte_Start \\(void\\);.*"));
  }

  /**
   * @param ecuc generator/ resource of the Ecuc*.arxml of two partitions on two cores (Ioc)
   * @param part generator/ resource of the Part*.arxml read after Flow.arxml
   * @param smc true for shared memory in place of the Ioc
   * @return the output folder of the run, which gave no errors
   */
  private File generatePartitions(final String ecuc, final String part, final boolean smc) throws Exception {
    // With smc true, every Ioc value of the configuration becomes SharedMemory before the file is
    // written.
    final String text = HostInputs.read(HostInputs.resource("generator/" + ecuc));
    final File out = m_tmp.newFolder();
    // Resources are passed in this order, so the Part file comes after Flow.arxml.
    final CodeGeneratorContext context = HostInputs.context(out,
        HostInputs.write(m_tmp.getRoot(), ecuc, smc ? HostInputs.replace(text, "<VALUE>Ioc<", "<VALUE>SharedMemory<") : text),
        HostInputs.resource(HostInputs.SWC), HostInputs.resource("generator/BswModule.arxml"),
        HostInputs.resource("generator/Flow.arxml"), HostInputs.resource("generator/" + part));
    new RteGenerator().generate(context);
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    return out;
  }

  /** With shared memory, the client sets its status before it compares it to take the server's answer. */
  @Test
  public void sharedMemoryClientSetsStatus() throws Exception {
    // The text runs from the function name to the end of the file, so a later function could also
    // satisfy the search. The check requires the status to be set before the first comparison.
    final String c = HostInputs.read(new File(generatePartitions("EcucCs.arxml", "PartCs.arxml", true), "src/Rte_OsApp_0.c"));
    final String result = c.substring(c.indexOf("Rte_Result_XCli_Cli_GetStatus ("));
    assertTrue(result, result.indexOf("Rte_Ret = RTE_E_OK;") >= 0
        && result.indexOf("Rte_Ret = RTE_E_OK;") < result.indexOf("(Rte_Ret == RTE_E_OK)"));
  }

  /** A queued send to two receivers on the other core keeps the limit status of the first for the caller. */
  @Test
  public void queuedSendKeepsLimitOfEachReceiver() throws Exception {
    // The negative check covers all text after the send function. No Rte_IP_Send result may be
    // stored directly into Rte_Status there.
    final String c = HostInputs.read(new File(generatePartitions("EcucQueued.arxml", "PartQueued.arxml", false), "src/Rte_OsApp_0.c"));
    final String send = c.substring(c.indexOf("Rte_Send_QSnd_QOut_Q ("));
    assertTrue(send, send.contains("Rte_IP_Send_Rte_QRcvP_0_QIn_Q(data)") && !send.contains("Rte_Status = Rte_IP_Send"));
  }

  /** The mode manager's partition starts with mode disabling: it defines the enable function and the shadow it writes. */
  @Test
  public void modeManagerPartitionDefinesModeDisabling() throws Exception {
    // Both patterns use (?s) and must each match the whole file.
    final String c = HostInputs.read(new File(generatePartitions("EcucModes.arxml", "PartModes.arxml", false), "src/Rte_OsApp_0.c"));
    assertTrue(c, c.matches("(?s).*Rte_EnableModeDisablingDep_0 \\([^;]*\\)\\s*\\{.*")
        && c.matches("(?s).*VAR\\(uint8, RTE_VAR\\) Rte_ModeDisablingDep_\\w+_Shadow;.*"));
  }

  /** The switch acknowledgement reads the mode user's mode through the channel's end in the manager's partition. */
  @Test
  public void switchAckReadsModeInManagerPartition() throws Exception {
    final String c = HostInputs.read(new File(generatePartitions("EcucModes.arxml", "PartModes.arxml", false), "src/Rte_OsApp_0.c"));
    // The search is limited to the body of the acknowledgement, which ends at the first "}" in
    // column 0.
    final String ack = c.substring(c.indexOf("Rte_SwitchAck_XModeMgr_ModeOut_Drive ("));
    assertTrue(ack, ack.substring(0, ack.indexOf("\n}")).contains("Rte_IP_Read_Rte_ModeVariable_XModeMgr_0_ModeOut_Drive__OsApp_1_OsApp_0("));
  }
}
