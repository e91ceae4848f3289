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
 */
public class SenderReceiverTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** @return the output folder of a generation run on SenderReceiverEcuc.arxml, which reported no error */
  private File generate() throws Exception {
    return generate(HostInputs.resource("generator/SenderReceiverEcuc.arxml"));
  }

  /** @return the output folder of a generation run on the ECU configuration, which reported no error */
  private File generate(final File ecuc) throws Exception {
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc,
        HostInputs.resource(HostInputs.SWC), HostInputs.resource("generator/SenderReceiver.arxml"));
    new RteGenerator().generate(context);
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    return out;
  }

  @Test
  public void queuedSendStartsReceivingTask() throws Exception {
    final File out = generate();

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    final String send = source.substring(source.indexOf("Rte_Send_Producer_EvtOut_Evt (Evt_T data)\n{"));
    final Matcher setEvent = Pattern.compile("(?s)queue\\[[^\\]]*\\] = data;.*?(Rte_SetEvent_\\w+)\\(\\);").matcher(send);
    assertTrue(send, setEvent.find());
    final String intern = HostInputs.read(new File(out, "include/Rte_Intern.h"));
    assertTrue(intern, intern.matches("(?s).*#define " + setEvent.group(1) + "\\(\\) \\\\[^#]*ActivateTask\\(Task_Rx\\);.*"));
    assertTrue(source, source.matches("(?s).*TASK\\(Task_Rx\\)\\s*\\{[^}]*Consumer_OnEvt\\(\\);.*"));
    final String types = HostInputs.read(new File(out, "include/Rte_Type.h"));
    assertTrue(types, source.contains("VAR(Rte_ReceiveQueue_Consumer_0_EvtIn_Evt_Type, RTE_VAR)")
        && types.contains("} Rte_ReceiveQueue_Consumer_0_EvtIn_Evt_Type;"));
  }

  @Test
  public void invalidValueOfImplementationType() throws Exception {
    final File out = generate();

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(source, source.contains("Rte_Instance_Producer.Producer_Run10ms_TempOut_Temp->value = -32768;"));
    assertTrue(source, source.contains("if (Rte_DataHandleBuffer_Producer_0_TempOut_Temp.value == -32768)"));
  }

  @Test
  public void initializationAtDataDeclaration() throws Exception {
    // RteInitializationBehavior: section initialization policy INIT -> RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION
    final String def = "/AUTOSAR/EcucDefs/Rte/RteGeneration";
    final String generation = "<ECUC-CONTAINER-VALUE><SHORT-NAME>RteGeneration</SHORT-NAME><DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">"
        + def + "</DEFINITION-REF><SUB-CONTAINERS><ECUC-CONTAINER-VALUE><SHORT-NAME>InitBehavior_INIT</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">" + def + "/RteInitializationBehavior</DEFINITION-REF><PARAMETER-VALUES>"
        + "<ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-ENUMERATION-PARAM-DEF\">" + def + "/RteInitializationBehavior/RteInitializationStrategy"
        + "</DEFINITION-REF><VALUE>RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION</VALUE></ECUC-TEXTUAL-PARAM-VALUE>"
        + "<ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-STRING-PARAM-DEF\">" + def + "/RteInitializationBehavior/RteSectionInitializationPolicy"
        + "</DEFINITION-REF><VALUE>INIT</VALUE></ECUC-TEXTUAL-PARAM-VALUE></PARAMETER-VALUES></ECUC-CONTAINER-VALUE></SUB-CONTAINERS></ECUC-CONTAINER-VALUE>";
    final File out = generate(HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml",
        HostInputs.read(HostInputs.resource("generator/SenderReceiverEcuc.arxml")).replaceFirst("<CONTAINERS>", "<CONTAINERS>" + generation)));

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(source, source.contains("VAR(Temp_T, RTE_VAR) Rte_ReceiveBuffer_Consumer_0_TempIn_Temp_value = 21;")
        && !source.contains("Rte_Common_Init"));
  }
}
