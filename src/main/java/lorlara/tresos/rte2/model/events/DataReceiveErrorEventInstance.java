/*
 * Models the event raised on data receive errors for a set of receiver variable-data instances.
 * Each added instance is given a back-reference to this event.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class DataReceiveErrorEventInstance extends AbstractNonTimingEventInstance {

  public DataReceiveErrorEventInstance(EventType eventType, EventActionType action, AbstractEventInstanceKey key) {
    // Partition and identifier come from the key under prefix "DREE"; type and action are passed
    // separately.
    super(key.getPartition(), eventType, "DREE", key.getUniqueIdentifier(), action);
  }

  @XmlElementWrapper(name = "rVariableDataInstances")
  @XmlElement(name = "rVariableDataInstanceRef")
  @XmlIDREF
  private final Set<RVariableDataInstance> m_variableDataInstances = new LinkedHashSet<>();

  public Set<RVariableDataInstance> getVariableDataInstances() {
    return Collections.unmodifiableSet(m_variableDataInstances);
  }

  public void addVariableDataInstance(RVariableDataInstance variableDataInstance) {
    // Null is rejected; a duplicate is ignored by the set, but setDataReceivedErrorEvent still
    // runs again.
    Assert.assertNotNull("RVariableDataInstance", variableDataInstance);
    m_variableDataInstances.add(variableDataInstance);
    variableDataInstance.setDataReceivedErrorEvent(this);
  }

}
