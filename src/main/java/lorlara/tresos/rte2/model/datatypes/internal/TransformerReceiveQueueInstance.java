package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

/**
 * The receive queue of a receiver of serialized data: the serialized bytes are enqueued together
 * with their length.
 */
public class TransformerReceiveQueueInstance extends ReceiveQueueInstance {

	public TransformerReceiveQueueInstance(TransformerReceiveQueueType type, ShortenedName name, RVariableDataInstance rdi) {
		super(type, name, rdi);
	}

	@Override
	public TransformerReceiveQueueType getDataType() {
		return (TransformerReceiveQueueType) super.getDataType();
	}

	/** The serialized data and its length are put into a local element, which is enqueued. */
	@Override
	public void generateEnqueue(CStatements output, ICValue data, ICPrimitive rawDataLength, CPrimitiveVariable status,
			IConstantProvider constantProvider, Transformable transformable) {
		final CBlock block = output.block();
		// Each enqueue gets a new local element. Its data member takes the serialized bytes and
		// its length member takes the raw data length.
		final CStructure element = (CStructure) block.addLocalVariable(getDataType().getElementType(), "Rte_QueueElement", null);
		block.appendsn(element.getElement(TransformerReceiveQueueType.DATA).assignValue(data));
		block.appendsn(element.getElement(TransformerReceiveQueueType.LENGTH).assignValue(rawDataLength));
		// Both members are assigned before the enqueue, so the enqueued element carries the data
		// together with its matching length.
		qag.generateEnqueue(lock(block), status, constantProvider, element);
	}
}
