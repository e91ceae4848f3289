package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.helpers.types.AbstractDataAccessRequest;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.AbstractImplicitSRAPIFunction;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Rte_Write of a last-is-best sender: passes the data to all receivers (buffers, IP channels,
 * COM). The data is also written directly into the data handle variables that implicit accesses
 * share with this writer.
 */
public class WriteAPIFunction extends AbstractSendWriteAPIFunction {

   /**
    * A set keeps each variable once, and its insertion order fixes the order of the generated
    * writes.
    */
   @XmlElementWrapper(name = "directDataHandleBufferAccesses")
   @XmlElement(name = "dataHandleVariableRef")
   @XmlIDREF
   private final Set<DataHandleVariable> m_directDataHandleBufferAccesses = new LinkedHashSet<>();

   public WriteAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
      super(swci, name, pvdi);
   }

   @Override
   public String getAPIName() {
      return "Write";
   }

   @Override
   public int getDetServiceId() {
      return 0x14;
   }

   /**
    * Lets this writer write the data handle variable directly; the variable then has this API's
    * partition as explicit writer.
    *
    * @return true if the variable was not yet written by this API
    */
   public boolean addDirectDataHandleBufferAccess(DataHandleVariable dhv) {
      // A duplicate returns false and does not register the writer partition again.
      if (!m_directDataHandleBufferAccesses.add(dhv)) {
         return false;
      }
      dhv.setWriterPartition(getPartition(), true, true);
      return true;
   }

   /**
    * The shared data handle variables are written (under an interrupt lock unless the API needs
    * none), then the data is sent.
    */
   @Override
   protected void generateConnectedSendWrite(PVariableDataInstance pvdi, Argument data, CPrimitiveVariable status) {
      if (!m_directDataHandleBufferAccesses.isEmpty()) {
         // All direct writes share one critical section, so a reader never sees only some of them
         // updated.
         final CStatements dhvWrites = isNoInterruptLockingRequired() ? function : RteAPI.criticalSectionBlock(function);
         m_directDataHandleBufferAccesses.forEach(dhv -> dhvWrites.appendsn(dhv.getValue().assignValue(data.getCVariable())));
      }
      // The same set of direct variables is handed to the request, unlike Invalidate, which passes
      // an empty one.
      final RteSendWriteRequest request = new RteSendWriteRequest(pvdi, data.getCVariable(), status,
               isNoInterruptLockingRequired(), null, m_directDataHandleBufferAccesses);
      generateReceiveBufferWrites(request);
      generateNvRamBlockWrites(request);
      // Events are raised only when a local buffer or RAM block element was written. A send that
      // only goes to COM raises none here.
      if (!request.getBufAccessReqs().isEmpty() || !request.ramBlockElemWriteReqs.isEmpty()) {
         pvdi.generateDataReceivedEvents(function);
      }
      // The send comes last, after the local writes and their events.
      pvdi.generateSend(this, function, data, null, isNoInterruptLockingRequired(), status);
   }

   /**
    * Writes the receive buffers of the receivers in the sender's partition, grouped by their
    * lock: a value passing the filter of the receiver is stored with status RTE_E_OK and the
    * update flag set.
    */
   private void generateReceiveBufferWrites(RteSendWriteRequest request) {
      for (Map.Entry<AbstractDataAccessRequest.ReceiveBufferLockInfo, Collection<RteSendWriteRequest.BufferWriteRequest>> group
               : AbstractImplicitSRAPIFunction.createReceiveBufferAccessGroups(request.getBufAccessReqs()).entrySet()) {
         final CStatements locked = isNoInterruptLockingRequired() ? function : group.getKey().generate(function);
         for (RteSendWriteRequest.BufferWriteRequest bufferWrite : group.getValue()) {
            final ReceiveBufferInstance rb = bufferWrite.getRvdi().getReceiveBuffer();
            final DataFilter filter = rb.getDataFilter();
            // A NEVER filter skips the buffer entirely: no value, no status and no update flag are
            // written.
            if (!filter.isNever()) {
               // The value, status and flag are written only inside the block where the filter
               // passes.
               final CStatements passed = filter.generateFilterCondition(this, locked, bufferWrite.getData());
               passed.appendsn(rb.getVariable().assignValue(bufferWrite.getData()));
               rb.assignStatus(passed, IRteErrorCodes.RTE_E_OK);
               rb.assignUpdateFlag(passed, CDefine.TRUE);
            }
         }
      }
   }

   /**
    * Writes the NV RAM block elements the receivers are mapped to, then marks each RAM block as
    * changed for the NvM and calls its dirty flag runnable.
    */
   private void generateNvRamBlockWrites(RteSendWriteRequest request) {
      // The early return avoids generating an empty critical section.
      if (request.ramBlockElemWriteReqs.isEmpty()) {
         return;
      }
      // All element assignments share this one critical section.
      final CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(function);
      final Map<NvRamBlock, RVariableDataInstance> blocks = new LinkedHashMap<>();
      for (RteSendWriteRequest.RamBlockElementWriteRequest write : request.ramBlockElemWriteReqs) {
         NvRamBlock.generateRamBlockElementAssignment(null, function, criticalSection, write);
         // Each block is kept once, with its first receiver. For example, three element writes
         // into two blocks give two status calls and two dirty flag calls.
         blocks.putIfAbsent(write.getRvdi().getNvRamBlock(), write.getRvdi());
      }
      for (Map.Entry<NvRamBlock, RVariableDataInstance> block : blocks.entrySet()) {
         // The block is marked changed only after all of its elements have been written.
         block.getKey().callNvmSetRamBlockStatus(function);
         block.getKey().generateDirtyFlagRunnableDirectCall(function, block.getValue());
      }
   }
}
