package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;

/**
 * Receiving side of an internal trigger (a trigger between executables of one instance).
 */
public abstract class AbstractInternalRTrigger extends AbstractRTrigger {

   protected AbstractInternalRTrigger(String name, AbstractSwcBswInstance swcBswInstance) {
      super(name, swcBswInstance);
   }

   @Override
   public String getQualifiedName() {
      // Internal triggers have no port, so the owner's name qualifies them; instance "Swc1" and
      // trigger "Trig" give "Swc1_Trig".
      return getSwcBswInstance().getName() + "_" + getName();
   }
}
