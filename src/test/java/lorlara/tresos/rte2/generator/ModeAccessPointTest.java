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

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void modeAccessPointReadsTheManagersCurrentMode() throws Exception {
    final String ecucText = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "ModeUser_0")
        .replace("DEST=\"TIMING-EVENT\">/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms",
            "DEST=\"SWC-MODE-SWITCH-EVENT\">/Swcs/ModeUser/ModeUser_IB/MSE_DriveOn");
    final String swcText = HostInputs.replace(HostInputs.read(new File(getClass().getResource("ModeSwitch.arxml").toURI())),
        "<SYMBOL>ModeUser_OnDriveOn</SYMBOL>",
        "<MODE-ACCESS-POINTS><MODE-ACCESS-POINT><MODE-GROUP-IREF><R-MODE-GROUP-IN-ATOMIC-SWC-INSTANCE-REF>"
            + "<CONTEXT-R-PORT-REF DEST=\"R-PORT-PROTOTYPE\">/Swcs/ModeUser/ModeIn</CONTEXT-R-PORT-REF>"
            + "<TARGET-MODE-GROUP-REF DEST=\"MODE-DECLARATION-GROUP-PROTOTYPE\">/Modes/If_Drive/Drive</TARGET-MODE-GROUP-REF>"
            + "</R-MODE-GROUP-IN-ATOMIC-SWC-INSTANCE-REF></MODE-GROUP-IREF></MODE-ACCESS-POINT></MODE-ACCESS-POINTS>"
            + "<SYMBOL>ModeUser_OnDriveOn</SYMBOL>");
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecucText),
        HostInputs.resource(HostInputs.SWC), HostInputs.write(m_tmp.getRoot(), "ModeAccess.arxml", swcText));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String header = HostInputs.read(new File(out, "include/Rte_ModeUser.h"));
    assertTrue(header, header.contains("#define Rte_Mode_ModeIn_Drive() Rte_Mode_ModeUser_ModeIn_Drive()"));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(source, source.matches("(?s).*FUNC\\(uint8, RTE_CODE\\) Rte_Mode_ModeUser_ModeIn_Drive \\(void\\)\\s*\\{"
        + "\\s*return Rte_ModeVariable_ModeMgr_0_ModeOut_Drive_;.*"));
  }
}
