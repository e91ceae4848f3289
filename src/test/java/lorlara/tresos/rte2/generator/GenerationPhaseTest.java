/*
 * Runs the generator with the RteGenerationPhase parameter set to one value and checks what Rte.c
 * and the headers hold or lack. generate appends an RteGeneration container, plus any containers
 * the caller gives, to the stock ECUC. It adds the task Task_Bsw and includes the BSW module
 * description, then fails on any error. Each test maps the BSW module instance to Task_Bsw, so BSW
 * and component code end up in different tasks that can be told apart.
 */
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
 * RTE_ONLY writes the RTE without the BSW scheduler lifecycle; BSW_SCHED_ONLY writes the BSW
 * scheduler without the component tasks and data.
 */
public class GenerationPhaseTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** @return the output folder of a run of the Rte module configuration with the phase and extra containers */
  private File generate(final String phase, final String containers) throws Exception {
    // replaceFirst puts the extra containers and RteGeneration just before the first closing
    // CONTAINERS tag, so they become the last containers of that list.
    final String ecuc = HostInputs.read(HostInputs.resource(HostInputs.ECUC)).replaceFirst("</CONTAINERS>", containers
        + "<ECUC-CONTAINER-VALUE><SHORT-NAME>RteGeneration</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteGeneration</DEFINITION-REF>"
        + "<PARAMETER-VALUES><ECUC-TEXTUAL-PARAM-VALUE>"
        + "<DEFINITION-REF DEST=\"ECUC-ENUMERATION-PARAM-DEF\">/AUTOSAR/EcucDefs/Rte/RteGeneration/RteGenerationPhase</DEFINITION-REF>"
        + "<VALUE>" + phase + "</VALUE></ECUC-TEXTUAL-PARAM-VALUE></PARAMETER-VALUES></ECUC-CONTAINER-VALUE></CONTAINERS>");
    final File out = m_tmp.newFolder("out");
    // Task_Bsw must exist in the Os part of the ECUC for the remapped BSW module instance to refer
    // to it.
    final CodeGeneratorContext context = HostInputs.context(out,
        HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", HostInputs.withTask(ecuc, "Task_Bsw", 5)),
        HostInputs.resource(HostInputs.SWC), new File(getClass().getResource("BswModule.arxml").toURI()));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    return out;
  }

  @Test
  public void rteOnlyLeavesOutTheSchMLifecycle() throws Exception {
    // The BSW instance runs in Task_Bsw instead of Task_10ms, so Task_10ms holds only component
    // code. Task_Bsw then holds only what this phase leaves out.
    final File out = generate("RTE_ONLY", BswSchedulerTest.BSW_MODULE_INSTANCE.replace("/Os/Os/Task_10ms", "/Os/Os/Task_Bsw"));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    assertTrue(source, source.contains("Rte_Start (void)"));
    assertTrue(source, source.contains("TASK(Task_10ms)"));
    // Task_Bsw, SchM_Init and SchM_State must all be absent, while Rte_Start and the component
    // task stay.
    assertFalse(source, source.contains("TASK(Task_Bsw)"));
    assertFalse(source, source.contains("SchM_Init"));
    assertFalse(source, source.contains("SchM_State"));
    assertFalse(HostInputs.read(new File(out, "include/Rte_Main.h")).contains("SchM_Init"));
  }

  @Test
  public void bswSchedOnlyWritesTheSchMTasksOnly() throws Exception {
    final File out = generate("BSW_SCHED_ONLY", BswSchedulerTest.BSW_MODULE_INSTANCE.replace("/Os/Os/Task_10ms", "/Os/Os/Task_Bsw"));
    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // The BSW main function must be called inside Task_Bsw's body, not merely declared.
    assertTrue(source, source.matches("(?s).*TASK\\(Task_Bsw\\)\\s*\\{.*Dummy_MainFunction\\(\\);.*"));
    assertTrue(source, source.contains("SchM_Init (void)"));
    assertFalse(source, source.contains("TASK(Task_10ms)"));
    // No component instance constant and no Rte_State mean the component data is left out
    // entirely.
    assertFalse(source, source.contains("Rte_Instance_SpeedCtrl"));
    assertFalse(source, source.contains("Rte_State"));
    final String hooks = HostInputs.read(new File(out, "include/Rte_Hook.h"));
    // The hook header includes only the BSW module's hook header, not the component's.
    assertTrue(hooks, hooks.contains("#include \"SchM_DummyHook.h\""));
    assertFalse(hooks, hooks.contains("Rte_SpeedCtrl_Hook.h"));
  }
}
