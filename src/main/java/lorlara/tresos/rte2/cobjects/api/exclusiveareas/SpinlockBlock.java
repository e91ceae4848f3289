/*
 * Brackets its statements with GetSpinlock before and ReleaseSpinlock after on the held
 * OsSpinlock. Both calls are cast to void so their status results are dropped.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.model.os.OsSpinlock;

/**
 *
 * Statement of use of Os Spinlock block.
 *
 */
public class SpinlockBlock extends CStatements
{

	private final OsSpinlock spinlock;

	public SpinlockBlock(final CStatements parent, final OsSpinlock spinlock)
	{
		super(parent);
		this.spinlock = spinlock;
		// Empty blocks are not generated, so no lock pair is written around nothing.
		setGenerateIfEmpty(false);
	}

	@Override
	protected void preStatementGeneration(StringBuilder out)
	{
		out.append("(void) ");
		out.append(OsAPI.GetSpinlock(this.spinlock));
		out.append(";");
		out.append("\n");
	}

	@Override
	protected void postStatementGeneration(StringBuilder out)
	{
		out.append("(void) ");
		out.append(OsAPI.ReleaseSpinlock(this.spinlock));
		out.append(";");
		out.append("\n");
	}
}
