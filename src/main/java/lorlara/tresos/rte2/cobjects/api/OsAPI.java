package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.ResourceBlock;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.SpinlockBlock;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Factory methods building the calls of the OS API (tasks, events, alarms, counters, resources,
 * spinlocks, interrupts, schedule tables) and the blocks protected by OS objects.
 */
public class OsAPI
{
	/**
	 * All OS argument types come from the standard OS types of ImplementationDataTypes.
	 */
	private static PrimitiveImplementationDataType osType(final ImplementationDataTypes.StdOsType type)
	{
		return ImplementationDataTypes.getInstance().getStdOsType(type);
	}

	private static Argument in(final ImplementationDataTypes.StdOsType type, final String name)
	{
		return new Argument(osType(type), name, ArgumentDirectionType.IN);
	}

	/**
	 * OUT arguments are passed by address, as in GetTaskID(&taskId).
	 */
	private static Argument out(final ImplementationDataTypes.StdOsType type, final String name)
	{
		return new Argument(osType(type), name, ArgumentDirectionType.OUT);
	}

	/**
	 * @return a call of the named OS service returning StatusType
	 */
	private static ICPrimitive statusCall(final String name, final Argument[] arguments, final ICValue... values)
	{
		// Every OS service built here returns StatusType.
		final CFunctionPrototype.Builder<ICPrimitive> builder =
				CFunctionPrototype.Builder.create(name, ImplementationDataTypes.getInstance().getStatusType());
		for (final Argument argument : arguments)
		{
			builder.addArgument(argument);
		}
		// Values are matched to the arguments by position, so both must have the same count and
		// order.
		return builder.build().call(values);
	}

	private static ICVoid voidCall(final String name)
	{
		// Calls with no arguments and no return value, used for the interrupt services.
		return CFunctionPrototype.Builder.create(name).build().call();
	}

	/** the counter of the partition, which counts its ticks */
	private static CExternalDefine counterOf(final Partition partition)
	{
		// The counter is referenced by name, so alarm ticks and counter reads of a partition
		// always use the same counter.
		return new CExternalDefine(partition.getCounter().getName());
	}

	/**
	 * A time in nanoseconds converted to ticks of the partition's counter by its RTE_NS_TO_TICKS
	 * macro; zero stays a plain 0.
	 */
	private static ICPrimitive nsToTicks(final Partition partition, final long nanoseconds)
	{
		// Zero needs no conversion; a cycle of 0 is emitted as a plain 0.
		if (nanoseconds == 0)
		{
			return CPrimitiveValue.unsignedValue(0L);
		}
		// A nonzero time is passed as a signed literal to the partition's macro, e.g. 5000000 ns
		// becomes the macro call with 5000000.
		return (ICPrimitive) partition.getRteNsToTicksMacro().call(CPrimitiveValue.signedValue(nanoseconds));
	}

	/**
	 * @return ActivateTask(task), or ActivateTaskAsyn(task) for an activation across cores
	 */
	public static ICPrimitive ActivateTask(final ICPrimitive task, final boolean async)
	{
		// The asynchronous variant is for activating a task on another core.
		return statusCall(async ? "ActivateTaskAsyn" : "ActivateTask",
				new Argument[] { in(ImplementationDataTypes.StdOsType.TaskType, "TaskID") }, task);
	}

	/**
	 * @return TerminateTask(), preceded by the Rte_Task_Terminate trace hook of the task
	 */
	public static CStatements TerminateTask(final ICPrimitive task)
	{
		final CStatements statements = new CStatements();
		// The trace hook must come first because a successful TerminateTask does not return.
		statements.appendsn(RteAPI.RteTaskTerminate(task));
		statements.appendsn(statusCall("TerminateTask", new Argument[0]));
		return statements;
	}

	/**
	 * @return ChainTask(task), preceded by the Rte_Task_Terminate trace hook; the task chains to
	 *         itself
	 */
	public static CStatements ChainTask(final ICPrimitive task)
	{
		// Chaining to itself restarts the task after it ends.
		return ChainTask(task, task);
	}

	/**
	 * @return ChainTask(nextTask), preceded by the Rte_Task_Terminate trace hook of the current task
	 */
	public static CStatements ChainTask(final ICPrimitive currentTask, final ICPrimitive nextTask)
	{
		final CStatements statements = new CStatements();
		// The hook names the task that ends, not the one chained to.
		statements.appendsn(RteAPI.RteTaskTerminate(currentTask));
		statements.appendsn(statusCall("ChainTask",
				new Argument[] { in(ImplementationDataTypes.StdOsType.TaskType, "TaskID") }, nextTask));
		return statements;
	}

	public static ICPrimitive Schedule()
	{
		// Rescheduling point: a ready task of higher priority can run here.
		return statusCall("Schedule", new Argument[0]);
	}

	/**
	 * @return GetTaskID(&taskId)
	 */
	public static ICPrimitive GetTaskID(final CVariable taskId)
	{
		// OUT argument: the task id is written through the address of taskId.
		return statusCall("GetTaskID", new Argument[] { out(ImplementationDataTypes.StdOsType.TaskType, "TaskID") },
				taskId);
	}

	/**
	 * @return SetEvent(task, event), or SetEventAsyn(task, event) for an event across cores
	 */
	public static ICPrimitive SetEvent(final ICPrimitive task, final ICPrimitive event, final boolean async)
	{
		// The asynchronous variant is for a task on another core.
		return statusCall(async ? "SetEventAsyn" : "SetEvent",
				new Argument[] { in(ImplementationDataTypes.StdOsType.TaskType, "TaskID"),
						in(ImplementationDataTypes.StdOsType.EventMaskType, "Mask") },
				task, event);
	}

	public static ICPrimitive ClearEvent(final ICPrimitive eventMask)
	{
		return statusCall("ClearEvent", new Argument[] { in(ImplementationDataTypes.StdOsType.EventMaskType, "Mask") },
				eventMask);
	}

	public static ICPrimitive WaitEvent(final ICPrimitive eventMask)
	{
		return statusCall("WaitEvent", new Argument[] { in(ImplementationDataTypes.StdOsType.EventMaskType, "Mask") },
				eventMask);
	}

	/**
	 * @return GetEvent(task, &events)
	 */
	public static ICPrimitive GetEvent(final ICPrimitive task, final CVariable events)
	{
		// The task's pending events are written through the address of events.
		return statusCall("GetEvent",
				new Argument[] { in(ImplementationDataTypes.StdOsType.TaskType, "TaskID"),
						out(ImplementationDataTypes.StdOsType.EventMaskType, "Event") },
				task, events);
	}

	/**
	 * SetRelAlarm with increment and cycle given in nanoseconds, converted to ticks of the
	 * partition's counter.
	 */
	public static ICPrimitive SetRelAlarm(final Partition partition, final OsAlarm alarm, final long increment,
			final long cycle)
	{
		// Only the increment is converted here; the overload converts the cycle, so both use the
		// same counter.
		return SetRelAlarm(partition, alarm, nsToTicks(partition, increment), cycle);
	}

	/**
	 * SetRelAlarm with the increment given in ticks and the cycle in nanoseconds (0 for a single
	 * expiry).
	 */
	public static ICPrimitive SetRelAlarm(final Partition partition, final OsAlarm alarm, final ICPrimitive increment,
			final long cycle)
	{
		// A cycle of 0 becomes a plain 0, which makes the alarm expire only once.
		return statusCall("SetRelAlarm",
				new Argument[] { in(ImplementationDataTypes.StdOsType.AlarmType, "AlarmID"),
						in(ImplementationDataTypes.StdOsType.TickType, "increment"),
						in(ImplementationDataTypes.StdOsType.TickType, "cycle") },
				alarm, increment, nsToTicks(partition, cycle));
	}

	public static ICPrimitive CancelAlarm(final OsAlarm alarm)
	{
		return statusCall("CancelAlarm", new Argument[] { in(ImplementationDataTypes.StdOsType.AlarmType, "AlarmID") },
				alarm);
	}

	/**
	 * @return GetCounterValue(counter, &value) for the counter of the partition
	 */
	public static ICPrimitive GetCounterValue(final Partition partition, final CVariable value)
	{
		return statusCall("GetCounterValue",
				new Argument[] { in(ImplementationDataTypes.StdOsType.CounterType, "CounterID"),
						out(ImplementationDataTypes.StdOsType.TickType, "Value") },
				counterOf(partition), value);
	}

	/**
	 * @return GetElapsedValue(counter, &value, &elapsedValue) for the counter of the partition
	 */
	public static ICPrimitive GetElapsedValue(final Partition partition, final CVariable value,
			final CVariable elapsedValue)
	{
		// Value is INOUT: it holds the previous counter value on entry and the current one on
		// return.
		return statusCall("GetElapsedValue",
				new Argument[] { in(ImplementationDataTypes.StdOsType.CounterType, "CounterID"),
						new Argument(osType(ImplementationDataTypes.StdOsType.TickType), "Value", ArgumentDirectionType.INOUT),
						out(ImplementationDataTypes.StdOsType.TickType, "ElapsedValue") },
				counterOf(partition), value, elapsedValue);
	}

	public static ICPrimitive GetResource(final OsResource resource)
	{
		return statusCall("GetResource", new Argument[] { in(ImplementationDataTypes.StdOsType.ResourceType, "ResID") },
				resource);
	}

	public static ICPrimitive ReleaseResource(final OsResource resource)
	{
		return statusCall("ReleaseResource",
				new Argument[] { in(ImplementationDataTypes.StdOsType.ResourceType, "ResID") },
				resource);
	}

	public static ICPrimitive GetSpinlock(final OsSpinlock spinlock)
	{
		return statusCall("GetSpinlock", new Argument[] { in(ImplementationDataTypes.StdOsType.SpinLockType, "SpinlockId") },
				spinlock);
	}

	public static ICPrimitive ReleaseSpinlock(final OsSpinlock spinlock)
	{
		return statusCall("ReleaseSpinlock",
				new Argument[] { in(ImplementationDataTypes.StdOsType.SpinLockType, "SpinlockId") },
				spinlock);
	}

	public static ICVoid SuspendAllInterrupts()
	{
		return voidCall("SuspendAllInterrupts");
	}

	public static ICVoid ResumeAllInterrupts()
	{
		return voidCall("ResumeAllInterrupts");
	}

	public static ICVoid SuspendOsInterrupts()
	{
		// The emitted C name is SuspendOSInterrupts, with OS in capitals.
		return voidCall("SuspendOSInterrupts");
	}

	public static ICVoid ResumeOSInterrupts()
	{
		// Pairs with SuspendOSInterrupts; the C name is spelled the same way.
		return voidCall("ResumeOSInterrupts");
	}

	/**
	 * @return StartScheduleTableAbs(table, start)
	 */
	public static ICPrimitive StartScheduleTableAbs(final OsScheduleTable scheduleTable, final ICPrimitive start)
	{
		return statusCall("StartScheduleTableAbs",
				new Argument[] { in(ImplementationDataTypes.StdOsType.ScheduleTableType, "ScheduleTableID"),
						in(ImplementationDataTypes.StdOsType.TickType, "Start") },
				scheduleTable, start);
	}

	/**
	 * @return StartScheduleTableRel(table, offset)
	 */
	public static ICPrimitive StartScheduleTableRel(final OsScheduleTable scheduleTable, final ICPrimitive offset)
	{
		return statusCall("StartScheduleTableRel",
				new Argument[] { in(ImplementationDataTypes.StdOsType.ScheduleTableType, "ScheduleTableID"),
						in(ImplementationDataTypes.StdOsType.TickType, "Offset") },
				scheduleTable, offset);
	}

	/**
	 * @return NextScheduleTable(current, next), starting the next table when the current one ends
	 */
	public static ICPrimitive NextScheduleTable(final ICPrimitive currentScheduleTable,
			final OsScheduleTable nextScheduleTable)
	{
		return statusCall("NextScheduleTable",
				new Argument[] { in(ImplementationDataTypes.StdOsType.ScheduleTableType, "ScheduleTableID_From"),
						in(ImplementationDataTypes.StdOsType.ScheduleTableType, "ScheduleTableID_To") },
				currentScheduleTable, nextScheduleTable);
	}

	/**
	 * @return Atomics_Load(&object), the atomically read value of the variable
	 */
	public static ICPrimitive AtomicsLoad(final CVariable object)
	{
		// Atomics_Load takes a pointer, so the address is built with a pointer type to the
		// variable's own type.
		final PointerImplementationDataType pointerType = new PointerImplementationDataType(object.getDataType(), true);
		return CFunctionPrototype.Builder
				.create("Atomics_Load", osType(ImplementationDataTypes.StdOsType.Atomic_value_t))
				.addArgument(new Argument(pointerType, "object", ArgumentDirectionType.IN)).build()
				.call(object.getPointerTo(pointerType));
	}

	/**
	 * @return Atomics_Store(&object, value), atomically writing the variable
	 */
	public static ICVoid AtomicsStore(final CVariable object, final ICPrimitive value)
	{
		// The OUT direction makes the call pass the address of object.
		return CFunctionPrototype.Builder.create("Atomics_Store")
				.addArgument(new Argument(object.getDataType(), "object", ArgumentDirectionType.OUT))
				.addArgument(in(ImplementationDataTypes.StdOsType.Atomic_value_t, "value")).build()
				.call(object, value);
	}

	/**
	 * Adds a block protected by the OS resource (GetResource/ReleaseResource) to the statements.
	 * Without a resource no protection is needed and the statements themselves are returned.
	 */
	public static CStatements criticalResourceBlock(final CStatements statements, final OsResource resource)
	{
		// Without a resource no GetResource/ReleaseResource is emitted and callers append straight
		// to the given statements.
		if (resource == null)
		{
			return statements;
		}
		final ResourceBlock block = new ResourceBlock(statements, resource);
		// Appended before returning, so the protected block sits after the statements already
		// there.
		statements.append(block);
		// Callers append the protected code to the returned block.
		return block;
	}

	/**
	 * Adds a block protected by the OS spinlock (GetSpinlock/ReleaseSpinlock) to the statements.
	 * Without a spinlock no protection is needed and the statements themselves are returned.
	 */
	public static CStatements spinlockBlock(final CStatements statements, final OsSpinlock spinlock)
	{
		// Without a spinlock no GetSpinlock/ReleaseSpinlock is emitted and callers append straight
		// to the given statements.
		if (spinlock == null)
		{
			return statements;
		}
		final SpinlockBlock block = new SpinlockBlock(statements, spinlock);
		// Appended before returning, so the protected block sits after the statements already
		// there.
		statements.append(block);
		return block;
	}
}
