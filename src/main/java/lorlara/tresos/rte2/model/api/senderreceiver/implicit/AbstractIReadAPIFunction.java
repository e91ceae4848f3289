/*
 * Narrows the variable data instance and port instance returned by the implicit base to their
 * receive-side types by casts. The casts hold because the constructor only accepts an
 * RVariableDataInstance, so subclasses can use receiver methods without casting.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

/**
 * Base of the implicit read APIs (Rte_IRead, Rte_IReadRef); the variable data instance is always
 * an RVariableDataInstance.
 */
public abstract class AbstractIReadAPIFunction extends AbstractImplicitSRAPIFunction {

   public AbstractIReadAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
      super(swci, name, rvdi);
   }

   @Override
   public RVariableDataInstance getVariableDataInstance() {
      return (RVariableDataInstance) super.getVariableDataInstance();
   }

   @Override
   public SwcRPortInstance getPortInstance() {
      return (SwcRPortInstance) super.getPortInstance();
   }
}
