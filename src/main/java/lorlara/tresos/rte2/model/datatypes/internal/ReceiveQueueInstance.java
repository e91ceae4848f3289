package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

/**
 * The receive queue of a queued receiver in the partition of its senders: senders enqueue, the
 * receiver dequeues, protected by the data consistency mechanism chosen for it.
 */
public class ReceiveQueueInstance extends AbstractQueueInstance {

	private AbstractRVariableDataInstance<?> m_variableDataInstance;

	private DataConsistencyMechanismType m_dataConsistencyMechanism;

	private OsResource m_osResource;

	public ReceiveQueueInstance(ReceiveQueueType type, ShortenedName name, AbstractRVariableDataInstance<?> rvdi) {
		// The queue starts zero initialized; the variable gets the shortened name and keeps the
		// original name as a comment.
		super(type, name.getShortenedName(), type.getZeroInitializationValue(), null, CScope.GLOBAL);
		setComment(name.getOriginalName());
		m_variableDataInstance = rvdi;
	}

	/** @return the receiver of the queue */
	public AbstractRVariableDataInstance<?> getVariableDataInstance() {
		return m_variableDataInstance;
	}

	/** @return the partition of the receiver */
	public Partition getPartition() {
		// Requires the receiver's port instance and its parent to be set.
		return m_variableDataInstance.getPortInstance().getParent().getPartition();
	}

	public DataConsistencyMechanismType getDataConsistencyMechanism() {
		return m_dataConsistencyMechanism;
	}

	/**
	 * Read by lock when code is generated, so it must be set before any enqueue is generated.
	 */
	public void setDataConsistencyMechanism(DataConsistencyMechanismType dataConsistencyMechanism) {
		m_dataConsistencyMechanism = dataConsistencyMechanism;
	}

	public OsResource getOsResource() {
		return m_osResource;
	}

	public void setOsResource(OsResource osResource) {
		m_osResource = osResource;
	}

	/** @return the statements the queue accesses go to, wrapped into the lock of the queue */
	protected CStatements lock(CStatements output) {
		// ISR data consistency wraps the accesses in a critical section.
		if (DataConsistencyMechanismType.ISRDATACONSISTENCY.equals(m_dataConsistencyMechanism)) {
			return RteAPI.criticalSectionBlock(output);
		}
		// The OS resource mechanism without a resource set falls through to no lock.
		if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(m_dataConsistencyMechanism) && m_osResource != null) {
			return OsAPI.criticalResourceBlock(output, m_osResource);
		}
		// Any other mechanism, or none, leaves the statements unwrapped.
		return output;
	}

	/**
	 * Enqueues the data under the lock of the queue; a full queue sets the status (if given) to
	 * the limit code.
	 *
	 * @param rawDataLength
	 *            the length of serialized data; only used by queues of serialized data
	 * @param transformable
	 *            the COM signal or group the data was received from, or null
	 */
	public void generateEnqueue(CStatements output, ICValue data, ICPrimitive rawDataLength, CPrimitiveVariable status,
			IConstantProvider constantProvider, Transformable transformable) {
		// The enqueue code goes into the block returned by lock, so it runs under the queue's
		// lock.
		qag.generateEnqueue(lock(output), status, constantProvider, data);
	}
}
