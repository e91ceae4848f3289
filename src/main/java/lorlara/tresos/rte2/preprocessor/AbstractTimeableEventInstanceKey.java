package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Set;

public abstract class AbstractTimeableEventInstanceKey extends AbstractEventInstanceKey {

  public AbstractTimeableEventInstanceKey(String taskName, EventType eventType,
      Set<AbstractModeDisablingDependency> modeDependencies, AbstractExecutableInstance executable, Partition partition,
      String usedOsEventName, long period, long activationOffset)
  {
    super(taskName, eventType, modeDependencies, executable, partition, usedOsEventName);
    
    // The offset is only appended when there is a period. Example: period 10 and offset 5 give
    // "_P10_O5"; period 0 adds nothing, whatever the offset.
    if (period > 0) {
      appendToUniqueIdentifier("_P" + period);
      if (activationOffset > 0)
        appendToUniqueIdentifier("_O" + activationOffset);      
    }
  }
}
