/*
 * Generates Rte.c for PrmCalEcuc.arxml and PrmCal.arxml with the calibration support parameter set
 * to a given value, then checks how the parameter tables and the accessor return statements are
 * written. generate swaps the SINGLE_POINTERED value in the ECUC text, so passing SINGLE_POINTERED
 * leaves the file as it is.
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
 * With pointered calibration support, PrmUser_0 reads the calibratable parameters of the groups
 * Rte_PrmGroup_CalPrm (Gain) and Rte_PrmGroup_PrmUser (Scale) through the reference table, which
 * a calibration tool can repoint.
 */
public class CalibrationSupportTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** @return Rte.c generated for PrmCalEcuc.arxml with the calibration support, no error reported */
  private String generate(final String calibrationSupport) throws Exception {
    // The search text is the value already in the file. Any other argument, such as
    // DOUBLE_POINTERED, replaces it.
    final String ecuc = HostInputs.replace(HostInputs.read(HostInputs.resource("generator/PrmCalEcuc.arxml")),
        "<VALUE>SINGLE_POINTERED</VALUE>", "<VALUE>" + calibrationSupport + "</VALUE>");
    final File out = m_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", ecuc),
        HostInputs.resource(HostInputs.SWC), HostInputs.resource("generator/PrmCal.arxml"));
    new RteGenerator().generate(context);
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    return HostInputs.read(new File(out, "src/Rte.c"));
  }

  @Test
  public void singlePointeredReadsThroughReferenceTable() throws Exception {
    final String source = generate("SINGLE_POINTERED");

    // The reference table has two slots: CalPrm at index 0 and PrmUser at index 1. Each accessor
    // casts its slot back to the group type before selecting the member.
    assertTrue(source, source.contains("RteParameterRefTab[2] = {(P2CONST(void, AUTOMATIC, AUTOMATIC))&Rte_PrmGroup_CalPrm,"));
    assertTrue(source, source.contains(
        "return ((P2CONST(Rte_PrmGroup_CalPrm_Type, AUTOMATIC, AUTOMATIC))RteParameterRefTab[0])->CalOut_Gain;"));
    assertTrue(source, source.contains("return ((P2CONST(Rte_PrmGroup_PrmUser_Type, AUTOMATIC, AUTOMATIC))RteParameterRefTab[1])->Scale;"));
  }

  @Test
  public void doublePointeredReadsThroughBaseAndReferenceTable() throws Exception {
    final String source = generate("DOUBLE_POINTERED");

    // Order is checked by text position. The table must follow both group definitions, and the
    // base pointer must follow the table, because each initializer names what comes before it.
    final int table = source.indexOf("RteParameterRefTab[2] = {");
    assertTrue(source, table > source.indexOf("Rte_PrmGroup_CalPrm = {") && table > source.indexOf("Rte_PrmGroup_PrmUser = {"));
    assertTrue(source, source.indexOf("(*RteParameterBase)[2] = &RteParameterRefTab;") > table);
    // Double pointered access dereferences RteParameterBase first and then indexes the same slots.
    assertTrue(source, source.contains(
        "return ((P2CONST(Rte_PrmGroup_CalPrm_Type, AUTOMATIC, AUTOMATIC))(*RteParameterBase)[0])->CalOut_Gain;"));
    assertTrue(source, source.contains("return ((P2CONST(Rte_PrmGroup_PrmUser_Type, AUTOMATIC, AUTOMATIC))(*RteParameterBase)[1])->Scale;"));
  }
}
