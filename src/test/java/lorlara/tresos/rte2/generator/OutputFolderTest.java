package lorlara.tresos.rte2.generator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.HostInputs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.List;

/** The "generate" run when an output file cannot be written. */
public class OutputFolderTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void unwritableIncludeFolderReportsFailureOnceAndStopsGeneration() throws Exception {
    // The output folder starts empty, so out.list() below can only hold what this test or the run
    // creates.
    final File out = m_tmp.newFolder("out");
    // a plain file where the include folder belongs: Rte.h, the first file, cannot be written
    assertTrue(new File(out, "include").createNewFile());
    final CodeGeneratorContext context = HostInputs.context(out, HostInputs.resource(HostInputs.ECUC));

    new RteGenerator().generate(context);

    final List<String> errors = HostInputs.errors(context.getMessages());
    // Exactly one message: the failed open of Rte.h is reported once, and no later file adds a
    // failure of its own.
    assertEquals(errors.toString(), 1, errors.size());
    assertTrue(errors.get(0), errors.get(0).startsWith("FAILED_TO_OPEN_OUTFILE_FILE"));
    // the partition source and every later phase are skipped
    assertArrayEquals(new String[] {"include"}, out.list());
  }
}
