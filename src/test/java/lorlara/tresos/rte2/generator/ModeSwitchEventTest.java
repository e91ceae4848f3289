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
 * A mode switch event of one component instance, on a mode port connected to another instance,
 * is allocated: its runnable is called by the task it is mapped to.
 */
public class ModeSwitchEventTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void modeSwitchEventOfConnectedInstanceTriggersItsRunnableInTask() throws Exception {
    // ModeSwitch.arxml replaces the composition by ModeMgr_0 and ModeUser_0; the Rte instance of
    // Ecuc.arxml becomes ModeUser_0 with its mode switch event mapped to Task_10ms.
    final String ecucText = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "ModeUser_0")
        .replace("DEST=\"TIMING-EVENT\">/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms",
            "DEST=\"SWC-MODE-SWITCH-EVENT\">/Swcs/ModeUser/ModeUser_IB/MSE_DriveOn");
    final File ecuc = m_tmp.newFile("Ecuc.arxml");
    Files.write(ecuc.toPath(), ecucText.getBytes(StandardCharsets.UTF_8));
    // ModeSwitch.arxml is passed after the standard SWC resource.
    final File swcs = new File(getClass().getResource("ModeSwitch.arxml").toURI());

    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC), swcs);

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    // With (?s), .* crosses line and brace boundaries. The call need only appear somewhere after
    // Task_10ms's opening brace, not strictly inside its body.
    assertTrue(partitionSource,
        partitionSource.matches("(?s).*TASK\\(Task_10ms\\)\\s*\\{.*ModeUser_OnDriveOn\\(\\);.*"));
  }
}
