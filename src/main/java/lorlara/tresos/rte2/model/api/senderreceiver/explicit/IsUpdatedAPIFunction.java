/*
 * Generates the IsUpdated API of one required data element, which returns a boolean. It takes the
 * first available source in order: the mapped IsUpdated IP channel, the receive buffer's update
 * flag for this receiver, or the constant FALSE. Forced unconnected, only FALSE is returned. The
 * constructor registers the API on the receiver, so the IP channel can later count its executables
 * among the flag's readers.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

/**
 * Rte_IsUpdated: tells whether the receiver got new data since its last explicit read, from the
 * update flag of its receive buffer or from its IsUpdated channel.
 */
public class IsUpdatedAPIFunction extends AbstractExplicitSRAPIFunction {

   /**
    * Registers the API as the IsUpdated API of the receiver.
    */
   public IsUpdatedAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
      super(swci, name, rvdi);
      rvdi.setIsUpdatedApi(this);
   }

   @Override
   public RVariableDataInstance getVariableDataInstance() {
      return (RVariableDataInstance) super.getVariableDataInstance();
   }

   @Override
   public String getAPIName() {
      return "IsUpdated";
   }

   @Override
   public int getDetServiceId() {
      return 0x3A;
   }

   @Override
   public Arguments getInternalArguments() {
      return new Arguments();
   }

   @Override
   protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
      // The result is the boolean type whether or not the data is a pointer-to-array type.
      return ImplementationDataTypes.getInstance().getBoolean();
   }

   /** Without channel or update flag (unconnected), FALSE is returned. */
   @Override
   protected void generateCFunctionImplementation() {
      final RVariableDataInstance rvdi = getVariableDataInstance();
      // The IP channel is checked before the receive buffer, so a receiver that has both reads the
      // channel.
      if (!isForceUnconnected() && rvdi.getMappedIsUpdatedIPChannel() != null) {
         final CPrimitiveVariable isUpdated = (CPrimitiveVariable) function
               .addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(), "Rte_IsUpdated", CDefine.FALSE);
         rvdi.getMappedIsUpdatedIPChannel().generateIPReceiveRead(this, function, null, new CVariable[] { isUpdated });
         function.setReturn(isUpdated);
      } else if (!isForceUnconnected() && rvdi.getReceiveBuffer() != null && rvdi.getReceiveBuffer().getUpdateFlag(rvdi) != null) {
         // The update flag itself is returned as the value, with no local copy.
         function.setReturn(rvdi.getReceiveBuffer().getUpdateFlag(rvdi));
      } else {
         function.setReturn(CDefine.FALSE);
      }
   }
}
