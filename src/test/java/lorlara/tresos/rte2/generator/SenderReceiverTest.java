/*
 * Runs the RTE generator end to end on sender-receiver inputs and checks the generated C sources,
 * headers, data model export and review report through string searches and regular expressions.
 * Most tests call generate(), which creates the folder "out" in a temporary folder, runs
 * RteGenerator and asserts that no error was reported. Tests that vary the inputs edit the ARXML
 * text with HostInputs.replace and HostInputs.write, then pass the written file to generate or
 * build their own context. Because generate always creates "out" with newFolder, which fails if
 * the folder already exists, each test may call it only once.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Producer_0 sends the queued Evt to Consumer_0, whose data-received event on it starts
 * Consumer_OnEvt on Task_Rx, and writes Temp implicitly, whose type has the invalid value -32768.
 * Consumer_0 reads the unconnected array ArrIn, whose init value is kept in a receive buffer, and
 * Level, which Producer_0 writes (and invalidates) explicitly.
 */
public class SenderReceiverTest {

  /**
   * Gives each test a fresh root folder that JUnit deletes afterwards, so written ARXML files and
   * output do not leak between tests.
   */
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** @return the output folder of a generation run on SenderReceiverEcuc.arxml, which reported no error */
  private File generate() throws Exception {
    // Default inputs: the sender-receiver ECU configuration, the host SWC description and the
    // sender-receiver components.
    return generate(HostInputs.resource("generator/SenderReceiverEcuc.arxml"), "generator/SenderReceiver.arxml");
  }

  /** @return the output folder of a generation run on the ECU configuration and descriptions, which reported no error */
  private File generate(final File ecuc, final String swcs) throws Exception {
    // A fixed name, so a second call within one test would fail on the existing folder.
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc,
        HostInputs.resource(HostInputs.SWC), HostInputs.resource(swcs));
    new RteGenerator().generate(context);
    // Comparing with an empty list makes a failure print the reported errors.
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    return out;
  }

  @Test
  public void queuedSendStartsReceivingTask() throws Exception {
    final File out = generate();

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // Cuts the source from the definition of the send function onward; the pattern below then
    // finds the first set event call after the queue write.
    final String send = source.substring(source.indexOf("Rte_Send_Producer_EvtOut_Evt (Evt_T data)\n{"));
    // The lazy .*? with (?s) stops at the first Rte_SetEvent_ call after the enqueue, and group 1
    // keeps that macro's name.
    final Matcher setEvent = Pattern.compile("(?s)queue\\[[^\\]]*\\] = data;.*?(Rte_SetEvent_\\w+)\\(\\);").matcher(send);
    assertTrue(send, setEvent.find());
    final String intern = HostInputs.read(new File(out, "include/Rte_Intern.h"));
    // The macro definition continues with a backslash, and [^#]* keeps the match inside it up to
    // the next preprocessor directive, which must include ActivateTask(Task_Rx).
    assertTrue(intern, intern.matches("(?s).*#define " + setEvent.group(1) + "\\(\\) \\\\[^#]*ActivateTask\\(Task_Rx\\);.*"));
    // [^}]* requires the Consumer_OnEvt call before the first closing brace of the Task_Rx body.
    assertTrue(source, source.matches("(?s).*TASK\\(Task_Rx\\)\\s*\\{[^}]*Consumer_OnEvt\\(\\);.*"));
    final String types = HostInputs.read(new File(out, "include/Rte_Type.h"));
    // The receive queue variable is defined in Rte.c and its struct type is closed by a typedef in
    // Rte_Type.h.
    assertTrue(types, source.contains("VAR(Rte_ReceiveQueue_Consumer_0_EvtIn_Evt_Type, RTE_VAR)")
        && types.contains("} Rte_ReceiveQueue_Consumer_0_EvtIn_Evt_Type;"));
  }

  /**
   * Consumer multiply instantiated, with a second instance Consumer_1: the C declares what it uses
   * before, and each instance's Consumer_OnEvt runs on its own data-received event.
   */
  @Test
  public void twoInstancesEachOnOwnDataReceivedEvent() throws Exception {
    // Multi-instance inputs with Consumer_0 and Consumer_1.
    final File out = generate(HostInputs.resource("generator/SenderReceiverMultiEcuc.arxml"), "generator/SenderReceiverMulti.arxml");

    final String types = HostInputs.read(new File(out, "include/Rte_Type.h"));
    final int declaration = types.indexOf("typedef struct Rte_CDS_Consumer Rte_CDS_Consumer;");
    // The forward typedef of the component data structure must come before the end of the port
    // data structure that refers to it.
    assertTrue(types, declaration >= 0 && declaration < types.indexOf("} Rte_PDS_Consumer_If_Evt_R;"));
    final String header = HostInputs.read(new File(out, "include/Rte_Consumer.h"));
    assertTrue(header, header.contains("#define Rte_CData_Offset(instance) (instance)->CData_Offset((instance))"));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // The receive function must be defined before the instance structure initializer of
    // Consumer_1.
    assertTrue(source, source.indexOf("Rte_Receive_Consumer_1_EvtIn_Evt (") < source.indexOf("Rte_Instance_Consumer_1 = {"));
    // split gives one more part than there are matches, so 2 means exactly one definition of the
    // implicit read function, even though two instances exist.
    assertEquals(source, 2, source.split("Rte_IRead_Consumer_Consumer_Run20ms_TempIn_Temp \\(.*\\)\n\\{").length);
    // One matcher over the whole source; each find continues after the previous match, so the loop
    // sees the queue writes in source order.
    final Matcher setEvent = Pattern.compile("(?s)queue\\[[^\\]]*\\] = data;.*?Rte_SetEvent_(\\w+)\\(\\);").matcher(source);
    for (int instance = 0; instance < 2; instance++) {
      assertTrue(source, setEvent.find());
      // Assumes the first set event found belongs to Consumer_0 and the second to Consumer_1; the
      // captured suffix names the event bit tested in Task_Rx before the instance's runnable call.
      assertTrue(source, source.matches("(?s).*TASK\\(Task_Rx\\).*\\(Rte_CurrentEvent & Rte_OSTriggerExecutableEvent_Task_Rx_"
          + setEvent.group(1) + "\\) != 0U\\)\\s*\\{\\s*Consumer_OnEvt\\(&Rte_Instance_Consumer_" + instance + "\\);\\s*\\}.*"));
    }
  }

  @Test
  public void invalidValueOfImplementationType() throws Exception {
    final File out = generate();

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // The invalid value -32768 of Temp's implementation type is written into the implicit write
    // buffer.
    assertTrue(source, source.contains("Rte_Instance_Producer.Producer_Run10ms_TempOut_Temp->value = -32768;"));
    // The generated check compares the data handle buffer with the same invalid value.
    assertTrue(source, source.contains("if (Rte_DataHandleBuffer_Producer_0_TempOut_Temp.value == -32768)"));
  }

  @Test
  public void initValueWithFractionOfIntegerType() throws Exception {
    // Level starts at 0.0, which is the integer 0; Temp at 1.5, which no integer is
    final String swcs = HostInputs.read(HostInputs.resource("generator/SenderReceiver.arxml"));
    // Marks Level's init value; replacing the only "0" in this text turns it into "0.0".
    final String level = "<VALUE>0</VALUE></NUMERICAL-VALUE-SPECIFICATION></INIT-VALUE>";
    final File out = m_tmp.newFolder("out");
    // First run: Level at 0.0 must generate without errors.
    CodeGeneratorContext context = HostInputs.context(out, HostInputs.resource("generator/SenderReceiverEcuc.arxml"),
        HostInputs.resource(HostInputs.SWC), HostInputs.write(m_tmp.getRoot(), "Swc.arxml",
            HostInputs.replace(swcs, level, level.replace("0", "0.0"))));
    new RteGenerator().generate(context);
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));

    // Second run with a separate output folder; Swc.arxml is written again, with Temp's 21
    // replaced by 1.5.
    context = HostInputs.context(m_tmp.newFolder("out2"), HostInputs.resource("generator/SenderReceiverEcuc.arxml"),
        HostInputs.resource(HostInputs.SWC), HostInputs.write(m_tmp.getRoot(), "Swc.arxml",
            HostInputs.replace(swcs, "<VALUE>21</VALUE>", "<VALUE>1.5</VALUE>")));
    new RteGenerator().generate(context);
    final String errors = HostInputs.errors(context.getMessages()).toString();
    // A fraction for an integer type must be reported as a mismatch, but not as a fatal error.
    assertTrue(errors, errors.contains("VALUE_SPECIFICATION_DOES_NOT_MATCH_DATATYPE") && !errors.contains("RTE_FATAL_ERROR"));
  }

  @Test
  public void unconnectedArrayReadFromReceiveBuffer() throws Exception {
    final String source = HostInputs.read(new File(generate(), "src/Rte.c"));
    // Starts at the read function's definition so that the match below stays inside its body.
    final String read = source.substring(source.indexOf("Rte_Read_Consumer_ArrIn_Arr (P2VAR(uint8, AUTOMATIC, AUTOMATIC) data)\n{"));
    // For the unconnected port, the data is copied from the receive buffer before the status
    // becomes RTE_E_UNCONNECTED.
    assertTrue(read, read.matches("(?s)[^}]*TS_MemCpy\\(data, Rte_ReceiveBuffer_Consumer_0_ArrIn_Arr_value, sizeof\\(Arr_T\\)\\);"
        + "\\s*Rte_Status = RTE_E_UNCONNECTED;.*"));
  }

  @Test
  public void explicitInvalidateWritesInvalidValue() throws Exception {
    final File out = generate();

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    final String invalidate = source.substring(source.indexOf("Rte_Invalidate_Producer_LevelOut_Temp (void)\n{"));
    // Invalidating Level writes the invalid value straight into the consumer's receive buffer.
    assertTrue(invalidate, invalidate.matches("(?s)[^}]*Rte_ReceiveBuffer_Consumer_0_LevelIn_Temp_value = -32768;.*"));
    final String header = HostInputs.read(new File(out, "include/Rte_Producer.h"));
    // The component header maps the short API name to the component-specific function.
    assertTrue(header, header.contains("#define Rte_Invalidate_LevelOut_Temp() Rte_Invalidate_Producer_LevelOut_Temp()"));
    // The data model export lists the invalidate API function.
    assertTrue(HostInputs.read(new File(out, "doc/RteDataModel.xml")).contains("<invalidateAPIFunction "));
  }

  /** Review instructions on: the C file is plain, its report highlights each write in its own style. */
  @Test
  public void reviewReportHighlightsWrites() throws Exception {
    // Inserts the boolean RteGenerateFreedomFromInterferenceReviewInstructions = true right after
    // an existing textual value "true" of the ECU configuration.
    final File out = generate(HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", HostInputs.replace(
        HostInputs.read(HostInputs.resource("generator/SenderReceiverEcuc.arxml")), "<VALUE>true</VALUE></ECUC-TEXTUAL-PARAM-VALUE>",
        "<VALUE>true</VALUE></ECUC-TEXTUAL-PARAM-VALUE><ECUC-NUMERICAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-BOOLEAN-PARAM-DEF\">"
        + "/AUTOSAR/EcucDefs/Rte/RteGeneration/RteGenerateFreedomFromInterferenceReviewInstructions</DEFINITION-REF>"
        + "<VALUE>true</VALUE></ECUC-NUMERICAL-PARAM-VALUE>")), "generator/SenderReceiver.arxml");

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // In the C file the justification comment follows the assignment directly, and no HTML marks
    // appear in it.
    assertTrue(source, source.contains("Rte_QueueStatus = RTE_E_LIMIT/* [RTE.Review.VariableAssignment.Justification]")
        && !source.contains("<mark"));
    final String report = HostInputs.read(new File(out, "doc/rte_review_report/Rte.c.html"));
    // every rule of the stylesheet stands on its own, so none is dropped by the browser
    assertTrue(report, report.matches("(?s)<head><style>\n(\\.[\\w-]+ ?\\{[^{}]*\\}\n)+</style></head>.*"));
    // The report wraps the same assignment in a mark element of the justification class.
    assertTrue(report, report.contains("<mark class=\"highlight-review-justification\">Rte_QueueStatus = RTE_E_LIMIT</mark>"));
  }

  @Test
  public void readOfDataTheRipsPluginHolds() throws Exception {
    // Adds an RteRips container with plugin P1 and instantiation policy BY_PLUGIN just before the
    // RteOsInteraction container.
    final String ecuc = HostInputs.replace(HostInputs.read(HostInputs.resource("generator/SenderReceiverEcuc.arxml")),
        "<ECUC-CONTAINER-VALUE><SHORT-NAME>RteOsInteraction</SHORT-NAME>", "<ECUC-CONTAINER-VALUE><SHORT-NAME>RteRips</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteRips</DEFINITION-REF><SUB-CONTAINERS>"
        + "<ECUC-CONTAINER-VALUE><SHORT-NAME>P1</SHORT-NAME><DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">"
        + "/AUTOSAR/EcucDefs/Rte/RteRips/RteRipsPlugin</DEFINITION-REF><PARAMETER-VALUES><ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF "
        + "DEST=\"ECUC-ENUMERATION-PARAM-DEF\">/AUTOSAR/EcucDefs/Rte/RteRips/RteRipsPlugin/RteRipsInstantiationPolicy</DEFINITION-REF>"
        + "<VALUE>BY_PLUGIN</VALUE></ECUC-TEXTUAL-PARAM-VALUE></PARAMETER-VALUES></ECUC-CONTAINER-VALUE></SUB-CONTAINERS>"
        + "</ECUC-CONTAINER-VALUE><ECUC-CONTAINER-VALUE><SHORT-NAME>RteOsInteraction</SHORT-NAME>");
    final File out = m_tmp.newFolder("out");
    // Also switches RteRipsSupport on and adds SenderReceiverFlatMap.arxml as a further input.
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml",
        HostInputs.replace(ecuc, "<VALUE>true</VALUE></ECUC-TEXTUAL-PARAM-VALUE>", "<VALUE>true</VALUE></ECUC-TEXTUAL-PARAM-VALUE>"
        + "<ECUC-NUMERICAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-BOOLEAN-PARAM-DEF\">/AUTOSAR/EcucDefs/Rte/RteGeneration/RteRipsSupport"
        + "</DEFINITION-REF><VALUE>true</VALUE></ECUC-NUMERICAL-PARAM-VALUE>")), HostInputs.resource(HostInputs.SWC),
        HostInputs.resource("generator/SenderReceiver.arxml"), HostInputs.resource("generator/SenderReceiverFlatMap.arxml"));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(source, source.contains("#include \"Rte_Buffers.h\""));
    final String read = source.substring(source.indexOf("Rte_Read_Consumer_LevelIn_Temp (P2VAR(Temp_T, AUTOMATIC, AUTOMATIC) data)\n{"));
    // The read delegates to P1's read function and returns its status unchanged.
    assertTrue(read, read.matches("(?s)[^}]*Rte_Status = Rte_Rips_P1_Read_Consumer_0_Consumer_0_Level\\(data\\);\\s*return Rte_Status;.*"));
  }

  @Test
  public void initializationAtDataDeclaration() throws Exception {
    // RteInitializationBehavior: section initialization policy INIT -> RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION
    final String def = "/AUTOSAR/EcucDefs/Rte/RteGeneration";
    // An RteInitializationBehavior container with strategy AT_DATA_DECLARATION and section policy
    // INIT.
    final String behavior = "<SUB-CONTAINERS><ECUC-CONTAINER-VALUE><SHORT-NAME>InitBehavior_INIT</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">" + def + "/RteInitializationBehavior</DEFINITION-REF><PARAMETER-VALUES>"
        + "<ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-ENUMERATION-PARAM-DEF\">" + def + "/RteInitializationBehavior/RteInitializationStrategy"
        + "</DEFINITION-REF><VALUE>RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION</VALUE></ECUC-TEXTUAL-PARAM-VALUE>"
        + "<ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-STRING-PARAM-DEF\">" + def + "/RteInitializationBehavior/RteSectionInitializationPolicy"
        + "</DEFINITION-REF><VALUE>INIT</VALUE></ECUC-TEXTUAL-PARAM-VALUE></PARAMETER-VALUES></ECUC-CONTAINER-VALUE></SUB-CONTAINERS>";
    // Without (?s) the reluctant .*? does not cross line breaks, so RteDataModelExport and the end
    // of its PARAMETER-VALUES must be on one line; the container is inserted right after that
    // first end tag.
    final File out = generate(HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", HostInputs.read(HostInputs.resource(
        "generator/SenderReceiverEcuc.arxml")).replaceFirst("(RteDataModelExport<.*?</PARAMETER-VALUES>)", "$1" + behavior)),
        "generator/SenderReceiver.arxml");

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // Temp's init value 21 is set where the receive buffer is declared, and no common init
    // function is generated.
    assertTrue(source, source.contains("VAR(Temp_T, RTE_VAR) Rte_ReceiveBuffer_Consumer_0_TempIn_Temp_value = 21;")
        && !source.contains("Rte_Common_Init"));
  }
}
