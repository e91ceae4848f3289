package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Generates, in debug builds, the user header of the OS stub the generated RTE is compiled
 * against for testing: it defines the ids of the OS objects the RTE uses (tasks, interrupts,
 * alarms, schedule tables, resources, spinlocks), which the real OS would define, and the masks
 * of the OS events. Ids are numbered per kind of object, starting at 0; event masks are one bit
 * each.
 */
public class OsStubUserHeaderFile extends RteCHeader {

  /** Name of the OS stub user header. */
  public static final String FILE_NAME = "Os_user_stub.h";

  public OsStubUserHeaderFile(final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super("include", FILE_NAME, "This file contains the OS object ids of the OS stub", javaGenContext, genPhase, "");
    addObjectIds();
  }

  /**
   * The objects of all partitions go into one list per kind before numbering. Ids are therefore
   * unique across partitions within a kind, but each kind starts again at 0.
   */
  private void addObjectIds() {
    final IntermediateModel imModel = IntermediateModel.getInstance();
    final List<CExternalDefine> tasks = new ArrayList<>();
    final List<CExternalDefine> interrupts = new ArrayList<>();
    final List<CExternalDefine> alarms = new ArrayList<>();
    final List<CExternalDefine> scheduleTables = new ArrayList<>();
    final List<CExternalDefine> resources = new ArrayList<>();
    for (final Partition partition : imModel.getPartitions()) {
      tasks.addAll(partition.getOsTasks());
      interrupts.addAll(partition.getInterrupts());
      alarms.addAll(partition.getOsAlarms().values());
      scheduleTables.addAll(partition.getOsScheduleTables());
      resources.addAll(partition.getOsResources().values());
    }
    // Each call numbers from 0. With three tasks and two interrupts, the tasks get 0..2 and the
    // interrupts 0..1.
    addIds(tasks);
    addIds(interrupts);
    addIds(alarms);
    addIds(scheduleTables);
    addIds(resources);
    addIds(imModel.getOsSpinlocks().values());

    // Event masks are bits: the first event is 0x1, the second 0x2 ...
    final Set<String> names = new LinkedHashSet<>();
    // The mask moves on only for a name not seen before, so a repeated event keeps its first bit
    // and uses no new one. For example, events A, B, A, C get 0x1, 0x2 and 0x4.
    long mask = 1L;
    for (final CExternalDefine event : imModel.getOsEvents()) {
      if (names.add(event.getName())) {
        addMacro(new CDefine(event.getName(), mask).generateDefinition(true));
        mask <<= 1;
      }
    }
  }

  /** Numbers the objects from 0, each name once (an object reached twice keeps its first id). */
  private void addIds(final Collection<? extends CExternalDefine> objects) {
    final Set<String> names = new LinkedHashSet<>();
    // An object that two partitions report under the same name gets one define with its first id.
    // The next name then takes the next free id.
    long id = 0L;
    for (final CExternalDefine object : objects) {
      if (names.add(object.getName())) {
        addMacro(new CDefine(object.getName(), id).generateDefinition(true));
        id++;
      }
    }
  }
}
