/*
 * Checks how the generated Rte_IrvRead of an explicit inter-runnable variable guards its read.
 * irvReadBody builds the scenario from the ExplicitIrv.arxml resource and the standard
 * configuration, and adds a caller-given RteGeneration container. It then generates and returns
 * the body of the reader's IrvRead. The two tests compare that body for the default setting and
 * for the OsResource mechanism.
 */
package lorlara.tresos.rte2.preprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.HostInputs;
import lorlara.tresos.rte2.generator.RteGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data consistency of an explicit inter-runnable variable (not accessed atomically) that is
 * written in Task_10ms and read in the lower priority Task_20ms, which the writer preempts.
 */
public class DataConsistencyTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /**
   * @param rteGeneration RteGeneration container added to the Rte configuration
   * @return the body of the generated Rte_IrvRead API of the reader
   */
  private String irvReadBody(final String rteGeneration) throws Exception {
    // The variable's type becomes float64, the case of a variable not accessed atomically that the
    // class comment describes.
    String irv = HostInputs.read(new File(RteGenerator.class.getResource("ExplicitIrv.arxml").toURI()));
    irv = HostInputs.replace(irv, "<TYPE-TREF DEST=\"IMPLEMENTATION-DATA-TYPE\">/DataTypes/Speed_T</TYPE-TREF>",
        "<TYPE-TREF DEST=\"IMPLEMENTATION-DATA-TYPE\">/AUTOSAR_Platform/ImplementationDataTypes/float64</TYPE-TREF>");
    // Adds a 20 ms timing event TE_Consume that starts IrvUser_Consume, the reader.
    irv = HostInputs.replace(irv, "</TIMING-EVENT>", "</TIMING-EVENT>\n<TIMING-EVENT><SHORT-NAME>TE_Consume</SHORT-NAME>"
        + "<START-ON-EVENT-REF DEST=\"RUNNABLE-ENTITY\">/Swcs/IrvUser/IrvUser_IB/IrvUser_Consume</START-ON-EVENT-REF>"
        + "<PERIOD>0.02</PERIOD></TIMING-EVENT>");
    // Same retargeting as the other tests: the instance becomes IrvUser_0 and the existing mapping
    // now maps the writer's event TE_Produce.
    String ecuc = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "IrvUser_0")
        .replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/IrvUser/IrvUser_IB/TE_Produce");
    // A second mapping, Map_TE_Consume, puts the reader's event on Task_20ms, which withTask then
    // adds to the configuration.
    ecuc = HostInputs.withMapping(ecuc, "Map_TE_Consume", "TE_Produce", "TE_Consume", "Task_20ms");
    ecuc = HostInputs.withTask(ecuc, "Task_20ms", 5);
    // The container text goes right after the opening CONTAINERS tag; an empty argument adds
    // nothing.
    ecuc = HostInputs.replace(ecuc, "<CONTAINERS>", "<CONTAINERS>" + rteGeneration);

    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(
        out,
        HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecuc),
        HostInputs.resource(HostInputs.SWC),
        HostInputs.write(m_tmp.getRoot(), "Irv.arxml", irv));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    // The lazy (.*?) ends at the first newline followed by a closing brace, so group 1 is the
    // function body only.
    final Matcher read = Pattern.compile("(?s)RTE_CODE\\) Rte_IrvRead_IrvUser_IrvUser_Consume_Count \\(void\\)\\s*\\{(.*?)\\n\\}")
        .matcher(partitionSource);
    assertTrue(partitionSource, read.find());
    return read.group(1);
  }

  @Test
  public void interruptsAreLockedByDefault() throws Exception {
    final String body = irvReadBody("");
    // The body must be exactly a local copy, lock, copy of the variable, unlock and return, with
    // only whitespace in between.
    assertTrue(body, body.matches("(?s)\\s*float64 Rte_IrvValue;\\s*Rte_IntLock\\(\\);\\s*Rte_IrvValue = Rte_Irv_IrvUser_0_Count;"
        + "\\s*Rte_IntUnlock\\(\\);\\s*return Rte_IrvValue;\\s*"));
  }

  @Test
  public void configuredOsResourceGuardsAccess() throws Exception {
    final String body = irvReadBody("<ECUC-CONTAINER-VALUE><SHORT-NAME>RteGeneration</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteGeneration</DEFINITION-REF>"
        + "<PARAMETER-VALUES><ECUC-TEXTUAL-PARAM-VALUE>"
        + "<DEFINITION-REF DEST=\"ECUC-ENUMERATION-PARAM-DEF\">/AUTOSAR/EcucDefs/Rte/RteGeneration/RteDataConsistencyMechanism</DEFINITION-REF>"
        + "<VALUE>OsResource</VALUE></ECUC-TEXTUAL-PARAM-VALUE></PARAMETER-VALUES></ECUC-CONTAINER-VALUE>");
    // \1 requires ReleaseResource to name the same resource that GetResource took.
    assertTrue(body, body.matches("(?s).*GetResource\\((\\w+)\\);\\s*Rte_IrvValue = Rte_Irv_IrvUser_0_Count;"
        + "\\s*\\(void\\) ReleaseResource\\(\\1\\);.*"));
    // With OsResource the interrupt lock must not appear, so the resource replaces it rather than
    // adding to it.
    assertFalse(body, body.contains("Rte_IntLock"));
  }
}
