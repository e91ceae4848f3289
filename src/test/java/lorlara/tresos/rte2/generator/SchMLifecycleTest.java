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
 * The BSW module Mon of {@code Mon.arxml}, its main functions mapped to Task_Bsw by
 * {@code EcucMon.arxml}: EA_Data blocks all interrupts, EA_Queue takes the OS resource Res_Queue.
 */
public class SchMLifecycleTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** @return the output folder of a generate run on EcucMon.arxml, which reports no error */
  private File generate() throws Exception {
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.resource("EcucMon.arxml"),
        HostInputs.resource(HostInputs.SWC), HostInputs.resource("Mon.arxml"));
    new RteGenerator().generate(context);
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    return out;
  }

  @Test
  public void schMExitLeavesTheExclusiveArea() throws Exception {
    final File out = generate();
    final String schmHeader = HostInputs.read(new File(out, "include/SchM_Mon.h"));
    assertTrue(schmHeader, schmHeader.contains("SchM_Exit_Mon_EA_Data (void);"));
    final String rteC = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(rteC, rteC.matches("(?s).*SchM_Exit_Mon_EA_Data \\(void\\)\\s*\\{\\s*ResumeAllInterrupts\\(\\);.*"));
    assertTrue(rteC, rteC.matches("(?s).*SchM_Exit_Mon_EA_Queue \\(void\\)\\s*\\{\\s*\\(void\\)ReleaseResource\\(Res_Queue\\);.*"));
  }

  @Test
  public void schMInitStartsTheSchMScheduleTable() throws Exception {
    final String rteC = HostInputs.read(new File(generate(), "src/Rte.c"));
    assertTrue(rteC, rteC.matches("(?s).*SchM_Init \\(void\\)\\s*\\{[^}]*"
        + "\\(void\\)Rte_StartScheduleTable_SchM_DefaultScheduleTable\\(\\);[^}]*SchM_State = SCHM_PARTITION_ACTIVE;.*"));
  }
}
