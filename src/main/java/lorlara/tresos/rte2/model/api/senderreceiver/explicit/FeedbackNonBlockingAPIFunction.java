package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

/**
 * Rte_Feedback without wait point: returns the transmission status of the last write as the
 * feedback channel or buffer holds it (RTE_E_NO_DATA while pending, RTE_E_TRANSMIT_ACK when
 * acknowledged, RTE_E_COM_STOPPED or RTE_E_TIMEOUT on errors).
 */
public class FeedbackNonBlockingAPIFunction extends AbstractExplicitSRAPIFunction {

   /**
    * Registers the API as the feedback API of the sender.
    */
   public FeedbackNonBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
      super(swci, name, pvdi);
      // Registering here makes this API's executables the consumers of the sender's feedback
      // channel.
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
   protected void generateReadStatus(CStatements output, CPrimitiveVariable status) {
      final PVariableDataInstance pvdi = getVariableDataInstance();
      // When a feedback channel exists it takes precedence over the buffer, even if both are set.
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
      // Forced unconnected wins even when a channel or buffer exists.
      if (isForceUnconnected() || (pvdi.getMappedFeedbackIPChannel() == null && pvdi.getFeedbackStatusBuffer() == null)) {
         function.appendsn(status.assignValue(IRteErrorCodes.RTE_E_UNCONNECTED));
      } else {
         generateConnectedFeedback(status);
      }
      // The status is returned on every path.
      function.setReturn(status);
   }

   /** Returns the stored status as it is. */
   protected void generateConnectedFeedback(CPrimitiveVariable status) {
      // This is an overridable hook; here the stored status is returned unchanged.
      generateReadStatus(function, status);
   }
}
