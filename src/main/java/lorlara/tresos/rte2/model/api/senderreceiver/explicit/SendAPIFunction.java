package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

/**
 * Rte_Send of a queued sender: enqueues the data at all receivers (queues, IP channels, COM); a
 * full receive queue gives RTE_E_LIMIT.
 */
public class SendAPIFunction extends AbstractExplicitSRAPIFunction {

   private static final String ARGUMENT_DATA = "data";

   /**
    * Registers the API as the send/write API of the sender.
    */
   public SendAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
      super(swci, name, pvdi);
      pvdi.setSendWriteAPI(this);
   }

   @Override
   public PVariableDataInstance getVariableDataInstance() {
      return (PVariableDataInstance) super.getVariableDataInstance();
   }

   @Override
   public String getAPIName() {
      return "Send";
   }

   @Override
   public int getDetServiceId() {
      return 0x13;
   }

   @Override
   public Arguments getInternalArguments() {
      return new Arguments(new Argument(getVariableDataInstance().getDataTypes(), ARGUMENT_DATA, ArgumentDirectionType.IN));
   }

   /** Unconnected, the data is ignored and RTE_E_OK returned. */
   @Override
   protected void generateCFunctionImplementation() {
      final CPrimitiveVariable status = getStatusVariable();
      final Argument data = function.getArguments().get(ARGUMENT_DATA);
      final PVariableDataInstance pvdi = getVariableDataInstance();
      if (isForceUnconnected() || !pvdi.isConnected()) {
         function.addUnusedArgument(data.getRawCVariable());
      } else {
         pvdi.generateSend(this, function, data, null, isNoInterruptLockingRequired(), status);
      }
      function.setReturn(status);
   }
}
