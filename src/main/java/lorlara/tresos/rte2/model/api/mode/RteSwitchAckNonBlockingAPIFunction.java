package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * Rte_SwitchAck without wait point: tells whether the last mode switch of the provided mode group
 * has been processed by all mode users (RTE_E_TRANSMIT_ACK), is still pending (RTE_E_NO_DATA) or
 * cannot be acknowledged because a mode user partition is not running (RTE_E_TIMEOUT).
 */
public class RteSwitchAckNonBlockingAPIFunction extends AbstractRteSwitchAPIFunction {

   /**
    * Registers the API as the switch acknowledgement API of the mode group.
    */
   public RteSwitchAckNonBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, RtePModeDeclarationGroupInstance mdgi) {
      super(swci, name, mdgi);
      mdgi.setSwitchAckAPIFunction(this);
   }

   @Override
   public String getAPIName() {
      return "SwitchAck";
   }

   @Override
   public Arguments getInternalArguments() {
      // The API takes no arguments; it only reports the acknowledgement state of the group.
      return new Arguments();
   }

   @Override
   protected void generateCFunctionImplementation() {
      final CPrimitiveVariable status = getStatusVariable();
      // The blocking subclass overrides this hook. The status must be fully generated before it
      // becomes the return value.
      generateSwitchAckStatus(status);
      function.setReturn(status);
   }

   /** Evaluates the status of the acknowledgement once. */
   protected void generateSwitchAckStatus(CPrimitiveVariable status) {
      getModeDeclarationGroupInstance().generateNonBlockingSwitchAck(this, function, status);
   }

   @Override
   public int getDetServiceId() {
      return 0x1D;
   }
}
