package lorlara.tresos.rte2.generator;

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

/**
 * The NV data of an NV block component's ports, mapped to its RAM blocks, are read and written in
 * those RAM blocks; a write sets the dirty flag and the NvM RAM block status.
 */
public class NvBlockDataTest {

  /**
   * Each test gets its own empty temporary folder, which is deleted after the test.
   */
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void readAndWriteGoToTheMappedRamBlocks() throws Exception {
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, new File(getClass().getResource("EcucNv.arxml").toURI()),
        HostInputs.resource(HostInputs.SWC), new File(getClass().getResource("NvBlock.arxml").toURI()));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(source, source.contains("#include \"NvM.h\""));
    // The (?s) flag lets the pattern span lines, and [^}]* keeps the copy from
    // Rte_NvBlk_0_Ram_Counter inside Rte_Read's body, before its first closing brace.
    assertTrue(source, source.matches("(?s).*Rte_Read_NvUser_NvIn_Counter \\(P2VAR\\([^)]*\\) data\\)\\s*\\{[^}]*"
        + "\\*data = Rte_NvBlk_0_Ram_Counter;.*"));
    // The order is fixed: RAM block write, then dirty flag, then NvM_SetRamBlockStatus for block
    // 3U, with only whitespace between the last two.
    assertTrue(source, source.matches("(?s).*Rte_Write_NvUser_NvWr_Flags \\(uint8 data\\)\\s*\\{[^}]*"
        + "Rte_NvBlk_0_Ram_Flags = data;[^}]*Rte_DirtyFlag_NvBlk_0_Desc_Flags = TRUE;\\s*"
        + "\\(void\\)NvM_SetRamBlockStatus\\(3U, TRUE\\);.*"));
    // no header declares the NV block component's instance, so Rte.c takes no address of it
    assertFalse(source, source.contains("Rte_Inst_NvBlk"));
  }
}
