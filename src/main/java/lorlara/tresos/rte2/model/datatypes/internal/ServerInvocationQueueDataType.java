package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

/**
 * The type of the queue of client requests that wait for a server runnable; it is registered
 * with the server's partition.
 */
public class ServerInvocationQueueDataType extends AbstractQueueType {

	public ServerInvocationQueueDataType(ShortenedName queueName, Partition partition, int length, ClientRequestDataType clientRequestDataType) {
		super(queueName.getShortenedName() + "_Type", clientRequestDataType, length);
		// register is called inside the constructor. An override therefore runs before the
		// subclass constructor body and must not rely on subclass fields.
		register(partition);
	}

	/** Registers the type with the partition. */
	protected void register(Partition partition) {
		partition.addServerInvocationQueueType(this);
	}

	/** @return the type of one queued client request */
	public ClientRequestDataType getClientRequestDataType() {
		// The cast holds because the constructor always passes a ClientRequestDataType as the
		// element type.
		return (ClientRequestDataType) getQueueType().getBaseType();
	}
}
