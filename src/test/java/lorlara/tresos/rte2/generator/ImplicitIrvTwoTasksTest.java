/*
 * Checks how the generated task bodies copy an implicit IRV when its writer and its reader are
 * mapped to different tasks. The shared configuration is edited through HostInputs helpers,
 * written to a temporary file and generated together with ImplicitIrv.arxml. Two regular
 * expressions then find the copy statements around each runnable call in Rte.c and capture the
 * handle buffer that each one uses.
 */
package lorlara.tresos.rte2.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An implicit inter-runnable variable written in Task_10ms and read in the higher priority
 * Task_20ms: the task bodies copy the IRV buffer into the reader's handle before the reader runs
 * and the writer's handle into the IRV buffer after the writer has run.
 */
public class ImplicitIrvTwoTasksTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void taskBodiesCopyBetweenIrvBufferAndHandles() throws Exception {
    // Renames the instance and points its existing event mapping at TE_Produce, so the writer
    // stays on the task of that mapping.
    String ecuc = HostInputs.read(HostInputs.resource(HostInputs.ECUC)).replace("SpeedCtrl_0", "IrvUser_0")
        .replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/IrvUser/IrvUser_IB/TE_Produce");
    // TE_Consume gets its own mapping on Task_20ms, and the next call declares that task with the
    // argument 20.
    ecuc = HostInputs.withMapping(ecuc, "Map_TE_Consume", "TE_Produce", "TE_Consume", "Task_20ms");
    ecuc = HostInputs.withTask(ecuc, "Task_20ms", 20);
    final File ecucFile = m_tmp.newFile("Ecuc.arxml");
    Files.write(ecucFile.toPath(), ecuc.getBytes(StandardCharsets.UTF_8));
    final File swcs = new File(getClass().getResource("ImplicitIrv.arxml").toURI());

    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecucFile, HostInputs.resource(HostInputs.SWC), swcs);

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    // (?s) lets .*? cross line breaks. The lazy match stops at the first Produce call in the
    // Task_10ms body, then requires lock, copy into the IRV buffer and unlock. Group 1 captures
    // the handle buffer name.
    final Matcher writer = Pattern.compile("(?s)TASK\\(Task_10ms\\)\\s*\\{.*?IrvUser_Produce\\(\\);\\s*Rte_IntLock\\(\\);"
        + "\\s*Rte_Irv_IrvUser_0_Count = (Rte_IrvHandleBuffer_\\w+);\\s*Rte_IntUnlock\\(\\);").matcher(partitionSource);
    assertTrue(partitionSource, writer.find());
    // [^}]*? keeps the match inside the Task_20ms body, so the copy from the IRV buffer must come
    // before the Consume call.
    final Matcher reader = Pattern.compile("(?s)TASK\\(Task_20ms\\)\\s*\\{[^}]*?(Rte_IrvHandleBuffer_\\w+) = Rte_Irv_IrvUser_0_Count;"
        + "\\s*IrvUser_Consume\\(\\);").matcher(partitionSource);
    assertTrue(partitionSource, reader.find());
    // group() is only legal after a successful find, which both assertions guarantee. Distinct
    // names show that writer and reader use separate handle buffers.
    assertNotEquals(writer.group(1), reader.group(1));
  }
}
