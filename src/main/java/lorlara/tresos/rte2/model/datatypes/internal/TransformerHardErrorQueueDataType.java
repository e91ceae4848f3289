package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

/**
 * The type of the queue of client requests whose deserialization failed with a hard transformer
 * error, waiting for the server runnable of the transformer hard error event.
 */
public class TransformerHardErrorQueueDataType extends ServerInvocationQueueDataType {

	public TransformerHardErrorQueueDataType(ShortenedName queueName, Partition partition, int length,
			ClientRequestDataType clientRequestDataType) {
		super(queueName, partition, length, clientRequestDataType);
	}

	@Override
	protected void register(Partition partition) {
		// Because the base constructor calls this, the type is registered only as a hard error
		// queue type, not as a server invocation queue type.
		partition.addTransformerHardErrorQueueType(this);
	}
}
