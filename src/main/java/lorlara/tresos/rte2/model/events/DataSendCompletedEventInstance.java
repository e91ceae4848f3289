/*
 * Models the event raised when sending one provided variable-data instance completes. The
 * constructor registers the event on that instance and picks the source partition from the
 * instance's inter-partition send transformables. Task identifiers are the names of the event's OS
 * tasks joined by underscores.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class DataSendCompletedEventInstance extends AbstractNonTimingEventInstance {

  @XmlElement(name = "pVariableDataInstanceRef")
  @XmlIDREF
  private final PVariableDataInstance m_variableDataInstance;

  public DataSendCompletedEventInstance(Partition destPartition, EventType eventType, EventActionType action, PVariableDataInstance variableDataInstance,
      String key) {
    // The identifier is "_" plus the key under prefix "DSCE".
    super(destPartition, eventType, "DSCE", "_" + key, action);
    m_variableDataInstance = variableDataInstance;
    variableDataInstance.setDataSendCompletedEvent(this);

    // Without inter-partition transformables, the source partition is the destination partition.
    Partition srcPartition = destPartition;
    Set<Transformable> interPartitionSendTransformables = variableDataInstance.getInterPartitionSendTransformables();
    if (interPartitionSendTransformables.size() > 0) {
      // With several transformables, only the first in iteration order decides the source
      // partition.
      srcPartition = interPartitionSendTransformables.iterator().next().getPartition();
    }
    addSrcPartition(srcPartition);
  }

  public PVariableDataInstance getVariableDataInstance() {
    return m_variableDataInstance;
  }

  @Override
  public String getTaskIds() {
    // Example: tasks named A then B give "A_B"; no tasks give an empty string.
    StringBuilder ids = new StringBuilder();
    for (OsTask task : getOsTasks()) {
      if (ids.length() > 0) {
        ids.append('_');
      }
      ids.append(task.getName());
    }
    return ids.toString();
  }

}
