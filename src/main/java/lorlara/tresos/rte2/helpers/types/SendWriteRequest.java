/*
 * Models one explicit write of a data value from a provided port and splits it into per-target
 * sub-requests that generate C code. The constructor walks the connected receivers: a receiver
 * with a receive queue yields a QueueSendRequest, and one mapped to an IP channel other than a
 * SenderIdIPChannel yields an IPSendWriteRequest. Each directly accessed data handle buffer adds a
 * DirectDataHandleBufferWriteRequest, and each channel mapped to the sender adds another IP
 * request. The inner classes are non-static and read the outer request's sender instance, data and
 * invalid value, converting the data per receiver through getIntraEcuMappedData.
 */
package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.RteRipsStartStopBlock;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.SenderIdIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.EventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

public class SendWriteRequest extends AbstractDataAccessRequest {
	
	/**
	 * Send over one IP channel, built either for a connected receiver or for a channel mapped
	 * directly to the sender; both kinds carry the sender's invalidation policy.
	 */
	public class IPSendWriteRequest extends AbstractIPAccessRequest {
		public final HandleInvalidEnum invalidationPolicySender;
		public final HandleInvalidEnum invalidationPolicyReceiver;
		/**
		 * Data-received events to fire after a successful send; the linked set keeps their
		 * insertion order and drops duplicates, and it stays empty for channel-built requests.
		 */
		private final Set<DataReceivedEventInstance> m_events = new LinkedHashSet<>();
		private final Partition m_srcPartition;
		
		private IPSendWriteRequest(AbstractRVariableDataInstance<?> rvdi, Partition srcPartition) {
			super(rvdi);
			this.invalidationPolicyReceiver = rvdi.getInvalidationPolicy();
			this.invalidationPolicySender = SendWriteRequest.this.getVdi().getInvalidationPolicy();
			
			m_events.addAll(rvdi.getDataReceivedEvents());
			m_srcPartition = srcPartition;
		}
		
		/**
		 * With no receiver instance, the receiver policy is NONE and no events are collected, so
		 * generateIPSendRequest takes the direct path unless the channel is queued.
		 */
		private IPSendWriteRequest(VariableDataIPChannel ipChn, Partition srcPartition) {
			super(ipChn);
			this.invalidationPolicyReceiver = HandleInvalidEnum.NONE;
			this.invalidationPolicySender = SendWriteRequest.this.getVdi().getInvalidationPolicy();
			
			m_srcPartition = srcPartition;
		}
		
		public LeafValue getInvalid() {
			return SendWriteRequest.this.invalidValue;
		}
		
		/**
		 * With receiver events or a queue, the send result goes to a local status so events fire
		 * only on success and the caller's status becomes E_LIMIT otherwise, and the next send
		 * does not overwrite it; else the send writes straight into the caller's status.
		 */
		public void generateIPSendRequest(ICallingContext context, CStatements statements, CPrimitiveVariable statusVariable) {
			if (!m_events.isEmpty() || ipChn.isQueued()) {
				CBlock block = statements.block();
				// local status is only needed when events have to be triggered
				CPrimitiveVariable requestStatus = (CPrimitiveVariable)block.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_SingleQueueStatus", context.getConstantProvider().getEOk());
				
				ipChn.generateSRIPSendWrite(context, block, getData(), requestStatus);
				
				// SMC channels are checked against the constant provider's E_OK, other channels
				// against the IStdErrorCodes E_OK value.
				IfBlock ifBlock = block.ifBlock(requestStatus.isEqualTo(ipChn.isSmcChannel() ? context.getConstantProvider().getEOk() : IStdErrorCodes.E_OK));
				
				EventActivator eventActivator = new EventActivator(m_srcPartition, m_events);
				eventActivator.triggerEvents(context, ifBlock);
				
				ifBlock.elseBlock().appendsn(statusVariable.assignValue(context.getConstantProvider().getELimit()));
			} else {
				ipChn.generateSRIPSendWrite(context, statements, getData(), statusVariable);
			}
		}
		
		
		
		/**
		 * Hash and equality depend only on the channel, so requests built for different receivers
		 * that are mapped to the same channel compare equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ipChn.hashCode();
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			IPSendWriteRequest other = (IPSendWriteRequest)obj;
			if (!ipChn.equals(other.ipChn))
				return false;
			return true;
		}

		@Override
		public CVariable getData() {
			return SendWriteRequest.this.getIntraEcuMappedData(getRvdi());
		}
	}
	
	/**
	 * Write that goes straight into a data handle buffer; the request is bound to the buffer's
	 * reference receiver.
	 */
	public class DirectDataHandleBufferWriteRequest extends AbstractBufferAccessRequest {
		
		public final DataHandleVariable dhv;

		private DirectDataHandleBufferWriteRequest(DataHandleVariable directAccessedDHB) {
			super(directAccessedDHB.getReferenceRVdi());
			
			dhv = directAccessedDHB;
		}

		@Override
		public CVariable getData() {
			return SendWriteRequest.this.getIntraEcuMappedData(getRvdi());
		}
	}
	
	public class QueueSendRequest extends AbstractQueueAccessRequest {
		
		private final Set<DataReceivedEventInstance> m_events = new LinkedHashSet<>();
		private final Partition m_srcPartition;
		
		private QueueSendRequest(AbstractRVariableDataInstance<?> rvdi, Partition srcPartition) {
			super(rvdi);
			m_events.addAll(rvdi.getDataReceivedEvents());
			m_srcPartition = srcPartition;
		}
		
		/**
		 * Declares a local status set to E_OK, enqueues inside the lock returned by generateLock,
		 * then fires events on E_OK or sets the caller's status to E_LIMIT; on success the
		 * caller's status is left as it was.
		 */
		public void generateEnqueue(CStatements statements, ICallingContext context, CPrimitiveVariable statusVariable) {
			CStatements block = statements.block();
			CPrimitiveVariable requestStatus = (CPrimitiveVariable)block.blockify().addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_SingleQueueStatus", context.getConstantProvider().getEOk());
			
			// The enqueue goes into the statements returned here, so it runs under the lock chosen
			// from the data consistency and the queue's OS resource.
			CStatements innerBlock = generateLock(block, getDataConsistency(), receiveQueue.getOsResource(), SendWriteRequest.this.getVdi(), RteRipsStartStopBlock.APIType.EXPLICIT_WRITE);
			receiveQueue.generateEnqueue(innerBlock, getData(), null, requestStatus, context.getConstantProvider(), null);
			
			IfBlock ifBlock = block.ifBlock(requestStatus.isEqualTo(context.getConstantProvider().getEOk()));
			
			EventActivator eventActivator = new EventActivator(m_srcPartition, m_events);
			eventActivator.triggerEvents(context, ifBlock);
			
			ifBlock.elseBlock().appendsn(statusVariable.assignValue(context.getConstantProvider().getELimit()));
		}
		
		/**
		 * Hash and equality are keyed on the receive queue alone, so two requests for the same
		 * queue are equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getRvdi().getReceiveQueue().hashCode();
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			QueueSendRequest other = (QueueSendRequest)obj;
			if (!receiveQueue.equals(other.receiveQueue))
				return false;
			return true;
		}

		@Override
		public CVariable getData() {
			return SendWriteRequest.this.getIntraEcuMappedData(getRvdi());
		}
	}
	
	/**
	 * A comparator for QueueSendRequest's. Order is according to DataConsistency Ordinal, from lowest to highest.
	 */
	public static class QueueSendRequestComparator implements Comparator<QueueSendRequest> {

		@Override
		public int compare(QueueSendRequest first, QueueSendRequest second) {
			// Ordinals are never negative, so the unsigned compare orders them as a signed compare
			// would, for example ordinal 0 before ordinal 2.
			return Integer.compareUnsigned(first.getDataConsistency().ordinal(), second.getDataConsistency().ordinal());
		}
	}
	
	/**
	 * Invalid value of the sender, queried with an OK status and read by
	 * IPSendWriteRequest.getInvalid.
	 */
	protected final LeafValue invalidValue;
	
	private final Set<DirectDataHandleBufferWriteRequest> directDHBAccessReqs = new LinkedHashSet<>();
	
	public SendWriteRequest(AbstractPVariableDataInstance<?> pvdi, CVariable data, CPrimitiveVariable status, boolean noInterruptLockRequired, CoherencyGroup coherencyGroup, Set<DataHandleVariable> directAccessedDHBs) {
		// The base class receives the inverse flag, meaning an interrupt lock is required.
		super(data, status, pvdi, !noInterruptLockRequired, coherencyGroup);
		this.invalidValue = pvdi.getInvalid(APIOperationStatus.getOkStatus());
		
		for (AbstractRVariableDataInstance<?> rvdi : pvdi.getConnectedVariableDataInstances()) {
			// Both checks are independent, so a receiver with a queue and a mapped IP channel
			// yields one request of each kind.
			if (rvdi.getReceiveQueue() != null)
				queueAccessReqs.add(new QueueSendRequest(rvdi, pvdi.getPortInstance().getParent().getPartition()));
			if (rvdi.getMappedIPChannel() != null && !(rvdi.getMappedIPChannel() instanceof SenderIdIPChannel))
				ipAccessReqs.add(new IPSendWriteRequest(rvdi, pvdi.getPortInstance().getParent().getPartition()));
		}
		
		directAccessedDHBs.forEach(dhb -> {
			directDHBAccessReqs.add(new DirectDataHandleBufferWriteRequest(dhb));
		});
		
		// These channels hang off the sender instance, so the resulting requests have no receiver
		// and no events.
		pvdi.getMappedIPChannels().forEach(interEcuIPChn ->
			ipAccessReqs.add(new IPSendWriteRequest(interEcuIPChn, pvdi.getPortInstance().getParent().getPartition())));
	}
	
	@Override
	public Set<IPSendWriteRequest> getIPAccessReqs() {
		return (Set<IPSendWriteRequest>)super.getIPAccessReqs();
	}
	
	@Override
	public Stream<IPSendWriteRequest> getIPAccessReqs(boolean comChannels) {
		return (Stream<IPSendWriteRequest>)super.getIPAccessReqs(comChannels);
	}
	
	@Override
	public Stream<QueueSendRequest> getQueueAccessReqs() {
		return (Stream<QueueSendRequest>)super.getQueueAccessReqs();
	}
	
	public Set<DirectDataHandleBufferWriteRequest> getDirectDHBAccessReqs() {
		return directDHBAccessReqs;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + data.hashCode();
		result = prime * result + vdi.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SendWriteRequest other = (SendWriteRequest)obj;
		if (!data.equals(other.data))
			return false;
		if (!vdi.equals(other.vdi))
			return false;
		return true;
	}
	
	@Override
	public AbstractPVariableDataInstance<?> getVdi() {
		return (AbstractPVariableDataInstance<?>)vdi;
	}
	
	/**
	 * Lets each receiver supply its own view of the written data; with a null receiver the
	 * unconverted data is used.
	 */
	protected CVariable getIntraEcuMappedData(AbstractRVariableDataInstance<?> rvdi) {
		return rvdi != null 
				? rvdi.getIntraEcuMappedPrimitive(getVdi(), data) 
				: data;
	}
}
