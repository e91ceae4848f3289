/*
 * Models the receiving side of a trigger. It holds the trigger-occurred event instances, the
 * direct-call mappings and a back-reference to the releasing trigger. The back-reference is set by
 * AbstractPTrigger when it connects this receiver, and isConnected depends on it alone. The
 * releasing side reads the events and mappings to generate activation and direct-call code.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Represents the receiving side of a trigger.
 */
public abstract class AbstractRTrigger extends AbstractTriggerInstance {

  /**
   * Set of ID references; a repeated event is ignored and insertion order is kept.
   */
  @XmlElementWrapper(name = "triggerEvents")
  @XmlElement(name = "triggerEventRef")
  @XmlIDREF
  private final Set<AbstractTriggerOccurredEventInstance> m_triggerEvents = new LinkedHashSet<>();

  /**
   * A list, so the same mapping added twice yields two direct calls.
   */
  @XmlElementWrapper(name = "directCalledEventMappings")
  @XmlElement(name = "directCalledEventMapping")
  private final List<DirectCallEventMapping> m_directCalledEventMappings = new ArrayList<>();

  /**
   * Null until a releasing trigger connects this receiver; a later connection overwrites it.
   */
  @XmlElement(name = "releasedTriggerRef")
  @XmlIDREF
  private AbstractPTrigger m_connectedReleasedTrigger = null;

  public void addTriggerOccurredEventInstance(AbstractTriggerOccurredEventInstance eventInstance) {
    m_triggerEvents.add(eventInstance);
  }

  public Set<? extends AbstractTriggerOccurredEventInstance> getTriggerOccurredEventInstances() {
    // Returns the backing set itself, not a read-only view.
    return m_triggerEvents;
  }

  public List<? extends AbstractTriggerOccurredEventInstance> getOrderedTriggerOccurredEventInstances() {
    // Sorts a copy, so the stored insertion order stays unchanged.
    final List<AbstractTriggerOccurredEventInstance> orderedInstances = new ArrayList<>(getTriggerOccurredEventInstances());
    Collections.sort(orderedInstances, new TriggerOccuredEventInstanceComparator());
    return orderedInstances;
  }

  /**
   * Creates a new receiving side of a trigger.
   *
   * @param name
   *          unqualified name of this {@link AbstractTriggerInstance}
   * @param swcBswInstance
   *          Swc/Bsw-Instance owning this {@link AbstractTriggerInstance}
   */
  protected AbstractRTrigger(String name, AbstractSwcBswInstance swcBswInstance) {
    super(name, swcBswInstance);
  }

  protected List<DirectCallEventMapping> getDirectCalledEventMappings() {
    return Collections.unmodifiableList(m_directCalledEventMappings);
  }

  public void addDirectCalledEventMapping(DirectCallEventMapping eventMapping) {
    m_directCalledEventMappings.add(eventMapping);
  }

  protected void setConnectedReleasedTrigger(AbstractPTrigger connectedReleasedTrigger) {
    // Called from AbstractPTrigger's connect methods as the second half of the two-way link.
    m_connectedReleasedTrigger = connectedReleasedTrigger;
  }

  public AbstractPTrigger getConnectedReleasedTrigger() {
    return m_connectedReleasedTrigger;
  }

  @Override
  public boolean isConnected() {
    return getConnectedReleasedTrigger() != null;
  }

}
