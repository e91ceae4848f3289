/*
 * Generates the C body of a BSW module's SchM send function for one provided data element. The
 * constructor links this function and the data element to each other and declares a single IN
 * argument named "data". Generation looks that argument up by name, and then either ignores it
 * when the element is unconnected or lets the element generate the send and set the status. The
 * status variable is returned either way.
 */
package lorlara.tresos.rte2.model.api.senderreceiver;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * SchM_Send of a provided data element of a BSW module: enqueues the data at all receivers.
 */
public class SchMSendAPIFunction extends AbstractSchMAPIFunction {

   private static final String ARGUMENT_DATA = "data";

   @XmlElement(name = "variableDataInstanceRef")
   @XmlIDREF
   private final BswPVariableDataInstance m_pvdi;

   /**
    * Registers the API as the send API of the data element.
    */
   public SchMSendAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswPVariableDataInstance pvdi,
                              AbstractBswModuleEntity entity) {
      super(bsnp, name, entity);
      // A null instance is rejected, since it is used at once and during generation.
      Assert.assertNotNull("pvdi", pvdi);
      m_pvdi = pvdi;
      // The back-reference lets the data element find its send function.
      pvdi.setSendAPIFunc(this);
      // The name must match the ARGUMENT_DATA lookup during generation.
      intArgs.add(new Argument(pvdi.getDataTypes(), ARGUMENT_DATA, ArgumentDirectionType.IN));
   }

   public BswPVariableDataInstance getVariableDataInstance() {
      return m_pvdi;
   }

   @Override
   public String getAPIName() {
      return "Send";
   }

   /** Unconnected, the data is ignored and E_OK returned. */
   @Override
   protected void generateCFunctionImplementation() {
      final CPrimitiveVariable status = getStatusVariable();
      final Argument data = function.getArguments().get(ARGUMENT_DATA);
      // No statement assigns status in this branch; the returned value is the status variable as
      // getStatusVariable provides it.
      if (isForceUnconnected() || !m_pvdi.isConnected()) {
         // The IN argument is never read here, so it is marked unused.
         function.addUnusedArgument(data.getRawCVariable());
      } else {
         // Sending to the receivers and setting status are delegated to the data element.
         m_pvdi.generateSend(this, function, data, null, isNoInterruptLockingRequired(), status);
      }
      function.setReturn(status);
   }

   @Override
   public int getDetServiceId() {
      // Fixed DET service id reported for this API.
      return 10;
   }
}
