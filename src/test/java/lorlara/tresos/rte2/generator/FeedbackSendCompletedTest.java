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
    final String swc = HostInputs.read(new File(getClass().getResource("Feedback.arxml").toURI()));
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.ackContext(m_tmp.getRoot(), out, swc, "DATA-SEND-COMPLETED-EVENT", "DSCE_Ack");

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    // Only whitespace may separate the acknowledgement from the set-event call. The completed
    // event therefore fires right after the status is stored, with nothing in between.
    assertTrue(partitionSource, partitionSource.matches("(?s).*Rte_Write_FbSender_SpeedOut_Speed \\(Speed_T data\\)"
        + "\\s*\\{[^}]*= RTE_E_TRANSMIT_ACK;\\s*Rte_SetEvent_DSCE_\\w+\\(\\);.*"));
    // In the pattern, \\\\ matches a single backslash in the header, which is the macro's line
    // continuation. The do-block must reach ActivateTask(Task_Ack) before any closing brace.
    assertTrue(HostInputs.read(new File(out, "include/Rte_Intern.h")).matches(
        "(?s).*#define Rte_SetEvent_DSCE_\\w+\\(\\) \\\\\\s*do \\{[^}]*ActivateTask\\(Task_Ack\\);.*"));
  }
}
