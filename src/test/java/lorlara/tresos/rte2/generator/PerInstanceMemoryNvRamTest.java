/*
 * Checks that a per-instance memory that serves as the RAM block of an NvM service dependency is
 * named after the configured location symbol. The test inserts an NvRam allocation container into
 * the ECU configuration and a service dependency into PerInstanceMemory.arxml, writes both to
 * temporary files and runs RteGenerator. It then asserts there are no errors, checks the extern
 * declaration in Rte_NvMData.h and checks the order of include, instance initialiser and
 * definition in Rte.c.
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
 * A per-instance memory that is the RAM block of an NvM block with a configured RAM location
 * symbol gets that name; it is declared in Rte_NvMData.h, which the RTE source includes because
 * the component data structure instance takes its address before its definition.
 */
public class PerInstanceMemoryNvRamTest {

  /**
   * A fresh temporary folder per test holds the edited inputs and the output.
   */
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /**
   * One test covers the full path from location symbol to the declaration order in the RTE source.
   */
  @Test
  public void nvRamMappedMemoryIsDeclaredBeforeTheComponentDataStructureInstance() throws Exception {
    // Renames the instance and retargets its event. String.replace puts the allocation container
    // after every SUB-CONTAINERS opening tag; that container ties the service dependency
    // NvBlock_Counter to the symbol NvM_Counter_Ram.
    final String ecucText = HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "PimUser_0")
        .replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/PimUser/PimUser_IB/TE_Run")
        .replace("<SUB-CONTAINERS>", "<SUB-CONTAINERS><ECUC-CONTAINER-VALUE><SHORT-NAME>NvRam_Counter</SHORT-NAME>"
            + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteSwComponentInstance/RteNvRamAllocation</DEFINITION-REF>"
            + "<PARAMETER-VALUES><ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-STRING-PARAM-DEF\">"
            + "/AUTOSAR/EcucDefs/Rte/RteSwComponentInstance/RteNvRamAllocation/RteNvmRamBlockLocationSymbol</DEFINITION-REF>"
            + "<VALUE>NvM_Counter_Ram</VALUE></ECUC-TEXTUAL-PARAM-VALUE></PARAMETER-VALUES>"
            + "<REFERENCE-VALUES><ECUC-REFERENCE-VALUE><DEFINITION-REF DEST=\"ECUC-FOREIGN-REFERENCE-DEF\">"
            + "/AUTOSAR/EcucDefs/Rte/RteSwComponentInstance/RteNvRamAllocation/RteSwNvRamMappingRef</DEFINITION-REF>"
            + "<VALUE-REF DEST=\"SWC-SERVICE-DEPENDENCY\">/Swcs/PimUser/PimUser_IB/NvBlock_Counter</VALUE-REF>"
            + "</ECUC-REFERENCE-VALUE></REFERENCE-VALUES></ECUC-CONTAINER-VALUE>");
    // The edited configuration must be on disk because the context takes files.
    final File ecuc = m_tmp.newFile("Ecuc.arxml");
    Files.write(ecuc.toPath(), ecucText.getBytes(StandardCharsets.UTF_8));
    // The service dependency assigns the per-instance memory Counter to the role ramBlock. It is
    // inserted before the SUPPORTS-MULTIPLE-INSTANTIATION element.
    final String swcText = HostInputs.read(new File(getClass().getResource("PerInstanceMemory.arxml").toURI()))
        .replace("<SUPPORTS-MULTIPLE-INSTANTIATION>", "<SERVICE-DEPENDENCYS><SWC-SERVICE-DEPENDENCY>"
            + "<SHORT-NAME>NvBlock_Counter</SHORT-NAME><ASSIGNED-DATAS><ROLE-BASED-DATA-ASSIGNMENT><ROLE>ramBlock</ROLE>"
            + "<USED-PIM-REF DEST=\"PER-INSTANCE-MEMORY\">/Swcs/PimUser/PimUser_IB/Counter</USED-PIM-REF>"
            + "</ROLE-BASED-DATA-ASSIGNMENT></ASSIGNED-DATAS></SWC-SERVICE-DEPENDENCY></SERVICE-DEPENDENCYS>"
            + "<SUPPORTS-MULTIPLE-INSTANTIATION>");
    // The edited description keeps the resource's file name but lives in the temporary folder.
    final File swcs = m_tmp.newFile("PerInstanceMemory.arxml");
    Files.write(swcs.toPath(), swcText.getBytes(StandardCharsets.UTF_8));

    final File out = m_tmp.newFolder("out");
    // Inputs are the output folder, the edited configuration, the shared SWC resource and the
    // edited description.
    final CodeGeneratorContext context = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC), swcs);

    new RteGenerator().generate(context);

    // Errors are checked first so a failed run reports its messages rather than a missing file.
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    // The declaration uses the generated per-instance memory type with the configured symbol as
    // its name.
    assertTrue(HostInputs.read(new File(out, "include/Rte_NvMData.h"))
        .contains("extern VAR(Rte_PimType_PimUser_Counter_T, RTE_VAR) NvM_Counter_Ram;"));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    // The three parts must appear in this order: the include, then the instance initialiser whose
    // first member is &NvM_Counter_Ram, then the variable's own definition.
    assertTrue(partitionSource, partitionSource.matches("(?s).*#include \"Rte_NvMData.h\".*"
        + "Rte_Instance_PimUser = \\{\\s*&NvM_Counter_Ram,.*"
        + "VAR\\(Rte_PimType_PimUser_Counter_T, RTE_VAR\\) NvM_Counter_Ram;.*"));
  }
}
