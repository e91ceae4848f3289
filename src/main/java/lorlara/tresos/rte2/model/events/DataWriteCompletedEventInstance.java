/*
 * Models the event raised when a write to one provided variable-data instance completes, per
 * source runnable. The constructor adds the event to the instance's write-completed events and
 * picks the source partition from its inter-partition send transformables. Task identifiers are
 * the OS task names joined by underscores.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class DataWriteCompletedEventInstance extends AbstractNonTimingEventInstance {

  @XmlElement(name = "pVariableDataInstanceRef")
  @XmlIDREF
  private final PVariableDataInstance m_variableDataInstance;

  public DataWriteCompletedEventInstance(Partition destPartition, EventType eventType, EventActionType action, PVariableDataInstance variableDataInstance,
      IRunnableEntity sourceRunnable) {
    // The identifier joins runnable short name and instance identifier, e.g. "Run1" and "Vdi" give
    // "Run1_Vdi", so different runnables writing one instance get distinct events.
    super(destPartition, eventType, "DWCE", sourceRunnable.getShortName() + "_" + variableDataInstance.getUniqueIdentifier(), action);
    m_variableDataInstance = variableDataInstance;
    variableDataInstance.addDataWriteCompletedEvent(this);

    // Without inter-partition transformables, source and destination partition are the same.
    Partition srcPartition = destPartition;
    Set<Transformable> interPartitionSendTransformables = variableDataInstance.getInterPartitionSendTransformables();
    if (interPartitionSendTransformables.size() > 0) {
      // Only the first transformable in iteration order decides the source partition.
      srcPartition = interPartitionSendTransformables.iterator().next().getPartition();
    }
    addSrcPartition(srcPartition);
  }

  public PVariableDataInstance getVariableDataInstance() {
    return m_variableDataInstance;
  }

  @Override
  public String getTaskIds() {
    // Example: tasks A then B give "A_B"; no tasks give an empty string.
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
