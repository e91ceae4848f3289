/*
 * Generates the C body of the invalidate API for one provided data element. When connected, it
 * picks the invalid value (or a flat zero initialization of the implementation data type) and
 * assigns it to the receive buffer of each buffer write request, grouped by lock. It then raises
 * the data received events and emits an invalidate call for each intra-partition send signal. The
 * status variable is returned on every path.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.helpers.types.AbstractDataAccessRequest;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.AbstractImplicitSRAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Rte_Invalidate of a last-is-best sender with an invalidation policy: writes the invalid value
 * (zero without one) to the receive buffers as Rte_Write writes a value, a KEEP receiver getting
 * status RTE_E_INVALID, and invalidates the COM signals of the data.
 */
public class InvalidateAPIFunction extends AbstractExplicitSRAPIFunction {

   public InvalidateAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
      super(swci, name, pvdi);
   }

   @Override
   public PVariableDataInstance getVariableDataInstance() {
      return (PVariableDataInstance) super.getVariableDataInstance();
   }

   @Override
   public String getAPIName() {
      return "Invalidate";
   }

   @Override
   public int getDetServiceId() {
      return 0x16;
   }

   @Override
   public Arguments getInternalArguments() {
      return new Arguments();
   }

   /** Unconnected, nothing is written and RTE_E_OK returned. */
   @Override
   protected void generateCFunctionImplementation() {
      final CPrimitiveVariable status = getStatusVariable();
      final PVariableDataInstance pvdi = getVariableDataInstance();
      if (!isForceUnconnected() && pvdi.isConnected()) {
         // A null result means the element defines no invalid value, so the zero initialization
         // value of its implementation data type is used in its place.
         final LeafValue pInvalid = pvdi.getInvalid(APIOperationStatus.getOkStatus());
         final LeafValue invalid = pInvalid != null ? pInvalid
               : new LeafValue(VariableDescriptor.FLAT, pvdi.getImplementationDataType().getZeroInitializationValue());
         // No data variable is passed because the invalid value is assigned directly below; the
         // request only serves to derive the buffer access requests, with an empty set of direct
         // data handle accesses.
         final RteSendWriteRequest request = new RteSendWriteRequest(pvdi, null, status, isNoInterruptLockingRequired(), null,
               Collections.emptySet());
         for (Map.Entry<AbstractDataAccessRequest.ReceiveBufferLockInfo, Collection<RteSendWriteRequest.BufferWriteRequest>> group
                  : AbstractImplicitSRAPIFunction.createReceiveBufferAccessGroups(request.getBufAccessReqs()).entrySet()) {
            // When no interrupt locking is required, the writes go straight into the function
            // body; otherwise each lock group gets its own generated lock block, so buffers
            // sharing a lock are written under one lock.
            final CStatements locked = isNoInterruptLockingRequired() ? function : group.getKey().generate(function);
            for (RteSendWriteRequest.BufferWriteRequest bufferWrite : group.getValue()) {
               final ReceiveBufferInstance rb = bufferWrite.getRvdi().getReceiveBuffer();
               // findLeaf resolves the receive buffer variable against the invalid value's
               // descriptor, so the assignment targets the matching part of the buffer variable.
               locked.appendsn(invalid.vd.findLeaf(rb.getVariable()).assignValue(invalid.value));
               // Only a receiver with policy KEEP is told the value is invalid; receivers with any
               // other policy get RTE_E_OK with the invalid value in the buffer.
               rb.assignStatus(locked, HandleInvalidEnum.KEEP.equals(bufferWrite.getRvdi().getInvalidationPolicy())
                     ? IRteErrorCodes.RTE_E_INVALID : IRteErrorCodes.RTE_E_OK);
               // Setting the update flag lets the receiver's IsUpdated report the invalidation as
               // new data.
               rb.assignUpdateFlag(locked, CDefine.TRUE);
            }
         }
         // Events are generated only when at least one buffer write was emitted, so a sender with
         // no local buffer receivers triggers none here.
         if (!request.getBufAccessReqs().isEmpty()) {
            pvdi.generateDataReceivedEvents(function);
         }
         final boolean byRte = IntermediateModel.getInstance().getEcucAccessor().rte.isInterECUInvalidationHandledByRte();
         for (SendSignal signal : pvdi.getIntraPartitionSendSignals()) {
            // Each invalidate call is wrapped in a block that runs only while the partition is
            // active; byRte tells the signal whether the RTE handles inter-ECU invalidation.
            signal.generateInvalidateSignalCall(new RtePartitionIfActiveBlock(function, getPartition()), status, byRte,
                  signal.getBufferType(pvdi.getImplementationDataType()));
         }
      }
      function.setReturn(status);
   }
}
