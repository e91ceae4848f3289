/*
 * Marks Rte_Exit of a component's exclusive area as the leaving side, with API name Exit and DET
 * service id 0x2B.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * Rte_Exit of an exclusive area.
 */
public class ExitAPIFunction extends AbstractExplicitExclusiveAreaAPIFunction {

   public ExitAPIFunction(AtomicSoftwareComponentInstance swci, String name, ExclusiveArea exclusiveArea) {
      super(swci, name, exclusiveArea);
   }

   /**
    * Answers false; EnterAPIFunction answers true for the same area.
    */
   @Override
   protected boolean isEnter() {
      return false;
   }

   @Override
   public String getAPIName() {
      return "Exit";
   }

   @Override
   public int getDetServiceId() {
      return 0x2B;
   }
}
