/*
 * Brackets its statements with SuspendAllInterrupts before and ResumeAllInterrupts after. It needs
 * no arguments or state, and the calls are written without a void cast.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;

/**
 * Statement representing the use of Os SuspendAllInterrupts/ResumeAllInterrupts API calls.
 *
 */
public class SuspendResumeAllInterruptsBlock extends CStatements
{

	public SuspendResumeAllInterruptsBlock(CStatements parent)
	{
		super(parent);
		// An empty block writes no suspend/resume pair.
		setGenerateIfEmpty(false);
	}

	@Override
	protected void preStatementGeneration(StringBuilder out)
	{
		out.append(OsAPI.SuspendAllInterrupts());
		out.append(";");
		out.append("\n");
	}

	@Override
	protected void postStatementGeneration(StringBuilder out)
	{
		out.append(OsAPI.ResumeAllInterrupts());
		out.append(";");
		out.append("\n");
	}
}
