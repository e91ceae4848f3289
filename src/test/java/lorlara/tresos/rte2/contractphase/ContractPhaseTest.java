/*
 * Runs ContractPhaseAction.generateContractPhase directly on component descriptions and checks the
 * headers and template sources it writes into temporary include and src folders. Each call passes
 * the input files, null, the header folder, the source folder and a boolean flag, and the returned
 * status is checked for errors. The tests cover the written headers, the merge of a user-edited
 * template, macros and types built on the component data structure, and the skipping of a
 * component without internal behavior while the other components are still written.
 */
package lorlara.tresos.rte2.contractphase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.HostInputs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

/** The contract phase as the menu action starts it, for the component description alone. */
public class ContractPhaseTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void writesContractHeaderAndTemplateOfComponent() throws Exception {
    final File headers = m_tmp.newFolder("include");
    final File sources = m_tmp.newFolder("src");

    // The last argument is false here. The merge test passes true on the runs that must keep the
    // user's edits.
    final APIOperationStatus status = new ContractPhaseAction().generateContractPhase(
        new File[] {HostInputs.resource(HostInputs.SWC)}, null, headers, sources, false);

    // The status is wrapped in a one-element list because HostInputs.errors takes a list of
    // messages, as in the generator tests.
    assertEquals(Collections.emptyList(), HostInputs.errors(Collections.singletonList(status)));
    final String header = HostInputs.read(new File(headers, "Rte_SpeedCtrl.h"));
    assertTrue(header.contains("Rte_Write_SpeedOut_Speed"));
    assertTrue(header.contains("Rte_Read_SpeedIn_Speed"));
    // The component's type header must pull in the shared Rte_Type.h.
    assertTrue(HostInputs.read(new File(headers, "Rte_SpeedCtrl_Type.h")).contains("Rte_Type.h"));
    assertTrue(HostInputs.read(new File(sources, "SpeedCtrl_Template.c")).contains("SpeedCtrl_Run10ms"));
  }

  @Test
  public void templateMergedTwiceKeepsUserCodeOfModifiedRunnableOnce() throws Exception {
    final File headers = m_tmp.newFolder("include");
    final File sources = m_tmp.newFolder("src");
    final File[] input = {HostInputs.resource(HostInputs.SWC)};
    final ContractPhaseAction action = new ContractPhaseAction();
    action.generateContractPhase(input, null, headers, sources, false);
    final Path template = new File(sources, "SpeedCtrl_Template.c").toPath();
    // Simulates a user edit. The runnable is marked MODIFIED=TRUE, user code replaces the
    // placeholder, and the include line is deleted. After merging, the user code and the marker
    // must survive and the include must be back.
    Files.write(template, HostInputs.read(template.toFile())
        .replace("SpeedCtrl_Run10ms MODIFIED=FALSE", "SpeedCtrl_Run10ms MODIFIED=TRUE")
        .replace("/* add your code here */", "userCounter++;")
        .replace("#include \"Rte_SpeedCtrl.h\"", "").getBytes(StandardCharsets.UTF_8));

    // Merging twice checks that the merge is stable: a second pass over an already merged template
    // must not duplicate the kept user code.
    action.generateContractPhase(input, null, headers, sources, true);
    final APIOperationStatus status = action.generateContractPhase(input, null, headers, sources, true);

    assertEquals(Collections.emptyList(), HostInputs.errors(Collections.singletonList(status)));
    final String merged = HostInputs.read(template.toFile());
    // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
    // exact number of occurrences. For example, one occurrence gives two pieces, which yields 1.
    assertEquals("user code kept once", 1, merged.split("userCounter\\+\\+;", -1).length - 1);
    // the memory section of the merged runnable is generated again, not kept as user code
    assertEquals(1, merged.split("#define SpeedCtrl_START_SEC_CODE", -1).length - 1);
    assertEquals(1, merged.split("#define SpeedCtrl_STOP_SEC_CODE", -1).length - 1);
    assertTrue(merged.contains("SpeedCtrl_Run10ms MODIFIED=TRUE"));
    // the rest of the template is generated again
    assertTrue(merged.contains("#include \"Rte_SpeedCtrl.h\""));
  }

  @Test
  public void pimAndImplicitReadMacrosUseComponentDataStructure() throws Exception {
    final File headers = m_tmp.newFolder("include");
    // Display.arxml is loaded from the classpath beside this test class, so the component Display
    // is generated alongside SpeedCtrl.
    final File[] input = {HostInputs.resource(HostInputs.SWC), new File(getClass().getResource("Display.arxml").toURI())};

    new ContractPhaseAction().generateContractPhase(input, null, headers, m_tmp.newFolder("src"), false);

    final String header = HostInputs.read(new File(headers, "Rte_Display.h"));
    // PIM access goes through the instance pointer Rte_Inst_Display with ->. The implicit read
    // goes through the Rte_Instance_Display structure with a dot and then the value member of its
    // buffer.
    assertTrue(header, header.contains("#define Rte_Pim_Counter() Rte_Inst_Display->Pim_Counter"));
    assertTrue(header, header.contains(
        "#define Rte_IRead_Display_Show_DispIn_Speed() Rte_Instance_Display.Display_Show_DispIn_Speed->value"));
    // The header must contain no STATIC text anywhere.
    assertFalse(header, header.contains("STATIC"));
  }

  @Test
  public void writesRteTypeHeaderWithComponentDataStructures() throws Exception {
    final File headers = m_tmp.newFolder("include");
    final File[] input = {HostInputs.resource(HostInputs.SWC), new File(getClass().getResource("Display.arxml").toURI())};

    new ContractPhaseAction().generateContractPhase(input, null, headers, m_tmp.newFolder("src"), false);

    final String types = HostInputs.read(new File(headers, "Rte_Type.h"));
    // The PIM gets its own typedef. Rte_CDS_Display must end with a pointer to that typedef and
    // must also hold a pointer to the Rte_DE_Speed_T buffer used by the implicit read.
    assertTrue(types, types.contains("typedef VAR(uint32, TYPEDEF) Rte_PimType_Display_Counter_T;"));
    assertTrue(types, types.contains("} Rte_DE_Speed_T;"));
    assertTrue(types, types.contains("P2VAR(Rte_PimType_Display_Counter_T, TYPEDEF, AUTOMATIC) Pim_Counter;\n  } Rte_CDS_Display;"));
    assertTrue(types, types.contains("P2VAR(Rte_DE_Speed_T, TYPEDEF, AUTOMATIC) Display_Show_DispIn_Speed;"));
    // Rte_Type.h includes Rte.h
    assertTrue(HostInputs.read(new File(headers, "Rte.h")).contains("#define RTE_H"));
  }

  @Test
  public void componentWithoutInternalBehaviorIsSkippedAlone() throws Exception {
    final File headers = m_tmp.newFolder("include");
    final File[] input = {HostInputs.resource(HostInputs.SWC), new File(getClass().getResource("NoInternalBehavior.arxml").toURI())};

    final APIOperationStatus status = new ContractPhaseAction().generateContractPhase(input, null, headers, m_tmp.newFolder("src"), false);

    assertEquals(Collections.emptyList(), HostInputs.errors(Collections.singletonList(status)));
    // A component without internal behavior yields a message in the status that is not an error,
    // rather than failing the run. SpeedCtrl's header is still written, and none is written for
    // NoIbComp.
    assertTrue(status.toString(), status.toString().contains("CONTRACT_PHASE_NO_INTERNAL_BEHAVIOR_FOUND"));
    assertTrue(new File(headers, "Rte_SpeedCtrl.h").exists());
    assertFalse(new File(headers, "Rte_NoIbComp.h").exists());
  }
}
