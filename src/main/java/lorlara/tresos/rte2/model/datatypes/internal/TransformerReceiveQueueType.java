package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

/**
 * The receive queue type of a receiver of serialized data: each element holds the serialized
 * bytes and their length, deserialized when the receiver dequeues.
 */
public class TransformerReceiveQueueType extends ReceiveQueueType {

	public static final String DATA = "data";
	public static final String LENGTH = "length";

	public TransformerReceiveQueueType(RVariableDataInstance rdi, String name) {
		// The element type is built before super() runs, so createElementType must be static. For
		// example, the name "Rte_Q" gives elements of type "Rte_Q_ElementType" in the queue type
		// "Rte_Q_Type".
		super(rdi.getQueueLength(), name, createElementType(rdi, name));
	}

	private static StructureImplementationDataType createElementType(RVariableDataInstance rdi, String name) {
		final StructureImplementationDataType elementType = new StructureImplementationDataType(name + "_ElementType", true);
		// The data member has the raw data type of the receiver's inverse transformer chain.
		elementType.addElement(DATA, rdi.getInvSRXfrmChainFunc().getRawDataType());
		elementType.addElement(LENGTH, ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType());
		return elementType;
	}

	/** @return the type of one queue element (serialized data and length) */
	public StructureImplementationDataType getElementType() {
		return (StructureImplementationDataType) getQueueType().getBaseType();
	}
}
