package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

/**
 * Rte_Send of a queued sender: enqueues the data at all receivers (queues, IP channels, COM); a
 * full receive queue gives RTE_E_LIMIT.
 */
public class SendAPIFunction extends AbstractSendWriteAPIFunction {

   public SendAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
      super(swci, name, pvdi);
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
   protected void generateConnectedSendWrite(PVariableDataInstance pvdi, Argument data, CPrimitiveVariable status) {
      // Unlike Write, nothing is written locally first. Everything goes through generateSend,
      // which also sets RTE_E_LIMIT on a full queue.
      pvdi.generateSend(this, function, data, null, isNoInterruptLockingRequired(), status);
   }
}
