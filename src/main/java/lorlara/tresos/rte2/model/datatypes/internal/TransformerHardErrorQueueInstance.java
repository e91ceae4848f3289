package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.EnumSet;

/**
 * The queue of client requests with a hard transformer error, in the server's partition.
 */
public class TransformerHardErrorQueueInstance extends ServerInvocationQueueInstance {

	public TransformerHardErrorQueueInstance(Partition partition, TransformerHardErrorQueueDataType type, ShortenedName name,
			EnumSet<Options> options, CScope scope) {
		super(partition, type, name, options, scope);
	}

	@Override
	protected void register(Partition partition) {
		// This replaces the base registration, so the queue appears only among the partition's
		// hard error queues, not among its server invocation queues.
		partition.addTransformerHardErrorQueue(this);
	}
}
