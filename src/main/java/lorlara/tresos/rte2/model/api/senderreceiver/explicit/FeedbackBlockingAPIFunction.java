package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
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
public class FeedbackBlockingAPIFunction extends AbstractExplicitSRAPIFunction {

   /**
    * Registers the API as the feedback API of the sender.
    */
   public FeedbackBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
      super(swci, name, pvdi);
      pvdi.setFeedbackAPI(this);
   }

   @Override
   public PVariableDataInstance getVariableDataInstance() {
      return (PVariableDataInstance) super.getVariableDataInstance();
   }

   @Override
   public String getAPIName() {
      return "Feedback";
   }

   @Override
   public int getDetServiceId() {
      return 0x17;
   }

   @Override
   public Arguments getInternalArguments() {
      return new Arguments();
   }

   /** Reads the stored status from the feedback channel or buffer. */
   private void generateReadStatus(CStatements output, CPrimitiveVariable status) {
      final PVariableDataInstance pvdi = getVariableDataInstance();
      if (pvdi.getMappedFeedbackIPChannel() != null) {
         pvdi.getMappedFeedbackIPChannel().generateIPReceiveRead(this, output, null, new CVariable[] { status });
      } else {
         output.appendsn(status.assignValue(pvdi.getFeedbackStatusBuffer().getVariable()));
      }
   }

   /**
    * Without feedback channel or buffer (unconnected), RTE_E_UNCONNECTED is returned at once.
    */
   @Override
   protected void generateCFunctionImplementation() {
      final CPrimitiveVariable status = getStatusVariable();
      final PVariableDataInstance pvdi = getVariableDataInstance();
      if (isForceUnconnected() || (pvdi.getMappedFeedbackIPChannel() == null && pvdi.getFeedbackStatusBuffer() == null)) {
         function.appendsn(status.assignValue(IRteErrorCodes.RTE_E_UNCONNECTED));
      } else {
         final CPrimitiveVariable currentTask = AbstractExplicitCSAPIFunction.getCurrentTaskVariable(function);
         final CPrimitiveVariable currentEvent = AbstractExplicitPortAPIFunction.getCurrentEventVariable(function);
         function.appendsn(OsAPI.GetTaskID(currentTask));
         final DoWhileBlock waitLoop = function.doWhileBlock(status.isEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
         generateReadStatus(waitLoop, status);
         generateWaitPoint(waitLoop.ifBlock(status.isEqualTo(IRteErrorCodes.RTE_E_NO_DATA)), currentTask, currentEvent,
               status);
      }
      function.setReturn(status);
   }
}
