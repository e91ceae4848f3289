package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

import java.util.Set;

/**
 * Receiving side of a trigger reached through a require port instance.
 */
public abstract class AbstractExternalRTrigger extends AbstractRTrigger {

   private final AbstractPortInstance m_portInstance;

   protected AbstractExternalRTrigger(AbstractPortInstance portInstance, ITrigger trigger) {
      // The trigger's short name becomes the unqualified name; the owning instance is taken from
      // the port.
      super(trigger.getShortName(), portInstance.getParent());
      m_portInstance = portInstance;
   }

   public AbstractPortInstance getPortInstance() {
      return m_portInstance;
   }

   @Override
   public String getQualifiedName() {
      // Prefixing the port's unique identifier keeps triggers of the same name on different ports
      // of one instance distinct.
      return getPortInstance().getUniqueIdentifier() + "_" + getName();
   }

   /**
    * External triggers are activated by external trigger occurred events only.
    */
   @SuppressWarnings("unchecked")
   @Override
   public Set<ExternalTriggerOccurredEventInstance> getTriggerOccurredEventInstances() {
      // Unchecked cast: holds only while every event registered for this trigger is an external
      // trigger occurred event.
      return (Set<ExternalTriggerOccurredEventInstance>) super.getTriggerOccurredEventInstances();
   }

   /**
    * An external required trigger is connected to an external released trigger only.
    */
   @Override
   public AbstractExternalPTrigger getConnectedReleasedTrigger() {
      return (AbstractExternalPTrigger) super.getConnectedReleasedTrigger();
   }
}
