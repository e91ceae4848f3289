/*
 * Models a background event that triggers an executable and never needs an OS event. Its execution
 * condition is chosen from the mapping scenario of one of its OS tasks and the event type,
 * checking whether the RTE or SchM partition is active or starting.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import java.util.Set;

public class BackgroundEventInstance extends AbstractNonTimingEventInstance {

  /**
   * Always throws, so instances must be built from a BackgroundEventInstanceKey.
   */
  public BackgroundEventInstance() {
    throw new JAXBNoArgConstructorException();
  }

  public BackgroundEventInstance(BackgroundEventInstanceKey key) {
    // Partition, type and identifier come from the key under prefix "BRE"; the action is always
    // TRIGGER_EXECUTABLE.
    super(key.getPartition(), key.getEventType(), "BRE", key.getUniqueIdentifier(), EventActionType.TRIGGER_EXECUTABLE);
  }

  public static class BackgroundEventInstanceKey extends AbstractEventInstanceKey {
    public BackgroundEventInstanceKey(String taskName, EventType eventType, Set<AbstractModeDisablingDependency> modeDependencies,
        AbstractExecutableInstance executable, Partition partition, String usedOsEventName) {
      super(taskName, eventType, modeDependencies, executable, partition, usedOsEventName);
    }
  }

  @Override
  public ICBoolean getExecutionCondition() {
    OsTask task = getOneOsTask();
    ICBoolean executionCondition = null;
    // B1 adds a condition only for an SchM task with RTE event type; B2 checks the RTE partition
    // for RTE events and the SchM partition otherwise; every other scenario returns null.
    switch (task.getMappingScenario()) {
    case B1:
      if (task.isSchMTask() && EventType.RTE == getEventType()) {
        executionCondition = RteAPI.checkRtePartitionActiveOrStarting(getDestPartition());
      }
      break;
    case B2:
      if (EventType.RTE == getEventType()) {
        executionCondition = RteAPI.checkRtePartitionActiveOrStarting(getDestPartition());
      } else {
        executionCondition = RteAPI.checkSchMPartitionActiveOrStarting(getDestPartition());
      }
      break;
    default:
      break;
    }
    return executionCondition;
  }

  @Override
  public boolean isNeedsOsEvent() {
    return false;
  }

}
