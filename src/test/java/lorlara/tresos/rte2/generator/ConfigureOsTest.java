package lorlara.tresos.rte2.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.HostInputs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Collections;

/**
 * With rte.configureOs=ecuc, a successful generation has the Os configured through the service
 * backend: each generated task can be accessed by the Os applications the RTE asks for.
 */
public class ConfigureOsTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void generatedTasksAreAccessibleFromTheRequestingApplications() throws Exception {
    // TwoCores.arxml: Task_10ms of OsApp_0, Task_20ms of OsApp_1, data between them by Ioc
    final CodeGeneratorContext context = HostInputs.context(m_tmp.newFolder("out"),
        HostInputs.resource("generator/TwoCores.arxml"), HostInputs.resource(HostInputs.SWC),
        HostInputs.resource("generator/BswModule.arxml"), HostInputs.resource("generator/Flow.arxml"));
    final String previous = System.setProperty("rte.configureOs", "ecuc");
    try {
      new RteGenerator().generate(context);
    } finally {
      if (previous == null) {
        System.clearProperty("rte.configureOs");
      } else {
        System.setProperty("rte.configureOs", previous);
      }
    }

    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    final DCtxt os = context.getModuleConfigurationDCtxtVariable("/Os/Os");
    for (final String task : new String[] {"Task_10ms", "Task_20ms"}) {
      final DCtxt osTask = os.get("OsTask/" + task);
      for (final String application : new String[] {"OsApp_0", "OsApp_1"}) {
        final DCtxt osApplication = os.get("OsApplication/" + application);
        assertTrue(task + " from " + application, osTask.ref.getRefs("OsTaskAccessingApplication").contains(osApplication)
            || osApplication.ref.getRefs("OsAppTaskRef").contains(osTask));
      }
    }
  }
}
