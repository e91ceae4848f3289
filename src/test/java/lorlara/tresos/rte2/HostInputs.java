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
      // A name without a leading slash is resolved from this class's package, and the resource
      // must lie in a directory so that its URI can become a File.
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
    // This one status collects the problems of both construction and parsing; any result that is
    // not OK aborts with an IOException.
    final APIOperationStatus status = APIOperationStatus.getOkStatus();
    final SystemDescriptionParser parser = new SystemDescriptionParser(swcs, db, Collections.emptyMap(), status);
    parser.parse(new NullProgressMonitor(), status);
    if (!status.isOk()) {
      throw new IOException("Cannot load " + Arrays.toString(swcs) + ": " + status);
    }
    final DCtxt configuration = DCtxt.loadConfiguration(ecuc);
    // The model root is set from the parsed database before the context is built.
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
    // If the target is missing, the test fails here instead of the text coming back unchanged.
    assertTrue("missing in resource: " + target, text.contains(target));
    return text.replace(target, replacement);
  }

  /**
   * @param ecucText ECU configuration text with the event-to-task mapping Map_TE_Run10ms
   * @param mapName short name of the added mapping
   * @param event name of the mapped event, in the copied mapping
   * @param newEvent name of the event of the added mapping
   * @param task name of the task of the added mapping
   * @return the configuration with a copy of Map_TE_Run10ms that maps the new event to the task
   */
  public static String withMapping(final String ecucText, final String mapName, final String event, final String newEvent,
      final String task) {
    // Both markers must match the resource exactly, with its newline and indentation; the copy
    // runs from Map_TE_Run10ms up to the first </SUB-CONTAINERS>.
    final int mapStart = ecucText.indexOf("<ECUC-CONTAINER-VALUE>\n                  <SHORT-NAME>Map_TE_Run10ms");
    final int mapEnd = ecucText.indexOf("</SUB-CONTAINERS>");
    // The copy is inserted before </SUB-CONTAINERS>; replacing event affects every occurrence in
    // the copy, not only the event reference.
    return ecucText.substring(0, mapEnd) + ecucText.substring(mapStart, mapEnd).replace("Map_TE_Run10ms", mapName)
        .replace(event, newEvent).replace("/Os/Os/Task_10ms", "/Os/Os/" + task) + ecucText.substring(mapEnd);
  }

  /**
   * @param ecucText ECU configuration text with the task Task_10ms (priority 10) of OsApp_0
   * @param name name of the task to add
   * @param priority priority of the added task
   * @return the configuration with a copy of Task_10ms of that name and priority, referenced by OsApp_0
   */
  public static String withTask(final String ecucText, final String name, final int priority) {
    String ecuc = ecucText;
    // The copy runs from Task_10ms up to OsApp_0, so Task_10ms must come directly before OsApp_0;
    // the new task is inserted there.
    final int taskStart = ecuc.indexOf("<ECUC-CONTAINER-VALUE>\n              <SHORT-NAME>Task_10ms");
    final int taskEnd = ecuc.indexOf("<ECUC-CONTAINER-VALUE>\n              <SHORT-NAME>OsApp_0");
    // Every <VALUE>10</VALUE> in the copy becomes the new priority, not just the priority field.
    ecuc = ecuc.substring(0, taskEnd) + ecuc.substring(taskStart, taskEnd).replace("Task_10ms", name)
        .replace("<VALUE>10</VALUE>", "<VALUE>" + priority + "</VALUE>") + ecuc.substring(taskEnd);
    // The new OsAppTaskRef goes right after the existing Task_10ms reference of OsApp_0.
    return replace(ecuc, "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_10ms</VALUE-REF>\n                </ECUC-REFERENCE-VALUE>",
        "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_10ms</VALUE-REF>\n                </ECUC-REFERENCE-VALUE>"
        + "<ECUC-REFERENCE-VALUE><DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Os/OsApplication/OsAppTaskRef</DEFINITION-REF>"
        + "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/" + name + "</VALUE-REF></ECUC-REFERENCE-VALUE>");
  }

  /**
   * @param dir folder to write the changed inputs to
   * @param outputDir the output folder of the run
   * @param swcText text of Feedback.arxml
   * @param eventElement element of the event that starts FbSender_Ack, e.g. DATA-SEND-COMPLETED-EVENT
   * @param eventName short name of that event
   * @return a generator context for {@link #ackEcuc} with the model of {@link #SWC} and of
   *     Feedback.arxml changed by {@link #withAckRunnable}
   */
  public static CodeGeneratorContext ackContext(final File dir, final File outputDir, final String swcText,
      final String eventElement, final String eventName) throws IOException {
    final String swc = withAckRunnable(swcText, eventElement, eventName);
    final String ecuc = ackEcuc(eventElement, eventName);
    // Feedback.arxml is written into dir and parsed after SpeedCtrl.arxml, and the changed
    // Ecuc.arxml is written beside it.
    return context(outputDir, write(dir, "Ecuc.arxml", ecuc), resource(SWC), write(dir, "Feedback.arxml", swc));
  }

  /**
   * Adds the runnable FbSender_Ack of Feedback.arxml, started by an event on the send point
   * sp_SpeedOut_Speed of FbSender_Send, and maps that event to an extra task Task_Ack of OsApp_0.
   *
   * @param swcText text of Feedback.arxml
   * @param eventElement element of the event, e.g. DATA-SEND-COMPLETED-EVENT
   * @param eventName short name of the event
   * @return the changed software description text
   */
  public static String withAckRunnable(final String swcText, final String eventElement, final String eventName) {
    // String.replace inserts after every </TIMING-EVENT>, so the text must hold exactly one to get
    // a single new event.
    String swc = replace(swcText, "</TIMING-EVENT>", "</TIMING-EVENT>\n<" + eventElement + "><SHORT-NAME>" + eventName + "</SHORT-NAME>"
        + "<START-ON-EVENT-REF DEST=\"RUNNABLE-ENTITY\">/Swcs/FbSender/FbSender_IB/FbSender_Ack</START-ON-EVENT-REF>"
        + "<EVENT-SOURCE-REF DEST=\"VARIABLE-ACCESS\">/Swcs/FbSender/FbSender_IB/FbSender_Send/sp_SpeedOut_Speed"
        + "</EVENT-SOURCE-REF></" + eventElement + ">");
    // In the same way, the runnable is added after every </RUNNABLE-ENTITY> in the text.
    swc = replace(swc, "</RUNNABLE-ENTITY>", "</RUNNABLE-ENTITY>\n<RUNNABLE-ENTITY><SHORT-NAME>FbSender_Ack</SHORT-NAME>"
        + "<MINIMUM-START-INTERVAL>0</MINIMUM-START-INTERVAL><CAN-BE-INVOKED-CONCURRENTLY>false</CAN-BE-INVOKED-CONCURRENTLY>"
        + "<SYMBOL>FbSender_Ack</SYMBOL></RUNNABLE-ENTITY>");
    return swc;
  }

  /**
   * @param eventElement element of the event that starts FbSender_Ack, e.g. DATA-SEND-COMPLETED-EVENT
   * @param eventName short name of that event
   * @return the text of {@link #ECUC} for the instance FbSender_0, with TE_Send mapped to Task_10ms
   *     and the event mapped to an extra task Task_Ack of OsApp_0
   */
  public static String ackEcuc(final String eventElement, final String eventName) throws IOException {
    // Every SpeedCtrl_0 becomes FbSender_0, and the mapped timing event becomes TE_Send.
    String ecuc = read(resource(ECUC))
        .replace("SpeedCtrl_0", "FbSender_0")
        .replace("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", "/Swcs/FbSender/FbSender_IB/TE_Send");
    final int end = ecuc.indexOf("</SUB-CONTAINERS>");
    // The mapping is copied from Map_TE_Run10ms up to the first </SUB-CONTAINERS>.
    final String mapping = ecuc.substring(ecuc.indexOf("<ECUC-CONTAINER-VALUE>\n                  <SHORT-NAME>Map_TE_Run10ms"), end);
    // In the copy the event reference changes from TIMING-EVENT and TE_Send to the given element
    // and name, and the task changes to Task_Ack.
    ecuc = ecuc.substring(0, end) + mapping.replace("Map_TE_Run10ms", "Map_" + eventName).replace("Task_10ms", "Task_Ack")
        .replace("TIMING-EVENT\">/Swcs/FbSender/FbSender_IB/TE_Send", eventElement + "\">/Swcs/FbSender/FbSender_IB/" + eventName)
        + ecuc.substring(end);
    final int taskStart = ecuc.indexOf("<ECUC-CONTAINER-VALUE>\n              <SHORT-NAME>Task_10ms");
    // The copy ends at the first closing tag after Task_10ms, so this holds only while Task_10ms
    // has no sub-containers.
    final int taskEnd = ecuc.indexOf("</ECUC-CONTAINER-VALUE>", taskStart) + "</ECUC-CONTAINER-VALUE>".length();
    ecuc = ecuc.substring(0, taskEnd) + ecuc.substring(taskStart, taskEnd).replace("Task_10ms", "Task_Ack") + ecuc.substring(taskEnd);
    final String taskRef = "<VALUE-REF DEST=\"ECUC-CONTAINER-VALUE\">/Os/Os/Task_10ms</VALUE-REF>\n                </ECUC-REFERENCE-VALUE>";
    // The Task_Ack reference is placed between the Task_10ms reference and the OsAppCounterRef;
    // replace fails the test if that layout is missing.
    return replace(ecuc, taskRef + "\n                <ECUC-REFERENCE-VALUE>\n                  <DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Os/OsApplication/OsAppCounterRef",
        taskRef + "\n<ECUC-REFERENCE-VALUE><DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Os/OsApplication/OsAppTaskRef</DEFINITION-REF>"
        + taskRef.replace("Task_10ms", "Task_Ack")
        + "\n                <ECUC-REFERENCE-VALUE>\n                  <DEFINITION-REF DEST=\"ECUC-REFERENCE-DEF\">/AUTOSAR/EcucDefs/Os/OsApplication/OsAppCounterRef");
  }

  /**
   * @param dir folder to write to
   * @param name name of the test resource
   * @param regex text of the resource to drop
   * @return a copy of the resource without the matching text
   */
  public static File without(final File dir, final String name, final String regex) throws IOException {
    final String text = new String(Files.readAllBytes(resource(name).toPath()), StandardCharsets.UTF_8);
    // The pattern is a regular expression, and every match is removed.
    final String changed = text.replaceAll(regex, "");
    // A pattern that no longer matches fails loudly instead of returning an unchanged copy.
    if (changed.equals(text)) {
      throw new IllegalArgumentException("Nothing matches " + regex);
    }
    // The prefix keeps the copy's name apart from the resource's name.
    final File file = new File(dir, "changed_" + name);
    Files.write(file.toPath(), changed.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /** @return "ID: message" of every error among the statuses and their children */
  public static List<String> errors(final List<? extends OperationStatus> statuses) {
    final List<String> errors = new ArrayList<>();
    for (final OperationStatus status : statuses) {
      // Only leaf errors are listed; an error with children is represented by them, and children
      // are searched whatever their parent's severity.
      if (status.getSeverity() == OperationStatus.Severity.ERROR && status.getChildren().isEmpty()) {
        errors.add(status.getId() + ": " + status.getMessage());
      }
      errors.addAll(errors(status.getChildren()));
    }
    return errors;
  }

  /** @return the text of the file, which must exist */
  public static String read(final File file) throws IOException {
    // A missing file fails the test as an assertion, not as an IOException.
    if (!file.isFile()) {
      throw new AssertionError("Not written: " + file);
    }
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
