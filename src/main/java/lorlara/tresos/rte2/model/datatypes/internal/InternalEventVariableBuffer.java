package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.os.OsTask;

/**
 * The RTE internal event buffer of a task in one partition: the bits of the events that have
 * occurred for the task but not yet been handled by it.
 */
public class InternalEventVariableBuffer extends AbstractBuffer {

	public InternalEventVariableBuffer(CArray eventBuffer, OsTask task) {
		// Not tied to a data prototype; it belongs to the task's partition.
		super(eventBuffer, null, task.getPartition());
	}

	@Override
	protected boolean isVariableDataPrototype() {
		return false;
	}

	@Override
	public AbstractBuffer.BufferType getBufferType() {
		// Reported as an RTE internal buffer, not a data element buffer.
		return AbstractBuffer.BufferType.RTE;
	}
}
