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
    return generate("generator/SenderReceiverEcuc.arxml", "generator/SenderReceiver.arxml");
  }

  private File generate(String ecuc, String swcs) throws Exception {
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.resource(ecuc),
        HostInputs.resource(HostInputs.SWC), HostInputs.resource(swcs));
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

  /**
   * Consumer multiply instantiated, with a second instance Consumer_1: the C declares what it uses
   * before, and each instance's Consumer_OnEvt runs on its own data-received event.
   */
  @Test
  public void twoInstancesEachOnOwnDataReceivedEvent() throws Exception {
    final File out = generate("generator/SenderReceiverMultiEcuc.arxml", "generator/SenderReceiverMulti.arxml");

    final String types = HostInputs.read(new File(out, "include/Rte_Type.h"));
    final int declaration = types.indexOf("typedef struct Rte_CDS_Consumer Rte_CDS_Consumer;");
    assertTrue(types, declaration >= 0 && declaration < types.indexOf("} Rte_PDS_Consumer_If_Evt_R;"));
    final String header = HostInputs.read(new File(out, "include/Rte_Consumer.h"));
    assertTrue(header, header.contains("#define Rte_CData_Offset(instance) (instance)->CData_Offset((instance))"));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(source, source.indexOf("Rte_Receive_Consumer_1_EvtIn_Evt (") < source.indexOf("Rte_Instance_Consumer_1 = {"));
    assertEquals(source, 2, source.split("Rte_IRead_Consumer_Consumer_Run20ms_TempIn_Temp \\(.*\\)\n\\{").length);
    final Matcher setEvent = Pattern.compile("(?s)queue\\[[^\\]]*\\] = data;.*?Rte_SetEvent_(\\w+)\\(\\);").matcher(source);
    for (int instance = 0; instance < 2; instance++) {
      assertTrue(source, setEvent.find());
      assertTrue(source, source.matches("(?s).*TASK\\(Task_Rx\\).*\\(Rte_CurrentEvent & Rte_OSTriggerExecutableEvent_Task_Rx_"
          + setEvent.group(1) + "\\) != 0U\\)\\s*\\{\\s*Consumer_OnEvt\\(&Rte_Instance_Consumer_" + instance + "\\);\\s*\\}.*"));
    }
  }

  @Test
  public void invalidValueOfImplementationType() throws Exception {
    final File out = generate();

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(source, source.contains("Rte_Instance_Producer.Producer_Run10ms_TempOut_Temp->value = -32768;"));
    assertTrue(source, source.contains("if (Rte_DataHandleBuffer_Producer_0_TempOut_Temp.value == -32768)"));
  }
}
