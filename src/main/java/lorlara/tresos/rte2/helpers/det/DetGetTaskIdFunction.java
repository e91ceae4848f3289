package lorlara.tresos.rte2.helpers.det;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * The function that gets the id of the running task for the DET checks of a partition with
 * interrupt locking exclusive areas. While such an exclusive area locks the interrupts, the OS
 * task services may not be called; the function then takes the task recorded when the exclusive
 * area was entered (stored as task + 1, 0 meaning none). Partitions without such exclusive areas
 * use a macro of the same name that calls GetTaskID directly.
 */
public class DetGetTaskIdFunction extends CFunctionBlock {

	/**
	 * The partition name is appended to this prefix, giving one function per partition.
	 */
	private static final String NAME_PREFIX = "Rte_Det_GetTaskID";
	private static final String TASK_ARGUMENT = "taskVar";

	/**
	 * @param partition the partition the function is generated for
	 */
	public DetGetTaskIdFunction(final Partition partition) {
		// The constructor and generateCall build the prototype the same way, so calls match the
		// definition.
		super(createPrototype(partition));
		final CVariable taskVar = getArguments().get(TASK_ARGUMENT).getCVariable();
		final CPrimitiveVariable intLockTask = DetHelpers.getIntLockTaskVar(partition);

		// A stored value of 0 means no interrupt locking exclusive area is entered.
		final IfBlock interruptsLocked = ifBlock(intLockTask.isNotEqualTo(CPrimitiveValue.unsignedValue(0L)));
		// The task is stored plus one, so a stored 4 yields task id 3.
		interruptsLocked.appendsn(taskVar.assignValue(intLockTask.subtract(CPrimitiveValue.unsignedValue(1L))));
		// The interrupts are not locked by an exclusive area here, so the OS service may be
		// called.
		interruptsLocked.elseBlock().appendsn(OsAPI.GetTaskID(taskVar));
	}

	/**
	 * Generates the call that stores the id of the running task into the given variable; it calls
	 * the function or, in partitions without interrupt locking exclusive areas, the macro of the
	 * same name.
	 *
	 * @param partition the partition of the calling code
	 * @param taskVar the variable (of TaskType) receiving the task id
	 * @return the call
	 */
	public static ICVoid generateCall(final Partition partition, final CVariable taskVar) {
		// Only the prototype is built and no body is added. The same call text therefore works for
		// the function and for the macro.
		return createPrototype(partition).call(taskVar);
	}

	private static CFunctionPrototype<ICVoid> createPrototype(final Partition partition) {
		final PrimitiveImplementationDataType taskType =
				ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType);
		// The function is static, so it is visible only in the generated file that defines it.
		return CFunctionPrototype.Builder.create(NAME_PREFIX + partition.getName())
				.setStatic(true)
				.addArgument(new Argument(taskType, TASK_ARGUMENT, ArgumentDirectionType.OUT))
				.build();
	}
}
