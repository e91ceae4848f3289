/*
 * Generates the blocking Rte_Result body. If the API is forced unconnected, or there is neither an
 * intra-ECU asynchronous call nor an inter-ECU call, it emits the unconnected stub. Otherwise it
 * sets up the client instance pointer and opens a wait point, then marks the result available
 * inside the server-finished block. Finally it lets the operation instance emit the result
 * handling and returns the status.
 */
package lorlara.tresos.rte2.model.api.clientserver.result;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * Blocking Rte_Result: waits at a wait point until the server of the asynchronous call has
 * finished (or the timeout or a shutdown occurs) and then copies the result.
 */
public class ResultBlockingAPIFunction extends AbstractResultAPIFunction {

   public ResultBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance roi) {
      super(swci, name, roi);
   }

   @Override
   protected void generateCFunctionImplementation() {
      XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);
      ROperationInstance roi = getOperationInstance();
      // Being connected is not enough here: generation also needs intra-ECU asynchronous support
      // or an inter-ECU call.
      if (isForceUnconnected() || !(roi.isIntraEcuAsyncCSAPIGenerationPossible() || roi.isInterEcuCall())) {
         generateUnconnected();
      } else {
         roi.generateSetupClientInstancePointer(this, function, AbstractClient.CSApiFunction.RESULT);
         CBlock serverFinished = roi.setupWaitPoint(function, true, AbstractClient.CSApiFunction.RESULT);
         serverFinished.appendsn(getResultAvailableVariable(function).assignValue(CDefine.TRUE));
         roi.generateServerFinished(this, getClientInstanceVariable(), function);
         function.setReturn(getStatusVariable());
      }
   }
}
