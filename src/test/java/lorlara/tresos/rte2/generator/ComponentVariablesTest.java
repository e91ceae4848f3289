/*
 * Generates Rte.c for ModeMgr_0 and ModeUser_0 and checks which variables it defines. generate
 * turns the stock ECUC's SpeedCtrl_0 instance into ModeUser_0 and swaps its timing event for a
 * mode switch event. It applies the caller's text replacements to ModeSwitch.arxml, runs the
 * generator and fails on any error. The tests then search the returned source and Rte_Type.h for
 * the definitions.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The partition source defines the variables its code and the headers use: the component data
 * structure instance of every component, and the mode disabling dependencies of the partition.
 */
public class ComponentVariablesTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** @return Rte.c generated for ModeMgr_0 and ModeUser_0 of ModeSwitch.arxml, changed by the pairs */
  private String generate(final String... pairs) throws Exception {
    // The event reference must change along with the instance name, or the mapping would point at
    // a SpeedCtrl event that ModeUser lacks.
    final String ecuc = HostInputs.read(HostInputs.resource(HostInputs.ECUC)).replace("SpeedCtrl_0", "ModeUser_0")
        .replace("DEST=\"TIMING-EVENT\">/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms",
            "DEST=\"SWC-MODE-SWITCH-EVENT\">/Swcs/ModeUser/ModeUser_IB/MSE_DriveOn");
    String swc = HostInputs.read(new File(getClass().getResource("ModeSwitch.arxml").toURI()));
    // pairs holds search and replacement texts in turn. An odd count makes pairs[i + 1] throw on
    // the last search text.
    for (int i = 0; i < pairs.length; i += 2) {
      swc = HostInputs.replace(swc, pairs[i], pairs[i + 1]);
    }
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecuc),
        HostInputs.resource(HostInputs.SWC), HostInputs.write(m_tmp.getRoot(), "ModeSwitch.arxml", swc));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    return HostInputs.read(new File(out, "src/Rte.c"));
  }

  @Test
  public void everyComponentInstanceIsDefined() throws Exception {
    final String source = generate();
    for (final String component : new String[] {"ModeMgr", "ModeUser"}) {
      assertTrue(source, source.contains("Rte_Inst_" + component + " = &Rte_Instance_" + component + ";"));
      // Both the constant component data structure and the instance pointer set to it must appear
      // for each component.
      assertTrue(source, source.contains("CONST(Rte_CDS_" + component + ", RTE_CONST) Rte_Instance_" + component + " = {"));
    }
    // the mode queue of Rte.c has its type
    final Matcher queue = Pattern.compile("VAR\\((Rte_ModeReceiveQueue_\\w+_Type), RTE_VAR\\)").matcher(source);
    // group(1) captures the generated queue type name, for example Rte_ModeReceiveQueue_X_Type.
    // The next check looks that name up as a typedef.
    assertTrue(source, queue.find());
    // This is the same folder generate created as "out" under the root.
    final String types = HostInputs.read(new File(m_tmp.getRoot(), "out/include/Rte_Type.h"));
    assertTrue(types, types.contains("} " + queue.group(1) + ";"));
  }

  @Test
  public void modeDisablingDependencyVariableIsDefined() throws Exception {
    // The mode switch event of ModeUser_OnDriveOn is disabled in mode Off.
    final String source = generate("<MODE-IREFS>", "<DISABLED-MODE-IREFS><DISABLED-MODE-IREF>"
        + "<CONTEXT-PORT-REF DEST=\"R-PORT-PROTOTYPE\">/Swcs/ModeUser/ModeIn</CONTEXT-PORT-REF>"
        + "<CONTEXT-MODE-DECLARATION-GROUP-PROTOTYPE-REF DEST=\"MODE-DECLARATION-GROUP-PROTOTYPE\">/Modes/If_Drive/Drive"
        + "</CONTEXT-MODE-DECLARATION-GROUP-PROTOTYPE-REF>"
        + "<TARGET-MODE-DECLARATION-REF DEST=\"MODE-DECLARATION\">/Modes/MdgDrive/Off</TARGET-MODE-DECLARATION-REF>"
        + "</DISABLED-MODE-IREF></DISABLED-MODE-IREFS><MODE-IREFS>");
    // The inserted DISABLED-MODE-IREFS goes just before the event's MODE-IREFS. The source then
    // tests bit 0x1 of the first dependency word.
    assertTrue(source, source.contains("Rte_ModeDisablingDep[0] & 0x1U"));
    assertTrue(source, source.contains("VAR(Rte_ModeDisablingDep_Type, RTE_VAR) Rte_ModeDisablingDep;"));
  }
}
