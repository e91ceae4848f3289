/*
 * Runs the full RteGenerator on ECU configurations extended with BSW module instance containers,
 * then checks the SchM headers and the task bodies written into Rte.c. Each test reads an ECUC
 * file and splices extra containers in front of its first </CONTAINERS>. It then writes the file
 * to a temporary folder, builds a context with the component and BSW descriptions, generates,
 * asserts that no error was reported, and matches text of the output. The cases are a timing event
 * mapped to Task_10ms, a runnable mapped to a BSW entity, and a mode switch event on exit of a
 * mode.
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
 * A BSW module instance configured in the Rte module gets its SchM header, and the main function
 * of the module, started by a BSW timing event mapped to a task, is called by that task.
 */
public class BswSchedulerTest {

  /** The Rte module instance of the Dummy module, with its timing event mapped to Task_10ms. */
  static final String BSW_MODULE_INSTANCE = ""
      + "<ECUC-CONTAINER-VALUE><SHORT-NAME>Dummy</SHORT-NAME>"
      + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance</DEFINITION-REF>"
      + "<REFERENCE-VALUES><ECUC-REFERENCE-VALUE>"
      + "<DEFINITION-REF DEST=\"ECUC-FOREIGN-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance/RteBswImplementationRef</DEFINITION-REF>"
      + "<VALUE-REF DEST=\"BSW-IMPLEMENTATION\">/Bsw/Dummy_Impl</VALUE-REF></ECUC-REFERENCE-VALUE>"
      + "<ECUC-REFERENCE-VALUE>"
      + "<DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance/RteMappedToOsApplicationRef</DEFINITION-REF>"
      + "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/OsApp_0</VALUE-REF></ECUC-REFERENCE-VALUE></REFERENCE-VALUES>"
      + "<SUB-CONTAINERS><ECUC-CONTAINER-VALUE><SHORT-NAME>Map_TE_Dummy_Main</SHORT-NAME>"
      + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance/RteBswEventToTaskMapping</DEFINITION-REF>"
      + "<PARAMETER-VALUES><ECUC-NUMERICAL-PARAM-VALUE>"
      + "<DEFINITION-REF DEST=\"ECUC-INTEGER-PARAM-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance/RteBswEventToTaskMapping/RteBswPositionInTask</DEFINITION-REF>"
      + "<VALUE>1</VALUE></ECUC-NUMERICAL-PARAM-VALUE></PARAMETER-VALUES>"
      + "<REFERENCE-VALUES><ECUC-REFERENCE-VALUE>"
      + "<DEFINITION-REF DEST=\"ECUC-FOREIGN-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance/RteBswEventToTaskMapping/RteBswEventRef</DEFINITION-REF>"
      + "<VALUE-REF DEST=\"BSW-TIMING-EVENT\">/Bsw/Dummy/Dummy_IB/TE_Dummy_Main</VALUE-REF></ECUC-REFERENCE-VALUE>"
      + "<ECUC-REFERENCE-VALUE>"
      + "<DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance/RteBswEventToTaskMapping/RteBswMappedToTaskRef</DEFINITION-REF>"
      + "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_10ms</VALUE-REF></ECUC-REFERENCE-VALUE></REFERENCE-VALUES>"
      + "</ECUC-CONTAINER-VALUE></SUB-CONTAINERS></ECUC-CONTAINER-VALUE>";

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void bswMainFunctionIsCalledByItsTaskAndSchMHeaderIsWritten() throws Exception {
    // BswModule.arxml adds the module Dummy; the Rte module of Ecuc.arxml gets its instance.
    final String ecucText = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        // The first CONTAINERS of the file are those of the Rte module.
        .replaceFirst("</CONTAINERS>", BSW_MODULE_INSTANCE + "</CONTAINERS>");
    // Guards the splice. If the text had no </CONTAINERS>, replaceFirst would return it unchanged
    // and the test would otherwise fail later with a less clear message.
    assertTrue(ecucText.contains("RteBswModuleInstance"));
    final File ecuc = m_tmp.newFile("Ecuc.arxml");
    Files.write(ecuc.toPath(), ecucText.getBytes(StandardCharsets.UTF_8));
    // BswModule.arxml is loaded from the classpath beside this test class.
    final File bsw = new File(getClass().getResource("BswModule.arxml").toURI());

    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC), bsw);

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    // The SchM header is named after the module short name Dummy. It must include its type header
    // and declare the main function that the task calls.
    final String schmHeader = HostInputs.read(new File(out, "include/SchM_Dummy.h"));
    assertTrue(schmHeader, schmHeader.contains("#include \"SchM_DummyType.h\""));
    assertTrue(schmHeader, schmHeader.contains("extern FUNC(void, CODE) Dummy_MainFunction (void);"));
    assertTrue(new File(out, "include/SchM_DummyType.h").isFile());
    // The type and hook headers only need to exist.
    assertTrue(new File(out, "include/SchM_DummyHook.h").isFile());
    // Position 1 in the task: after the runnable of SpeedCtrl_0 (position 0).
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    // The pattern requires SpeedCtrl_Run10ms before Dummy_MainFunction inside Task_10ms, between
    // the task's opening brace and the closing comment generated after it.
    assertTrue(partitionSource, partitionSource.matches(
        "(?s).*TASK\\(Task_10ms\\)\\s*\\{.*SpeedCtrl_Run10ms\\(\\);.*Dummy_MainFunction\\(\\);.*\\} /\\* TASK\\(Task_10ms\\) \\*/.*"));
  }

  @Test
  public void runnableMappedToABswEntityIsCalledOnceAsThatEntity() throws Exception {
    // MonSvc.arxml maps the runnable of MonSvc_0 to Mon_MainFunction, which runs on Task_Bsw.
    final String ecucText = HostInputs.read(HostInputs.resource("EcucMon.arxml")).replaceFirst("</CONTAINERS>", ""
        + "<ECUC-CONTAINER-VALUE><SHORT-NAME>MonSvc_0</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteSwComponentInstance</DEFINITION-REF>"
        + "<REFERENCE-VALUES><ECUC-REFERENCE-VALUE>"
        + "<DEFINITION-REF DEST=\"ECUC-FOREIGN-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Rte/RteSwComponentInstance/RteSoftwareComponentInstanceRef</DEFINITION-REF>"
        + "<VALUE-REF DEST=\"SW-COMPONENT-PROTOTYPE\">/Swcs/TopComposition/MonSvc_0</VALUE-REF></ECUC-REFERENCE-VALUE>"
        + "</REFERENCE-VALUES></ECUC-CONTAINER-VALUE></CONTAINERS>");
    // The added RteSwComponentInstance container names MonSvc_0 of TopComposition, which brings
    // that instance into the generation.
    final File ecuc = HostInputs.write(m_tmp.getRoot(), "EcucMonSvc.arxml", ecucText);
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC),
        HostInputs.resource("Mon.arxml"), new File(getClass().getResource("MonSvc.arxml").toURI()));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String rteC = HostInputs.read(new File(out, "src/Rte.c"));
    // The slice runs from the TASK(Task_Bsw) head to its closing comment, so calls in other tasks
    // are not counted. If either marker is absent, indexOf gives -1 and substring throws.
    final String task = rteC.substring(rteC.indexOf("TASK(Task_Bsw)"), rteC.indexOf("/* TASK(Task_Bsw) */"));
    // The count must be exactly one, so mapping the runnable to the entity must not add a second
    // call of Mon_MainFunction. The split with limit -1 counts occurrences as elsewhere.
    assertEquals(rteC, 1, task.split("Mon_MainFunction\\(\\);", -1).length - 1);
  }

  @Test
  public void bswEntityStartedOnExitOfAModeIsCalledWhenTheModeIsLeft() throws Exception {
    // BswModes.arxml: the module Dm, whose ModeR is connected to its own ModeP and whose event
    // MSE_AExit (on exit of mode A) is mapped to Task_Mode.
    final String dmInstance = BSW_MODULE_INSTANCE.replace("Dummy", "Dm").replace("Task_10ms", "Task_Mode")
        .replace("BSW-TIMING-EVENT\">/Bsw/Dm/Dm_IB/TE_Dm_Main", "BSW-MODE-SWITCH-EVENT\">/Bsw/Dm/Dm_IB/MSE_AExit")
        .replace("</SUB-CONTAINERS>", "<ECUC-CONTAINER-VALUE><SHORT-NAME>Conn_ModeR</SHORT-NAME>"
            + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance/RteBswRequiredModeGroupConnection</DEFINITION-REF>"
            + "<REFERENCE-VALUES><ECUC-REFERENCE-VALUE>"
            + "<DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance/RteBswRequiredModeGroupConnection/RteBswProvidedModeGrpModInstRef</DEFINITION-REF>"
            + "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Rte/Rte/Dm</VALUE-REF></ECUC-REFERENCE-VALUE><ECUC-REFERENCE-VALUE>"
            + "<DEFINITION-REF DEST=\"ECUC-FOREIGN-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance/RteBswRequiredModeGroupConnection/RteBswProvidedModeGroupRef</DEFINITION-REF>"
            + "<VALUE-REF DEST=\"MODE-DECLARATION-GROUP-PROTOTYPE\">/Bsw/Dm/ModeP</VALUE-REF></ECUC-REFERENCE-VALUE><ECUC-REFERENCE-VALUE>"
            + "<DEFINITION-REF DEST=\"ECUC-FOREIGN-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance/RteBswRequiredModeGroupConnection/RteBswRequiredModeGroupRef</DEFINITION-REF>"
            + "<VALUE-REF DEST=\"MODE-DECLARATION-GROUP-PROTOTYPE\">/Bsw/Dm/ModeR</VALUE-REF></ECUC-REFERENCE-VALUE>"
            + "</REFERENCE-VALUES></ECUC-CONTAINER-VALUE></SUB-CONTAINERS>");
    // dmInstance reuses the Dummy instance text, and the order of its replaces matters. The first
    // replace turns /Bsw/Dummy/Dummy_IB/TE_Dummy_Main into /Bsw/Dm/Dm_IB/TE_Dm_Main and
    // /Bsw/Dummy_Impl into /Bsw/Dm_Impl. Only because of that can the third replace find the
    // timing event and swap it for the mode switch event. A RteBswRequiredModeGroupConnection then
    // links ModeR to ModeP of the same Dm instance. withTask is applied for Task_Mode, the task
    // the mapping names.
    final String ecucText = HostInputs.withTask(HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replaceFirst("</CONTAINERS>", dmInstance + "</CONTAINERS>"), "Task_Mode", 25);
    final File ecuc = HostInputs.write(m_tmp.getRoot(), "EcucDm.arxml", ecucText);
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC),
        new File(getClass().getResource("BswModes.arxml").toURI()));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String rteC = HostInputs.read(new File(out, "src/Rte.c"));
    // Within Task_Mode, the block for case RTE_MODE_MdgDm_A must begin with the call of
    // Dm_OnAExit.
    assertTrue(rteC, rteC.matches("(?s).*TASK\\(Task_Mode\\)\\s*\\{.*case RTE_MODE_MdgDm_A:\\s*\\{\\s*Dm_OnAExit\\(\\);.*"));
  }
}
