/*
 * SchM_Exit of a BSW module's exclusive area: the inherited implementation passes isEnter to
 * ExclusiveArea.generateEnterExit, so this class emits the area's unlock call.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

/**
 * SchM_Exit of an exclusive area.
 */
public class SchMExitAPIFunction extends AbstractSchMExclusiveAreaAPIFunction {

   public SchMExitAPIFunction(BswSchedulerNamePrefix bsnp, String name, ExclusiveArea exclusiveArea,
                            AbstractBswModuleEntity entity) {
      super(bsnp, name, exclusiveArea, entity);
   }

   /**
    * False picks the unlock branch, e.g. ResumeAllInterrupts when the area has no mechanism set,
    * since generateEnterExit then falls back to blocking all interrupts.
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
      return 4;
   }
}
