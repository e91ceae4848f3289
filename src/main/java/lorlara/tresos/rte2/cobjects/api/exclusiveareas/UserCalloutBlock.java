/*
 * Brackets its statements with the exclusive area's user callout enter and exit calls, which the
 * ExclusiveArea builds itself. This block only adds the semicolon and newline after each call.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;

/**
 *
 * Statement of user callout function.
 *
 */
public class UserCalloutBlock extends CStatements
{

	private final ExclusiveArea exclusiveArea;

	public UserCalloutBlock(CStatements parent, ExclusiveArea ea)
	{
		super(parent);
		this.exclusiveArea = ea;
		// No callout pair is written for an empty block.
		setGenerateIfEmpty(false);
	}

	@Override
	protected void preStatementGeneration(StringBuilder out)
	{
		out.append(this.exclusiveArea.callUserCalloutEnter());
		out.append(";");
		out.append("\n");
	}

	@Override
	protected void postStatementGeneration(StringBuilder out)
	{
		out.append(this.exclusiveArea.callUserCalloutExit());
		out.append(";");
		out.append("\n");
	}
}
