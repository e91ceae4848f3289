/*
 * Models a chain of periodic OS tasks and generates the C code that hands control from one task to
 * the next. Tasks are registered with addChainedTask. createTaskSequences then builds a table
 * whose row for each counter value lists the tasks started in that slot. generateNextTaskCall
 * emits code that advances a uint8 counter modulo the table size and calls a per-partition
 * Rte_ChainNextTask function, which switches on that counter. When the tasks span several
 * partitions, the counter travels through an IP channel instead of being read directly.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.SwitchDefault;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.util.OperationStatusException;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * A chain of tasks running with fixed start order.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class TaskChain {
	@XmlElement(name = "name")
	private final String m_name;
	/**
	 * Snapshot of the map's values, built on the first getChainedTasks call; tasks added
	 * afterwards do not appear in it.
	 */
	private List<ChainedTask> m_taskChain = null;
	/**
	 * Insertion order defines the chain order, and the first entry supplies the reference period,
	 * offset and home partition.
	 */
	private final Map<OsTask, ChainedTask> m_chainedTasks = new LinkedHashMap<>();
	@XmlElementWrapper(name = "taskSequenceTable")
	@XmlElement(name = "taskList")
	private List<TaskList> m_taskSequenceTable = null;
	private AbstractSingleIpChannel m_taskChainCounterIpChannel;
	private CPrimitiveVariable m_taskChainCounter = null;
	private final String ARGUMENT_CURRENT_TASK = "currentTask";

	public TaskChain(String name) {
		m_name = name;
	}

	/**
	 * Needs at least one chained task, otherwise get(0) throws. The first task's period is the
	 * step and the LCM of all periods is the cycle, so the table has lcm/step rows. Example:
	 * periods 10 and 20 with equal offsets give LCM 20 and two rows, both tasks at 0 and only the
	 * 10-tick task at 10.
	 */
	public void createTaskSequences() {
		List<ChainedTask> chainedTasks = getChainedTasks();
		ChainedTask firstTask = chainedTasks.get(0);
		long smallestPeriod = firstTask.getPeriod();

		long lcmOfPeriods = smallestPeriod;
		for (ChainedTask task : chainedTasks) {
			lcmOfPeriods = GeneralHelpers.lcm(lcmOfPeriods, task.getPeriod());
		}

		// initialize task sequence table of capacity equals task chain handover count
		m_taskSequenceTable = new ArrayList<>((int) (lcmOfPeriods / smallestPeriod));
		// create task sequences
		for (long period = 0L; period < lcmOfPeriods; period += smallestPeriod) {
			TaskList taskSequence = new TaskList();

			for (ChainedTask chainedTask : chainedTasks) {
				// Offsets are taken relative to the first task, so a task joins a list when its
				// shifted start lands on a multiple of its own period. With offset 30, period 40,
				// first offset 0 and a 10 tick, it is in the list at 30.
				if ((period - (chainedTask.getOffset() - firstTask.getOffset())) % chainedTask.getPeriod() == 0L) {
					taskSequence.add(chainedTask.getTask());
				}
			}
			m_taskSequenceTable.add(taskSequence);
		}
	}

	public List<ChainedTask> getChainedTasks() {
		if (m_taskChain == null) {
			m_taskChain = new ArrayList<>(m_chainedTasks.values());
		}
		return m_taskChain;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * Equals the table size, so createTaskSequences must have run first.
	 */
	public long getNumChainIterations() {
		return m_taskSequenceTable.size();
	}

	public CPrimitiveVariable getTaskChainCounterVariable() {
		// Created lazily as a static global uint8 starting at 0, so repeated calls return the same
		// variable.
		if (m_taskChainCounter == null) {
			m_taskChainCounter = ImplementationDataTypes.getInstance().getUint8().createCVariable(
					String.format("Rte_TaskChainCounter_%s", getName()), EnumSet.of(CVariable.Options.STATIC),
					CScope.GLOBAL);
			m_taskChainCounter.setInitValue(CPrimitiveValue.unsignedValue(0));
		}
		return m_taskChainCounter;
	}

	public AbstractSingleIpChannel getTaskChainCounterIpChannel() {
		return m_taskChainCounterIpChannel;
	}

	public void setTaskChainCounterIpChannel(AbstractSingleIpChannel ipChannel) {
		m_taskChainCounterIpChannel = ipChannel;
	}

	/**
	 * Each distinct row with more than one task and at least one task in the partition gets a case
	 * group. Other counter values reach the default, which ends the chain and terminates the
	 * current task. Example: table [[A,B],[A]] gives case 0, where A chains to B and any other
	 * task ends the chain; counter 1 reaches the default.
	 */
	public CFunctionBlock getChainNextTaskFunction(ICallingContext caller, Partition partition) {
		CFunctionBlock function = new CFunctionBlock(getChainNextTaskFunctionPrototype(partition));
		CPrimitiveVariable currentTaskVariable = (CPrimitiveVariable) function.getArguments()
				.get(ARGUMENT_CURRENT_TASK).getCVariable();

		CPrimitiveVariable counterVariable;
		// inter-partition case
		if (isInterPartition()) {
			counterVariable = (CPrimitiveVariable) function.addLocalVariable(
					ImplementationDataTypes.getInstance().getUint8(), "Rte_TaskChainCounter", null);
			getTaskChainCounterIpChannel().generateIPReceiveRead(caller, function, null,
					new CVariable[] { counterVariable });
		} else {
			counterVariable = getTaskChainCounterVariable();
		}

		SwitchCaseBlock taskChainCounterSwitchBlock = function.switchCaseBlock(counterVariable);

		// add all task statements for each taskSequence in table
		for (TaskList taskSequence : new LinkedHashSet<>(m_taskSequenceTable)) {
			// skip default block
			if (taskSequence.size() == 1 || !isPartitionInTaskSequence(taskSequence, partition)) {
				continue;
			}

			// create case block and fall throughs
			CaseStatement lastCase = null;

			// Every table index holding this row becomes a label, and all but the last fall
			// through to the shared body. lastCase ends non-null because the row came from the
			// table itself.
			for (Integer iteration : getTaskSequenceIterations(taskSequence)) {
				if (lastCase != null) {
					lastCase.fallThrough();
				}
				lastCase = taskChainCounterSwitchBlock.addCase(CPrimitiveValue.unsignedValue(iteration));
			}

			// create task statements
			// check if if-block is required else jump direct to else block and continue
			CStatements lastConditionalBlock;

			// many tasks cases
			boolean ifBlockRequired = false;
			// Only tasks before the last position can chain onward, so branches are needed only if
			// one of them runs in this partition.
			for (int position = 1; position < taskSequence.size(); position++) {
				if (taskSequence.get(position - 1).getPartition().equals(partition)) {
					ifBlockRequired = true;
					break;
				}
			}

			if (ifBlockRequired) {
				// add next taskTransition statement
				IfBlock ifBlock = null;
				for (int position = 1; position < taskSequence.size(); position++) {
					OsTask nextTask = taskSequence.get(position);
					OsTask task = taskSequence.get(position - 1);
					if (task.getPartition().equals(partition)) {
						if (ifBlock == null) {
							// Each partition-local predecessor gets a branch chaining straight to
							// its successor, the first as if and the rest as else-if.
							ifBlock = lastCase.ifBlock(currentTaskVariable.isEqualTo(task));
						} else {
							ifBlock = ifBlock.elseIfBlock(currentTaskVariable.isEqualTo(task));
						}
						ifBlock.appendsn(OsAPI.ChainTask(currentTaskVariable, nextTask));
					}
				}
				// ifBlock is non-null here because ifBlockRequired found a matching predecessor;
				// the else branch covers the last task and tasks of other partitions.
				lastConditionalBlock = ifBlock.elseBlock();

			} else {
				// one taskSequence case and general case (orphan case)
				lastConditionalBlock = lastCase;
			}

			// end task chain if task chain has ended (no more terminate needed in intermediate tasks)
			// but do terminate the last task in the task chain
			lastConditionalBlock.appendsn(RteAPI.Rte_EndTaskChain(this, currentTaskVariable));
			lastConditionalBlock.appendsn(OsAPI.TerminateTask(currentTaskVariable));

		}

		// add default
		SwitchDefault defaultTaskChainCounterCase = taskChainCounterSwitchBlock.addDefault();
		defaultTaskChainCounterCase.appendsn(RteAPI.Rte_EndTaskChain(this, currentTaskVariable));
		defaultTaskChainCounterCase.appendsn(OsAPI.TerminateTask(currentTaskVariable));

		return function;
	}

	private boolean isPartitionInTaskSequence(List<OsTask> taskSequence, Partition partition) {
		boolean isInTaskSequence = false;
		for (OsTask task : taskSequence) {
			if (task.getPartition().equals(partition)) {
				isInTaskSequence = true;
				break;
			}
		}

		return isInTaskSequence;
	}

	/**
	 * The partition suffix gives each partition its own static function; the single IN argument
	 * receives the calling task of OS TaskType.
	 */
	public CFunctionPrototype<ICVoid> getChainNextTaskFunctionPrototype(Partition partition) {
		PrimitiveImplementationDataType taskType = ImplementationDataTypes.getInstance()
				.getStdOsType(ImplementationDataTypes.StdOsType.TaskType);
		Arguments arguments = new Arguments(
				new Argument(taskType, ARGUMENT_CURRENT_TASK, ArgumentDirectionType.IN));
		return CFunctionPrototype.Builder
				.create(String.format("Rte_ChainNextTask_%s%s",
						getName(), partition.getPartitionSuffix()))
				.setArguments(arguments).setStatic(true).build();
	}

	/**
	 * currentTask must belong to this chain, and the table must exist. Only the head advances the
	 * counter, so with three rows it cycles 0, 1, 2, 0. Across partitions the new value is sent
	 * over the IP channel. The call passes the chained task's name as an external define.
	 */
	public CStatements generateNextTaskCall(OsTask currentTask) {
		CStatements statements = new CStatements();
		ChainedTask chainedTask = getChainedTask(currentTask);

		// update task chain counter if chained task is head and write to
		// channel - if applicable
		if (chainedTask.isHead()) {
			CPrimitiveVariable taskChainCounter = getTaskChainCounterVariable();
			statements.appendsn(taskChainCounter.assignValue(taskChainCounter.add(CPrimitiveValue.unsignedValue(1))
					.modulo(CPrimitiveValue.unsignedValue(m_taskSequenceTable.size()))));

			// send msg if inter-partition
			if (isInterPartition()) {
				getTaskChainCounterIpChannel().generateIPSendWrite(currentTask, statements, null,
						new ICValue[] { taskChainCounter });
			}

		}

		// create next task function call
		CFunctionBlock nextTaskFunction = getChainNextTaskFunction(currentTask, currentTask.getPartition());
		statements
				.appendsn(nextTaskFunction.getFunctionPrototype().call(new CExternalDefine(chainedTask.getName())));

		return statements;
	}

	/**
	 * Returns each table index whose row equals the given row element by element. Example: rows
	 * [[A,B],[A],[A,B]] and row [A,B] give indices 0 and 2.
	 */
	private List<Integer> getTaskSequenceIterations(List<OsTask> taskSequence) {
		List<Integer> iterations = new ArrayList<>();
		int taskChainCounter = 0;

		for (List<OsTask> taskSequenceTable : m_taskSequenceTable) {
			if (taskSequenceTable.equals(taskSequence)) {
				iterations.add(taskChainCounter);
			}
			taskChainCounter++;
		}

		return iterations;
	}

	public ChainedTask getChainedTask(OsTask task) {
		return m_chainedTasks.get(task);
	}

	/**
	 * A1 and A2 tasks are accepted as they are, BSW tasks only with a nonzero period, and any
	 * other scenario is rejected. Adding the same task twice returns the existing ChainedTask.
	 */
	public ChainedTask addChainedTask(OsTask task) throws OperationStatusException {
		if (!(TaskMappingScenarioType.A1.equals(task.getMappingScenario())
				|| TaskMappingScenarioType.A2.equals(task.getMappingScenario()))) {
			if (TaskMappingScenarioType.BSW.equals(task.getMappingScenario())) {
				if (task.getPeriod() == 0) {
					throw new OperationStatusException(
							RteOperationStatus.BSW_TASK_OF_TASK_CHAIN_HAS_NO_PERIOD(task.getName()));
				}
			} else {
				throw new OperationStatusException(
						RteOperationStatus.TASK_OF_TASK_CHAIN_IS_NOT_A1_OR_A2(task.getName()));
			}
		}
		// set task chain after validity of task is checked
		task.setTaskChain(this);
		return m_chainedTasks.computeIfAbsent(task, t -> {
			return new ChainedTask(task);
		});
	}

	/**
	 * Follows getNextTask links from the first inserted task and reports a cycle when a task is
	 * reached twice; a null link ends the walk. An empty map makes next() throw
	 * NoSuchElementException.
	 */
	public boolean isContainsCycle() {
		Set<ChainedTask> visitedTasks = new LinkedHashSet<>();
		ChainedTask task = m_chainedTasks.values().iterator().next();
		while (task != null) {
			if (!visitedTasks.add(task)) {
				return true;
			}
			task = task.getNextTask();
		}
		return false;
	}

	public boolean isHomePartition(Partition partition) {
		return getChainedTasks().get(0).getPartition().equals(partition);
	}

	/**
	 * True when the chained tasks run in more than one distinct partition, which decides whether
	 * the counter is read directly or through the IP channel.
	 */
	public boolean isInterPartition() {
		return getChainedTasks().stream().map(t -> t.getPartition()).distinct().count() > 1;
	}

}
