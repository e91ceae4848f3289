/*
 * Base for the explicit sender/receiver API functions of a software component instance, each bound
 * to exactly one variable data instance. The port instance and the API's variable name are derived
 * from that instance. When the API is elided, the type of the instance decides whether COM signal
 * IDs are needed. A sender needs them when it has intra-partition send signals or signal group
 * mappings. A receiver needs them when it reads directly from COM.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of the explicit sender/receiver APIs; links the API to one variable data instance.
 */
public abstract class AbstractExplicitSRAPIFunction extends AbstractExplicitPortAPIFunction {

   @XmlElement(name = "variableDataInstanceRef")
   @XmlIDREF
   private final AbstractVariableDataInstance<? extends AbstractPortInstance> m_variableDataInstance;

   public AbstractExplicitSRAPIFunction(AtomicSoftwareComponentInstance swci, String name,
                                        AbstractVariableDataInstance<? extends AbstractPortInstance> vdi) {
      super(swci, name);
      // Every getter below dereferences the instance, so null is rejected up front.
      Assert.assertNotNull("variableDataInstance", vdi);
      m_variableDataInstance = vdi;
   }

   public AbstractVariableDataInstance<? extends AbstractPortInstance> getVariableDataInstance() {
      return m_variableDataInstance;
   }

   @Override
   protected AbstractSwcPortInstance getPortInstance() {
      // The port instance must be an SWC port instance; any other type throws ClassCastException.
      return (AbstractSwcPortInstance) m_variableDataInstance.getPortInstance();
   }

   @Override
   public String getVariableOperationName() {
      // The data instance's name serves as the variable name of the API.
      return m_variableDataInstance.getName();
   }

   /**
    * An elided sender/receiver API accesses COM itself when its data instance sends to or reads
    * directly from signals (groups) of its own partition.
    */
   @Override
   public boolean isNeedsSignalIdsForFunctionElision() {
      // A non-elided API never needs the IDs here.
      if (!isElided()) {
         return false;
      }
      if (m_variableDataInstance instanceof PVariableDataInstance) {
         final PVariableDataInstance pvdi = (PVariableDataInstance) m_variableDataInstance;
         // For example, one intra-partition signal and no group mappings gives true; both
         // collections empty gives false.
         return !pvdi.getIntraPartitionSendSignals().isEmpty() || !pvdi.getIntraPartitionSendSignalGroupMappings().isEmpty();
      }
      // Any instance that is neither a sender nor a receiver instance gives false.
      return m_variableDataInstance instanceof RVariableDataInstance
            && ((RVariableDataInstance) m_variableDataInstance).isDirectlyReadFromCom();
   }
}
