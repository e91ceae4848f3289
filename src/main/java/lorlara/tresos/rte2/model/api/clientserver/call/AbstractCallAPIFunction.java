package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.EnumSet;

/**
 * Base of Rte_Call: passes all operation arguments (the asynchronous call only those sent to the
 * server) and registers itself as the call API of the operation.
 */
public abstract class AbstractCallAPIFunction extends AbstractExplicitCSAPIFunction {

   public AbstractCallAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance roi) {
      super(swci, name, roi);
      // Registers in the constructor, so the operation instance refers to the call API created
      // last for it.
      roi.setCallAPIFunction(this);
   }

   @Override
   public String getAPIName() {
      return "Call";
   }

   @Override
   protected EnumSet<ArgumentDirectionType> getArgumentDirections() {
      // IN, INOUT and OUT: the synchronous call passes every argument. The asynchronous call
      // overrides this to leave out OUT.
      return EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT);
   }

   @Override
   public int getDetServiceId() {
      // Rte_Call has its own DET service id, separate from SchM_Call's 12.
      return 0x18;
   }
}
