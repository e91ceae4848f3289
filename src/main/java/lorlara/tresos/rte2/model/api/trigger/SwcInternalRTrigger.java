package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

/**
 * Receiving side of a software component internal triggering point (activated by Rte_IrTrigger).
 */
public class SwcInternalRTrigger extends AbstractInternalRTrigger {

   public SwcInternalRTrigger(IInternalTriggeringPoint triggerPoint, AtomicSoftwareComponentInstance swci) {
      // The short name is qualified by the component instance name, keeping it unique across
      // instances.
      super(triggerPoint.getShortName(), swci);
   }
}
