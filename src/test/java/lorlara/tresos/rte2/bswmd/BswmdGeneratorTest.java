/*
 * Runs BswmdGenerator on configurations built through HostInputs and checks either the written
 * description or the errors it reports. The first test uses the unchanged Ecuc.arxml with
 * SpeedCtrl.arxml. It expects no errors and an Rte module description that leaves out
 * SpeedCtrl_IB. The second test inserts an RteGeneration container whose RteBswmdOutputDirectory
 * is the relative path missing/bswmd, and expects the export failure to appear among the errors.
 */
package lorlara.tresos.rte2.bswmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.HostInputs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;

/** The BSW module description generator run by the host in its mode "generate". */
public class BswmdGeneratorTest {

  /**
   * JUnit creates a fresh temporary folder for each test and deletes it afterwards, so no output
   * is shared between tests.
   */
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void generateWritesBswModuleDescriptionOfRte() throws Exception {
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.resource(HostInputs.ECUC));

    new BswmdGenerator().generate(context);

    // Comparing against an empty list makes a failing run print every "ID: message" error line.
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String bswmd = HostInputs.read(new File(out, "bswmd/Rte_Bswmd.arxml"));
    // (?s) lets the dot cross line breaks, so the pattern can match anywhere in the whole file,
    // and \s* allows any layout between the two elements.
    assertTrue("no BSW module description Rte", bswmd.matches("(?s).*<BSW-MODULE-DESCRIPTION>\\s*<SHORT-NAME>Rte</SHORT-NAME>.*"));
    // Std_ReturnType of the model makes the lifecycle entries
    assertTrue(bswmd.contains("<SHORT-NAME>Rte_Start</SHORT-NAME>"));
    // only the generated packages are exported
    assertFalse(bswmd.contains("SpeedCtrl_IB"));
  }

  @Test
  public void descriptionThatCannotBeWrittenIsReported() throws Exception {
    // the output folder of the description lies in a folder that does not exist
    final File out = m_tmp.newFolder("out");
    // HostInputs.replace fails the test if the RteOsInteraction text is absent, so a changed
    // resource cannot silently fall back to the default output folder; the changed Ecuc.arxml goes
    // to the temporary root, outside out.
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", HostInputs.replace(
        HostInputs.read(HostInputs.resource(HostInputs.ECUC)),
        "<CONTAINERS>\n            <ECUC-CONTAINER-VALUE>\n              <SHORT-NAME>RteOsInteraction</SHORT-NAME>",
        "<CONTAINERS><ECUC-CONTAINER-VALUE><SHORT-NAME>RteGeneration</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteGeneration</DEFINITION-REF>"
        + "<PARAMETER-VALUES><ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-STRING-PARAM-DEF\">"
        + "/AUTOSAR/EcucDefs/Rte/RteGeneration/RteBswmdOutputDirectory</DEFINITION-REF><VALUE>missing/bswmd</VALUE>"
        + "</ECUC-TEXTUAL-PARAM-VALUE></PARAMETER-VALUES></ECUC-CONTAINER-VALUE>"
        + "<ECUC-CONTAINER-VALUE><SHORT-NAME>RteOsInteraction</SHORT-NAME>")));

    new BswmdGenerator().generate(context);

    // The joined error list doubles as the assertion message.
    final String errors = HostInputs.errors(context.getMessages()).toString();
    assertTrue(errors, errors.contains("Export of Rte_Bswmd.arxml failed"));
  }
}
