/*
 * Checks Rte_Mode generation for ModeUser_0, using the manager and user instances of
 * ModeSwitch.arxml. A shared helper edits the ECU configuration and adds a mode access point to
 * the runnable, writes both texts to temporary files, runs RteGenerator and asserts that it
 * reports no errors. Each test then reads the component header and Rte.c and matches the macro and
 * the function that reads the mode manager's mode variable. One test first enables the enhanced
 * mode API on both the sender and the receiver side.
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
import java.util.Collections;

/**
 * A mode access point of a runnable on a connected mode port gets Rte_Mode, which returns the
 * current mode of the mode manager.
 */
public class ModeAccessPointTest {

  /**
   * Each test gets a fresh folder, and generate may run only once per test because
   * newFolder("out") throws if the folder already exists.
   */
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** @return the output folder of ModeUser_0 of ModeSwitch.arxml (swcText) with a mode access point on ModeIn */
  private File generate(final String swcText) throws Exception {
    // The search text includes the DEST attribute, so only the timing event reference is turned
    // into the mode switch event reference.
    final String ecucText = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "ModeUser_0")
        .replace("DEST=\"TIMING-EVENT\">/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms",
            "DEST=\"SWC-MODE-SWITCH-EVENT\">/Swcs/ModeUser/ModeUser_IB/MSE_DriveOn");
    // The access point is inserted just before the runnable's SYMBOL. It names the ModeIn port and
    // the Drive mode group, which the expected function name combines as ModeIn_Drive.
    final String swc = HostInputs.replace(swcText,
        "<SYMBOL>ModeUser_OnDriveOn</SYMBOL>",
        "<MODE-ACCESS-POINTS><MODE-ACCESS-POINT><MODE-GROUP-IREF><R-MODE-GROUP-IN-ATOMIC-SWC-INSTANCE-REF>"
            + "<CONTEXT-R-PORT-REF DEST=\"R-PORT-PROTOTYPE\">/Swcs/ModeUser/ModeIn</CONTEXT-R-PORT-REF>"
            + "<TARGET-MODE-GROUP-REF DEST=\"MODE-DECLARATION-GROUP-PROTOTYPE\">/Modes/If_Drive/Drive</TARGET-MODE-GROUP-REF>"
            + "</R-MODE-GROUP-IN-ATOMIC-SWC-INSTANCE-REF></MODE-GROUP-IREF></MODE-ACCESS-POINT></MODE-ACCESS-POINTS>"
            + "<SYMBOL>ModeUser_OnDriveOn</SYMBOL>");
    final File out = m_tmp.newFolder("out");
    // Both edited texts are written under the temporary root, and the shared SWC resource goes
    // between them.
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecucText),
        HostInputs.resource(HostInputs.SWC), HostInputs.write(m_tmp.getRoot(), "ModeAccess.arxml", swc));

    new RteGenerator().generate(context);

    // The error check sits in the helper, so every caller stops before reading outputs of a failed
    // run.
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    return out;
  }

  @Test
  public void modeAccessPointReadsTheManagersCurrentMode() throws Exception {
    final File out = generate(HostInputs.read(new File(getClass().getResource("ModeSwitch.arxml").toURI())));
    final String header = HostInputs.read(new File(out, "include/Rte_ModeUser.h"));
    // The port-level macro forwards to a function whose name also carries the component name.
    assertTrue(header, header.contains("#define Rte_Mode_ModeIn_Drive() Rte_Mode_ModeUser_ModeIn_Drive()"));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // matches needs the whole text, hence the (?s).* at both ends. The body only returns the
    // manager's mode variable.
    assertTrue(source, source.matches("(?s).*FUNC\\(uint8, RTE_CODE\\) Rte_Mode_ModeUser_ModeIn_Drive \\(void\\)\\s*\\{"
        + "\\s*return Rte_ModeVariable_ModeMgr_0_ModeOut_Drive_;.*"));
  }

  @Test
  public void enhancedModeApiAlsoGivesThePreviousAndNextMode() throws Exception {
    // The enhanced API is switched on at the manager's sender com spec here.
    final String swc = HostInputs.replace(HostInputs.read(new File(getClass().getResource("ModeSwitch.arxml").toURI())),
        "<MODE-SWITCH-SENDER-COM-SPEC>", "<MODE-SWITCH-SENDER-COM-SPEC><ENHANCED-MODE-API>true</ENHANCED-MODE-API>");
    // The receiver com spec for ModeIn is added right after the port's short name, and it also
    // sets the enhanced API.
    final File out = generate(HostInputs.replace(swc, "<SHORT-NAME>ModeIn</SHORT-NAME>", "<SHORT-NAME>ModeIn</SHORT-NAME>"
        + "<REQUIRED-COM-SPECS><MODE-SWITCH-RECEIVER-COM-SPEC><ENHANCED-MODE-API>true</ENHANCED-MODE-API>"
        + "<MODE-GROUP-REF DEST=\"MODE-DECLARATION-GROUP-PROTOTYPE\">/Modes/If_Drive/Drive</MODE-GROUP-REF>"
        + "</MODE-SWITCH-RECEIVER-COM-SPEC></REQUIRED-COM-SPECS>"));
    final String header = HostInputs.read(new File(out, "include/Rte_ModeUser.h"));
    assertTrue(header, header.contains("#define Rte_Mode_ModeIn_Drive(previousMode, nextMode) "
        + "Rte_Mode_ModeUser_ModeIn_Drive((previousMode), (nextMode))"));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // With the enhanced API the mode variable becomes a structure: both out parameters are filled
    // from its previousMode and nextMode before currentMode is returned.
    assertTrue(source, source.matches("(?s).*FUNC\\(uint8, RTE_CODE\\) Rte_Mode_ModeUser_ModeIn_Drive \\(\\s*"
        + "P2VAR\\(uint8, AUTOMATIC, AUTOMATIC\\) previousMode,\\s*P2VAR\\(uint8, AUTOMATIC, AUTOMATIC\\) nextMode\\)\\s*\\{"
        + "\\s*\\*previousMode = Rte_ModeVariable_ModeMgr_0_ModeOut_Drive_\\.previousMode;"
        + "\\s*\\*nextMode = Rte_ModeVariable_ModeMgr_0_ModeOut_Drive_\\.nextMode;"
        + "\\s*return Rte_ModeVariable_ModeMgr_0_ModeOut_Drive_\\.currentMode;.*"));
    // The runnable call must appear in the text before currentMode is set from Rte_NextMode.
    assertTrue(source, source.matches("(?s).*ModeUser_OnDriveOn\\(\\);.*"
        + "Rte_ModeVariable_ModeMgr_0_ModeOut_Drive_\\.currentMode = Rte_NextMode;.*"));
  }
}
