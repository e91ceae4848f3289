package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggeringPoint;

/**
 * Receiving side of a BSW internal triggering point (activated by SchM_ActMainFunction).
 */
public class BswInternalRTrigger extends AbstractInternalRTrigger {

   public BswInternalRTrigger(IBswInternalTriggeringPoint triggerPoint, AbstractSwcBswInstance bswInstance) {
      // The triggering point's short name becomes the trigger name, qualified later by the BSW
      // instance name.
      super(triggerPoint.getShortName(), bswInstance);
   }
}
