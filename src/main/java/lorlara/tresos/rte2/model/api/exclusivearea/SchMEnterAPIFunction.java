/*
 * SchM_Enter of a BSW module's exclusive area: the inherited implementation passes isEnter to
 * ExclusiveArea.generateEnterExit, so this class emits the area's lock call.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

/**
 * SchM_Enter of an exclusive area.
 */
public class SchMEnterAPIFunction extends AbstractSchMExclusiveAreaAPIFunction {

   public SchMEnterAPIFunction(BswSchedulerNamePrefix bsnp, String name, ExclusiveArea exclusiveArea,
                            AbstractBswModuleEntity entity) {
      super(bsnp, name, exclusiveArea, entity);
   }

   /**
    * True picks the lock branch, e.g. SuspendAllInterrupts when the area has no mechanism set,
    * since generateEnterExit then falls back to blocking all interrupts.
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
      return 3;
   }
}
