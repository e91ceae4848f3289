package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

/**
 * External trigger received by a BSW module through a require port.
 */
public class BswExternalRTrigger extends AbstractExternalRTrigger {

   /** Data model path of the trigger, used to match it with the released trigger. */
   private final String m_triggerRef;

   public BswExternalRTrigger(BswRPortInstance port, ITrigger trigger) {
      super(port, trigger);
      // The path is computed once here rather than on each lookup of the released trigger.
      m_triggerRef = DataModelAccess.getASPath(trigger);
   }

   @Override
   public BswRPortInstance getPortInstance() {
      // Cannot fail, since the constructor only accepts a BswRPortInstance.
      return (BswRPortInstance) super.getPortInstance();
   }

   /**
    * @return data model path to the trigger
    */
   public String getTriggerRef() {
      return m_triggerRef;
   }
}
