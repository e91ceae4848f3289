package lorlara.tresos.rte2.verifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.HostInputs;
import lorlara.tresos.rte2.generator.RteGenerator;
import lorlara.tresos.sysdimporter.api.SystemDescriptionParser;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** Configuration errors the verifiers report in the "verify" run; nothing is written then. */
public class RteConfigurationVerifierTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  private File write(final String name, final String text) throws Exception {
    final File file = m_tmp.newFile(name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private static String replace(final String text, final String target, final String replacement) {
    assertTrue("missing in resource: " + target, text.contains(target));
    return text.replace(target, replacement);
  }

  /** @return the errors of the "verify" run for the configuration and software descriptions */
  private List<String> verify(final String ecucText, final File... swcs) throws Exception {
    final TresosDB db = TresosDB.newTresosDB(TresosDBFactory.getInstance());
    final APIOperationStatus parsed = APIOperationStatus.getOkStatus();
    new SystemDescriptionParser(swcs, db, Collections.emptyMap(), parsed).parse(new NullProgressMonitor(), parsed);
    assertTrue(parsed.toString(), parsed.isOk());
    final DCtxt configuration = DCtxt.loadConfiguration(write("Ecuc.arxml", ecucText));
    configuration.setAutosarModelRoot(db.load(IAUTOSAR.class));
    final File out = m_tmp.newFolder("out");
    final APIOperationStatus status = APIOperationStatus.getOkStatus();

    new RteGenerator().verifySystemModel(new CodeGeneratorContext(out, configuration), status);

    assertArrayEquals(new String[0], out.list());
    return HostInputs.errors(Collections.singletonList(status));
  }

  @Test
  public void eventMappedToTaskMissingInOs() throws Exception {
    final String ecuc = replace(HostInputs.read(HostInputs.resource(HostInputs.ECUC)),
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
    modes = modes.substring(0, start) + onEntry + replace(replace(onEntry, "MSE_DriveOn", "MSE_DriveOff"), "ON-ENTRY", "ON-EXIT")
        + modes.substring(end);
    String ecuc = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "ModeUser_0")
        .replace("DEST=\"TIMING-EVENT\">/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms",
            "DEST=\"SWC-MODE-SWITCH-EVENT\">/Swcs/ModeUser/ModeUser_IB/MSE_DriveOn");
    final int mapStart = ecuc.indexOf("<ECUC-CONTAINER-VALUE>\n                  <SHORT-NAME>Map_TE_Run10ms");
    final int mapEnd = ecuc.indexOf("</SUB-CONTAINERS>");
    final String offMapping = ecuc.substring(mapStart, mapEnd).replace("Map_TE_Run10ms", "Map_MSE_DriveOff")
        .replace("MSE_DriveOn", "MSE_DriveOff").replace("/Os/Os/Task_10ms", "/Os/Os/Task_20ms");
    ecuc = ecuc.substring(0, mapEnd) + offMapping + ecuc.substring(mapEnd);
    final int taskStart = ecuc.indexOf("<ECUC-CONTAINER-VALUE>\n              <SHORT-NAME>Task_10ms");
    final int taskEnd = ecuc.indexOf("<ECUC-CONTAINER-VALUE>\n              <SHORT-NAME>OsApp_0");
    ecuc = ecuc.substring(0, taskEnd) + ecuc.substring(taskStart, taskEnd).replace("Task_10ms", "Task_20ms")
        + ecuc.substring(taskEnd);
    ecuc = replace(ecuc, "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_10ms</VALUE-REF>\n                </ECUC-REFERENCE-VALUE>",
        "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_10ms</VALUE-REF>\n                </ECUC-REFERENCE-VALUE>"
        + "<ECUC-REFERENCE-VALUE><DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Os/OsApplication/OsAppTaskRef</DEFINITION-REF>"
        + "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_20ms</VALUE-REF></ECUC-REFERENCE-VALUE>");

    final List<String> errors = verify(ecuc, HostInputs.resource(HostInputs.SWC), write("Modes.arxml", modes));

    assertTrue(errors.toString(), errors.stream().anyMatch(e -> e.startsWith("MODE_SWITCH_EVENTS_MAPPED_TO_DIFFERENT_TASKS")
        && e.contains("Task_10ms, Task_20ms")));
  }
}
