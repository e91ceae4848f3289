/*
 * Wraps its statements in Rte_IntLock and Rte_IntUnlock calls, written by the pre- and
 * post-statement hooks. If the parent already holds a CriticalSectionBlock, both calls are left
 * out.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.RteAPI;

public class CriticalSectionBlock extends CStatements
{

	private final boolean alreadyInCriticalSection;

	public CriticalSectionBlock(final CStatements parent)
	{
		super(parent);
		setGenerateIfEmpty(false);

		// Decided once at construction, so blocks appended to the parent afterwards do not change
		// it.
		this.alreadyInCriticalSection = parent.getFirstStatementOfType(CriticalSectionBlock.class) != null;

	}

	@Override
	protected void preStatementGeneration(StringBuilder out)
	{
		if (!this.alreadyInCriticalSection)
		{
			out.append(RteAPI.RteIntLock());
			out.append(";");
			out.append("\n");
		}
	}

	@Override
	protected void postStatementGeneration(StringBuilder out)
	{
		if (!this.alreadyInCriticalSection)
		{
			out.append(RteAPI.RteIntUnlock());
			out.append(";");
			out.append("\n");
		}
	}
}
