/*
 * Generates code for a runnable that runs inside an exclusive area, once with the area implemented
 * by an OS resource and once by the RTE plug-in. Both tests check that the Task_20ms body in Rte.c
 * wraps the EaComp_Run20 call in the matching enter and exit. The tests read EcucEA.arxml and
 * ExclusiveAreas.arxml next to the class, and the second only changes the implementation value in
 * the ECU configuration text.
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
 * A runnable that runs inside an exclusive area is called by its task between the enter and the
 * exit of the area: here the OS resource implementing it, or the RTE plug-in implementing it.
 */
public class RunsInsideExclusiveAreaTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void taskCallsTheRunnableInsideTheExclusiveArea() throws Exception {
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, new File(getClass().getResource("EcucEA.arxml").toURI()),
        HostInputs.resource(HostInputs.SWC), new File(getClass().getResource("ExclusiveAreas.arxml").toURI()));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // An inner block must open right after the task's brace, and nothing but whitespace may stand
    // between GetResource, the runnable call and ReleaseResource.
    assertTrue(source, source.matches("(?s).*TASK\\(Task_20ms\\)\\s*\\{\\s*\\{\\s*\\(void\\)GetResource\\(Res_EA\\);\\s*"
        + "EaComp_Run20\\(\\);\\s*\\(void\\)ReleaseResource\\(Res_EA\\);.*"));
  }

  @Test
  public void taskCallsTheRunnableBetweenThePluginEnterAndExit() throws Exception {
    final File out = m_tmp.newFolder("out");
    // OS_RESOURCE becomes RTE_PLUGIN; the edited text is written under the temporary folder with
    // the same file name.
    final String ecuc = HostInputs.replace(HostInputs.read(new File(getClass().getResource("EcucEA.arxml").toURI())),
        "<VALUE>OS_RESOURCE</VALUE>", "<VALUE>RTE_PLUGIN</VALUE>");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "EcucEA.arxml", ecuc),
        HostInputs.resource(HostInputs.SWC), new File(getClass().getResource("ExclusiveAreas.arxml").toURI()));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // \w+ leaves the middle of the enter and exit names open; only their _EaComp_Run20 suffix and
    // the order enter, call, exit are fixed.
    assertTrue(source, source.matches("(?s).*TASK\\(Task_20ms\\)\\s*\\{\\s*\\{\\s*Rte_Rips_Enter_\\w+_EaComp_Run20\\(\\);\\s*"
        + "EaComp_Run20\\(\\);\\s*Rte_Rips_Exit_\\w+_EaComp_Run20\\(\\);.*"));
  }
}
