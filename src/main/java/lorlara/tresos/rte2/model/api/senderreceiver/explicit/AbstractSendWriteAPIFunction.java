package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

/**
 * Base of Rte_Send and Rte_Write: the send/write API of a sender, taking the data as its only
 * argument.
 */
public abstract class AbstractSendWriteAPIFunction extends AbstractExplicitSRAPIFunction {

   private static final String ARGUMENT_DATA = "data";

   /**
    * Registers the API as the send/write API of the sender.
    */
   public AbstractSendWriteAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
      super(swci, name, pvdi);
      // The constructor registers this API at the sender as its send/write API.
      pvdi.setSendWriteAPI(this);
   }

   @Override
   public PVariableDataInstance getVariableDataInstance() {
      // The constructor accepts only a PVariableDataInstance, so this cast holds.
      return (PVariableDataInstance) super.getVariableDataInstance();
   }

   @Override
   public Arguments getInternalArguments() {
      // One IN argument named data, looked up again by that name during generation.
      return new Arguments(new Argument(getVariableDataInstance().getDataTypes(), ARGUMENT_DATA, ArgumentDirectionType.IN));
   }

   /** Unconnected, the data is ignored and RTE_E_OK returned. */
   @Override
   protected void generateCFunctionImplementation() {
      final CPrimitiveVariable status = getStatusVariable();
      final Argument data = function.getArguments().get(ARGUMENT_DATA);
      final PVariableDataInstance pvdi = getVariableDataInstance();
      // No status is assigned for an unconnected sender; the returned value is the status variable
      // as getStatusVariable creates it.
      if (isForceUnconnected() || !pvdi.isConnected()) {
         function.addUnusedArgument(data.getRawCVariable());
      } else {
         generateConnectedSendWrite(pvdi, data, status);
      }
      function.setReturn(status);
   }

   /** Passes the data of a connected sender to its receivers, setting the status. */
   protected abstract void generateConnectedSendWrite(PVariableDataInstance pvdi, Argument data, CPrimitiveVariable status);
}
