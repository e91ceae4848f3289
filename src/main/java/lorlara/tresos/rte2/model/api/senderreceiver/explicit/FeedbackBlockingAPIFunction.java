package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

/**
 * Rte_Feedback at a wait point: returns the transmission status of the last write; while it is
 * RTE_E_NO_DATA (transmission pending), the calling task waits for the notification (which
 * resolves the wait point) or for the shutdown of the partition.
 */
public class FeedbackBlockingAPIFunction extends FeedbackNonBlockingAPIFunction {

   public FeedbackBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
      super(swci, name, pvdi);
   }

   /**
    * do { read status; if (no data) { wait; if (shutdown) status = RTE_E_SHUTDOWN_NOTIFICATION; } }
    * while (status == RTE_E_NO_DATA).
    */
   @Override
   protected void generateConnectedFeedback(CPrimitiveVariable status) {
      final CPrimitiveVariable currentTask = AbstractExplicitCSAPIFunction.getCurrentTaskVariable(function);
      final CPrimitiveVariable currentEvent = AbstractExplicitPortAPIFunction.getCurrentEventVariable(function);
      // The task id is fetched once before the loop and reused by every wait.
      function.appendsn(OsAPI.GetTaskID(currentTask));
      // A do-while, so the status is read at least once. The loop ends once the status is no
      // longer RTE_E_NO_DATA, including when shutdown sets RTE_E_SHUTDOWN_NOTIFICATION.
      final DoWhileBlock waitLoop = function.doWhileBlock(status.isEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
      generateReadStatus(waitLoop, status);
      // Waits only while transmission is pending; a status that is already available skips the
      // wait.
      generateWaitPoint(waitLoop.ifBlock(status.isEqualTo(IRteErrorCodes.RTE_E_NO_DATA)), currentTask, currentEvent,
            status);
   }
}
