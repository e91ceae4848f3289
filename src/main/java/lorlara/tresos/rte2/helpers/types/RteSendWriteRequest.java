package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Implicit write of a software component data element: besides the queue, IP channel and data
 * handle targets it writes the receive buffers of the connected receivers in the same partition
 * and the NvRAM mirrors of connected NV block components.
 */
public class RteSendWriteRequest extends SendWriteRequest {

	/**
	 * A write into the receive buffer of a receiver; equality and hash use only the receive
	 * buffer, so receivers sharing a buffer are written once.
	 */
	public class BufferWriteRequest extends AbstractReceiveBufferAccessRequest {

		private BufferWriteRequest(RVariableDataInstance rvdi) {
			super(rvdi);
		}

		@Override
		public RVariableDataInstance getRvdi() {
			return (RVariableDataInstance) super.getRvdi();
		}

		/** @return the writing data element */
		public PVariableDataInstance getPVdi() {
			// Every buffer write of one request reports the same writer, the enclosing request's
			// instance.
			return RteSendWriteRequest.this.getVdi();
		}

		/** @return the invalid value of the writer, or null */
		public LeafValue getInvalid() {
			// The invalid value of the enclosing request, which may be null.
			return invalidValue;
		}

		@Override
		public CVariable getData() {
			// The target is the receiver's mapped data, not the request's written data.
			return getIntraEcuMappedData(getRvdi());
		}
	}

	/**
	 * A write into the element of an NvRAM mirror that a connected NV block component reads.
	 */
	public class RamBlockElementWriteRequest extends AbstractBufferAccessRequest {

		private RamBlockElementWriteRequest(RVariableDataInstance rvdi) {
			super(rvdi);
		}

		@Override
		public RVariableDataInstance getRvdi() {
			return (RVariableDataInstance) super.getRvdi();
		}

		/** @return the writing data element */
		public PVariableDataInstance getPVdi() {
			return RteSendWriteRequest.this.getVdi();
		}

		@Override
		public CVariable getData() {
			// Like the buffer writes, the target is the receiver's mapped data.
			return getIntraEcuMappedData(getRvdi());
		}
	}

	/** The NvRAM mirror element writes. */
	public final Set<RamBlockElementWriteRequest> ramBlockElemWriteReqs = new LinkedHashSet<>();

	private final Set<BufferWriteRequest> m_bufAccessReqs = new LinkedHashSet<>();

	/**
	 * @param pvdi the writing data element
	 * @param data the written data (e.g. a data handle buffer)
	 * @param status the status variable, may be null
	 * @param noInterruptLockRequired true if the write cannot be interrupted
	 * @param coherencyGroup the coherency group of the write, or null
	 * @param directAccessedDHBs the data handle buffers of receivers written directly
	 */
	public RteSendWriteRequest(PVariableDataInstance pvdi, CVariable data, CPrimitiveVariable status, boolean noInterruptLockRequired,
			CoherencyGroup coherencyGroup, Set<DataHandleVariable> directAccessedDHBs) {
		super(pvdi, data, status, noInterruptLockRequired, coherencyGroup, directAccessedDHBs);
		// Every connected instance is cast to RVariableDataInstance; an instance of any other kind
		// throws ClassCastException here.
		for (AbstractRVariableDataInstance<?> connected : pvdi.getConnectedVariableDataInstances()) {
			final RVariableDataInstance rvdi = (RVariableDataInstance) connected;
			// Receive buffers only exist for receivers whose senders are in their own partition.
			if (rvdi.getReceiveBuffer() != null) {
				m_bufAccessReqs.add(new BufferWriteRequest(rvdi));
			}
			// This check is independent of the buffer check, so one receiver may get both a buffer
			// write and an NvRAM mirror write.
			if (rvdi.getNvRamBlockElement(false) != null) {
				ramBlockElemWriteReqs.add(new RamBlockElementWriteRequest(rvdi));
			}
		}
	}

	/** @return the receive buffer writes */
	public Set<BufferWriteRequest> getBufAccessReqs() {
		return Collections.unmodifiableSet(m_bufAccessReqs);
	}

	@Override
	public PVariableDataInstance getVdi() {
		// The cast holds because the constructor takes a PVariableDataInstance.
		return (PVariableDataInstance) vdi;
	}
}
