/*
 * Emits C text around a runnable's code. On entry it saves the partition's DET interrupt-lock task
 * variable and marks it with the current task when it is unset; on exit it restores the saved
 * value. Both hooks act only for a RunnableInstance with DET usage enabled, and they repeat the
 * same tests. As long as the configuration does not change between them, the brace opened in the
 * pre hook is closed in the post hook.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

/** Code block wrapping a runnable that saves and restores the DET interrupt lock task variable */
public class DetImplicitExclusiveAreaBlock extends CStatements
{

	private final AbstractExecutableInstance executable;
	private final String taskName;

	public DetImplicitExclusiveAreaBlock(
			final CStatements parent,
			final AbstractExecutableInstance executable,
			final String taskName)
	{
		super(parent);
		this.executable = executable;
		this.taskName = taskName;
	}

	@Override
	protected void preStatementGeneration(StringBuilder out)
	{
		// Code block for DET
		if (this.executable instanceof RunnableInstance)
		{

			if (IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled())
			{
				RunnableInstance runnable = (RunnableInstance) this.executable;
				Partition partition = runnable.getAtomicSoftwareComponentInstance().getPartition();

				// Declare temporary variable for reentrancy
				CPrimitiveVariable intLockTaskVar = DetHelpers.getIntLockTaskVar(partition);

				// The temporary takes the variable's own C type name, so the saved copy has the
				// same type.
				PrimitiveImplementationDataType taskType = intLockTaskVar.getDataType();

				//Create scope for temporary variable
				out.append("{\n");

				// The opening brace gives Rte_TmpIntLockTask its own scope, so the fixed name can
				// be declared again in another such block.
				out.append(taskType.getName()).append(
						" Rte_TmpIntLockTask = " + intLockTaskVar.getName() + ";" + "\n");

				// Save IntLockTask var
				out.append("if (" + intLockTaskVar.getName() + " == 0U)" + "\n");
				out.append("{\n");
				// Only an unset variable (0) is claimed, and the stored value is the task plus 1.
				// A task whose identifier is 0 therefore stores 1, which stays distinct from
				// unset.
				out.append(intLockTaskVar.getName() + " = " + this.taskName + " + 1U;" + "\n");
				out.append("}\n");
			}

		}
	}

	@Override
	protected void postStatementGeneration(StringBuilder out)
	{
		// Code block for DET
		if (this.executable instanceof RunnableInstance)
		{
			if (IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled())
			{

				// Restore IntLockTask var
				RunnableInstance runnable = (RunnableInstance) this.executable;
				Partition partition = runnable.getAtomicSoftwareComponentInstance().getPartition();
				CPrimitiveVariable intLockTaskVar = DetHelpers.getIntLockTaskVar(partition);

				// Restores the value saved on entry, so an earlier claim survives and a claim made
				// here is dropped; the next line closes the scope opened before.
				out.append(intLockTaskVar.getName() + " = Rte_TmpIntLockTask;" + "\n");

				out.append("}\n");
			}
		}
	}
}
