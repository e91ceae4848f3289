package lorlara.tresos.rte2.oscomconfig;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The RTE side of the service exchange with the OS: requests the OS tasks the generated RTE uses.
 * It runs after a successful generation, while the intermediate model of the run still exists.
 */
public class RteSvcAsRequestOperation extends AbstractSvcRequestOperation {

  @Override
  public void request(final CodeGeneratorContext context, final List<Object> needs, final APIOperationStatus status) {
    final IntermediateModel imModel = IntermediateModel.getInstance();
    // Without an intermediate model no need is added and the status is left unchanged.
    if (imModel == null) {
      return;
    }
    final eb.tresos.os.svcneeds.OsTask osTaskNeed = new eb.tresos.os.svcneeds.OsTask();
    // A task the RTE generates code for is requested once, even if it is reached from several
    // partitions.
    final Set<String> requestedTasks = new LinkedHashSet<>();
    for (final Partition partition : imModel.getPartitions()) {
      for (final OsTask task : partition.getOsTasks()) {
        // Only generated tasks are requested. Tasks are told apart by name, so the entry of the
        // first partition reaching a task is used, and the order of first occurrence is kept.
        if (task.isGenerated() && requestedTasks.add(task.getName())) {
          osTaskNeed.getTasks().add(task.createTaskEntry());
        }
      }
    }
    // An empty need is not added, so the OS receives no task request at all.
    if (!osTaskNeed.getTasks().isEmpty()) {
      needs.add(osTaskNeed);
    }
  }
}
