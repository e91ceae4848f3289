/*
 * Builds the OS task parts of the intermediate model: COM tasks, the BSW inter-partition task,
 * task chains with their counter IP channels, event buffers, and alarm or schedule table actions.
 * allocate runs these steps in a fixed order. Task chains and event buffers share one try block,
 * so a chaining error is put in the status and also skips the event buffers, while schedule table
 * actions still run. The two static helpers compute mapping scenarios for tasks and ISRs and are
 * not called from allocate.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.ecuc.ComTaskConfigContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.internal.InternalEventVariableBuffer;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.RteChainCounterIpChannel;
import lorlara.tresos.rte2.model.os.ChainedTask;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Allocator who allocates the {@link OsTask}s, {@link TaskChain}s and their related buffers and IP channels into the
 * output model
 */
public class TaskAllocator extends AbstractAllocator {

	/**
	 * Create a new allocator
	 * 
	 * @param autosarRoot the AUTOSAR root of the model
	 * @param ecuId the id of the ECU
	 */
	public TaskAllocator(final IAUTOSAR autosarRoot, final String ecuId) {
		super(autosarRoot, ecuId);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Allocates the COM tasks, the BSW inter-partition task, the task chains, the event buffers and the alarm or
	 * schedule table actions of the tasks.
	 */
	public void allocate(final APIOperationStatus status) {
		// COM tasks are added first, so the later passes over each partition's tasks, such as the
		// task chain lookup, include them.
		allocateComTasks();
		allocateBswInterPartitionTask();
		// An exception from allocateTaskChains skips allocateEventBuffer as well; the error is
		// recorded instead of propagated.
		try {
			allocateTaskChains();
			allocateEventBuffer();
		} catch (OperationStatusException ex) {
			status.addStatus(ex.getStatus());
		}
		allocateScheduleTableActions();
	}

	private void allocateComTasks() {
		for (final ComTaskConfigContainer comConfig : m_ecucAccessor.rte.getComTaskConfigContainers()) {
			// The partition is found through the OS application the configured task is assigned
			// to; a task with no such partition, or whose partition needs no COM task, is skipped.
			final Partition comPartition = IntermediateModel.getInstance().getComTaskPartitions()
					.get(m_ecucAccessor.os.getOsApplicationAssignmentOfTask(comConfig.osTask.getName()));
			if ((comPartition != null) && comPartition.isComTaskNeeded()) {
				final OsTask comTask = comPartition.addOrGetOsTask(comConfig.osTask.getName());
				comPartition.setComTask(comTask);
				comTask.calculateBswInterPartitionMappingScenario();
			}
		}
	}

	private void allocateScheduleTableActions() {
		// Both maps are shared by every task of every partition in turn, so entries written while
		// one task is handled are visible to the tasks after it.
		final Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventNames = new LinkedHashMap<>();
		final Map<TimingEventInstance.TimingEventInstanceKey, String> osTimingEventAlarmName = new LinkedHashMap<>();
		for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (final OsTask task : partition.getOsTasks()) {
				task.allocateAlarmOrScheduleTableAction(osTimingEventNames, osTimingEventAlarmName);
			}
		}
	}

	private void allocateTaskChains() throws OperationStatusException {
		// Task names index tasks from all partitions, so chains can link tasks of different
		// partitions; a repeated name keeps the last task.
		final Map<String, OsTask> allTasks = new LinkedHashMap<>();

		for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (final OsTask task : partition.getOsTasks()) {
				allTasks.put(task.getName(), task);
			}
		}

		final List<DCtxt> taskChains = m_ecucAccessor.rte.getTaskChains();
		for (final DCtxt taskChain : taskChains) {
			final TaskChain taskChainInstance = new TaskChain(taskChain.getName());
			// Each ChainedTask entry gives one predecessor-successor pair; an entry without a
			// pair, or naming a task not found above, is skipped without a message.
			for (final DCtxt chainedTask : taskChain.get("ChainedTask").getChildren()) {
				final Pair<String, String> predecessorSuccessorTasks = m_ecucAccessor.rte
						.getPredecessorSuccessorTaskRef(chainedTask);
				if (predecessorSuccessorTasks != null) {
					final String predecessor = predecessorSuccessorTasks.getFirst();
					final String successor = predecessorSuccessorTasks.getLast();
					final OsTask task = allTasks.get(predecessor);
					final OsTask nextTask = allTasks.get(successor);
					if ((task != null) && (nextTask != null)) {
						// For entries A->B then A->C, the second finds that A already has a
						// successor and throws MULTIPLE_SUCCESSOR_TASKS; for A->B then C->B, B
						// already has a predecessor and MULTIPLE_PREDECESSOR_TASKS is thrown.
						final ChainedTask predecessorTask = taskChainInstance.addChainedTask(task);
						if (predecessorTask.hasSuccessorTask()) {
							throw new OperationStatusException(
									RteOperationStatus.MULTIPLE_SUCCESSOR_TASKS(task.getName()));
						}
						final ChainedTask successorTask = taskChainInstance.addChainedTask(nextTask);
						if (successorTask.hasPredecessorTasks()) {
							throw new OperationStatusException(
									RteOperationStatus.MULTIPLE_PREDECESSOR_TASKS(nextTask.getName()));
						}
						predecessorTask.chainTask(successorTask);
					}
				}
			}
		}

		for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (final OsTask task : partition.getOsTasks()) {
				// A chain is registered in each partition that holds one of its tasks, which is
				// how a chain becomes visible to several partitions.
				if (task.isPartOfTaskChain()) {
					partition.addTaskChain(task.getTaskChain());
				}
			}
		}

		for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (final TaskChain taskChain : partition.getTaskChains()) {
				// The cycle check and the creation of task sequences happen only in the chain's
				// home partition, not in the other partitions that list it.
				if (taskChain.isHomePartition(partition)) {
					if (taskChain.isContainsCycle()) {
						throw new OperationStatusException(
								RteOperationStatus.TASK_CHAIN_CONTAINS_CYCLE(taskChain.getName()));
					}
					taskChain.createTaskSequences();
				}
			}
		}

		for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
			allocateIPChannelForTaskChains(partition);
		}
	}

	private void allocateIPChannelForTaskChains(final Partition partition) {
		for (final TaskChain taskChain : partition.getTaskChains()) {
			// Only inter-partition chains get a counter channel; it is looked up by
			// "Rte_TaskChainCounter_" plus the chain name, so the first partition creates it,
			// unqueued with initial value 0, and later partitions reuse it.
			if (!taskChain.isInterPartition()) {
				continue;
			}
			AbstractSingleIpChannel channel = IntermediateModel.getInstance()
					.getIpChannels().get("Rte_TaskChainCounter_" + taskChain.getName());
			if (channel == null) {
				channel = new RteChainCounterIpChannel(taskChain.getName());
				channel.setQueued(false);
				channel.setInitValue(CPrimitiveValue.unsignedValue(0L));
				IntermediateModel.getInstance().addOrGetIpChannel(channel);
			}
			// The home partition is both source and destination of the counter channel; every
			// other partition is a destination only.
			if (taskChain.isHomePartition(partition)) {
				channel.addSrcPartition(partition);
			}
			channel.addDestPartition(partition);
			taskChain.setTaskChainCounterIpChannel(channel);
		}
	}

	private void allocateEventBuffer() {
		// Tasks needing an event buffer are collected from all partitions into an ordered set,
		// which drops duplicates while keeping the first-seen order.
		for (final OsTask task : IntermediateModel.getInstance().getPartitions().stream()
				.flatMap(partition -> partition.getOsTasks().stream()).filter(task -> task.isEventBufferRequired())
				.collect(Collectors.toCollection(LinkedHashSet::new))) {
			// One buffer goes into the task's own partition, and for each non-timing event that
			// uses the buffer, one more goes into each of its source partitions that has a bit
			// position.
			task.getPartition()
					.addBuffer(new InternalEventVariableBuffer(task.getEventBuffer(task.getPartition()), task));
			for (final AbstractEventInstance event : task.getEventInstances()) {
				if (event instanceof AbstractNonTimingEventInstance) {
					final AbstractNonTimingEventInstance ntei = (AbstractNonTimingEventInstance) event;
					if (ntei.isEventBufferUsage()) {
						ntei.getSrcPartitions().stream()
								.filter(srcPartition -> ntei.hasBitPositionOfSrcPartition(srcPartition))
								.forEachOrdered(srcPartition -> srcPartition.addBuffer(
										new InternalEventVariableBuffer(task.getEventBuffer(srcPartition), task)));
					}
				}
			}
		}
	}

	/**
	 * Computes the mapping scenario of every OS task of every partition; it is static and must be
	 * called separately from allocate.
	 */
	public static void calculateMappingScenarioTasks() {
		for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (final OsTask task : partition.getOsTasks()) {
				task.calculateMappingScenario();
			}
		}
	}

	public static void calculateMappingScenarioISRs() {
		for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (final OsTask task : partition.getInterrupts()) {
				task.calculateMappingScenario();
			}
		}
	}

	private void allocateBswInterPartitionTask() {
		// The BSW task is only looked up when DET calls across partitions need it, and a null task
		// is skipped.
		if (DetHelpers.isBswTaskNeededForInterPartitionDetCall()) {
			final OsTask task = IntermediateModel.getInstance().getBswOsTask(true);
			if (task != null) {
				task.calculateBswInterPartitionMappingScenario();
			}
		}
	}
}
