package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

/**
 * External trigger received by a BSW module through a require port.
 */
public class BswExternalRTrigger extends AbstractExternalRTrigger {

   public BswExternalRTrigger(BswRPortInstance port, ITrigger trigger) {
      super(port, trigger);
   }

   @Override
   public BswRPortInstance getPortInstance() {
      return (BswRPortInstance) super.getPortInstance();
   }
}
