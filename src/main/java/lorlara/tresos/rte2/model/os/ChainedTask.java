package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * <p>
 * A task linked to its predecessor and successor within a task chain.
 * </p>
 */
public class ChainedTask {

	/**
	 * Assigned allied Task
	 */
	private final OsTask m_task;

	/**
	 * Previous chained or joined ChainedTask
	 */
	private ChainedTask m_previousTask;

	/**
	 * Next chained or joined ChainedTask
	 */
	private ChainedTask m_nextTask;

	/**
	 * Default Constructor
	 */
	public ChainedTask(OsTask task) {
		m_task = task;
	}

	/**
	 * Links both directions; the setters keep the previous and next references symmetric.
	 */
	public void chainTask(ChainedTask successorTask) {
		setNextTask(successorTask);
		successorTask.setPreviousTask(this);
	}

	/**
	 * Previous chained or joined ChainedTask
	 */
	public ChainedTask getPreviousTask() {
		return m_previousTask;
	}

	/**
	 * Previous chained or joined ChainedTask
	 */
	public void setPreviousTask(ChainedTask previousTask) {
		// The identity check stops the mutual recursion with setNextTask once both sides agree. A
		// null argument throws, so links cannot be cleared this way.
		if (m_previousTask != previousTask) {
			m_previousTask = previousTask;
			previousTask.setNextTask(this);
		}
	}

	/**
	 * Next chained or joined ChainedTask
	 */
	public ChainedTask getNextTask() {
		return m_nextTask;
	}

	/**
	 * Next chained or joined ChainedTask
	 */
	public void setNextTask(ChainedTask nextTask) {
		// Same guard as setPreviousTask: the second call finds the link already set and returns.
		if (m_nextTask != nextTask) {
			m_nextTask = nextTask;
			nextTask.setPreviousTask(this);
		}
	}

	public boolean hasPredecessorTasks() {
		return getPreviousTask() != null;
	}

	public boolean hasSuccessorTask() {
		return getNextTask() != null;
	}

	public boolean isHead() {
		return getPreviousTask() == null;
	}

	public boolean isTail() {
		return getNextTask() == null;
	}

	/**
	 * Assigned allied Task
	 */
	public OsTask getTask() {
		return m_task;
	}

	public long getPeriod() {
		return m_task.getPeriod();
	}

	public long getOffset() {
		return m_task.getOffset();
	}

	public String getName() {
		return m_task.getName();
	}

	public Partition getPartition() {
		return m_task.getPartition();
	}

}
