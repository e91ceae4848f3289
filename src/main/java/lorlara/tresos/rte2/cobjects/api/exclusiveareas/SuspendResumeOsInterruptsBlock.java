/*
 * Brackets its statements with SuspendOsInterrupts before and ResumeOSInterrupts after, written as
 * plain statements with no void cast.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;

/**
 * Statement of use of Os SuspendOsInterrupts/ResumeOsInterrupts API calls.
 */
public class SuspendResumeOsInterruptsBlock extends CStatements
{

	public SuspendResumeOsInterruptsBlock(CStatements parent)
	{
		super(parent);
		// With generation off for empty blocks, no suspend/resume pair appears when nothing is
		// appended.
		setGenerateIfEmpty(false);
	}

	@Override
	protected void preStatementGeneration(StringBuilder out)
	{
		out.append(OsAPI.SuspendOsInterrupts());
		out.append(";");
		out.append("\n");
	}

	@Override
	protected void postStatementGeneration(StringBuilder out)
	{
		out.append(OsAPI.ResumeOSInterrupts());
		out.append(";");
		out.append("\n");
	}
}
