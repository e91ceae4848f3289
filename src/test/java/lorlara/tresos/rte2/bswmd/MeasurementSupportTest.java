/*
 * Builds changed copies of the ECU configuration and the software descriptions as text, writes
 * them to a temporary folder, runs the generators and checks the output with regular expressions.
 * The inter-runnable variable test swaps the component instance for IrvUser_0 and the mapped event
 * for TE_Produce. It turns RteMeasurementSupport on, marks the Speed_T data READ-ONLY and adds a
 * flat instance descriptor for Count. It then runs RteGenerator and BswmdGenerator on the same
 * files. The parameter test starts from PrmCalEcuc.arxml, switches calibration to INITIALIZED_RAM
 * with measurement on, adds a descriptor for Gain and runs only BswmdGenerator.
 */
package lorlara.tresos.rte2.bswmd;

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

/**
 * With RteMeasurementSupport, a readable inter-runnable variable or a parameter with a flat instance
 * descriptor is exported as MC data instance whose symbol is its buffer defined in the RTE source.
 */
public class MeasurementSupportTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void measuredIrvIsExportedWithItsBuffer() throws Exception {
    // These are plain String.replace calls, so unlike HostInputs.replace they do not check that
    // each target text exists. The RteGeneration container with RteMeasurementSupport set to true
    // goes in ahead of RteOsInteraction.
    final File ecuc = HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "IrvUser_0")
        .replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/IrvUser/IrvUser_IB/TE_Produce")
        .replace("<CONTAINERS>\n            <ECUC-CONTAINER-VALUE>\n              <SHORT-NAME>RteOsInteraction</SHORT-NAME>",
            "<CONTAINERS><ECUC-CONTAINER-VALUE><SHORT-NAME>RteGeneration</SHORT-NAME>"
            + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteGeneration</DEFINITION-REF>"
            + "<PARAMETER-VALUES><ECUC-NUMERICAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-BOOLEAN-PARAM-DEF\">"
            + "/AUTOSAR/EcucDefs/Rte/RteGeneration/RteMeasurementSupport</DEFINITION-REF><VALUE>true</VALUE>"
            + "</ECUC-NUMERICAL-PARAM-VALUE></PARAMETER-VALUES></ECUC-CONTAINER-VALUE>"
            + "<ECUC-CONTAINER-VALUE><SHORT-NAME>RteOsInteraction</SHORT-NAME>"));
    // RteGenerator.class.getResource resolves relative to RteGenerator's package, the same folder
    // that HostInputs.resource reaches with the prefix generator/. Every TYPE-TREF to Speed_T gets
    // READ-ONLY calibration access. The flat map, whose descriptor points through IrvUser_0 to
    // Count, goes before every closing ELEMENTS tag.
    final File swcs = HostInputs.write(m_tmp.getRoot(), "ExplicitIrv.arxml", HostInputs.read(new File(RteGenerator.class.getResource("ExplicitIrv.arxml").toURI()))
        .replace("<TYPE-TREF DEST=\"IMPLEMENTATION-DATA-TYPE\">/DataTypes/Speed_T</TYPE-TREF>",
            "<SW-DATA-DEF-PROPS><SW-DATA-DEF-PROPS-VARIANTS><SW-DATA-DEF-PROPS-CONDITIONAL>"
            + "<SW-CALIBRATION-ACCESS>READ-ONLY</SW-CALIBRATION-ACCESS></SW-DATA-DEF-PROPS-CONDITIONAL>"
            + "</SW-DATA-DEF-PROPS-VARIANTS></SW-DATA-DEF-PROPS>"
            + "<TYPE-TREF DEST=\"IMPLEMENTATION-DATA-TYPE\">/DataTypes/Speed_T</TYPE-TREF>")
        .replace("</ELEMENTS>", "<FLAT-MAP><SHORT-NAME>FlatMap</SHORT-NAME><INSTANCES><FLAT-INSTANCE-DESCRIPTOR>"
            + "<SHORT-NAME>IrvUser_0_Count</SHORT-NAME><ECU-EXTRACT-REFERENCE-IREF>"
            + "<CONTEXT-ELEMENT-REF DEST=\"SW-COMPONENT-PROTOTYPE\">/Swcs/TopComposition/IrvUser_0</CONTEXT-ELEMENT-REF>"
            + "<TARGET-REF DEST=\"VARIABLE-DATA-PROTOTYPE\">/Swcs/IrvUser/IrvUser_IB/Count</TARGET-REF>"
            + "</ECU-EXTRACT-REFERENCE-IREF></FLAT-INSTANCE-DESCRIPTOR></INSTANCES></FLAT-MAP></ELEMENTS>"));

    final File out = m_tmp.newFolder("out");
    // SpeedCtrl.arxml is parsed before the changed ExplicitIrv.arxml, and both generators write
    // into this same out folder.
    final CodeGeneratorContext rteContext = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC), swcs);
    new RteGenerator().generate(rteContext);
    assertEquals(Collections.emptyList(), HostInputs.errors(rteContext.getMessages()));
    // The second context is loaded again from the same files, so BswmdGenerator does not run on
    // the context that RteGenerator already used.
    final CodeGeneratorContext bswmdContext = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC), swcs);
    new BswmdGenerator().generate(bswmdContext);
    assertEquals(Collections.emptyList(), HostInputs.errors(bswmdContext.getMessages()));

    final String bswmd = HostInputs.read(new File(out, "bswmd/Rte_Bswmd.arxml"));
    // The short name comes from the flat instance descriptor. The symbol must be the
    // inter-runnable variable buffer named after instance and variable.
    assertTrue(bswmd, bswmd.matches("(?s).*<MC-DATA-INSTANCE>\\s*<SHORT-NAME>IrvUser_0_Count</SHORT-NAME>"
        + ".*<SYMBOL>Rte_Irv_IrvUser_0_Count</SYMBOL>.*"));
    final String partitionSource = HostInputs.read(new File(out, "src/Rte.c"));
    // The buffer must also be defined in Rte.c. [A-Z_]* accepts any RTE_VAR memory class suffix,
    // and \b keeps a longer identifier that starts with the same name from matching.
    assertTrue(partitionSource, partitionSource.matches("(?s).*Speed_T, RTE_VAR[A-Z_]*\\) Rte_Irv_IrvUser_0_Count\\b.*"));
  }

  @Test
  public void measuredParameterIsExportedWithItsBuffer() throws Exception {
    // INITIALIZED_RAM with measurement support; a flat instance descriptor for Gain of the parameter component CalPrm_0
    final File ecuc = HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", HostInputs.read(HostInputs.resource("generator/PrmCalEcuc.arxml"))
        .replace("RteCalibrationSupport</DEFINITION-REF><VALUE>SINGLE_POINTERED</VALUE></ECUC-TEXTUAL-PARAM-VALUE>",
            "RteCalibrationSupport</DEFINITION-REF><VALUE>INITIALIZED_RAM</VALUE></ECUC-TEXTUAL-PARAM-VALUE>"
            + "<ECUC-NUMERICAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-BOOLEAN-PARAM-DEF\">"
            + "/AUTOSAR/EcucDefs/Rte/RteGeneration/RteMeasurementSupport</DEFINITION-REF><VALUE>true</VALUE></ECUC-NUMERICAL-PARAM-VALUE>"));
    // The descriptor's instance reference runs from the component prototype CalPrm_0 through its
    // port CalOut to the parameter Gain of If_Cal.
    final File swcs = HostInputs.write(m_tmp.getRoot(), "PrmCal.arxml", HostInputs.read(HostInputs.resource("generator/PrmCal.arxml"))
        .replace("</COMPOSITION-SW-COMPONENT-TYPE>", "</COMPOSITION-SW-COMPONENT-TYPE><FLAT-MAP><SHORT-NAME>FlatMap</SHORT-NAME>"
            + "<INSTANCES><FLAT-INSTANCE-DESCRIPTOR><SHORT-NAME>CalPrm_0_Gain</SHORT-NAME><ECU-EXTRACT-REFERENCE-IREF>"
            + "<CONTEXT-ELEMENT-REF DEST=\"SW-COMPONENT-PROTOTYPE\">/Swcs/TopComposition/CalPrm_0</CONTEXT-ELEMENT-REF>"
            + "<CONTEXT-ELEMENT-REF DEST=\"PORT-PROTOTYPE\">/Swcs/CalPrm/CalOut</CONTEXT-ELEMENT-REF>"
            + "<TARGET-REF DEST=\"PARAMETER-DATA-PROTOTYPE\">/CalIfs/If_Cal/Gain</TARGET-REF>"
            + "</ECU-EXTRACT-REFERENCE-IREF></FLAT-INSTANCE-DESCRIPTOR></INSTANCES></FLAT-MAP>"));

    final File out = m_tmp.newFolder("out");
    // No RteGenerator run precedes this one; only the description is checked.
    final CodeGeneratorContext context = HostInputs.context(out, ecuc, HostInputs.resource(HostInputs.SWC), swcs);
    new BswmdGenerator().generate(context);
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));

    final String bswmd = HostInputs.read(new File(out, "bswmd/Rte_Bswmd.arxml"));
    // The instance must be the first one inside MC-PARAMETER-INSTANCES, with a symbol built from
    // component type, port and parameter rather than the instance name.
    assertTrue(bswmd, bswmd.matches("(?s).*<MC-PARAMETER-INSTANCES>\\s*<MC-DATA-INSTANCE>\\s*<SHORT-NAME>CalPrm_0_Gain</SHORT-NAME>"
        + ".*<SYMBOL>Rte_Prm_CalPrm_CalOut_Gain</SYMBOL>.*"));
  }
}
