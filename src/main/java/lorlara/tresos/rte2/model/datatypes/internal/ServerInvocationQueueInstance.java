/*
 * Holds the queue of client requests that wait for a server runnable in one partition. The
 * constructor stores the partition and then calls the overridable register. A subclass can
 * therefore file the queue elsewhere in the partition.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.EnumSet;

/**
 * The queue of client requests waiting for a server runnable, in the server's partition.
 */
public class ServerInvocationQueueInstance extends AbstractQueueInstance {

	private final Partition m_partition;

	public ServerInvocationQueueInstance(Partition partition, ServerInvocationQueueDataType type, ShortenedName name,
			EnumSet<Options> options, CScope scope) {
		// The queue starts with its type's zero initialization value.
		super(type, name.getShortenedName(), type.getZeroInitializationValue(), options, scope);
		setComment(name.getOriginalName());
		m_partition = partition;
		// Runs inside the constructor, so an override can rely only on its argument.
		register(partition);
	}

	/** Registers the queue with the partition. */
	protected void register(Partition partition) {
		partition.addServerInvocationQueue(this);
	}

	public Partition getPartition() {
		return m_partition;
	}

	@Override
	public ServerInvocationQueueDataType getDataType() {
		// The cast holds because the constructor accepts only this type.
		return (ServerInvocationQueueDataType) super.getDataType();
	}
}
