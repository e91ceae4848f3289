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

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

/**
 * With RteDataModelExport on, generate writes the intermediate model as XML beside its schema,
 * and the XML is valid against that schema.
 */
public class ModelExportTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void modelIsExportedAndValidAgainstItsSchema() throws Exception {
    // TwoCores.arxml: Sensor_0 on OsApp_0, Ctrl_0 and Act_0 on OsApp_1, data between them by Ioc
    final String ecuc = HostInputs.replace(HostInputs.read(HostInputs.resource("generator/TwoCores.arxml")),
        "<VALUE>Ioc</VALUE></ECUC-TEXTUAL-PARAM-VALUE>", "<VALUE>Ioc</VALUE></ECUC-TEXTUAL-PARAM-VALUE>"
        + "<ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-BOOLEAN-PARAM-DEF\">"
        + "/AUTOSAR/EcucDefs/Rte/RteGeneration/RteDataModelExport</DEFINITION-REF><VALUE>true</VALUE></ECUC-TEXTUAL-PARAM-VALUE>");
    final File out = new File(m_tmp.getRoot(), "out");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecuc),
        HostInputs.resource(HostInputs.SWC), HostInputs.resource("generator/BswModule.arxml"),
        HostInputs.resource("generator/Flow.arxml"));

    new RteGenerator().generate(context);

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    assertTrue(context.getMessages().toString(), !context.getMessages().toString().contains("RTE_DATA_MODEL_EXPORT_FAILURE"));
    final File xml = new File(out, "doc/RteDataModel.xml");
    final String model = HostInputs.read(xml);
    for (final String element : new String[] {"<partition uuid=\"Partition__OsApp_0_0\">", "<partition uuid=\"Partition__OsApp_1_0\">",
        "<atomicSwc uuid=\"AtomicSoftwareComponentInstance_Sensor_0_0\">", "<atomicSwc uuid=\"AtomicSoftwareComponentInstance_Ctrl_0_0\">",
        "<atomicSwc uuid=\"AtomicSoftwareComponentInstance_Act_0_0\">", "<receiveBuffer uuid=\"ReceiveBufferInstance_Rte_ReceiveBuffer_Act_0_CmdIn_Cmd_value_0\">",
        "<dataHandleVariable uuid=\"DataHandleVariable_Rte_DataHandleBuffer_Ctrl_0_SpeedIn_Speed_0\">"}) {
      assertTrue(element, model.contains(element));
    }
    SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(out, "doc/RteModel.xsd"))
        .newValidator().validate(new StreamSource(xml));
  }
}
