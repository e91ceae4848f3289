/*
 * Maps IrvUser_0 in place of SpeedCtrl_0, with TE_Produce as its event, and generates. It checks
 * that both runnables get their IRV macros in the component header. It also checks that the write
 * and read functions in Rte.c assign to and from the same buffer, Rte_Irv_IrvUser_0_Count.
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
 * An explicit inter-runnable variable written by one runnable and read by another gets
 * Rte_IrvWrite and Rte_IrvRead, which access the IRV buffer.
 */
public class ExplicitIrvTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void explicitIrvGetsReadAndWriteAPIsOnItsBuffer() throws Exception {
    // Both the instance name and the event reference are replaced, so the mapping refers to the
    // IrvUser component.
    final String ecucText = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "IrvUser_0")
        .replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/IrvUser/IrvUser_IB/TE_Produce");
    final File ecuc = m_tmp.newFile("Ecuc.arxml");
    Files.write(ecuc.toPath(), ecucText.getBytes(StandardCharsets.UTF_8));
    // Loaded relative to this class's package.
    final File swcs = new File(getClass().getResource("ExplicitIrv.arxml").toURI());

    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC), swcs);

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String componentHeader = HostInputs.read(new File(out, "include/Rte_IrvUser.h"));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(componentHeader, componentHeader.contains("#define Rte_IrvWrite_IrvUser_Produce_Count(data) "));
    assertTrue(componentHeader, componentHeader.contains("#define Rte_IrvRead_IrvUser_Consume_Count() "));
    // [^}]* keeps the assignment inside the function's first block. The buffer name joins the
    // instance IrvUser_0 with the variable Count.
    assertTrue(partitionSource, partitionSource.matches("(?s).*Rte_IrvWrite_IrvUser_IrvUser_Produce_Count \\(Speed_T data\\)"
        + "\\s*\\{[^}]*Rte_Irv_IrvUser_0_Count = data;.*"));
    assertTrue(partitionSource, partitionSource.matches("(?s).*Speed_T, RTE_CODE\\) Rte_IrvRead_IrvUser_IrvUser_Consume_Count \\(void\\)"
        + "\\s*\\{[^}]*= Rte_Irv_IrvUser_0_Count;.*"));
  }
}
