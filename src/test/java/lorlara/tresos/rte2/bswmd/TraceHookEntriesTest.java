/*
 * Generates the Rte BSW module description for an ECU configuration that turns on VFB tracing with
 * two hook names, then checks the written ARXML text and parses the file back. The private
 * generate method builds the patched ECU configuration in a temporary folder. It runs
 * BswmdGenerator on that configuration together with the component and IRV descriptions, asserts
 * that no error was reported, and returns the context. The first test matches the text of
 * Rte_Bswmd.arxml with regular expressions. The second test also reads the file into a fresh
 * TresosDB and compares its AUTOSAR_Rte package with the one held in the generator's model.
 */
package lorlara.tresos.rte2.bswmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.rte2.HostInputs;
import lorlara.tresos.rte2.generator.RteGenerator;
import lorlara.tresos.sysdimporter.api.SystemDescriptionParser;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The BSW module description of IrvUser_0 of {@code ExplicitIrv.arxml} with VFB tracing on for the
 * start hook of its IRV write and the return hook of its IRV read.
 */
public class TraceHookEntriesTest {

  /**
   * Hook name configured through RteVfbTraceFunction. The tests expect it as a BSW module entry of
   * category TRACE and as the first outgoing callback.
   */
  private static final String WRITE_HOOK = "Rte_IrvWriteHook_IrvUser_IrvUser_Produce_Count_Start";
  /**
   * The second configured hook. Only its TRACE entry is checked, not its place among the
   * callbacks.
   */
  private static final String READ_HOOK = "Rte_IrvReadHook_IrvUser_IrvUser_Consume_Count_Return";

  /**
   * JUnit creates this folder before each test and deletes it afterwards, so each generate call
   * writes under its own root.
   */
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** @return the context of a bswmd run, which reports no error */
  private CodeGeneratorContext generate() throws Exception {
    // Template of one RteVfbTraceFunction parameter value. Its %s is filled once per hook name,
    // which gives two values in the container below.
    final String traceFunction = "<ECUC-TEXTUAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-FUNCTION-NAME-DEF\">"
        + "/AUTOSAR/EcucDefs/Rte/RteGeneration/RteVfbTraceFunction</DEFINITION-REF><VALUE>%s</VALUE></ECUC-TEXTUAL-PARAM-VALUE>";
    // The shared ECUC text is rewritten: the SpeedCtrl_0 instance and its event path become
    // IrvUser_0 and TE_Produce. The opening of the RteOsInteraction container is replaced by an
    // RteGeneration container, holding RteVfbTraceEnabled true and both trace functions, followed
    // by that same opening again, so RteOsInteraction still follows intact.
    final File ecuc = HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", HostInputs.replace(HostInputs.read(HostInputs.resource(HostInputs.ECUC))
        .replace("SpeedCtrl_0", "IrvUser_0")
        .replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/IrvUser/IrvUser_IB/TE_Produce"),
        "<CONTAINERS>\n            <ECUC-CONTAINER-VALUE>\n              <SHORT-NAME>RteOsInteraction</SHORT-NAME>",
        "<CONTAINERS><ECUC-CONTAINER-VALUE><SHORT-NAME>RteGeneration</SHORT-NAME>"
        + "<DEFINITION-REF DEST=\"ECUC-PARAM-CONF-CONTAINER-DEF\">/AUTOSAR/EcucDefs/Rte/RteGeneration</DEFINITION-REF>"
        + "<PARAMETER-VALUES><ECUC-NUMERICAL-PARAM-VALUE><DEFINITION-REF DEST=\"ECUC-BOOLEAN-PARAM-DEF\">"
        + "/AUTOSAR/EcucDefs/Rte/RteGeneration/RteVfbTraceEnabled</DEFINITION-REF><VALUE>true</VALUE></ECUC-NUMERICAL-PARAM-VALUE>"
        + String.format(traceFunction, WRITE_HOOK) + String.format(traceFunction, READ_HOOK)
        + "</PARAMETER-VALUES></ECUC-CONTAINER-VALUE>"
        + "<ECUC-CONTAINER-VALUE><SHORT-NAME>RteOsInteraction</SHORT-NAME>"));
    // The context takes the output folder, the patched ECUC file and the description files.
    // ExplicitIrv.arxml is loaded from the classpath beside RteGenerator.
    final CodeGeneratorContext context = HostInputs.context(m_tmp.newFolder("out"), ecuc, HostInputs.resource(HostInputs.SWC),
        new File(RteGenerator.class.getResource("ExplicitIrv.arxml").toURI()));
    new BswmdGenerator().generate(context);
    // Both tests rely on this check. A failure here shows the reported messages rather than a
    // missing output file later.
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    return context;
  }

  @Test
  public void traceHooksAreTraceEntriesAndCallbacksOfTheRte() throws Exception {
    // The description is written under bswmd in the output path, the same default bswmd output
    // directory that EcuCDataModelAccessorTest reads.
    final String bswmd = HostInputs.read(new File(generate().getOutputPath(), "bswmd/Rte_Bswmd.arxml"));
    // (?s) lets .* span line breaks, so matches can test the whole file. Only whitespace may stand
    // between the tags, so the write hook must be the first entry reference directly inside
    // OUTGOING-CALLBACKS.
    assertTrue(bswmd, bswmd.matches("(?s).*<OUTGOING-CALLBACKS>\\s*<BSW-MODULE-ENTRY-REF-CONDITIONAL>\\s*"
        + "<BSW-MODULE-ENTRY-REF DEST=\"BSW-MODULE-ENTRY\">/AUTOSAR_Rte/BswModuleEntrys/" + WRITE_HOOK + "</BSW-MODULE-ENTRY-REF>.*"));
    // The write hook entry must carry a DLT SDG whose FunctionArguments reads Speed_T data, be a
    // CALLBACK, and declare a service argument named data. The parts after each .* may appear
    // anywhere later in the file.
    assertTrue(bswmd, bswmd.matches("(?s).*<SHORT-NAME>" + WRITE_HOOK + "</SHORT-NAME>\\s*<CATEGORY>TRACE</CATEGORY>"
        + "\\s*<ADMIN-DATA>\\s*<SDGS>\\s*<SDG GID=\"DLT\">\\s*<SD GID=\"FunctionArguments\">Speed_T data</SD>"
        + ".*<CALL-TYPE>CALLBACK</CALL-TYPE>.*<ARGUMENTS>\\s*<SW-SERVICE-ARG>\\s*<SHORT-NAME>data</SHORT-NAME>.*"));
    assertTrue(bswmd, bswmd.matches("(?s).*<SHORT-NAME>" + READ_HOOK + "</SHORT-NAME>\\s*<CATEGORY>TRACE</CATEGORY>.*"));
  }

  @Test
  public void writtenDescriptionReadsBackWithItsEntriesAndCallbacks() throws Exception {
    final CodeGeneratorContext context = generate();
    final File written = new File(context.getOutputPath(), "bswmd/Rte_Bswmd.arxml");
    final String bswmd = HostInputs.read(written);
    // The Rte module itself must list Rte_Start as its first provided entry, right after MODULE-ID
    // 2.
    assertTrue(bswmd, bswmd.matches("(?s).*<SHORT-NAME>Rte</SHORT-NAME>\\s*<MODULE-ID>2</MODULE-ID>\\s*<PROVIDED-ENTRYS>\\s*"
        + "<BSW-MODULE-ENTRY-REF-CONDITIONAL>\\s*<BSW-MODULE-ENTRY-REF DEST=\"BSW-MODULE-ENTRY\">/AUTOSAR_Rte/BswModuleEntrys/Rte_Start<.*"));

    // A new database separate from the generator's model, so the comparison below tests what was
    // written to disk rather than what is still in memory.
    final TresosDB db = TresosDB.newTresosDB(TresosDBFactory.getInstance());
    final APIOperationStatus status = APIOperationStatus.getOkStatus();
    // The written file is parsed along with the component description it refers to. The Verify
    // option is set to true, and the same status object collects the parse messages.
    new SystemDescriptionParser(new File[] {HostInputs.resource(HostInputs.SWC), written}, db, Map.of("Verify", "true"), status)
        .parse(new NullProgressMonitor(), status);
    // Each child status becomes an "id: message" line so that an unexpected message shows in the
    // failure text. Any child, not only an error, fails the test.
    final List<String> messages = new ArrayList<>();
    for (final OperationStatus message : status.getChildren()) {
      messages.add(message.getId() + ": " + message.getMessage());
    }
    assertEquals(Collections.emptyList(), messages);
    // the package read back equals the one the run built, entries, references and all
    final IAUTOSAR built = (IAUTOSAR) context.getDCtxtVariable().getAutosarModelRoot();
    // getDCtxtVariable gives the generator's in-memory model root. compareTree receives the
    // AUTOSAR_Rte package of the loaded model first and of the built one second.
    assertTrue(SystemModelUtil.compareTree(db.load(IAUTOSAR.class).getArPackages().get("AUTOSAR_Rte"),
        built.getArPackages().get("AUTOSAR_Rte")));
  }
}
