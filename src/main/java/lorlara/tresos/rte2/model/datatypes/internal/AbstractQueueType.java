package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

/**
 * The structure of an RTE queue: the head (next element to read) and tail (next element to
 * write) indices, the counters of the local data consistency reader and writer, and the queue
 * array of the configured length (at least one element).
 */
public abstract class AbstractQueueType extends StructureImplementationDataType {

	public static final String HEAD = "head";
	public static final String TAIL = "tail";
	public static final String LDC_READER = "ldcReader";
	public static final String LDC_WRITER = "ldcWriter";
	public static final String QUEUE = "queue";

	private final long m_configuredLength;

	protected AbstractQueueType(String name, AbstractImplementationDataType elementType, long configuredLength) {
		super(name, true);
		m_configuredLength = configuredLength;
		// A configured length of 0 or less still gives a one-element queue array; the configured
		// value itself is kept for getConfiguredLength.
		final long length = Math.max(1L, configuredLength);
		// The index type is chosen from the effective length, not the configured one.
		final PrimitiveImplementationDataType indexType = getHeadTailType(length);
		// The element order is the structure layout: head, tail, the two counters, then the queue.
		addElement(HEAD, indexType);
		addElement(TAIL, indexType);
		addElement(LDC_READER, ImplementationDataTypes.getInstance().getUint8());
		addElement(LDC_WRITER, ImplementationDataTypes.getInstance().getUint8());
		addElement(QUEUE, new ArrayImplementationDataType(elementType, length));
	}

	/** @return the queue length as configured (0 means a queue of one element) */
	public long getConfiguredLength() {
		return m_configuredLength;
	}

	/** @return the type of the queue array */
	public ArrayImplementationDataType getQueueType() {
		return (ArrayImplementationDataType) getElementType(QUEUE);
	}

	/** @return the smallest standard unsigned type that holds the indices 0 .. queueLength */
	public static PrimitiveImplementationDataType getHeadTailType(long queueLength) {
		final ImplementationDataTypes idts = ImplementationDataTypes.getInstance();
		// Example: length 255 gives uint8, 256 gives uint16, 70000 gives uint32.
		if (queueLength <= 0xFFL) {
			return idts.getUint8();
		}
		return queueLength <= 0xFFFFL ? idts.getUint16() : idts.getUint32();
	}
}
