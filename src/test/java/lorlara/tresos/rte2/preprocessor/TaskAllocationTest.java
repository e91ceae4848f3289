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
    swc = HostInputs.replace(swc, "</TIMING-EVENT>", "</TIMING-EVENT>\n<TIMING-EVENT><SHORT-NAME>TE_Pre</SHORT-NAME>"
        + "<START-ON-EVENT-REF DEST=\"RUNNABLE-ENTITY\">/Swcs/SpeedCtrl/SpeedCtrl_IB/SpeedCtrl_Pre</START-ON-EVENT-REF>"
        + "<PERIOD>0.01</PERIOD></TIMING-EVENT>");
    swc = HostInputs.replace(swc, "</RUNNABLE-ENTITY>", "</RUNNABLE-ENTITY>\n<RUNNABLE-ENTITY><SHORT-NAME>SpeedCtrl_Pre</SHORT-NAME>"
        + "<MINIMUM-START-INTERVAL>0</MINIMUM-START-INTERVAL><CAN-BE-INVOKED-CONCURRENTLY>false</CAN-BE-INVOKED-CONCURRENTLY>"
        + "<SYMBOL>SpeedCtrl_Pre</SYMBOL></RUNNABLE-ENTITY>");
    String ecuc = HostInputs.read(HostInputs.resource(HostInputs.ECUC));
    final int start = ecuc.indexOf("<ECUC-CONTAINER-VALUE>\n                  <SHORT-NAME>Map_TE_Run10ms");
    final int end = ecuc.indexOf("</SUB-CONTAINERS>");
    final String mapping = ecuc.substring(start, end);
    final String preMapping = mapping.replace("Map_TE_Run10ms", "Map_TE_Pre").replace("TE_Run10ms</VALUE-REF>", "TE_Pre</VALUE-REF>");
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
    assertTrue(partitionSource, partitionSource.matches(
        "(?s).*TASK\\(Task_10ms\\)\\s*\\{\\s*\\{\\s*SpeedCtrl_Pre\\(\\);\\s*SpeedCtrl_Run10ms\\(\\);.*"));
  }
}
