package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * Rte_SwitchAck at a wait point: tells whether the last mode switch of the provided mode group has
 * been processed by all mode users. While the switch is pending (RTE_E_NO_DATA), the calling task
 * waits until the acknowledgement resolves the wait point (RTE_E_TRANSMIT_ACK) or the partition
 * shuts down.
 */
public class RteSwitchAckBlockingAPIFunction extends RteSwitchAckNonBlockingAPIFunction {

   public RteSwitchAckBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, RtePModeDeclarationGroupInstance mdgi) {
      super(swci, name, mdgi);
   }

   /**
    * The status of the acknowledgement is evaluated like by the non-blocking API; only while it is
    * pending the task waits at the wait point.
    */
   @Override
   protected void generateSwitchAckStatus(CPrimitiveVariable status) {
      super.generateSwitchAckStatus(status);
      // Only the RTE_E_NO_DATA status leads to a wait. Any other status from the non-blocking
      // evaluation is returned unchanged.
      final IfBlock pending = function.ifBlock(status.isEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
      final CPrimitiveVariable currentTask = AbstractExplicitCSAPIFunction.getCurrentTaskVariable(function);
      final CPrimitiveVariable currentEvent = getCurrentEventVariable(function);
      // GetTaskID stores the calling task in currentTask before the wait point, which needs both
      // the task and its event.
      pending.appendsn(OsAPI.GetTaskID(currentTask));
      // When the wait ends outside the wait point's own branch, the acknowledgement has arrived,
      // so the status becomes RTE_E_TRANSMIT_ACK.
      generateWaitPoint(pending, currentTask, currentEvent, status).elseBlock()
            .appendsn(status.assignValue(getConstantProvider().getETransmitAck()));
   }
}
