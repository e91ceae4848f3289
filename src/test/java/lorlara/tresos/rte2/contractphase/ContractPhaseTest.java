package lorlara.tresos.rte2.contractphase;

import static org.junit.Assert.assertEquals;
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

    final APIOperationStatus status = new ContractPhaseAction().generateContractPhase(
        new File[] {HostInputs.resource(HostInputs.SWC)}, null, headers, sources, false);

    assertEquals(Collections.emptyList(), HostInputs.errors(Collections.singletonList(status)));
    final String header = HostInputs.read(new File(headers, "Rte_SpeedCtrl.h"));
    assertTrue(header.contains("Rte_Write_SpeedOut_Speed"));
    assertTrue(header.contains("Rte_Read_SpeedIn_Speed"));
    assertTrue(HostInputs.read(new File(headers, "Rte_SpeedCtrl_Type.h")).contains("Rte_Type.h"));
    assertTrue(HostInputs.read(new File(sources, "SpeedCtrl_Template.c")).contains("SpeedCtrl_Run10ms"));
  }

  @Test
  public void templateMergeKeepsUserCodeOfModifiedRunnable() throws Exception {
    final File headers = m_tmp.newFolder("include");
    final File sources = m_tmp.newFolder("src");
    final File[] input = {HostInputs.resource(HostInputs.SWC)};
    final ContractPhaseAction action = new ContractPhaseAction();
    action.generateContractPhase(input, null, headers, sources, false);
    final Path template = new File(sources, "SpeedCtrl_Template.c").toPath();
    Files.write(template, HostInputs.read(template.toFile())
        .replace("SpeedCtrl_Run10ms MODIFIED=FALSE", "SpeedCtrl_Run10ms MODIFIED=TRUE")
        .replace("/* add your code here */", "userCounter++;")
        .replace("#include \"Rte_SpeedCtrl.h\"", "").getBytes(StandardCharsets.UTF_8));

    final APIOperationStatus status = action.generateContractPhase(input, null, headers, sources, true);

    assertEquals(Collections.emptyList(), HostInputs.errors(Collections.singletonList(status)));
    final String merged = HostInputs.read(template.toFile());
    assertTrue("user code lost", merged.contains("userCounter++;"));
    assertTrue(merged.contains("SpeedCtrl_Run10ms MODIFIED=TRUE"));
    // the rest of the template is generated again
    assertTrue(merged.contains("#include \"Rte_SpeedCtrl.h\""));
  }
}
