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
 * An intra-ECU transmission is acknowledged at once: Rte_Write of the acknowledged sender of
 * Feedback.arxml triggers the data send completed event of the sender's runnable FbSender_Ack.
 */
public class FeedbackSendCompletedTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void intraEcuWriteTriggersDataSendCompletedEvent() throws Exception {
    // FbSender_Ack, started by the data send completed event of the send point, mapped to Task_Ack
    String swc = HostInputs.read(new File(getClass().getResource("Feedback.arxml").toURI()));
    swc = HostInputs.replace(swc, "</TIMING-EVENT>", "</TIMING-EVENT>\n<DATA-SEND-COMPLETED-EVENT><SHORT-NAME>DSCE_Ack</SHORT-NAME>"
        + "<START-ON-EVENT-REF DEST=\"RUNNABLE-ENTITY\">/Swcs/FbSender/FbSender_IB/FbSender_Ack</START-ON-EVENT-REF>"
        + "<EVENT-SOURCE-REF DEST=\"VARIABLE-ACCESS\">/Swcs/FbSender/FbSender_IB/FbSender_Send/sp_SpeedOut_Speed"
        + "</EVENT-SOURCE-REF></DATA-SEND-COMPLETED-EVENT>");
    swc = HostInputs.replace(swc, "</RUNNABLE-ENTITY>", "</RUNNABLE-ENTITY>\n<RUNNABLE-ENTITY><SHORT-NAME>FbSender_Ack</SHORT-NAME>"
        + "<MINIMUM-START-INTERVAL>0</MINIMUM-START-INTERVAL><CAN-BE-INVOKED-CONCURRENTLY>false</CAN-BE-INVOKED-CONCURRENTLY>"
        + "<SYMBOL>FbSender_Ack</SYMBOL></RUNNABLE-ENTITY>");
    String ecuc = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "FbSender_0")
        .replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/FbSender/FbSender_IB/TE_Send");
    final int end = ecuc.indexOf("</SUB-CONTAINERS>");
    final String mapping = ecuc.substring(ecuc.indexOf("<ECUC-CONTAINER-VALUE>\n                  <SHORT-NAME>Map_TE_Run10ms"), end);
    ecuc = ecuc.substring(0, end) + mapping.replace("Map_TE_Run10ms", "Map_DSCE_Ack").replace("Task_10ms", "Task_Ack")
        .replace("TIMING-EVENT\">/Swcs/FbSender/FbSender_IB/TE_Send", "DATA-SEND-COMPLETED-EVENT\">/Swcs/FbSender/FbSender_IB/DSCE_Ack")
        + ecuc.substring(end);
    final int taskStart = ecuc.indexOf("<ECUC-CONTAINER-VALUE>\n              <SHORT-NAME>Task_10ms");
    final int taskEnd = ecuc.indexOf("</ECUC-CONTAINER-VALUE>", taskStart) + "</ECUC-CONTAINER-VALUE>".length();
    ecuc = ecuc.substring(0, taskEnd) + ecuc.substring(taskStart, taskEnd).replace("Task_10ms", "Task_Ack") + ecuc.substring(taskEnd);
    final String taskRef = "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_10ms</VALUE-REF>\n                </ECUC-REFERENCE-VALUE>";
    ecuc = HostInputs.replace(ecuc, taskRef + "\n                <ECUC-REFERENCE-VALUE>\n                  <DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Os/OsApplication/OsAppCounterRef",
        taskRef + "\n<ECUC-REFERENCE-VALUE><DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Os/OsApplication/OsAppTaskRef</DEFINITION-REF>"
        + taskRef.replace("Task_10ms", "Task_Ack")
        + "\n                <ECUC-REFERENCE-VALUE>\n                  <DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Os/OsApplication/OsAppCounterRef");

    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(
        out,
        HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecuc),
        HostInputs.resource(HostInputs.SWC),
        HostInputs.write(m_tmp.getRoot(), "Feedback.arxml", swc));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(partitionSource, partitionSource.matches("(?s).*Rte_Write_FbSender_SpeedOut_Speed \\(Speed_T data\\)"
        + "\\s*\\{[^}]*= RTE_E_TRANSMIT_ACK;\\s*Rte_SetEvent_DSCE_\\w+\\(\\);.*"));
    assertTrue(HostInputs.read(new File(out, "include/Rte_Intern.h")).matches(
        "(?s).*#define Rte_SetEvent_DSCE_\\w+\\(\\) \\\\\\s*do \\{[^}]*ActivateTask\\(Task_Ack\\);.*"));
  }
}
