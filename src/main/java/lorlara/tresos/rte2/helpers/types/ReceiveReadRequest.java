package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;

import java.util.Set;
import java.util.stream.Stream;

/**
 * Collects the IP channel and receive queue sources a single read or receive of one required
 * variable data instance takes its data from; equality rests only on the read data and the
 * instance.
 */
public class ReceiveReadRequest extends AbstractDataAccessRequest {

	/**
	 * The read of the IP channel that brings the data from another partition.
	 */
	public class IPReceiveReadRequest extends AbstractIPAccessRequest {

		private IPReceiveReadRequest(AbstractRVariableDataInstance<?> rvdi) {
			super(rvdi);
		}

		@Override
		public CVariable getData() {
			return data;
		}
	}

	/**
	 * One dequeue from the receive queue of the receiver.
	 */
	public class QueueReceiveRequest extends AbstractQueueAccessRequest {

		private QueueReceiveRequest(AbstractRVariableDataInstance<?> rvdi) {
			super(rvdi);
		}

		@Override
		public CVariable getData() {
			return data;
		}

		/**
		 * Generates the dequeue of the next element into the request data. The caller provides the
		 * lock the data consistency of the queue needs.
		 *
		 * @param statements where the dequeue is generated
		 * @param statusVariable set to the "no data" code if the queue is empty
		 * @param constantProvider gives the return codes of the API
		 * @param checkEmptyQueue false if the caller already knows the queue is not empty
		 */
		public void generateDequeue(CStatements statements, CPrimitiveVariable statusVariable, IConstantProvider constantProvider,
				boolean checkEmptyQueue) {
			// With the check, the dequeue goes into the else branch, so an empty queue only sets
			// the status to "no data" and leaves the request data unchanged.
			if (checkEmptyQueue) {
				final CBlock block = statements.blockify();
				// The empty condition is built against the new block, so the if and else branches
				// both live inside it.
				final IfBlock emptyBlock = block.ifBlock(receiveQueue.getQueueEmptyCondition(block));
				emptyBlock.appendsn(statusVariable.assignValue(constantProvider.getENoData()));
				receiveQueue.generateDequeueNoCheck(emptyBlock.elseBlock(), getData());
			} else {
				// Without the check the dequeue runs unconditionally; reading from an empty queue
				// is then the caller's responsibility.
				receiveQueue.generateDequeueNoCheck(statements, getData());
			}
		}
	}

	/**
	 * @param rvdi the reading data element
	 * @param data the destination of the read
	 * @param status the status variable, may be null
	 * @param noInterruptLockRequired true if the read cannot be interrupted
	 * @param coherencyGroup the coherency group of the read, or null
	 */
	public ReceiveReadRequest(AbstractRVariableDataInstance<?> rvdi, CVariable data, CPrimitiveVariable status,
			boolean noInterruptLockRequired, CoherencyGroup coherencyGroup) {
		// The base class takes the opposite flag: an interrupt lock is needed unless the read
		// cannot be interrupted.
		super(data, status, rvdi, !noInterruptLockRequired, coherencyGroup);
		// Each source is added only if the instance has one, so an instance with neither IP
		// channel nor queue leaves both sets empty.
		if (rvdi.getMappedIPChannel() != null) {
			ipAccessReqs.add(new IPReceiveReadRequest(rvdi));
		}
		if (rvdi.getReceiveQueue() != null) {
			queueAccessReqs.add(new QueueReceiveRequest(rvdi));
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<IPReceiveReadRequest> getIPAccessReqs() {
		// Every IP request is built by this class's own constructor.
		return (Set<IPReceiveReadRequest>) super.getIPAccessReqs();
	}

	/**
	 * The cast holds as long as the queue requests are the QueueReceiveRequest instances the
	 * constructor adds.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Stream<QueueReceiveRequest> getQueueAccessReqs() {
		return (Stream<QueueReceiveRequest>) super.getQueueAccessReqs();
	}

	/**
	 * @param dataConsistency a data consistency mechanism
	 * @return the dequeues of the queues protected by that mechanism
	 */
	public Stream<QueueReceiveRequest> getQueueAccessReqs(DataConsistencyMechanismType dataConsistency) {
		// Enum constants are compared by identity.
		return getQueueAccessReqs().filter(req -> req.getDataConsistency() == dataConsistency);
	}

	@Override
	public AbstractRVariableDataInstance<?> getVdi() {
		return (AbstractRVariableDataInstance<?>) vdi;
	}

	/**
	 * Uses the same fields as equals. Status, lock flag and coherency group are ignored, so
	 * requests that differ only in those count as equal in a set.
	 */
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
		// getClass rather than instanceof: a RteReceiveReadRequest never equals a plain
		// ReceiveReadRequest with the same data and instance.
		if (obj == null || getClass() != obj.getClass())
			return false;
		ReceiveReadRequest other = (ReceiveReadRequest) obj;
		return data.equals(other.data) && vdi.equals(other.vdi);
	}
}
