/*
 * Generates the sender-side feedback that follows a Com transmission result for a transformable
 * data element. The status is stored either in a partition-local feedback status buffer or through
 * a feedback inter-partition channel, and the send-completed and write-completed events are
 * triggered. Both paths store the status and trigger events only while the stored value is still
 * RTE_E_NO_DATA, that is, on the first notification. Later, a COM_STOPPED or TIMEOUT status for a
 * serialized transformable may still replace a stored soft transformer error, without triggering
 * the events again.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackStatusBuffer;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.Optional;

public interface ISendTransformableCallback extends ICallingContext {
  Transformable getTransformable();

  /**
   * Generate feedback transmission for intra-partition communication
   * @param output
   * @param statusValue
   * @param pvdi
   */
	default void generateIntraPartitionSendStatus(final CBlock output, final CDefine statusValue, final PVariableDataInstance pvdi) {
	  final FeedbackStatusBuffer rteStatusBuffer = pvdi.getFeedbackStatusBuffer();
	  
	  // Without a feedback status buffer nothing is generated.
	  if (rteStatusBuffer != null) {
	    final IfBlock ifFirstComNotification = output.ifBlock(rteStatusBuffer.getVariable().isEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
	    // The assignment is built once and appended twice: in the first-notification branch and in
	    // the override branch.
	    final ICValue fbBufferUpdate = rteStatusBuffer.getVariable().assignValue(statusValue);
	    ifFirstComNotification.appendsn(fbBufferUpdate);
	    
	    triggerCompletedEvents(ifFirstComNotification, pvdi);
	    
	    // A Com error overrides a previously stored soft transformer error
	    getErrorOverride(ifFirstComNotification, rteStatusBuffer.getVariable(), statusValue)
	    .ifPresent(ifBlock -> ifBlock.appendsn(fbBufferUpdate));
	  }
	}

	/**
	 * Returns an else-if on output that tests for RTE_E_SOFT_TRANSFORMER_ERROR, but only for
	 * COM_STOPPED or TIMEOUT on a serialized transformable; in every other case it returns empty
	 * and adds nothing. The check compares CDefine references with ==, so only those
	 * IRteErrorCodes constants themselves match.
	 */
	default Optional<IfBlock> getErrorOverride(final IfBlock output,
	                                           final CPrimitiveVariable feedbackBuffer, final CDefine statusValue) {
        if ((statusValue == IRteErrorCodes.RTE_E_COM_STOPPED || statusValue == IRteErrorCodes.RTE_E_TIMEOUT)
            && getTransformable().isSerialized()) {
            return Optional.of(output.elseIfBlock(feedbackBuffer.isEqualTo(IRteErrorCodes.RTE_E_SOFT_TRANSFORMER_ERROR)));
        }

        return Optional.empty();
    }

	/**
     * Generate feedback transmission for inter-partition communication
     * @param output
     * @param statusValue
     * @param pvdi
     */
    default void generateInterPartitionSendStatus(final CBlock output, final CDefine statusValue, final PVariableDataInstance pvdi) {
        final FeedbackIPChannel ipChannel = pvdi.getMappedFeedbackIPChannel();

        if (ipChannel != null) {
            final PrimitiveImplementationDataType channelDataType = ipChannel.getImplementationDataType();

            // The current channel value is first read into a local Rte_FeedbackStatus of the
            // channel's data type so that the generated code can compare it with RTE_E_NO_DATA.
            final CPrimitiveVariable tmpStatusVar = (CPrimitiveVariable) output.addLocalVariable(channelDataType,
                    "Rte_FeedbackStatus", null);

            ipChannel.generateIPReceiveRead(this, output, null, new CVariable[] {tmpStatusVar});

            final IfBlock ifFirstComNotification = output.ifBlock(tmpStatusVar.isEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
            ipChannel.generateIPSendWrite(this, ifFirstComNotification, null, new ICValue[] {statusValue});

            triggerCompletedEvents(ifFirstComNotification, pvdi);

            // A Com error overrides a previously stored soft transformer error
            getErrorOverride(ifFirstComNotification, tmpStatusVar, statusValue)
            .ifPresent(ifBlock -> ipChannel.generateIPSendWrite(this, ifBlock, null, new ICValue[] {statusValue}));
        }
    }

    /**
     * The send-completed event is optional and checked for null; every write-completed event is
     * triggered as well, all for this context's partition.
     */
    default void triggerCompletedEvents(final CBlock output, final PVariableDataInstance pvdi) {
        if (pvdi.getDataSendCompletedEvent() != null) {
            output.appendsn(pvdi.getDataSendCompletedEvent().triggerEvent(getPartition()));
        }
        for (final DataWriteCompletedEventInstance dwceInstance : pvdi.getDataWriteCompletedEvent()) {
          output.appendsn(dwceInstance.triggerEvent(getPartition()));
        }
      }
}
