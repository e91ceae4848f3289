/*
 * Runs the generator's verify step on configurations changed from shared fixtures and checks the
 * reported error codes. Each test edits the ECUC text, and for modes a software description, by
 * string replacement. It then hands them to verify, which writes the ECUC text into the temporary
 * folder and calls verifySystemModel. Verify asserts that the output folder stays empty before
 * collecting the error messages from the status.
 */
package lorlara.tresos.rte2.verifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.HostInputs;
import lorlara.tresos.rte2.generator.RteGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Configuration errors the verifiers report in the "verify" run; nothing is written then. */
public class RteConfigurationVerifierTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** @return the errors of the "verify" run for the configuration and software descriptions */
  private List<String> verify(final String ecucText, final File... swcs) throws Exception {
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(
        out,
        HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecucText),
        swcs);
    final APIOperationStatus status = APIOperationStatus.getOkStatus();

    new RteGenerator().verifySystemModel(context, status);

    // Verify must write nothing, so the output folder has to be left with no entries.
    assertArrayEquals(new String[0], out.list());
    return HostInputs.errors(Collections.singletonList(status));
  }

  @Test
  public void eventMappedToTaskMissingInOs() throws Exception {
    // Repoints one mapping from Task_10ms to Task_Gone; the search text includes the closing tags
    // and their exact indentation, so it must match the fixture's layout.
    final String ecuc = HostInputs.replace(HostInputs.read(HostInputs.resource(HostInputs.ECUC)),
        "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_10ms</VALUE-REF>\n                    </ECUC-REFERENCE-VALUE>\n                  </REFERENCE-VALUES>",
        "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_Gone</VALUE-REF>\n                    </ECUC-REFERENCE-VALUE>\n                  </REFERENCE-VALUES>");

    final List<String> errors = verify(ecuc, HostInputs.resource(HostInputs.SWC));

    assertTrue(errors.toString(), errors.stream().anyMatch(e -> e.startsWith("ECUC_TASK_NOT_FOUND") && e.contains("Task_Gone")));
  }

  @Test
  public void modeSwitchEventsOfOneModeGroupMappedToTwoTasks() throws Exception {
    // ModeUser gets a second mode switch event on the same mode group (OnExit of On), mapped to
    // Task_20ms while the OnEntry event stays on Task_10ms (see ModeSwitchEventTest)
    String modes = HostInputs.read(new File(RteGenerator.class.getResource("ModeSwitch.arxml").toURI()));
    final int start = modes.indexOf("<SWC-MODE-SWITCH-EVENT>");
    final int end = modes.indexOf("</EVENTS>");
    final String onEntry = modes.substring(start, end);
    // Copies the text from the first mode switch event to the end of EVENTS, renamed to
    // MSE_DriveOff and triggered on exit, and inserts the copy right after the original.
    modes = modes.substring(0, start) + onEntry + HostInputs.replace(HostInputs.replace(onEntry, "MSE_DriveOn", "MSE_DriveOff"), "ON-ENTRY", "ON-EXIT")
        + modes.substring(end);
    // Moves the fixture's SpeedCtrl instance mapping over to ModeUser, turning its timing event
    // reference into one to MSE_DriveOn.
    String ecuc = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "ModeUser_0")
        .replace("DEST=\"TIMING-EVENT\">/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms",
            "DEST=\"SWC-MODE-SWITCH-EVENT\">/Swcs/ModeUser/ModeUser_IB/MSE_DriveOn");
    ecuc = HostInputs.withMapping(ecuc, "Map_MSE_DriveOff", "MSE_DriveOn", "MSE_DriveOff", "Task_20ms");
    ecuc = HostInputs.withTask(ecuc, "Task_20ms", 10);

    final List<String> errors = verify(ecuc, HostInputs.resource(HostInputs.SWC), HostInputs.write(m_tmp.getRoot(), "Modes.arxml", modes));

    // The message must list both tasks of the mode group in this order.
    assertTrue(errors.toString(), errors.stream().anyMatch(e -> e.startsWith("MODE_SWITCH_EVENTS_MAPPED_TO_DIFFERENT_TASKS")
        && e.contains("Task_10ms, Task_20ms")));
  }
}
