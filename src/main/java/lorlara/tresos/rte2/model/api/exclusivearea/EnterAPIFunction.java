/*
 * Marks Rte_Enter of a component's exclusive area as the entering side, with API name Enter and
 * DET service id 0x2A.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * Rte_Enter of an exclusive area.
 */
public class EnterAPIFunction extends AbstractExplicitExclusiveAreaAPIFunction {

   public EnterAPIFunction(AtomicSoftwareComponentInstance swci, String name, ExclusiveArea exclusiveArea) {
      super(swci, name, exclusiveArea);
   }

   /**
    * Answers true; ExitAPIFunction answers false for the same area.
    */
   @Override
   protected boolean isEnter() {
      return true;
   }

   @Override
   public String getAPIName() {
      return "Enter";
   }

   @Override
   public int getDetServiceId() {
      return 0x2A;
   }
}
