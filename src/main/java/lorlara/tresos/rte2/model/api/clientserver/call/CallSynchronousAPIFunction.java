/*
 * Generates the synchronous Rte_Call and reserves the OS objects it needs. allocateOsObjects gives
 * each waiting client a blocking timeout alarm when the operation has a positive timeout.
 * generateCFunctionImplementation then chooses one path: an unconnected stub, a wrapper direct
 * call of the server runnable, an inter-partition call, or a partition-guarded inter-ECU or
 * intra-partition call. getDirectCalledExecutables reports the server runnable for any direct call
 * type other than NONE.
 */
package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Synchronous Rte_Call: invokes the server and returns when its result is available. A wrapper
 * direct call runs the server runnable within the API.
 */
public class CallSynchronousAPIFunction extends AbstractCallAPIFunction implements IDirectCallable {

   public CallSynchronousAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance roi) {
      super(swci, name, roi);
   }

   /**
    * A client that waits for the server with a timeout gets the timeout alarm of its task, which
    * sets Rte_TimeoutEvent.
    */
   @Override
   public void allocateOsObjects() {
      // With a timeout of zero or below, no client gets an alarm.
      if (getTimeout() > 0) {
         for (AbstractClient client : getOperationInstance().getClients()) {
            // Only clients with a server finished event wait at a wait point, so the others get no
            // alarm.
            if (client.getServerFinishedEventInstance() != null) {
               client.allocateTimeOutAlarm(client.getClientTask(AbstractClient.CSApiFunction.CALL).allocateBlockingTimeoutAlarm());
            }
         }
      }
   }

   @Override
   protected void generateCFunctionImplementation() {
      ROperationInstance roi = getOperationInstance();
      XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);
      if (!roi.isCallConnected()) {
         generateUnconnected();
      } else if (DirectCallType.WRAPPER.equals(roi.getDirectCall())) {
         // No client instance pointer is set up on this path. The server executable is called
         // directly and is handed the transformer error.
         roi.generateServerExecutableCallDirect(function, m_transformerError);
         function.setReturn(getStatusVariable());
      } else {
         roi.generateSetupClientInstancePointer(this, function, AbstractClient.CSApiFunction.CALL);
         if (roi.isInterPartitionCallRequired()) {
            roi.generateCallSynchronousInterPartition(this, function);
         } else {
            IfBlock partitionActive = new RtePartitionIfActiveBlock(function, getPartition());
            // When the caller's partition is not active, the else branch sets the status to the
            // timeout error instead of calling the server.
            partitionActive.elseBlock().appendsn(getStatusVariable().assignValue(getConstantProvider().getETimeout()));
            if (roi.isInterEcuCall()) {
               roi.generateCallInterEcu(partitionActive);
            } else {
               roi.generateCallSynchronousIntraPartition(partitionActive);
            }
         }
         function.setReturn(getStatusVariable());
      }
   }

   /**
    * @return the server runnable if the call is a wrapper direct call, else none
    */
   @Override
   @XmlElementWrapper(name = "directCalledExecutables")
   @XmlElement(name = "executableRef")
   @XmlIDREF
   public Collection<? extends AbstractExecutableInstance> getDirectCalledExecutables() {
      POperationInstance poi = getOperationInstance().getConnectedOperationInstance();
      // With a connected server and any direct call type but NONE, the result is that server's
      // direct call executable. Otherwise null is passed to nullSafeSingleton.
      return GeneralHelpers.nullSafeSingleton(
               poi != null && !DirectCallType.NONE.equals(getOperationInstance().getDirectCall())
                        ? poi.getDirectCallExecutableInstance() : null);
   }
}
