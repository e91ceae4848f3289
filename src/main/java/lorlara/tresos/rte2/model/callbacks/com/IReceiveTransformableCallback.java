/*
 * Default sanity check for receive callbacks with transformers: records the given Rx main function
 * as the only producer executable, and the tasks mapped to it as producer tasks.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import java.util.Collections;
import java.util.Set;

public interface IReceiveTransformableCallback {
  default void sanityCheck(
      final AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionHistory, final AbstractBswModuleEntity rxMainFunction) {
    final Set<AbstractBswModuleEntity> executables = Collections.singleton(rxMainFunction);
    runtimeExecutionHistory.addProducerExecutables(executables);
    runtimeExecutionHistory.addProducerTasks(TaskPreemptionInfo.collectMappedTasks(executables, true));
  }
}
