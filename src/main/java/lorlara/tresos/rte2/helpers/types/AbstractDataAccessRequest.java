package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.RteRipsStartStopBlock;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

/**
 * One access (a read or a write) of a data element, split into the accesses of the IP channels,
 * receive queues and buffers the data travels through. Subclasses collect these parts in their
 * constructors.
 */
public abstract class AbstractDataAccessRequest {

	/**
	 * Access of the IP channel that connects the data element with a receiver (or, without a
	 * receiver, with the COM stack of another partition).
	 */
	public abstract class AbstractIPAccessRequest {
		/**
		 * The part classes are inner classes, so each part belongs to one request and reads its
		 * status and interrupt-lock flag.
		 */
		public final VariableDataIPChannel ipChn;
		private final AbstractRVariableDataInstance<?> m_rvdi;

		protected AbstractIPAccessRequest(AbstractRVariableDataInstance<?> rvdi) {
			m_rvdi = rvdi;
			ipChn = rvdi.getMappedIPChannel();
		}

		protected AbstractIPAccessRequest(VariableDataIPChannel ipChn) {
			// A channel created this way has no receiver, and getRvdi returns null.
			m_rvdi = null;
			this.ipChn = ipChn;
		}

		/** @return the receiver the channel leads to, or null for a channel to the COM stack */
		public AbstractRVariableDataInstance<?> getRvdi() {
			return m_rvdi;
		}

		/** @return the status variable of the whole request, may be null */
		public CPrimitiveVariable getStatus() {
			return status;
		}

		/** @return the data as transported by the channel */
		public abstract CVariable getData();
	}

	/**
	 * Access of a buffer that belongs to one receiver.
	 */
	public abstract class AbstractBufferAccessRequest {
		private final AbstractRVariableDataInstance<?> m_rvdi;

		protected AbstractBufferAccessRequest(AbstractRVariableDataInstance<?> rvdi) {
			m_rvdi = rvdi;
		}

		/** @return the receiver the buffer belongs to */
		public AbstractRVariableDataInstance<?> getRvdi() {
			return m_rvdi;
		}

		/** @return the status variable of the whole request, may be null */
		public CPrimitiveVariable getStatus() {
			return status;
		}

		/** @return the data as stored in the buffer */
		public abstract CVariable getData();
	}

	/**
	 * Access of the receive buffer of a receiver, protected as its data consistency mechanism
	 * demands.
	 */
	public abstract class AbstractReceiveBufferAccessRequest extends AbstractBufferAccessRequest {

		protected AbstractReceiveBufferAccessRequest(AbstractRVariableDataInstance<?> rvdi) {
			super(rvdi);
		}

		/** @return the receive buffer of the receiver */
		public ReceiveBufferInstance getReceiveBuffer() {
			return getRvdi().getReceiveBuffer();
		}

		/** @return the data consistency mechanism of the receive buffer */
		public DataConsistencyMechanismType getDataConsistency() {
			return getReceiveBuffer().getDataConsistencyMechanism();
		}

		/** @return the lock this access needs; accesses with equal lock infos can share one lock */
		public ReceiveBufferLockInfo getLockInfo() {
			// A new info is built on each call. Grouping relies on its value equality, not on
			// identity.
			return new ReceiveBufferLockInfo(getDataConsistency(), getReceiveBuffer().getOsResource(), interruptLockRequired);
		}

		/**
		 * Hash and equals use only the receive buffer. A set of these requests therefore holds one
		 * entry per buffer, even when several receivers share it.
		 */
		@Override
		public int hashCode() {
			return getReceiveBuffer().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			// Receivers sharing one receive buffer need one access only.
			if (this == obj)
				return true;
			// The check compares classes rather than using instanceof, so different subclasses
			// accessing the same buffer stay distinct.
			if (obj == null || getClass() != obj.getClass())
				return false;
			return getReceiveBuffer().equals(((AbstractReceiveBufferAccessRequest) obj).getReceiveBuffer());
		}
	}

	/**
	 * Access of the receive queue of a receiver.
	 */
	public abstract class AbstractQueueAccessRequest {
		public final ReceiveQueueInstance receiveQueue;
		private final AbstractRVariableDataInstance<?> m_rvdi;

		protected AbstractQueueAccessRequest(AbstractRVariableDataInstance<?> rvdi) {
			m_rvdi = rvdi;
			receiveQueue = rvdi.getReceiveQueue();
		}

		/** @return the receiver the queue belongs to */
		public AbstractRVariableDataInstance<?> getRvdi() {
			return m_rvdi;
		}

		/** @return the data consistency mechanism of the receive queue */
		public DataConsistencyMechanismType getDataConsistency() {
			return receiveQueue.getDataConsistencyMechanism();
		}

		/** @return the data as stored in the queue */
		public abstract CVariable getData();
	}

	/**
	 * The lock a receive buffer access needs. Used as key to group accesses that can share one
	 * lock.
	 */
	public static final class ReceiveBufferLockInfo {
		private final DataConsistencyMechanismType m_dataConsistency;
		private final OsResource m_resource;
		private final boolean m_intLock;

		private ReceiveBufferLockInfo(DataConsistencyMechanismType dataConsistency, OsResource resource, boolean interruptLockRequired) {
			m_dataConsistency = dataConsistency;
			// The resource is kept only for OS resource consistency, and the interrupt flag only
			// for ISR consistency. As a result, two buffers without consistency but with different
			// resources get equal infos and share one group.
			m_resource = dataConsistency == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY ? resource : null;
			m_intLock = dataConsistency == DataConsistencyMechanismType.ISRDATACONSISTENCY && interruptLockRequired;
		}

		/**
		 * Wraps the given statements into the lock block. Buffers without data consistency and
		 * buffers whose consistency the RIPS plug-in provides need no lock.
		 *
		 * @param statements the statements to protect
		 * @return the statements inside the lock block
		 */
		public CStatements generate(CStatements statements) {
			// At most one of the resource and the interrupt flag is set, because they depend on
			// different mechanisms. For RIPS and other mechanisms the statements come back
			// unwrapped.
			if (m_resource != null) {
				return OsAPI.criticalResourceBlock(statements, m_resource);
			}
			if (m_intLock) {
				return RteAPI.criticalSectionBlock(statements);
			}
			return statements;
		}

		@Override
		public int hashCode() {
			// The hash uses the normalised fields, so it agrees with equals.
			return Objects.hash(m_dataConsistency, m_resource, m_intLock);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;
			ReceiveBufferLockInfo other = (ReceiveBufferLockInfo) obj;
			return m_dataConsistency == other.m_dataConsistency && Objects.equals(m_resource, other.m_resource)
					&& m_intLock == other.m_intLock;
		}
	}

	/** The accessed data (the source of a write, the destination of a read). */
	public final CVariable data;
	/** The status variable of the access, may be null. */
	public final CPrimitiveVariable status;
	/** The coherency group the access belongs to, or null. */
	public final CoherencyGroup coherencyGroup;
	protected final AbstractVariableDataInstance<?> vdi;
	protected final boolean interruptLockRequired;

	/**
	 * Linked sets keep the order in which subclasses add the parts, so the code is generated in
	 * that order. Duplicates are dropped by each part's own equality.
	 */
	protected final Set<AbstractIPAccessRequest> ipAccessReqs = new LinkedHashSet<>();
	protected final Set<AbstractQueueAccessRequest> queueAccessReqs = new LinkedHashSet<>();

	/**
	 * @param data the accessed data
	 * @param status the status variable, may be null
	 * @param vdi the accessing data element
	 * @param interruptLockRequired false if the access cannot be interrupted, so that interrupt
	 *        locks can be left out
	 * @param coherencyGroup the coherency group of the access, or null
	 */
	protected AbstractDataAccessRequest(CVariable data, CPrimitiveVariable status, AbstractVariableDataInstance<?> vdi,
			boolean interruptLockRequired, CoherencyGroup coherencyGroup) {
		this.data = data;
		this.status = status;
		this.vdi = vdi;
		this.interruptLockRequired = interruptLockRequired;
		this.coherencyGroup = coherencyGroup;
	}

	/** @return the accessing data element */
	public AbstractVariableDataInstance<?> getVdi() {
		return vdi;
	}

	/** @return the IP channel accesses */
	public Set<? extends AbstractIPAccessRequest> getIPAccessReqs() {
		return ipAccessReqs;
	}

	/**
	 * @param comChannels true for the channels that also lead to the COM stack, whose accesses need
	 *        their own locks; false for the other channels
	 * @return the selected IP channel accesses
	 */
	public Stream<? extends AbstractIPAccessRequest> getIPAccessReqs(boolean comChannels) {
		// True selects the channels that have COM IP channels or send transformables; false
		// selects all the others.
		return ipAccessReqs.stream().filter(req -> isComChannel(req.ipChn) == comChannels);
	}

	/** @return the receive queue accesses */
	public Stream<? extends AbstractQueueAccessRequest> getQueueAccessReqs() {
		return queueAccessReqs.stream();
	}

	/** @return true if the access reaches at least one receive queue */
	public boolean hasQueueAccessReqs() {
		return !queueAccessReqs.isEmpty();
	}

	/**
	 * Adds the lock the data consistency mechanism demands around an access.
	 *
	 * @param statements where the lock block is added
	 * @param dataConsistency the data consistency mechanism of the accessed buffer or queue
	 * @param resource the OS resource of the accessed buffer or queue
	 * @param lockedVdi the data element whose RIPS plug-in provides consistency
	 * @param apiType the kind of access for the RIPS plug-in
	 * @return the statements inside the lock block
	 */
	protected CStatements generateLock(CStatements statements, DataConsistencyMechanismType dataConsistency, OsResource resource,
			AbstractVariableDataInstance<?> lockedVdi, RteRipsStartStopBlock.APIType apiType) {
		switch (dataConsistency) {
		case ISRDATACONSISTENCY:
			// Accesses that cannot be interrupted skip the interrupt lock.
			return interruptLockRequired ? RteAPI.criticalSectionBlock(statements) : statements;
		case OSRESOURCEDATACONSISTENCY:
			return OsAPI.criticalResourceBlock(statements, resource);
		case RIPSDATACONSISTENCY:
			return RIPSApi.createRteRipsStartStopBlock(statements, lockedVdi, apiType);
		// Mechanisms without a case add no lock.
		default:
			return statements;
		}
	}

	private static boolean isComChannel(VariableDataIPChannel ipChn) {
		// One COM IP channel or one send transformable is enough for a channel to count as leading
		// to the COM stack.
		return !ipChn.getComIPChannels().isEmpty() || !ipChn.getDestSendTransformables().isEmpty();
	}
}
