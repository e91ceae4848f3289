package lorlara.tresos.rte2;

import static org.junit.Assert.assertTrue;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.sysdimporter.api.SystemDescriptionParser;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

import org.eclipse.core.runtime.NullProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Test inputs as the host hands them to the generators: the ECU configuration of
 * {@code Ecuc.arxml} with the AUTOSAR model of {@code SpeedCtrl.arxml} beside it.
 */
public final class HostInputs {

  /** ECU configuration: Rte (one component instance, its event mapped to a task) and Os. */
  public static final String ECUC = "Ecuc.arxml";
  /** Software description: composition, component SpeedCtrl, port interface, data types. */
  public static final String SWC = "SpeedCtrl.arxml";

  private HostInputs() {
  }

  /** @return the test resource file of that name */
  public static File resource(final String name) {
    try {
      return new File(HostInputs.class.getResource(name).toURI());
    } catch (final URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @param outputDir the output folder of the run
   * @param ecuc the ECU configuration file
   * @return a generator context for the configuration with the model of {@link #SWC} loaded
   */
  public static CodeGeneratorContext context(final File outputDir, final File ecuc) throws IOException {
    return context(outputDir, ecuc, resource(SWC));
  }

  /**
   * @param outputDir the output folder of the run
   * @param ecuc the ECU configuration file
   * @param swcs the software description files, parsed into one database in this order
   * @return a generator context for the configuration with the model of the software descriptions loaded
   */
  public static CodeGeneratorContext context(final File outputDir, final File ecuc, final File... swcs) throws IOException {
    final TresosDB db = TresosDB.newTresosDB(TresosDBFactory.getInstance());
    final APIOperationStatus status = APIOperationStatus.getOkStatus();
    final SystemDescriptionParser parser = new SystemDescriptionParser(swcs, db, Collections.emptyMap(), status);
    parser.parse(new NullProgressMonitor(), status);
    if (!status.isOk()) {
      throw new IOException("Cannot load " + Arrays.toString(swcs) + ": " + status);
    }
    final DCtxt configuration = DCtxt.loadConfiguration(ecuc);
    configuration.setAutosarModelRoot(db.load(IAUTOSAR.class));
    return new CodeGeneratorContext(outputDir, configuration);
  }

  /**
   * @param dir folder to write to
   * @param name name of the file
   * @param text content of the file
   * @return the file, written in UTF-8
   */
  public static File write(final File dir, final String name, final String text) throws IOException {
    final File file = new File(dir, name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * @param text text of a resource
   * @param target text that must be present
   * @param replacement text to put in place of every occurrence of the target
   * @return the changed text
   */
  public static String replace(final String text, final String target, final String replacement) {
    assertTrue("missing in resource: " + target, text.contains(target));
    return text.replace(target, replacement);
  }

  /**
   * @param dir folder to write to
   * @param name name of the test resource
   * @param regex text of the resource to drop
   * @return a copy of the resource without the matching text
   */
  public static File without(final File dir, final String name, final String regex) throws IOException {
    final String text = new String(Files.readAllBytes(resource(name).toPath()), StandardCharsets.UTF_8);
    final String changed = text.replaceAll(regex, "");
    if (changed.equals(text)) {
      throw new IllegalArgumentException("Nothing matches " + regex);
    }
    final File file = new File(dir, "changed_" + name);
    Files.write(file.toPath(), changed.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /** @return "ID: message" of every error among the statuses and their children */
  public static List<String> errors(final List<? extends OperationStatus> statuses) {
    final List<String> errors = new ArrayList<>();
    for (final OperationStatus status : statuses) {
      if (status.getSeverity() == OperationStatus.Severity.ERROR && status.getChildren().isEmpty()) {
        errors.add(status.getId() + ": " + status.getMessage());
      }
      errors.addAll(errors(status.getChildren()));
    }
    return errors;
  }

  /** @return the text of the file, which must exist */
  public static String read(final File file) throws IOException {
    if (!file.isFile()) {
      throw new AssertionError("Not written: " + file);
    }
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
