/*
 * Rewires the standard component description so that SpeedCtrl_0 sends on SpeedOut to its own
 * SpeedIn and declares no required com specs. It then generates the RTE and checks that the write
 * copies data straight into the receive buffer of SpeedIn.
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
 * An unqueued receiver without nonqueued receiver com spec, connected to a sender, has no data
 * filter: every written value reaches its receive buffer.
 */
public class UnfilteredReceiverTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void receiverWithoutComSpecTakesEveryValue() throws Exception {
    // SpeedCtrl_0 sends SpeedOut to its own SpeedIn, whose com spec is dropped.
    final String swcText = HostInputs.read(HostInputs.resource(HostInputs.SWC))
        .replaceAll("(?s)<REQUIRED-COM-SPECS>.*</REQUIRED-COM-SPECS>", "")
        .replace("</COMPONENTS>", "</COMPONENTS><CONNECTORS><ASSEMBLY-SW-CONNECTOR>"
            + "<SHORT-NAME>Loop</SHORT-NAME><PROVIDER-IREF>"
            + "<CONTEXT-COMPONENT-REF DEST=\"SW-COMPONENT-PROTOTYPE\">/Swcs/TopComposition/SpeedCtrl_0</CONTEXT-COMPONENT-REF>"
            + "<TARGET-P-PORT-REF DEST=\"P-PORT-PROTOTYPE\">/Swcs/SpeedCtrl/SpeedOut</TARGET-P-PORT-REF>"
            + "</PROVIDER-IREF><REQUESTER-IREF>"
            + "<CONTEXT-COMPONENT-REF DEST=\"SW-COMPONENT-PROTOTYPE\">/Swcs/TopComposition/SpeedCtrl_0</CONTEXT-COMPONENT-REF>"
            + "<TARGET-R-PORT-REF DEST=\"R-PORT-PROTOTYPE\">/Swcs/SpeedCtrl/SpeedIn</TARGET-R-PORT-REF>"
            + "</REQUESTER-IREF></ASSEMBLY-SW-CONNECTOR></CONNECTORS>");
    final File swc = m_tmp.newFile("SpeedCtrl.arxml");
    Files.write(swc.toPath(), swcText.getBytes(StandardCharsets.UTF_8));
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.resource(HostInputs.ECUC), swc);

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // Only this plain assignment is asserted; the code around it is not constrained.
    assertTrue(source, source.contains("Rte_ReceiveBuffer_SpeedCtrl_0_SpeedIn_Speed_value = data;"));
  }
}
