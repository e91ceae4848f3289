package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

/**
 * Rte_Receive of queued data without wait point: takes the oldest element of the receive queue
 * (or IP channel); an empty queue gives RTE_E_NO_DATA.
 */
public class ReceiveNonBlockingAPIFunction extends AbstractReadReceiveAPIFunction {

   /**
    * This constant is package-visible so the blocking variant can use the same argument name.
    */
   static final String ARGUMENT_DATA = "data";

   public ReceiveNonBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
      super(swci, name, rvdi);
   }

   @Override
   public String getAPIName() {
      return "Receive";
   }

   @Override
   public int getDetServiceId() {
      return 0x1C;
   }

   /** Unconnected, RTE_E_UNCONNECTED is returned and the data left unchanged. */
   @Override
   protected void generateCFunctionImplementation() {
      final CPrimitiveVariable status = getStatusVariable();
      final CVariable data = function.getArguments().get(ARGUMENT_DATA).getCVariable();
      final RVariableDataInstance rvdi = getVariableDataInstance();
      if (isForceUnconnected() || !rvdi.isConnected()) {
         // The data argument is not accessed on this path, so it is declared unused.
         function.addUnusedArgument(function.getArguments().get(ARGUMENT_DATA).getRawCVariable());
         function.appendsn(status.assignValue(IRteErrorCodes.RTE_E_UNCONNECTED));
      } else {
         generateConnectedReceive(rvdi, data, status);
      }
      function.setReturn(status);
   }

   /** Takes the oldest element into the data; the status tells whether there was one. */
   protected void generateConnectedReceive(RVariableDataInstance rvdi, CVariable data, CPrimitiveVariable status) {
      // The function itself is the statement target here. The blocking variant passes its wait
      // loop instead.
      rvdi.generateReceive(this, function, function, data, status, m_transformerError, true,
            isNoInterruptLockingRequired());
   }
}
