/*
 * Checks that an implicit inter-runnable variable (IRV) shared by two runnables of IrvUser_0 gets
 * a write macro and a read macro in the component header. The test edits the shared ECU
 * configuration text in memory, writes it to a temporary file and runs RteGenerator on it together
 * with the shared SWC resource and ImplicitIrv.arxml. It then asserts that there are no errors and
 * searches the generated header for the exact macro text.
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
 * An implicit inter-runnable variable written by one runnable and read by another gets
 * Rte_IrvIWrite and Rte_IrvIRead, mapped onto the IRV handle buffer in the component data structure.
 */
public class ImplicitIrvTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void implicitIrvGetsReadAndWriteMacrosOnItsHandle() throws Exception {
    // Both runnables use implicit access, so both events are mapped to the task.
    String ecucText = HostInputs.read(HostInputs.resource(HostInputs.ECUC)).replace("SpeedCtrl_0", "IrvUser_0");
    // The slice runs from the first container after the first SUB-CONTAINERS opening tag to the
    // first closing tag. It therefore holds the existing event mapping, and the test relies on
    // both markers being present.
    final int start = ecucText.indexOf("<ECUC-CONTAINER-VALUE>", ecucText.indexOf("<SUB-CONTAINERS>"));
    final int end = ecucText.indexOf("</SUB-CONTAINERS>");
    final String mapping = ecucText.substring(start, end);
    // The mapping slice is emitted twice. The first copy is retargeted to TE_Produce. The second
    // is renamed Map_TE_Consume, has every VALUE 0 in it set to 1 so the two copies differ, and is
    // retargeted to TE_Consume.
    ecucText = ecucText.substring(0, start)
        + mapping.replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/IrvUser/IrvUser_IB/TE_Produce")
        + mapping.replace("Map_TE_Run10ms", "Map_TE_Consume").replace("<VALUE>0</VALUE>", "<VALUE>1</VALUE>")
            .replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/IrvUser/IrvUser_IB/TE_Consume")
        + ecucText.substring(end);
    // The context takes files, so the edited text must be written to disk before generation.
    final File ecuc = m_tmp.newFile("Ecuc.arxml");
    Files.write(ecuc.toPath(), ecucText.getBytes(StandardCharsets.UTF_8));
    // The resource is looked up beside this class, and toURI into File only works while it is a
    // plain file on disk.
    final File swcs = new File(getClass().getResource("ImplicitIrv.arxml").toURI());

    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC), swcs);

    new RteGenerator().generate(context);

    // Comparing against an empty list makes a failure print the error texts themselves.
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final String componentHeader = HostInputs.read(new File(out, "include/Rte_IrvUser.h"));
    // The whole header is the failure message. The write macro assigns the parenthesised data
    // through the pointer field held in the instance structure.
    assertTrue(componentHeader, componentHeader.contains("#define Rte_IrvIWrite_IrvUser_Produce_Count(data) "
        + "(*Rte_Instance_IrvUser.IrvIWrite_IrvUser_Produce_Count = (data))"));
    assertTrue(componentHeader, componentHeader.contains("#define Rte_IrvIRead_IrvUser_Consume_Count() "
        + "(*Rte_Instance_IrvUser.IrvIRead_IrvUser_Consume_Count)"));
  }
}
