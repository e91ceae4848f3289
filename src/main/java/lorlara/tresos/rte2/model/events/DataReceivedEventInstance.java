/*
 * Models the data-received event for a set of receiver variable-data instances. Adding an instance
 * records it here once and registers this event on the instance, so both sides stay in step.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * With access type NONE, only annotated members such as the reference set are serialized.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class DataReceivedEventInstance extends AbstractNonTimingEventInstance {

  public DataReceivedEventInstance() {
    // Always throws; instances need the keyed constructor.
    throw new JAXBNoArgConstructorException();
  }

  public DataReceivedEventInstance(Partition destPartition, EventType eventType, EventActionType action, String key) {
    // The identifier is the key with a leading underscore, e.g. key "x" gives "_x".
    super(destPartition, eventType, "DRE", "_" + key, action);
  }

  @XmlElementWrapper(name = "rVariableDataInstances")
  @XmlElement(name = "rVariableDataInstanceRef")
  @XmlIDREF
  private final Set<AbstractRVariableDataInstance<? extends AbstractPortInstance>> m_variableDataInstances = new LinkedHashSet<>();

  public Set<AbstractRVariableDataInstance<? extends AbstractPortInstance>> getVariableDataInstances() {
    return Collections.unmodifiableSet(m_variableDataInstances);
  }

  public void addVariableDataInstance(AbstractRVariableDataInstance<?> rvdi) {
    // The contains check guards both steps, so addDataReceivedEvent runs at most once per instance
    // for this event.
    if (!m_variableDataInstances.contains(rvdi)) {
      m_variableDataInstances.add(rvdi);
      rvdi.addDataReceivedEvent(this);
    }
  }

}
