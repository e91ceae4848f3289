/*
 * Exercises RteGenerator through both of its entry points. One generate run on the unmodified ECU
 * configuration is shared by the first two tests through static fields filled once before any
 * test, and those tests only read its output files. Each verify test uses a fresh output folder
 * and an input with one block cut out. It passes an OK status to verifySystemModel and reads the
 * errors reported on that status.
 */
package lorlara.tresos.rte2.generator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.HostInputs;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The RTE generator run by the host in its modes "generate" and "verify". */
public class RteGeneratorTest {

  /**
   * Class-level folder that lives across all tests, so the output of the shared generate run stays
   * on disk for each of them; the per-test m_tmp is cleared after every test.
   */
  @ClassRule
  public static TemporaryFolder s_tmp = new TemporaryFolder();

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /** Output of one "generate" run for the test input. */
  private static File s_out;
  /**
   * Errors of the shared run; only the first test asserts this list is empty, so a failing
   * generation is reported there.
   */
  private static List<String> s_errors;

  /**
   * JUnit runs this once, inside the class rule, so s_tmp exists here and s_out and s_errors are
   * set before any test reads them.
   */
  @BeforeClass
  public static void generate() throws Exception {
    s_out = s_tmp.newFolder("out");
    final CodeGeneratorContext context = HostInputs.context(s_out, HostInputs.resource(HostInputs.ECUC));
    new RteGenerator().generate(context);
    s_errors = HostInputs.errors(context.getMessages());
  }

  @Test
  public void generateWritesRteHeaderComponentHeaderAndPartitionSource() throws Exception {
    assertEquals(Collections.emptyList(), s_errors);
    assertTrue(HostInputs.read(new File(s_out, "include/Rte.h")).contains("#define RTE_E_OK 0U"));
    final String componentHeader = HostInputs.read(new File(s_out, "include/Rte_SpeedCtrl.h"));
    assertTrue(componentHeader.contains("Rte_Write_SpeedOut_Speed"));
    assertTrue(componentHeader.contains("Rte_Read_SpeedIn_Speed"));
    assertTrue(componentHeader.contains("FUNC(void, RTE_CODE) SpeedCtrl_Run10ms (void);"));
    final String partitionSource = HostInputs.read(new File(s_out, "src/Rte.c"));
    // (?s) makes .* cross lines, so the runnable call may stand anywhere after the opening brace
    // of the Task_10ms body.
    assertTrue(partitionSource.matches("(?s).*TASK\\(Task_10ms\\)\\s*\\{.*SpeedCtrl_Run10ms\\(\\);.*"));
    assertTrue(partitionSource.contains("Rte_Write_SpeedCtrl_SpeedOut_Speed (Speed_T data)"));
  }

  @Test
  public void generatedCodeIsWellFormedC() throws Exception {
    // an API mapping macro takes plain parameter names
    final String componentHeader = HostInputs.read(new File(s_out, "include/Rte_SpeedCtrl.h"));
    // Without DOTALL, .* stops at the line end, so group() is exactly the one #define line of the
    // first Rte_Write_SpeedOut_Speed macro.
    final Matcher mapping = Pattern.compile("#define Rte_Write_SpeedOut_Speed.*").matcher(componentHeader);
    assertTrue(mapping.find());
    assertTrue(mapping.group(), mapping.group().matches("#define Rte_Write_SpeedOut_Speed\\(\\w+\\) .*"));
    // no structure type without members
    final String types = HostInputs.read(new File(s_out, "include/Rte_Type.h"));
    // Matches typedef struct followed by a pair of braces holding only whitespace, anywhere in the
    // header.
    assertFalse("empty struct in Rte_Type.h", types.matches("(?s).*typedef struct\\s*\\{\\s*\\}.*"));
    // each function of the partition source is defined once; the lifecycle API is among them
    final String partitionSource = HostInputs.read(new File(s_out, "src/Rte.c"));
    // (?m) anchors ^ at each line start. Group 1 is the name between the FUNC(...) macro and the
    // parameter list, for definitions only, since a brace must follow. For example, "FUNC(void,
    // RTE_CODE) Rte_Start (void)" then "{" yields Rte_Start, while a prototype ending in ";" is
    // skipped.
    final Matcher definitions = Pattern.compile("(?m)^FUNC\\([^)]*\\) (\\w+) \\(.*\\)\\s*\\{").matcher(partitionSource);
    final List<String> seen = new ArrayList<>();
    while (definitions.find()) {
      // Fails on the second occurrence of a name and reports which name was duplicated.
      assertFalse("defined twice: " + definitions.group(1), seen.contains(definitions.group(1)));
      seen.add(definitions.group(1));
    }
    assertTrue(seen.toString(), seen.contains("Rte_Start"));
  }

  @Test
  public void verifyReportsEventMappedToNoTaskAndWritesNothing() throws Exception {
    final File out = m_tmp.newFolder("out");
    // The lazy .*? ends the match at the first closing container tag after Map_TE_Run10ms, so only
    // that mapping container is matched; the test expects its event to be left without a task.
    final File ecuc = HostInputs.without(m_tmp.getRoot(), HostInputs.ECUC,
        "(?s)<ECUC-CONTAINER-VALUE>\\s*<SHORT-NAME>Map_TE_Run10ms</SHORT-NAME>.*?</ECUC-CONTAINER-VALUE>");
    final CodeGeneratorContext context = HostInputs.context(out, ecuc);
    // verifySystemModel reports into this status; it starts OK and the test expects it to turn not
    // OK.
    final APIOperationStatus status = APIOperationStatus.getOkStatus();

    new RteGenerator().verifySystemModel(context, status);

    final List<String> errors = HostInputs.errors(Collections.singletonList(status));
    assertFalse(status.isOk());
    assertTrue(errors.toString(), errors.stream().anyMatch(e -> e.startsWith("EVENT_NOT_MAPPED_TO_TASK_GENERIC")));
    // Verify must create nothing, so the output folder stays empty.
    assertArrayEquals(new String[0], out.list());
  }

  @Test
  public void verifyReportsMissingPlatformTypes() throws Exception {
    final File out = m_tmp.newFolder("out");
    // Lazy match from the AUTOSAR_Platform package to the first closing AR-PACKAGES directly
    // followed by a closing AR-PACKAGE, covering the platform package with its sub-packages.
    final File swc = HostInputs.without(m_tmp.getRoot(), HostInputs.SWC,
        "(?s)<AR-PACKAGE>\\s*<SHORT-NAME>AUTOSAR_Platform</SHORT-NAME>.*?</AR-PACKAGES>\\s*</AR-PACKAGE>");
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.resource(HostInputs.ECUC), swc);
    final APIOperationStatus status = APIOperationStatus.getOkStatus();

    new RteGenerator().verifySystemModel(context, status);

    final List<String> errors = HostInputs.errors(Collections.singletonList(status));
    assertTrue(errors.toString(), errors.stream().anyMatch(e -> e.startsWith("NO_STANDARD_IMPLEMENTATION_DATA_TYPES_FOUND")));
  }
}
