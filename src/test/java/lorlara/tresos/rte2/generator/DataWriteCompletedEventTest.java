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
 * A data write completed event refers to an implicit write access: with the send point of
 * Feedback.arxml made an implicit write, the intra-ECU write at the end of FbSender_Send triggers
 * the event of the runnable FbSender_Ack.
 */
public class DataWriteCompletedEventTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void intraEcuImplicitWriteTriggersDataWriteCompletedEvent() throws Exception {
    // FbSender_Ack, started by the data write completed event of the write access, mapped to Task_Ack
    final String swc = HostInputs.read(new File(getClass().getResource("Feedback.arxml").toURI()))
        .replace("DATA-SEND-POINTS", "DATA-WRITE-ACCESSS");
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.ackContext(m_tmp.getRoot(), out, swc, "DATA-WRITE-COMPLETED-EVENT", "DWCE_Ack");

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(partitionSource, partitionSource.matches("(?s).*TASK\\(Task_10ms\\)\\s*\\{\\s*\\{\\s*FbSender_Send\\(\\);"
        + "\\s*/\\* Implicit Write Accesses \\*/\\s*\\{\\s*Rte_SetEvent_DWCE_\\w+\\(\\);.*"));
    assertTrue(HostInputs.read(new File(out, "include/Rte_Intern.h")).matches(
        "(?s).*#define Rte_SetEvent_DWCE_\\w+\\(\\) \\\\\\s*do \\{[^}]*ActivateTask\\(Task_Ack\\);.*"));
  }
}
