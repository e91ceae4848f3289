/*
 * Checks how runnables are placed in their tasks in Rte.c. The call order follows the configured
 * position, and a task chain gets a chain function that chains its successor task. An activation
 * offset picks the cycle step at which the chain fires, and a minimum start interval brings in
 * debounce alarm states. Each test edits the standard component description and ECU configuration
 * as text, writes the copies to the temporary folder, generates, and asserts an empty error list
 * before reading the output.
 */
package lorlara.tresos.rte2.preprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.HostInputs;
import lorlara.tresos.rte2.generator.RteGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;

/** The allocation of the runnables to the tasks they are mapped to. */
public class TaskAllocationTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void runnablesOfTaskAreCalledInConfiguredPositionOrder() throws Exception {
    // a second runnable SpeedCtrl_Pre, declared and mapped after SpeedCtrl_Run10ms, but at an
    // earlier position in the same task (0 before 1)
    String swc = HostInputs.read(HostInputs.resource(HostInputs.SWC));
    // A 10 ms timing event TE_Pre that starts SpeedCtrl_Pre, placed after the existing timing
    // event.
    swc = HostInputs.replace(swc, "</TIMING-EVENT>", "</TIMING-EVENT>\n<TIMING-EVENT><SHORT-NAME>TE_Pre</SHORT-NAME>"
        + "<START-ON-EVENT-REF DEST=\"RUNNABLE-ENTITY\">/Swcs/SpeedCtrl/SpeedCtrl_IB/SpeedCtrl_Pre</START-ON-EVENT-REF>"
        + "<PERIOD>0.01</PERIOD></TIMING-EVENT>");
    // Declares the runnable SpeedCtrl_Pre after the existing runnable, so declaration order alone
    // would call it second.
    swc = HostInputs.replace(swc, "</RUNNABLE-ENTITY>", "</RUNNABLE-ENTITY>\n<RUNNABLE-ENTITY><SHORT-NAME>SpeedCtrl_Pre</SHORT-NAME>"
        + "<MINIMUM-START-INTERVAL>0</MINIMUM-START-INTERVAL><CAN-BE-INVOKED-CONCURRENTLY>false</CAN-BE-INVOKED-CONCURRENTLY>"
        + "<SYMBOL>SpeedCtrl_Pre</SYMBOL></RUNNABLE-ENTITY>");
    String ecuc = HostInputs.read(HostInputs.resource(HostInputs.ECUC));
    // The mapping block is cut from the Map_TE_Run10ms container up to the first closing
    // SUB-CONTAINERS tag, which the code takes as the end of that mapping; the whitespace in the
    // marker must match the resource exactly.
    final int start = ecuc.indexOf("<ECUC-CONTAINER-VALUE>\n                  <SHORT-NAME>Map_TE_Run10ms");
    final int end = ecuc.indexOf("</SUB-CONTAINERS>");
    final String mapping = ecuc.substring(start, end);
    // The copy gets its own name and points at TE_Pre; including the closing VALUE-REF tag changes
    // the event reference and not the mapping's name.
    final String preMapping = mapping.replace("Map_TE_Run10ms", "Map_TE_Pre").replace("TE_Run10ms</VALUE-REF>", "TE_Pre</VALUE-REF>");
    // The original mapping's position 0 becomes 1 while the copy keeps 0, so SpeedCtrl_Pre must be
    // called first although its mapping is inserted after.
    ecuc = ecuc.substring(0, start) + mapping.replace("<VALUE>0</VALUE>", "<VALUE>1</VALUE>") + preMapping
        + ecuc.substring(end);
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(
        out,
        HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecuc),
        HostInputs.write(m_tmp.getRoot(), "Swc.arxml", swc));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    // SpeedCtrl_Pre must be the first statement of the inner block, with only whitespace before
    // the SpeedCtrl_Run10ms call.
    assertTrue(partitionSource, partitionSource.matches(
        "(?s).*TASK\\(Task_10ms\\)\\s*\\{\\s*\\{\\s*SpeedCtrl_Pre\\(\\);\\s*SpeedCtrl_Run10ms\\(\\);.*"));
  }

  @Test
  public void chainedTaskIsChainedByTheChainFunction() throws Exception {
    // SpeedCtrl_Run20ms on Task_20ms, which the task chain Chain1 starts after Task_10ms
    final File out = generateChain("0.02", "");

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // The chain function switches on its chain counter, and one of its cases chains Task_20ms.
    assertTrue(source, source.matches("(?s).*Rte_ChainNextTask_Chain1 \\(TaskType currentTask\\)\\s*\\{\\s*"
        + "switch \\(Rte_TaskChainCounter_Chain1\\).*\\(void\\)ChainTask\\(Task_20ms\\);.*"));
    // With this configuration the end-of-chain hook for Chain1 expands to nothing.
    assertTrue(HostInputs.read(new File(out, "include/Rte_Hook.h")).contains("#define Rte_EndTaskChain_Chain1(taskType) ((void)0)"));
  }

  @Test
  public void chainedTaskJoinsTheChainAtItsOffset() throws Exception {
    // every 40 ms, 30 ms after Task_10ms: the fourth of the four 10 ms runs of a cycle chains Task_20ms
    final String source = HostInputs.read(new File(generateChain("0.04", "<ECUC-NUMERICAL-PARAM-VALUE><DEFINITION-REF "
        + "DEST=\"ECUC-FLOAT-PARAM-DEF\">/AUTOSAR/EcucDefs/Rte/RteSwComponentInstance/RteEventToTaskMapping/RteActivationOffset"
        + "</DEFINITION-REF><VALUE>0.03</VALUE></ECUC-NUMERICAL-PARAM-VALUE>"), "src/Rte.c"));

    // Starts at the definition, not the prototype, because the search text requires the newline
    // and opening brace after the signature.
    final String chain = source.substring(source.indexOf("Rte_ChainNextTask_Chain1 (TaskType currentTask)\n{"));
    // [^{]* skips the signature. case 3U must be the first case, and in it Task_10ms is terminated
    // before Task_20ms is chained.
    assertTrue(chain, chain.matches("(?s)[^{]*\\{\\s*switch \\(Rte_TaskChainCounter_Chain1\\)\\s*\\{\\s*case 3U:\\s*\\{\\s*"
        + "if \\(currentTask == Task_10ms\\)\\s*\\{\\s*Rte_Task_Terminate\\(currentTask\\);\\s*\\(void\\)ChainTask\\(Task_20ms\\);.*"));
  }

  /**
   * @param period period of SpeedCtrl_Run20ms on Task_20ms, which the task chain Chain1 starts after Task_10ms
   * @param mappingParameters parameter values added to the event-to-task mapping of SpeedCtrl_Run20ms
   * @return the output folder of the generation run, which reported no error
   */
  private File generateChain(final String period, final String mappingParameters) throws Exception {
    // The component gets a third runnable SpeedCtrl_Run20ms and its timing event TE_Run20ms with
    // the given period.
    String swc = HostInputs.read(HostInputs.resource(HostInputs.SWC));
    swc = HostInputs.replace(swc, "</TIMING-EVENT>", "</TIMING-EVENT>\n<TIMING-EVENT><SHORT-NAME>TE_Run20ms</SHORT-NAME>"
        + "<START-ON-EVENT-REF DEST=\"RUNNABLE-ENTITY\">/Swcs/SpeedCtrl/SpeedCtrl_IB/SpeedCtrl_Run20ms</START-ON-EVENT-REF>"
        + "<PERIOD>" + period + "</PERIOD></TIMING-EVENT>");
    swc = HostInputs.replace(swc, "</RUNNABLE-ENTITY>", "</RUNNABLE-ENTITY>\n<RUNNABLE-ENTITY><SHORT-NAME>SpeedCtrl_Run20ms</SHORT-NAME>"
        + "<MINIMUM-START-INTERVAL>0</MINIMUM-START-INTERVAL><CAN-BE-INVOKED-CONCURRENTLY>false</CAN-BE-INVOKED-CONCURRENTLY>"
        + "<SYMBOL>SpeedCtrl_Run20ms</SYMBOL></RUNNABLE-ENTITY>");
    // withTask adds Task_20ms with the argument 5, then withMapping adds Map_TE_Run20ms, which
    // puts TE_Run20ms on Task_20ms.
    String ecuc = HostInputs.withMapping(HostInputs.withTask(HostInputs.read(HostInputs.resource(HostInputs.ECUC)), "Task_20ms", 5),
        "Map_TE_Run20ms", "TE_Run10ms", "TE_Run20ms", "Task_20ms");
    final int mapping = ecuc.indexOf("Map_TE_Run20ms");
    // Only the text from Map_TE_Run20ms on is searched, so the extra parameters land in the first
    // parameter block after that name. mappingParameters is a regex replacement string, so a $ or
    // a backslash in it would be read as a group reference.
    ecuc = ecuc.substring(0, mapping) + ecuc.substring(mapping).replaceFirst("</PARAMETER-VALUES>", mappingParameters + "</PARAMETER-VALUES>");
    // replaceFirst places the chain under the first closing REFERENCE-VALUES tag of the file.
    // Chain1 has one link, Link1, from predecessor Task_10ms to successor Task_20ms.
    ecuc = ecuc.replaceFirst("</REFERENCE-VALUES>", "</REFERENCE-VALUES><SUB-CONTAINERS><ECUC-CONTAINER-VALUE><SHORT-NAME>Chain1</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteOsInteraction/RteTaskChain</DEFINITION-REF>"
        + "<SUB-CONTAINERS><ECUC-CONTAINER-VALUE><SHORT-NAME>Link1</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteOsInteraction/RteTaskChain/ChainedTask</DEFINITION-REF>"
        + "<REFERENCE-VALUES><ECUC-REFERENCE-VALUE>"
        + "<DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Rte/RteOsInteraction/RteTaskChain/ChainedTask/RtePredecessorTaskRef</DEFINITION-REF>"
        + "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_10ms</VALUE-REF></ECUC-REFERENCE-VALUE><ECUC-REFERENCE-VALUE>"
        + "<DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Rte/RteOsInteraction/RteTaskChain/ChainedTask/RteSuccessorTaskRef</DEFINITION-REF>"
        + "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_20ms</VALUE-REF></ECUC-REFERENCE-VALUE></REFERENCE-VALUES>"
        + "</ECUC-CONTAINER-VALUE></SUB-CONTAINERS></ECUC-CONTAINER-VALUE></SUB-CONTAINERS>");
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecuc),
        HostInputs.write(m_tmp.getRoot(), "Swc.arxml", swc));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    return out;
  }

  @Test
  public void debouncedActivationStatesAreDefined() throws Exception {
    // SpeedCtrl_Run10ms is started at most every 5 ms
    final String swc = HostInputs.replace(HostInputs.read(HostInputs.resource(HostInputs.SWC)),
        "<MINIMUM-START-INTERVAL>0</MINIMUM-START-INTERVAL>", "<MINIMUM-START-INTERVAL>0.005</MINIMUM-START-INTERVAL>");
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.resource(HostInputs.ECUC),
        HostInputs.write(m_tmp.getRoot(), "Swc.arxml", swc));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    // Rte.c must use the active state, and Rte_Intern.h must define the three states as 0U, 1U and
    // 2U.
    assertTrue(HostInputs.read(new File(out, "src/Rte.c")).contains("RTE_DEBOUNCE_ALARM_ACTIVE"));
    final String intern = HostInputs.read(new File(out, "include/Rte_Intern.h"));
    assertTrue(intern, intern.contains("#define RTE_DEBOUNCE_ALARM_INIT 0U"));
    assertTrue(intern, intern.contains("#define RTE_DEBOUNCE_ALARM_READY 1U"));
    assertTrue(intern, intern.contains("#define RTE_DEBOUNCE_ALARM_ACTIVE 2U"));
  }
}
