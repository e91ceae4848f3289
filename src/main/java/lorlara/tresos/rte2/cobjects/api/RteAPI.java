/*
 * Static factories that build C function prototypes, calls and boolean conditions for generated
 * RTE code. Most methods create a prototype with CFunctionPrototype.Builder and return either the
 * prototype or the expression from calling it. Those routed through traceHook are also registered
 * by name in the IntermediateModel singleton, which is shared across all callers. Condition
 * helpers compare partition state variables against IRteDefines constants or test event masks.
 * criticalSectionBlock appends a CriticalSectionBlock, whose lock and unlock text comes from
 * RteIntLock and RteIntUnlock.
 */
package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class RteAPI
{

	/**
	 * Registers the prototype as a VFB trace hook of the model, so that the hook header declares it
	 * or defines it away; returns the prototype.
	 */
	public static <T extends ICValue> CFunctionPrototype<T> traceHook(final CFunctionPrototype<T> hook)
	{
		// The model looks the hook up by name and adds it if absent, so building the same hook
		// again reuses one entry and replaces its arguments with this prototype's.
		IntermediateModel.getInstance().addOrGetTraceHookFunction(hook.getName()).setArguments(hook.getArguments());
		// Returning the same prototype lets callers chain call(...) directly or hand the prototype
		// back, as the WaitEvent methods do.
		return hook;
	}

	public static ICVoid RteIntLock()
	{
		// The argument-less prototype is rebuilt on each call and is not passed through traceHook,
		// so it is never registered with the model.
		return CFunctionPrototype.Builder.create("Rte_IntLock").build().call();
	}

	public static ICVoid RteIntUnlock()
	{
		return CFunctionPrototype.Builder.create("Rte_IntUnlock").build().call();
	}

	public static CriticalSectionBlock criticalSectionBlock(CStatements statements)
	{
		// The constructor searches statements for an existing CriticalSectionBlock, so whether
		// lock and unlock are written depends on the blocks already appended to statements when
		// this runs.
		CriticalSectionBlock criticalSectionBlock = new CriticalSectionBlock(statements);
		statements.append(criticalSectionBlock);
		return criticalSectionBlock;
	}

	/**
	 * eventsToWait must hold at least one entry, because an empty array fails at index 0 with
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ICPrimitive RteWaitGetClearEvent(
			final Partition partition,
			final CVariable eventToClear,
			final ICPrimitive task,
			final ICPrimitive... eventsToWait)
	{
		// Combine all events to wait for into one mask
		ICPrimitive allEvents = eventsToWait[0];
		for (int i = 1; i < eventsToWait.length; i++)
		{
			// Folds left with bitwise OR, so events A, B, C become ((A | B) | C).
			allEvents = allEvents.bitOr(eventsToWait[i]);
		}
		// The partition supplies the prototype, and the arguments go in as the combined mask, then
		// the event to clear, then the task.
		return (ICPrimitive) partition.getWaitGetClearEventFunction().getFunctionPrototype().call(allEvents, eventToClear,
				task);
	}

	public static ICBoolean checkEvent(CPrimitiveVariable eventVariable, ICPrimitive event)
	{
		// True when any bit of event is set: a variable holding 0x05 and event 0x04 AND to 0x04,
		// which differs from unsigned zero.
		return eventVariable.bitAnd(event).isNotEqualTo(CPrimitiveValue.unsignedValue(0L));
	}

	public static ICBoolean checkEventNotActive(CPrimitiveVariable eventVariable, ICPrimitive event)
	{
		// Inverse of checkEvent: with 0x05 and event 0x02 the AND is zero, so the result is true.
		return eventVariable.bitAnd(event).isEqualTo(CPrimitiveValue.unsignedValue(0L));
	}

	public static ICBoolean checkRtePartitionActive(CPrimitiveVariable partitionStateVariable)
	{
		return partitionStateVariable.isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE);
	}

	public static ICBoolean checkSchMPartitionActive(Partition partition)
	{
		return partition.getSchMStateVariable().isEqualTo(IRteDefines.SCHM_PARTITION_ACTIVE);
	}

	public static ICBoolean checkSchMPartitionActive(CPrimitiveVariable partitionStateVariable)
	{
		return partitionStateVariable.isEqualTo(IRteDefines.SCHM_PARTITION_ACTIVE);
	}

	public static ICBoolean checkSchMPartitionActiveOrStarting(Partition partition)
	{
		CPrimitiveVariable schMStateVariable = partition.getSchMStateVariable();
		// The SchM state variable is fetched once and used in both comparisons, and a partition in
		// either state passes the OR.
		return schMStateVariable.isEqualTo(IRteDefines.SCHM_PARTITION_ACTIVE).logicalOr(
				schMStateVariable.isEqualTo(IRteDefines.SCHM_PARTITION_STARTING));
	}

	public static ICBoolean checkPartitionInactive(Partition partition)
	{
		// Any state other than RTE_PARTITION_ACTIVE counts as inactive, including
		// RTE_PARTITION_STARTING, so this is not the complement of
		// checkRtePartitionActiveOrStarting.
		return (partition.getRteStateVariable().isNotEqualTo(IRteDefines.RTE_PARTITION_ACTIVE));
	}

	public static ICBoolean checkRtePartitionActive(Partition partition)
	{
		return (partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE));
	}

	public static ICBoolean checkRtePartitionActiveOrStarting(Partition partition)
	{
		CPrimitiveVariable rteStateVariable = partition.getRteStateVariable();
		return rteStateVariable.isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE).logicalOr(
				rteStateVariable.isEqualTo(IRteDefines.RTE_PARTITION_STARTING));
	}

	public static ICVoid Rte_StartTaskChain(final OsTask task)
	{

		// The hook name ends with the task's chain name, so each chain yields its own registered
		// hook taking one TaskType IN argument.
		PrimitiveImplementationDataType taskType = ImplementationDataTypes.getInstance().getStdOsType(
				ImplementationDataTypes.StdOsType.TaskType);

		return traceHook(CFunctionPrototype.Builder
				.create("Rte_StartTaskChain_" + task.getTaskChain().getName())
				.addArgument(new Argument(taskType, "taskType", ArgumentDirectionType.IN)).build()).call(task);
	}

	public static ICVoid Rte_EndTaskChain(final TaskChain taskChain, final ICPrimitive task)
	{

		PrimitiveImplementationDataType taskType = ImplementationDataTypes.getInstance().getStdOsType(
				ImplementationDataTypes.StdOsType.TaskType);

		return traceHook(CFunctionPrototype.Builder
				.create("Rte_EndTaskChain_" + taskChain.getName())
				.addArgument(new Argument(taskType, "taskType", ArgumentDirectionType.IN)).build()).call(task);
	}

	public static ICPrimitive RteStartScheduleTable(final OsScheduleTable ost)
	{

		// Unlike the task hooks, this prototype returns StatusType, has no arguments and is not
		// registered through traceHook.
		return CFunctionPrototype.Builder
				.create("Rte_StartScheduleTable_" + ost.getName(),
						ImplementationDataTypes.getInstance().getStatusType()).build().call();
	}

	public static ICVoid RteTaskActivate(final ICPrimitive task)
	{

		// The name is fixed, so every call rebuilds and re-registers the same Rte_Task_Activate
		// entry with its single TaskType argument.
		final ICVoid retValue = traceHook(CFunctionPrototype.Builder
				.create("Rte_Task_Activate")
				.addArgument(
						new Argument(ImplementationDataTypes.getInstance().getStdOsType(
								ImplementationDataTypes.StdOsType.TaskType), "taskType", ArgumentDirectionType.IN))
				.build()).call(task);

		return retValue;
	}

	public static ICVoid RteTaskSetEvent(final OsTask ot, final OsEvent event)
	{
		PrimitiveImplementationDataType taskType = ImplementationDataTypes.getInstance().getStdOsType(
				ImplementationDataTypes.StdOsType.TaskType);

		PrimitiveImplementationDataType eventMaskType = ImplementationDataTypes.getInstance().getStdOsType(
				ImplementationDataTypes.StdOsType.EventMaskType);

		// Arguments are declared TaskType then EventMaskType, matching the call order of ot then
		// event.
		return traceHook(CFunctionPrototype.Builder.create("Rte_Task_SetEvent")
				.addArgument(new Argument(taskType, "taskType", ArgumentDirectionType.IN))
				.addArgument(new Argument(eventMaskType, "EventMaskType", ArgumentDirectionType.IN)).build())
				.call(ot, event);
	}

	public static CFunctionPrototype<ICPrimitive> RteDetCheckIllegalInvocation(final Partition partition)
	{
		// The partition name is appended with no separator, and the argument type comes from
		// DetHelpers for this partition; the prototype is returned uncalled and unregistered.
		return CFunctionPrototype.Builder
				.create("Rte_Det_CheckIllegalInvocation" + partition.getName(),
						ImplementationDataTypes.getInstance().getStdReturnType())
				.addArgument(
						new Argument(DetHelpers.getApiFunctionIdentifierType(partition), "apiUID",
								ArgumentDirectionType.IN)).build();
	}

	public static CFunctionPrototype<ICPrimitive> RteDetReportError(final Partition partition)
	{
		Arguments args = new Arguments(new Argument(ImplementationDataTypes.getInstance().getUint8(), "serviceId",
				ArgumentDirectionType.IN), new Argument(ImplementationDataTypes.getInstance().getUint8(), "errorId",
				ArgumentDirectionType.IN));
		return CFunctionPrototype.Builder
				.create("Rte_Det_ReportError" + partition.getName(),
						ImplementationDataTypes.getInstance().getStdReturnType()).setArguments(args).build();
	}

	public static ICVoid RteTaskTerminate(final ICPrimitive ot)
	{

		final ICVoid retValue = traceHook(CFunctionPrototype.Builder
				.create("Rte_Task_Terminate")
				.addArgument(
						new Argument(ImplementationDataTypes.getInstance().getStdOsType(
								ImplementationDataTypes.StdOsType.TaskType), "taskType", ArgumentDirectionType.IN))
				.build()).call(ot);

		return retValue;
	}

	/**
	 * @return the Rte_Task_WaitEvent prototype
	 */
	public static CFunctionPrototype<ICVoid> RteTaskWaitEvent()
	{
		// Both WaitEvent hooks take two uint32 IN arguments instead of the TaskType used by the
		// other task hooks.
		return traceHook(CFunctionPrototype.Builder.create("Rte_Task_WaitEvent")
				.addArgument(
						new Argument(ImplementationDataTypes.getInstance().getUint32(), "taskId",
								ArgumentDirectionType.IN))
				.addArgument(
						new Argument(ImplementationDataTypes.getInstance().getUint32(), "eventId",
								ArgumentDirectionType.IN)).build());
	}

	/**
	 * @return the Rte_Task_WaitEventRet prototype
	 */
	public static CFunctionPrototype<ICVoid> RteTaskWaitEventRet()
	{
		return traceHook(CFunctionPrototype.Builder.create("Rte_Task_WaitEventRet")
				.addArgument(
						new Argument(ImplementationDataTypes.getInstance().getUint32(), "taskId",
								ArgumentDirectionType.IN))
				.addArgument(
						new Argument(ImplementationDataTypes.getInstance().getUint32(), "eventId",
								ArgumentDirectionType.IN)).build());
	}

}
