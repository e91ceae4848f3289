/*
 * Generates the body of the asynchronous Rte_Call of a component client. After the transformer
 * error argument is assigned, the operation instance decides which of three paths is taken: an
 * unconnected stub, an inter-ECU send guarded by the partition-active check, or a local
 * asynchronous call that the operation instance emits itself.
 */
package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.EnumSet;

/**
 * Asynchronous Rte_Call: passes the IN and INOUT arguments, enqueues the request for the server
 * and returns; the result (INOUT and OUT arguments) is fetched with Rte_Result.
 */
public class CallAsynchronousAPIFunction extends AbstractCallAPIFunction {

   public CallAsynchronousAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance roi) {
      super(swci, name, roi);
   }

   @Override
   protected EnumSet<ArgumentDirectionType> getArgumentDirections() {
      // Drops OUT from the base set, because those values only come back through Rte_Result.
      return EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT);
   }

   @Override
   protected void generateCFunctionImplementation() {
      XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);
      if (!getOperationInstance().isCallConnected()) {
         generateUnconnected();
      } else if (getOperationInstance().isInterEcuCall()) {
         getOperationInstance().generateSetupClientInstancePointer(this, function, AbstractClient.CSApiFunction.CALL);
         getOperationInstance().generateCallInterEcu(new RtePartitionIfActiveBlock(function, getPartition()));
         // Only the inter-ECU branch sets the return to the status variable here.
         function.setReturn(getStatusVariable());
      } else {
         getOperationInstance().generateCallAsynchronous(this, function);
      }
   }
}
