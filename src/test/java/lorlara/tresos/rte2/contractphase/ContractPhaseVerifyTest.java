/*
 * Feeds the contract phase two component types that share a short name in different packages, and
 * checks that a duplicate-name message is logged and that neither output folder receives a file.
 * The message is caught by a java.util.logging handler attached to the lorlara.tresos logger only
 * for the duration of the call.
 */
package lorlara.tresos.rte2.contractphase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.rte2.HostInputs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The check of the component descriptions before the contract phase writes anything. */
public class ContractPhaseVerifyTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void twoComponentTypesWithSameShortNameAreReportedAndNothingIsWritten() throws Exception {
    // a second component type SpeedCtrl in another package: both would write Rte_SpeedCtrl.h
    final File other = m_tmp.newFile("Other.arxml");
    // A minimal AUTOSAR 4.0 file holding one application component type SpeedCtrl, with no
    // behavior, in package Other.
    Files.write(other.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<AUTOSAR xmlns=\"http://autosar.org/schema/r4.0\"><AR-PACKAGES><AR-PACKAGE><SHORT-NAME>Other</SHORT-NAME>"
        + "<ELEMENTS><APPLICATION-SW-COMPONENT-TYPE><SHORT-NAME>SpeedCtrl</SHORT-NAME></APPLICATION-SW-COMPONENT-TYPE>"
        + "</ELEMENTS></AR-PACKAGE></AR-PACKAGES></AUTOSAR>\n").getBytes(StandardCharsets.UTF_8));
    final File headers = m_tmp.newFolder("include");
    final File sources = m_tmp.newFolder("src");
    final List<String> logged = new ArrayList<>();
    // The handler only records message texts. flush and close have nothing to release.
    final Handler handler = new Handler() {
      @Override
      public void publish(final LogRecord record) {
        logged.add(record.getMessage());
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    };
    final Logger logger = Logger.getLogger("lorlara.tresos");
    logger.addHandler(handler);
    try {
      new ContractPhaseAction().generateContractPhase(
          new File[] {HostInputs.resource(HostInputs.SWC), other}, null, headers, sources, false);
    } finally {
      // Removing the handler in finally stops it from collecting messages from later tests even
      // when generation throws, since the logger is shared within the JVM.
      logger.removeHandler(handler);
    }

    assertTrue(logged.toString(), logged.stream().anyMatch(m -> m.contains("CONTRACT_PHASE_DUPLICATE_COMPONENT_TYPE_NAME")));
    // list() returns the names of the folder's entries. Empty arrays show that the check stopped
    // the run before anything was written.
    assertArrayEquals(new String[0], headers.list());
    assertArrayEquals(new String[0], sources.list());
  }
}
