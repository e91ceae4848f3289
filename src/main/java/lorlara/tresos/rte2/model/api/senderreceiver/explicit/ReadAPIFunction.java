package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.helpers.types.RteReceiveReadRequest;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.Collections;

/**
 * Rte_Read of last-is-best data: copies the current value (from the data handle variable, the
 * receive buffer, the IP channel, the NV RAM block, COM or the RIPS plug-in holding the data) and
 * returns its status, overruled by the error of the inverse transformer chain of serialized data.
 */
public class ReadAPIFunction extends AbstractReadAPIFunction {

   private static final String ARGUMENT_DATA = "data";

   public ReadAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
      super(swci, name, rvdi);
   }

   @Override
   public String getAPIName() {
      return "Read";
   }

   @Override
   public int getDetServiceId() {
      return 0x1A;
   }

   /**
    * Unconnected, the data gets the receive buffer holding the init value (or the init value where
    * there is no buffer) and RTE_E_UNCONNECTED is returned.
    */
   @Override
   protected void generateCFunctionImplementation() {
      final CPrimitiveVariable status = getStatusVariable();
      final CVariable data = function.getArguments().get(ARGUMENT_DATA).getCVariable();
      final RVariableDataInstance rvdi = getVariableDataInstance();
      final DataHandleVariable dhv = getDirectDataHandleBufferAccess();
      // When unconnected, the data still gets a defined value.
      if (isForceUnconnected() || !rvdi.isConnected()) {
         final ReceiveBufferInstance rb = rvdi.getReceiveBuffer();
         // The receive buffer is used when there is one; otherwise the init value is assigned
         // directly.
         function.appendsn(data.assignValue(rb != null ? rb.getVariable() : rvdi.getActualInitValue(true)));
         function.appendsn(status.assignValue(IRteErrorCodes.RTE_E_UNCONNECTED));
      } else if (rvdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
         // The RIPS plug-in fills the data itself, and its return value becomes the status.
         function.appendsn(status.assignValue(RIPSApi.callRteRipsRead(rvdi, data, status.getDataType())));
      } else if (dhv != null) {
         // The value is copied from the data handle variable that the writer writes directly.
         // Neither the buffer nor the channel is read.
         function.appendsn(data.assignValue(dhv.getValue()));
      } else {
         final RteReceiveReadRequest request = new RteReceiveReadRequest(rvdi, data, status,
               isNoInterruptLockingRequired(), null);
         // A single request is passed, so the status reflects only this element.
         function.appendsn(generateRead(this, function, Collections.singleton(request), m_transformerError, false, null));
         if (rvdi.hasSerializedProvider()) {
            // the transformer error of the inverse chain overrules the status of the data
            XfrmUtils.generateSerializerErrorPrioritization(null, function, XfrmUtils.getErrorVariable(function), status, null,
                  null, IRteErrorCodes.RTE_E_MAX_AGE_EXCEEDED, rvdi.getXfrmHigherPriorityErrorCode());
         }
      }
      function.setReturn(status);
   }
}
