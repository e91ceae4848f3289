package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Stands for a context of a partition the RTE does not know (e.g. a BSW callback or an
 * unmapped executable), which may preempt or be preempted by any task.
 */
public class UnknownTask extends OsTask {

	public UnknownTask(Partition partition) {
		// All unknown contexts of a partition carry the same fixed name "UnknownTask".
		super(partition, "UnknownTask");
	}

	@Override
	public boolean isUnknownTask() {
		return true;
	}
}
