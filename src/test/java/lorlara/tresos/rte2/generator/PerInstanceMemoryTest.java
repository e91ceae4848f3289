/*
 * Runs the generator on the standard ECU configuration, retargeted to component instance PimUser_0
 * and its TE_Run event, together with the PerInstanceMemory.arxml resource. It then checks the
 * text of three outputs. The component header maps each Rte_Pim macro to a field reached through
 * the instance pointer. Rte.c fills the instance structure with the addresses of the two PIM
 * buffers and gives LastSpeed the initial value 7U. Rte_Intern.h declares the Counter buffer
 * extern.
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
 * A C-typed and an AUTOSAR-typed per-instance memory get Rte_Pim, which reads the PIM handle of
 * the component data structure; the handle points to the PIM buffer of the RTE source.
 */
public class PerInstanceMemoryTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void perInstanceMemoriesGetPimAPIOnTheirHandles() throws Exception {
    // The ECU configuration is edited as text: every SpeedCtrl_0 becomes PimUser_0 and the
    // TE_Run10ms event path is redirected to PimUser's TE_Run, so the configuration refers to the
    // component of PerInstanceMemory.arxml.
    final String ecucText = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "PimUser_0")
        .replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/PimUser/PimUser_IB/TE_Run");
    final File ecuc = m_tmp.newFile("Ecuc.arxml");
    Files.write(ecuc.toPath(), ecucText.getBytes(StandardCharsets.UTF_8));
    final File swcs = new File(getClass().getResource("PerInstanceMemory.arxml").toURI());

    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC), swcs);

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String componentHeader = HostInputs.read(new File(out, "include/Rte_PimUser.h"));
    assertTrue(componentHeader, componentHeader.contains("#define Rte_Pim_Counter() Rte_Inst_PimUser->Pim_Counter"));
    assertTrue(componentHeader, componentHeader.contains("#define Rte_Pim_LastSpeed() Rte_Inst_PimUser->Pim_LastSpeed"));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    // (?s) lets .* span lines. The pattern requires the Counter address before the LastSpeed
    // address in the instance initializer, and the LastSpeed definition with 7U somewhere after
    // that initializer.
    assertTrue(partitionSource, partitionSource.matches("(?s).*Rte_Instance_PimUser = \\{\\s*"
        + "&Rte_Pim_PimUser_0_Counter,\\s*&Rte_Pim_PimUser_0_LastSpeed\\s*\\};.*"
        + "VAR\\(Speed_T, RTE_VAR\\) Rte_Pim_PimUser_0_LastSpeed = 7U;.*"));
    assertTrue(HostInputs.read(new File(out, "include/Rte_Intern.h"))
        .contains("extern VAR(Rte_PimType_PimUser_Counter_T, RTE_VAR) Rte_Pim_PimUser_0_Counter;"));
  }
}
