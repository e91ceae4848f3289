package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Implicit read of a software component data element: besides the IP channel and queue sources it
 * reads the receive buffer of the element.
 */
public class RteReceiveReadRequest extends ReceiveReadRequest {

	/**
	 * The copy from the receive buffer of the element into the read data.
	 */
	public class BufferReadRequest extends AbstractReceiveBufferAccessRequest {

		private BufferReadRequest(RVariableDataInstance rvdi) {
			super(rvdi);
		}

		@Override
		public RVariableDataInstance getRvdi() {
			return (RVariableDataInstance) super.getRvdi();
		}

		@Override
		public CVariable getData() {
			return data;
		}
	}

	/**
	 * Holds at most one entry. It stays empty when the element has no receive buffer.
	 */
	private final Set<BufferReadRequest> m_bufAccessReqs = new LinkedHashSet<>();

	/**
	 * @param rvdi the reading data element
	 * @param data the destination of the read (e.g. a data handle buffer)
	 * @param status the status variable, may be null
	 * @param noInterruptLockRequired true if the read cannot be interrupted
	 * @param coherencyGroup the coherency group of the read, or null
	 */
	public RteReceiveReadRequest(RVariableDataInstance rvdi, CVariable data, CPrimitiveVariable status,
			boolean noInterruptLockRequired, CoherencyGroup coherencyGroup) {
		super(rvdi, data, status, noInterruptLockRequired, coherencyGroup);
		// The IP channel and queue sources are already collected by the superclass. This adds the
		// buffer read only if the element has a receive buffer.
		if (rvdi.getReceiveBuffer() != null) {
			m_bufAccessReqs.add(new BufferReadRequest(rvdi));
		}
	}

	/** @return the receive buffer reads */
	public Set<BufferReadRequest> getBufAccessReqs() {
		// Read-only view of the live set, so callers cannot add buffer reads.
		return Collections.unmodifiableSet(m_bufAccessReqs);
	}

	/**
	 * The cast holds because the only constructor takes an RVariableDataInstance, which it passes
	 * on as the instance.
	 */
	@Override
	public RVariableDataInstance getVdi() {
		return (RVariableDataInstance) vdi;
	}
}
