/*
 * Maps FbSender_0 to the TE_Send event and generates. It checks that the component macro forwards
 * to a function that returns the feedback buffer. It also checks that the intra-ECU Rte_Write
 * stores RTE_E_TRANSMIT_ACK in that same buffer, so a later Rte_Feedback reads the
 * acknowledgement.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * A runnable that sends acknowledged data without waiting for the transmission gets the
 * non-blocking Rte_Feedback, which returns the status held in the feedback buffer.
 */
public class FeedbackNonBlockingTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void acknowledgedSendWithoutWaitPointGetsFeedbackReadingTheStatus() throws Exception {
    // The event reference is changed with the instance name, so the mapping names an event of
    // FbSender.
    final String ecucText = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "FbSender_0")
        .replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/FbSender/FbSender_IB/TE_Send");
    final File ecuc = m_tmp.newFile("Ecuc.arxml");
    Files.write(ecuc.toPath(), ecucText.getBytes(StandardCharsets.UTF_8));
    final File swcs = new File(getClass().getResource("Feedback.arxml").toURI());

    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC), swcs);

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String componentHeader = HostInputs.read(new File(out, "include/Rte_FbSender.h"));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    // The short component macro must map to the instance-qualified function
    // FbSender_SpeedOut_Speed.
    assertTrue(componentHeader,
        componentHeader.contains("#define Rte_Feedback_SpeedOut_Speed() Rte_Feedback_FbSender_SpeedOut_Speed()"));
    // [^}]* keeps the match within the function's first block. The buffer read and the return must
    // follow each other.
    assertTrue(partitionSource, partitionSource.matches("(?s).*Rte_Feedback_FbSender_SpeedOut_Speed \\(void\\)"
        + "\\s*\\{[^}]*Rte_Status = Rte_FeedbackBuffer_FbSender_0_SpeedOut_Speed;\\s*return Rte_Status;.*"));
    // intra-ECU, the write itself acknowledges the transmission
    assertTrue(partitionSource, partitionSource.matches("(?s).*Rte_Write_FbSender_SpeedOut_Speed \\(Speed_T data\\)"
        + "\\s*\\{[^}]*Rte_FeedbackBuffer_FbSender_0_SpeedOut_Speed = RTE_E_TRANSMIT_ACK;.*"));
  }
}
