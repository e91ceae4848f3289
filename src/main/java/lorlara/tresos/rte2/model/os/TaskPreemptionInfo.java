package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * The task contexts some code runs in, used to decide whether accesses from these contexts can
 * interrupt each other and thus need data consistency protection. Unknown contexts (executables
 * not mapped to a task, callbacks from other modules) are represented by {@link UnknownTask}s.
 * Instances are immutable.
 */
public final class TaskPreemptionInfo {

	/** Info without any task. */
	public static final TaskPreemptionInfo EMPTY = new TaskPreemptionInfo(Collections.emptySet());

	private final Set<OsTask> m_tasks;

	public TaskPreemptionInfo(Collection<? extends OsTask> tasks) {
		// Copied, so later changes to the passed collection do not affect this info. Duplicates
		// are dropped and first-seen order is kept.
		m_tasks = Collections.unmodifiableSet(new LinkedHashSet<>(tasks));
	}

	/** @return the union of the task contexts of both infos */
	public static TaskPreemptionInfo union(TaskPreemptionInfo first, TaskPreemptionInfo second) {
		// First's tasks come first, then second's tasks not already present.
		final Set<OsTask> tasks = new LinkedHashSet<>(first.m_tasks);
		tasks.addAll(second.m_tasks);
		return new TaskPreemptionInfo(tasks);
	}

	/**
	 * The tasks the executables are mapped to. With exclusive only the tasks of the executables'
	 * own trigger events are taken, otherwise all tasks they may run in.
	 */
	public static Set<OsTask> collectMappedTasks(Collection<? extends AbstractExecutableInstance> executables, boolean exclusive) {
		// Exclusive restricts to tasks of the executables' own trigger events. All includes every
		// task they may run in.
		final AbstractExecutableInstance.EventMappingFilter filter = exclusive
				? AbstractExecutableInstance.EventMappingFilter.Exclusive : AbstractExecutableInstance.EventMappingFilter.All;
		final Set<OsTask> tasks = new LinkedHashSet<>();
		for (AbstractExecutableInstance executable : executables) {
			tasks.addAll(executable.getMappedTasks(filter));
		}
		return tasks;
	}

	/** Info of the tasks the executables are mapped to; unmapped executables are ignored. */
	public static TaskPreemptionInfo ofMappedTasks(Collection<? extends AbstractExecutableInstance> executables) {
		// Unmapped executables add nothing here. The result may hold no task at all, and an empty
		// info is never interrupted, unlike ofExecutables, where they become unknown contexts.
		return new TaskPreemptionInfo(collectMappedTasks(executables, false));
	}

	/**
	 * Info of the tasks the executables are mapped to; an executable that is not mapped to any
	 * task runs in an unknown context of its partition.
	 */
	public static TaskPreemptionInfo ofExecutables(Collection<? extends AbstractExecutableInstance> executables) {
		final Set<OsTask> tasks = new LinkedHashSet<>();
		for (AbstractExecutableInstance executable : executables) {
			final Set<OsTask> mapped = executable.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All);
			if (mapped.isEmpty()) {
				// One unknown context makes every interruptibility and scheduling check of this
				// info return false.
				tasks.add(new UnknownTask(executable.getParent().getPartition()));
			} else {
				tasks.addAll(mapped);
			}
		}
		return new TaskPreemptionInfo(tasks);
	}

	/** Like {@link #ofExecutables(Collection)}, plus an unknown context in each given partition. */
	public static TaskPreemptionInfo ofExecutablesAndUnknownTasks(Collection<? extends AbstractExecutableInstance> executables,
			Collection<Partition> unknownTaskPartitions) {
		final Set<OsTask> tasks = new LinkedHashSet<>(ofExecutables(executables).m_tasks);
		for (Partition partition : unknownTaskPartitions) {
			tasks.add(new UnknownTask(partition));
		}
		return new TaskPreemptionInfo(tasks);
	}

	/** Like {@link #ofExecutables(Collection)}, plus tasks that access directly. */
	public static TaskPreemptionInfo ofExecutablesAndAccessingTasks(Collection<? extends AbstractExecutableInstance> executables,
			Collection<OsTask> accessingTasks) {
		final Set<OsTask> tasks = new LinkedHashSet<>(ofExecutables(executables).m_tasks);
		tasks.addAll(accessingTasks);
		return new TaskPreemptionInfo(tasks);
	}

	/** Like {@link #ofExecutablesAndAccessingTasks}, plus an unknown context in each given partition. */
	public static TaskPreemptionInfo ofExecutablesAndAccessingAndUnknownTasks(
			Collection<? extends AbstractExecutableInstance> executables, Collection<OsTask> accessingTasks,
			Collection<Partition> unknownTaskPartitions) {
		final Set<OsTask> tasks = new LinkedHashSet<>(ofExecutablesAndUnknownTasks(executables, unknownTaskPartitions).m_tasks);
		tasks.addAll(accessingTasks);
		return new TaskPreemptionInfo(tasks);
	}

	/** @return the known tasks (and ISRs) of this info, without the unknown contexts */
	@XmlElement(name = "taskRef")
	@XmlIDREF
	public Set<OsTask> getTasks() {
		// Unknown contexts are dropped, so this can be empty while hasUnknownTaskContext is true.
		return m_tasks.stream().filter(task -> !task.isUnknownTask()).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** @return the cores of all contexts, the unknown ones included */
	public Set<Long> getCoreIds() {
		// Unknown contexts count with the core of their partition.
		return m_tasks.stream().map(task -> task.getPartition().getCoreId()).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** @return true if some context is not known to the RTE */
	public boolean hasUnknownTaskContext() {
		return m_tasks.stream().anyMatch(OsTask::isUnknownTask);
	}

	/** @return true if no context of this info can interrupt another context of it */
	public boolean areAllNotInterruptible() {
		return isNotInterruptibleBy(this);
	}

	/** @return true if no context of the other info can interrupt a context of this one */
	public boolean isNotInterruptibleBy(TaskPreemptionInfo other) {
		// An unknown context may run at any time, so interruption is assumed.
		if (hasUnknownTaskContext() || other.hasUnknownTaskContext()) {
			return false;
		}
		// If either info has no tasks, the loops do nothing and the result is true.
		for (OsTask task : m_tasks) {
			for (OsTask interrupter : other.m_tasks) {
				if (canInterrupt(interrupter, task)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A buffer can be shared between the contexts of this info and those of the writer if
	 * neither can interrupt the other.
	 */
	public boolean isSharedBufferAccessPossible(TaskPreemptionInfo writerInfo) {
		// Both directions are needed because interruption is not symmetric: a higher-priority
		// writer can interrupt a lower reader but not the reverse.
		return isNotInterruptibleBy(writerInfo) && writerInfo.isNotInterruptibleBy(this);
	}

	/**
	 * A synchronous call from the contexts of this info (the clients) into the server contexts
	 * can complete only if every server context can interrupt every client context.
	 */
	public boolean isSynchronousSchedulingPossible(TaskPreemptionInfo serverInfo) {
		// An unknown context cannot be scheduled synchronously, so the answer is false.
		if (hasUnknownTaskContext() || serverInfo.hasUnknownTaskContext()) {
			return false;
		}
		for (OsTask client : m_tasks) {
			for (OsTask server : serverInfo.m_tasks) {
				// Every pair must hold, so one server that cannot preempt one client rules it out.
				// With no clients or no servers the result is true.
				if (!canInterrupt(server, client)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Whether the interrupter can run while the task is running: always on another core; an ISR
	 * interrupts any task and any other ISR; a task never interrupts an ISR, a task of its
	 * cooperative group or a non-preemptive task, and otherwise only with a higher priority than
	 * the task's runtime priority.
	 */
	private static boolean canInterrupt(OsTask interrupter, OsTask task) {
		// A context never interrupts itself, so a single-task info is never interrupted.
		if (interrupter == task) {
			return false;
		}
		// Different cores run in parallel, so they are treated as interrupting regardless of
		// priority.
		if (interrupter.getPartition().getCoreId() != task.getPartition().getCoreId()) {
			return true;
		}
		// Checked before the task rules, so an ISR interrupts any other ISR and even a
		// non-preemptive task.
		if (interrupter instanceof OsInterrupt) {
			return true;
		}
		if (task instanceof OsInterrupt) {
			return false;
		}
		// Reached only when both are tasks on the same core.
		if (OsTask.TaskSchedule.NON.equals(task.getTaskSchedule())) {
			return false;
		}
		// Cooperative groups are read from the model on every call.
		for (OsTaskGroup group : IntermediateModel.getInstance().getCooperativeTaskGroups()) {
			if (group.contains(interrupter) && group.contains(task)) {
				return false;
			}
		}
		// Strictly greater: priority 5 against runtime priority 5 gives false, priority 6 gives
		// true.
		return interrupter.getPriority() > task.getRuntimePriority();
	}
}
