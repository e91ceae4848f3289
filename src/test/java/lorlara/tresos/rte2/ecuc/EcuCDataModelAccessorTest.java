/*
 * Loads the shared ECUC file with DCtxt.loadConfiguration and reads it through
 * EcuCDataModelAccessor, which is built from the Rte and Os module configurations plus a third
 * argument that is null in every test. Its rte and os members answer the queries: defaults for
 * unset RteGeneration parameters, lookup of an event-to-task mapping by event path, and task
 * priorities and internal resources.
 */
package lorlara.tresos.rte2.ecuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.HostInputs;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor.RteEcuCDataConsistencyMechanismType;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor.UnconnectedRequirePortsType;
import lorlara.tresos.rte2.generator.GenerationPhase;

import org.junit.Test;

/** Rules of the ECU configuration reading that every generator run rests on. */
public class EcuCDataModelAccessorTest {

  @Test
  public void missingRteGenerationParametersReadAsTheirDefaults() throws Exception {
    final DCtxt configuration = DCtxt.loadConfiguration(HostInputs.resource(HostInputs.ECUC));
    final EcuCDataModelAccessor ecuc = new EcuCDataModelAccessor(configuration.get("Rte"), configuration.get("Os"), null);

    assertEquals(GenerationPhase.FULL, ecuc.rte.getGenerationPhase());
    assertEquals(RteEcuCAccessor.InterPartitionCommunication.Disabled, ecuc.rte.getInterPartitionCommunication());
    assertEquals(RteEcuCDataConsistencyMechanismType.INTERRUPT_BLOCKING, ecuc.rte.getDataConsistencyMechanism());
    assertEquals(UnconnectedRequirePortsType.WARNING, ecuc.rte.getUnconnectedRequirePorts());
    assertTrue(ecuc.rte.isHumanReadableBufferNames());
    assertEquals(0.1, ecuc.rte.getOsScheduleTableOffset(), 0.0);
    assertEquals("bswmd", ecuc.rte.getBswmdOutputDirectory());
    // A task that is absent from the configuration reads as priority 1.
    assertEquals(1L, ecuc.os.getTaskPriority("NoSuchTask"));
    // In this configuration, the counter returned by getOsCounter for null has 0.001 seconds per
    // tick.
    assertEquals(0.001, ecuc.os.getOsCounterSecondsPerTick(ecuc.rte.getOsCounter(null)), 0.0);
  }

  @Test
  public void eventToTaskMappingIsFoundByEventPathWithOrWithoutPrefix() throws Exception {
    final DCtxt configuration = DCtxt.loadConfiguration(HostInputs.resource(HostInputs.ECUC));
    final EcuCDataModelAccessor ecuc = new EcuCDataModelAccessor(configuration.get("Rte"), configuration.get("Os"), null);
    final String instance = "/Swcs/TopComposition/SpeedCtrl_0";

    final DCtxt mapping = ecuc.rte.getEventToTaskMapping("/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", instance);

    assertEquals("Task_10ms", ecuc.rte.getTaskNameOfMapping(mapping));
    assertEquals("/Os/Os/Task_10ms", ecuc.rte.getTaskRefOfMapping(mapping));
    // The lookup accepts the event path with an ASPath: prefix and returns the same mapping
    // object.
    assertEquals(mapping, ecuc.rte.getEventToTaskMapping("ASPath:/Swcs/SpeedCtrl/SpeedCtrl_IB/TE_Run10ms", instance));
    // An event with no mapping gives null rather than an exception.
    assertNull(ecuc.rte.getEventToTaskMapping("/Swcs/SpeedCtrl/SpeedCtrl_IB/Other", instance));
  }

  @Test
  public void internalResourceRunsAtHighestPriorityOfItsTasks() throws Exception {
    final DCtxt configuration = DCtxt.loadConfiguration(HostInputs.resource("OsInternalResource.arxml"));
    // Only the Os configuration is passed here. The Rte configuration is null, and only os is
    // queried.
    final EcuCDataModelAccessor ecuc = new EcuCDataModelAccessor(null, configuration.get("Os"), null);

    assertEquals("Res_Group", ecuc.os.getTaskInternalResource("Task_Low"));
    // Task_Low has priority 3 but runs at 7 through Res_Group, which the test name calls the
    // highest priority of the tasks sharing that resource.
    assertEquals(Long.valueOf(7), ecuc.os.getTaskInternalResourceRuntimePriority("Task_Low"));
    assertEquals(3L, ecuc.os.getTaskPriority("Task_Low"));
  }
}
