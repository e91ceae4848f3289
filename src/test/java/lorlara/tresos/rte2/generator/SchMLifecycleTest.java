/*
 * Generates the RTE for the BSW module of Mon.arxml and checks its schedule manager code. The SchM
 * exit functions undo the lock of their exclusive area, the ASR 3.1 exclusive area option defines
 * numbered area ids, and SchM_Init starts the schedule table before marking the partition active.
 * The no-argument generate uses the EcucMon.arxml resource as it is, while the other takes an
 * edited copy. Both assert an empty error list before returning the output folder.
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
 * The BSW module Mon of {@code Mon.arxml}, its main functions mapped to Task_Bsw by
 * {@code EcucMon.arxml}: EA_Data blocks all interrupts, EA_Queue takes the OS resource Res_Queue.
 */
public class SchMLifecycleTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** @return the output folder of a generate run on EcucMon.arxml, which reports no error */
  private File generate() throws Exception {
    return generate(HostInputs.resource("EcucMon.arxml"));
  }

  /** @return the output folder of a generate run on the ECU configuration, which reports no error */
  private File generate(final File ecuc) throws Exception {
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc,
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
    // The first statement of the EA_Data exit must be ResumeAllInterrupts, and the first statement
    // of the EA_Queue exit must release Res_Queue.
    assertTrue(rteC, rteC.matches("(?s).*SchM_Exit_Mon_EA_Data \\(void\\)\\s*\\{\\s*ResumeAllInterrupts\\(\\);.*"));
    assertTrue(rteC, rteC.matches("(?s).*SchM_Exit_Mon_EA_Queue \\(void\\)\\s*\\{\\s*\\(void\\)ReleaseResource\\(Res_Queue\\);.*"));
  }

  @Test
  public void asr31ExclusiveAreaApiDefinesTheAreaIds() throws Exception {
    // Marker made of the Mon instance's short name and definition reference; the parameter block
    // is inserted right after it, so the option is set on that container.
    final String instance = "<SHORT-NAME>Mon</SHORT-NAME><DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">"
        + "/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance</DEFINITION-REF>";
    final File out = generate(HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", HostInputs.replace(
        HostInputs.read(HostInputs.resource("EcucMon.arxml")), instance, instance + "<PARAMETER-VALUES><ECUC-NUMERICAL-PARAM-VALUE>"
        + "<DEFINITION-REF DEST=\"ECUC-BOOLEAN-PARAM-DEF\">/AUTOSAR/EcucDefs/Rte/RteBswModuleInstance/ASR31SchMExclusiveAreaAPISupport"
        + "</DEFINITION-REF><VALUE>true</VALUE></ECUC-NUMERICAL-PARAM-VALUE></PARAMETER-VALUES>")));

    final String schmHeader = HostInputs.read(new File(out, "include/SchM_Mon.h"));
    // Ids count from 0 in the order EA_Data, EA_Queue, and the two defines must be on consecutive
    // lines.
    assertTrue(schmHeader, schmHeader.contains("#define SCHM_EA_Data 0U\n#define SCHM_EA_Queue 1U\n"));
  }

  @Test
  public void schMInitStartsTheSchMScheduleTable() throws Exception {
    final String rteC = HostInputs.read(new File(generate(), "src/Rte.c"));
    // [^}]* keeps both statements inside the SchM_Init body: the schedule table start must come
    // before SchM_State is set active, with no closing brace between them.
    assertTrue(rteC, rteC.matches("(?s).*SchM_Init \\(void\\)\\s*\\{[^}]*"
        + "\\(void\\)Rte_StartScheduleTable_SchM_DefaultScheduleTable\\(\\);[^}]*SchM_State = SCHM_PARTITION_ACTIVE;.*"));
  }
}
