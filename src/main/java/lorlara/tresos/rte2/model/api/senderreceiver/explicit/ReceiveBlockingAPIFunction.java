package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

/**
 * Rte_Receive of queued data at a wait point: while the queue is empty, the calling task waits for
 * the reception (which resolves the wait point) or for the shutdown of the partition.
 */
public class ReceiveBlockingAPIFunction extends ReceiveNonBlockingAPIFunction {

   public ReceiveBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
      super(swci, name, rvdi);
   }

   /**
    * do { receive; if (no data) { wait; if (shutdown) status = RTE_E_SHUTDOWN_NOTIFICATION; } }
    * while (status == RTE_E_NO_DATA).
    */
   @Override
   protected void generateConnectedReceive(RVariableDataInstance rvdi, CVariable data, CPrimitiveVariable status) {
      final CPrimitiveVariable currentTask = AbstractExplicitCSAPIFunction.getCurrentTaskVariable(function);
      final CPrimitiveVariable currentEvent = AbstractExplicitPortAPIFunction.getCurrentEventVariable(function);
      // The task ID is fetched once before the loop because every wait in the loop needs it.
      function.appendsn(OsAPI.GetTaskID(currentTask));
      // The loop repeats only while the status is RTE_E_NO_DATA. The shutdown status set by the
      // wait point ends the loop.
      final DoWhileBlock waitLoop = function.doWhileBlock(status.isEqualTo(getConstantProvider().getENoData()));
      // The status is reset on each pass, so RTE_E_NO_DATA always comes from this pass's receive.
      waitLoop.appendsn(status.assignValue(getConstantProvider().getEOk()));
      rvdi.generateReceive(this, function, waitLoop, data, status, m_transformerError, true,
            isNoInterruptLockingRequired());
      // The task waits only when this pass found the queue empty.
      generateWaitPoint(waitLoop.ifBlock(status.isEqualTo(getConstantProvider().getENoData())), currentTask, currentEvent,
            status);
   }
}
