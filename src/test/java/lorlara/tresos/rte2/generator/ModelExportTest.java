/*
 * Checks that with RteDataModelExport set to true, the generator writes doc/RteDataModel.xml and
 * that the file validates against the doc/RteModel.xsd written beside it. Each test builds
 * configuration and description text, often by inserting XML fragments, and passes it to
 * validExport. That helper runs RteGenerator, asserts there are no errors and no export-failure
 * message, validates the file and returns its text. The tests then search that text for element
 * identifiers and references, or only require that validation succeeds.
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

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

/**
 * With RteDataModelExport on, generate writes the intermediate model as XML beside its schema,
 * and the XML is valid against that schema.
 */
public class ModelExportTest {

  /**
   * validExport calls newFolder without a name, so several exports within one test land in
   * separate folders.
   */
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /**
   * Inserts the export switch right after the Ioc parameter value, as a sibling parameter in the
   * same list, then checks partition, component, buffer and handle identifiers.
   */
  @Test
  public void modelIsExportedAndValidAgainstItsSchema() throws Exception {
    // TwoCores.arxml: Sensor_0 on OsApp_0, Ctrl_0 and Act_0 on OsApp_1, data between them by Ioc
    final String ecuc = HostInputs.replace(HostInputs.read(HostInputs.resource("generator/TwoCores.arxml")),
        "<VALUE>Ioc</VALUE></ECUC-TEXTUAL-PARAM-VALUE>", "<VALUE>Ioc</VALUE></ECUC-TEXTUAL-PARAM-VALUE>"
        + "<ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-BOOLEAN-PARAM-DEF\">"
        + "/AUTOSAR/EcucDefs/Rte/RteGeneration/RteDataModelExport</DEFINITION-REF><VALUE>true</VALUE></ECUC-TEXTUAL-PARAM-VALUE>");
    // The list of descriptions is passed through as the varargs of validExport.
    final String model = validExport(ecuc, HostInputs.resource(HostInputs.SWC), HostInputs.resource("generator/BswModule.arxml"),
        HostInputs.resource("generator/Flow.arxml"));
    // These are plain substring checks, so attribute spelling and order must match the export
    // exactly.
    for (final String element : new String[] {"<partition uuid=\"Partition__OsApp_0_0\">", "<partition uuid=\"Partition__OsApp_1_0\">",
        "<atomicSwc uuid=\"AtomicSoftwareComponentInstance_Sensor_0_0\">", "<atomicSwc uuid=\"AtomicSoftwareComponentInstance_Ctrl_0_0\">",
        "<atomicSwc uuid=\"AtomicSoftwareComponentInstance_Act_0_0\">", "<receiveBuffer uuid=\"ReceiveBufferInstance_Rte_ReceiveBuffer_Act_0_CmdIn_Cmd_value_0\">",
        "<dataHandleVariable uuid=\"DataHandleVariable_Rte_DataHandleBuffer_Ctrl_0_SpeedIn_Speed_0\">"}) {
      // The element text is the failure message, which shows which identifier is missing.
      assertTrue(element, model.contains(element));
    }
  }

  /**
   * Adds an RteGeneration container holding the export switch and an exclusive area implementation
   * for EA, then checks the references to the mode, exclusive area, parameter, trigger and IRV.
   */
  @Test
  public void referencedModesExclusiveAreasParametersTriggersAndIrvsAreExported() throws Exception {
    // ModeUser_0 of ModeSwitch.arxml (MSE_DriveOn on Task_10ms) with an exclusive area, a parameter, an internal
    // trigger and an explicit IRV, each used by ModeUser_OnDriveOn, which also reads the mode by Rte_Mode
    final String ecuc = HostInputs.replace(HostInputs.read(HostInputs.resource(HostInputs.ECUC)).replace("SpeedCtrl_0", "ModeUser_0")
        .replace("DEST=\"TIMING-EVENT\">/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "DEST=\"SWC-MODE-SWITCH-EVENT\">/Swcs/ModeUser/ModeUser_IB/MSE_DriveOn"),
        "<CONTAINERS>", "<CONTAINERS><ECUC-CONTAINER-VALUE><SHORT-NAME>RteGeneration</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteGeneration</DEFINITION-REF><PARAMETER-VALUES><ECUC-TEXTUAL-PARAM-VALUE>"
        + "<DEFINITION-REF DEST=\"ECUC-BOOLEAN-PARAM-DEF\">/AUTOSAR/EcucDefs/Rte/RteGeneration/RteDataModelExport</DEFINITION-REF>"
        + "<VALUE>true</VALUE></ECUC-TEXTUAL-PARAM-VALUE></PARAMETER-VALUES></ECUC-CONTAINER-VALUE>")
        .replace("<SUB-CONTAINERS>", "<SUB-CONTAINERS><ECUC-CONTAINER-VALUE><SHORT-NAME>Impl_EA</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteSwComponentInstance/RteExclusiveAreaImplementation</DEFINITION-REF>"
        + "<PARAMETER-VALUES><ECUC-TEXTUAL-PARAM-VALUE>"
        + "<DEFINITION-REF DEST=\"ECUC-ENUMERATION-PARAM-DEF\">/AUTOSAR/EcucDefs/Rte/RteSwComponentInstance/RteExclusiveAreaImplementation/"
        + "RteExclusiveAreaImplMechanism</DEFINITION-REF><VALUE>ALL_INTERRUPT_BLOCKING</VALUE></ECUC-TEXTUAL-PARAM-VALUE></PARAMETER-VALUES>"
        + "<REFERENCE-VALUES><ECUC-REFERENCE-VALUE><DEFINITION-REF DEST=\"ECUC-FOREIGN-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Rte/RteSwComponentInstance/"
        + "RteExclusiveAreaImplementation/RteExclusiveAreaRef</DEFINITION-REF><VALUE-REF DEST=\"EXCLUSIVE-AREA\">/Swcs/ModeUser/ModeUser_IB/EA"
        + "</VALUE-REF></ECUC-REFERENCE-VALUE></REFERENCE-VALUES></ECUC-CONTAINER-VALUE>");
    // This is the path prefix shared by every reference to the internal behaviour built below.
    final String ib = "/Swcs/ModeUser/ModeUser_IB/";
    // Before EVENTS the internal behaviour gets the exclusive area EA, the explicit IRV Count and
    // the per-instance parameter Scale, whose init value is 3.
    String swc = HostInputs.replace(HostInputs.read(HostInputs.resource("generator/ModeSwitch.arxml")), "<EVENTS>",
        "<EXCLUSIVE-AREAS><EXCLUSIVE-AREA><SHORT-NAME>EA</SHORT-NAME></EXCLUSIVE-AREA></EXCLUSIVE-AREAS>"
        + "<EXPLICIT-INTER-RUNNABLE-VARIABLES><VARIABLE-DATA-PROTOTYPE><SHORT-NAME>Count</SHORT-NAME>"
        + "<TYPE-TREF DEST=\"IMPLEMENTATION-DATA-TYPE\">/AUTOSAR_Platform/ImplementationDataTypes/uint8</TYPE-TREF>"
        + "</VARIABLE-DATA-PROTOTYPE></EXPLICIT-INTER-RUNNABLE-VARIABLES>"
        + "<PER-INSTANCE-PARAMETERS><PARAMETER-DATA-PROTOTYPE><SHORT-NAME>Scale</SHORT-NAME>"
        + "<TYPE-TREF DEST=\"IMPLEMENTATION-DATA-TYPE\">/AUTOSAR_Platform/ImplementationDataTypes/uint8</TYPE-TREF>"
        + "<INIT-VALUE><NUMERICAL-VALUE-SPECIFICATION><VALUE>3</VALUE></NUMERICAL-VALUE-SPECIFICATION></INIT-VALUE>"
        + "</PARAMETER-DATA-PROTOTYPE></PER-INSTANCE-PARAMETERS><EVENTS>");
    // The runnable gets, ahead of its SYMBOL, entry to EA, triggering point itp, the mode access
    // point and an access to Scale. After the SYMBOL it gets a written-variable access to Count.
    swc = HostInputs.replace(swc, "<SYMBOL>ModeUser_OnDriveOn</SYMBOL>",
        "<CAN-ENTER-EXCLUSIVE-AREA-REFS><CAN-ENTER-EXCLUSIVE-AREA-REF DEST=\"EXCLUSIVE-AREA\">" + ib + "EA</CAN-ENTER-EXCLUSIVE-AREA-REF>"
        + "</CAN-ENTER-EXCLUSIVE-AREA-REFS><INTERNAL-TRIGGERING-POINTS><INTERNAL-TRIGGERING-POINT><SHORT-NAME>itp</SHORT-NAME>"
        + "</INTERNAL-TRIGGERING-POINT></INTERNAL-TRIGGERING-POINTS>"
        + "<MODE-ACCESS-POINTS><MODE-ACCESS-POINT><MODE-GROUP-IREF><R-MODE-GROUP-IN-ATOMIC-SWC-INSTANCE-REF>"
        + "<CONTEXT-R-PORT-REF DEST=\"R-PORT-PROTOTYPE\">/Swcs/ModeUser/ModeIn</CONTEXT-R-PORT-REF>"
        + "<TARGET-MODE-GROUP-REF DEST=\"MODE-DECLARATION-GROUP-PROTOTYPE\">/Modes/If_Drive/Drive</TARGET-MODE-GROUP-REF>"
        + "</R-MODE-GROUP-IN-ATOMIC-SWC-INSTANCE-REF></MODE-GROUP-IREF></MODE-ACCESS-POINT></MODE-ACCESS-POINTS>"
        + "<PARAMETER-ACCESSS><PARAMETER-ACCESS><SHORT-NAME>pa_Scale</SHORT-NAME><ACCESSED-PARAMETER>"
        + "<LOCAL-PARAMETER-REF DEST=\"PARAMETER-DATA-PROTOTYPE\">" + ib + "Scale</LOCAL-PARAMETER-REF>"
        + "</ACCESSED-PARAMETER></PARAMETER-ACCESS></PARAMETER-ACCESSS><SYMBOL>ModeUser_OnDriveOn</SYMBOL>"
        + "<WRITTEN-LOCAL-VARIABLES><VARIABLE-ACCESS><SHORT-NAME>wv_Count</SHORT-NAME><ACCESSED-VARIABLE>"
        + "<LOCAL-VARIABLE-REF DEST=\"VARIABLE-DATA-PROTOTYPE\">" + ib + "Count</LOCAL-VARIABLE-REF></ACCESSED-VARIABLE>"
        + "</VARIABLE-ACCESS></WRITTEN-LOCAL-VARIABLES>");
    // The edited text is written as ModeSwitch.arxml in the temporary root and passed with the
    // shared SWC resource.
    final String model = validExport(ecuc, HostInputs.resource(HostInputs.SWC), HostInputs.write(m_tmp.getRoot(), "ModeSwitch.arxml", swc));
    // A trailing '<' pins the end of the element content, so ExclusiveArea_EA_0< would not match
    // ExclusiveArea_EA_01. The closing quote does the same for the mode function name.
    for (final String ref : new String[] {"<modeAPIFunction name=\"ModeIn_Drive\"", "<modeDeclarationRef>ModeDeclarationInstance_On_0<",
        "<exclusiveAreaRef>ExclusiveArea_EA_0<", "<parameterDataInstanceRef>LocalParameterDataInstance_Scale_0<", "<pTriggerRef>SwcInternalPTrigger_itp_0<",
        ">ExplicitInterRunnableVariable_Count_0<"}) {
      assertTrue(ref, model.contains(ref));
    }
  }

  /**
   * Mode requests queued to another partition, an explicit write by a runnable that runs as a BSW entity (its own
   * context unknown) and the implicit read of a BSW_SCHED_ONLY run are exported valid against the schema.
   */
  @Test
  public void modeQueuesBswMappedWritersAndBswSchedOnlyExportValidModels() throws Exception {
    // The fragment ends at the opening PARAMETER-VALUES tag, so the configuration must already
    // have an RteGeneration container with a parameter list.
    final String generation = "/AUTOSAR/EcucDefs/Rte/RteGeneration</DEFINITION-REF><PARAMETER-VALUES>";
    // Replacing generation with export puts the switch first in that parameter list.
    final String export = generation + "<ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-BOOLEAN-PARAM-DEF\">"
        + "/AUTOSAR/EcucDefs/Rte/RteGeneration/RteDataModelExport</DEFINITION-REF><VALUE>true</VALUE></ECUC-TEXTUAL-PARAM-VALUE>";
    // PartModes.arxml: the mode manager on OsApp_0 queues its requests to the mode users on OsApp_1
    validExport(HostInputs.replace(HostInputs.read(HostInputs.resource("generator/EcucModes.arxml")), generation, export),
        HostInputs.resource(HostInputs.SWC), HostInputs.resource("generator/BswModule.arxml"),
        HostInputs.resource("generator/Flow.arxml"), HostInputs.resource("generator/PartModes.arxml"));
    // MonSvc_Main, mapped to Mon_MainFunction on Task_Bsw, writes SpeedOut by Rte_Write
    String swc = HostInputs.replace(HostInputs.read(HostInputs.resource("generator/MonSvc.arxml")), "<SHORT-NAME>MonSvc</SHORT-NAME>",
        "<SHORT-NAME>MonSvc</SHORT-NAME><PORTS><P-PORT-PROTOTYPE><SHORT-NAME>SpeedOut</SHORT-NAME><PROVIDED-COM-SPECS>"
        + "<NONQUEUED-SENDER-COM-SPEC><DATA-ELEMENT-REF DEST=\"VARIABLE-DATA-PROTOTYPE\">/PortInterfaces/If_Speed/Speed</DATA-ELEMENT-REF>"
        + "<INIT-VALUE><NUMERICAL-VALUE-SPECIFICATION><VALUE>0</VALUE></NUMERICAL-VALUE-SPECIFICATION></INIT-VALUE>"
        + "</NONQUEUED-SENDER-COM-SPEC></PROVIDED-COM-SPECS><PROVIDED-INTERFACE-TREF "
        + "DEST=\"SENDER-RECEIVER-INTERFACE\">/PortInterfaces/If_Speed</PROVIDED-INTERFACE-TREF></P-PORT-PROTOTYPE></PORTS>");
    // The data send point on SpeedOut is inserted before the runnable's SYMBOL, so the runnable
    // writes the port explicitly.
    swc = HostInputs.replace(swc, "<SYMBOL>", "<DATA-SEND-POINTS><VARIABLE-ACCESS><SHORT-NAME>sp</SHORT-NAME><ACCESSED-VARIABLE>"
        + "<AUTOSAR-VARIABLE-IREF><PORT-PROTOTYPE-REF DEST=\"P-PORT-PROTOTYPE\">/Swcs/MonSvc/SpeedOut</PORT-PROTOTYPE-REF>"
        + "<TARGET-DATA-PROTOTYPE-REF DEST=\"VARIABLE-DATA-PROTOTYPE\">/PortInterfaces/If_Speed/Speed</TARGET-DATA-PROTOTYPE-REF>"
        + "</AUTOSAR-VARIABLE-IREF></ACCESSED-VARIABLE></VARIABLE-ACCESS></DATA-SEND-POINTS><SYMBOL>");
    // replaceFirst treats its replacement as a pattern replacement, and this fragment contains no
    // $ or backslash. The fragment appends an instance container for MonSvc_0 before the first
    // closing CONTAINERS.
    final String monSvc = validExport(HostInputs.replace(HostInputs.read(HostInputs.resource("EcucMon.arxml")), generation, export)
        .replaceFirst("</CONTAINERS>", "<ECUC-CONTAINER-VALUE><SHORT-NAME>MonSvc_0</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteSwComponentInstance</DEFINITION-REF>"
        + "<REFERENCE-VALUES><ECUC-REFERENCE-VALUE><DEFINITION-REF DEST=\"ECUC-FOREIGN-REFERENCE-DEF\">"
        + "/AUTOSAR/EcucDefs/Rte/RteSwComponentInstance/RteSoftwareComponentInstanceRef</DEFINITION-REF>"
        + "<VALUE-REF DEST=\"SW-COMPONENT-PROTOTYPE\">/Swcs/TopComposition/MonSvc_0</VALUE-REF></ECUC-REFERENCE-VALUE>"
        + "</REFERENCE-VALUES></ECUC-CONTAINER-VALUE></CONTAINERS>"), HostInputs.resource(HostInputs.SWC), HostInputs.resource("Mon.arxml"),
        HostInputs.write(m_tmp.getRoot(), "MonSvc.arxml", swc));
    // The runnable must still appear as an executable in the exported model.
    assertTrue(monSvc, monSvc.contains("<executableRef>RunnableInstance_MonSvc_Main_0</executableRef>"));
    // SenderReceiverEcuc.arxml exports; Consumer_0 reads Temp implicitly, which BSW_SCHED_ONLY gives no data handle
    validExport(HostInputs.replace(HostInputs.read(HostInputs.resource("generator/SenderReceiverEcuc.arxml")), generation, generation
        + "<ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-ENUMERATION-PARAM-DEF\">/AUTOSAR/EcucDefs/Rte/RteGeneration/"
        + "RteGenerationPhase</DEFINITION-REF><VALUE>BSW_SCHED_ONLY</VALUE></ECUC-TEXTUAL-PARAM-VALUE>"),
        HostInputs.resource(HostInputs.SWC), HostInputs.resource("generator/SenderReceiver.arxml"));
  }

  /** @return the model that a run on the configuration and descriptions exported, valid against its schema */
  private String validExport(final String ecuc, final File... swcs) throws Exception {
    // Each call gets its own unnamed output folder.
    final File out = m_tmp.newFolder();
    // The configuration goes into another new folder, so repeated calls can all use the name
    // Ecuc.arxml.
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.newFolder(), "Ecuc.arxml", ecuc), swcs);
    new RteGenerator().generate(context);
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    // This searches the text of the whole message list, not only the filtered errors, for the
    // export failure code.
    assertTrue(context.getMessages().toString(), !context.getMessages().toString().contains("RTE_DATA_MODEL_EXPORT_FAILURE"));
    final File xml = new File(out, "doc/RteDataModel.xml");
    // validate throws on the first schema violation, which fails the test.
    SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(out, "doc/RteModel.xsd"))
        .newValidator().validate(new StreamSource(xml));
    return HostInputs.read(xml);
  }
}
