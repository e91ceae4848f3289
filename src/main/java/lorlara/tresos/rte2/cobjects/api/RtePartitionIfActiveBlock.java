package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * An if block guarded by the partition's RTE-active check. When the check is disabled in the
 * configuration, the guard is dropped and the body is emitted unguarded.
 */
public class RtePartitionIfActiveBlock extends IfBlock
{
	private final boolean generateBlock;

	/**
	 * @param parent - parent of this expression
	 */
	public RtePartitionIfActiveBlock(final CStatements parent, final Partition partition)
	{
		this(parent, RteAPI.checkRtePartitionActive(partition));
	}

	protected RtePartitionIfActiveBlock(final CStatements parent, final ICBoolean partitionActiveCheck)
	{
		super(parent, partitionActiveCheck, false);
		// Appends itself to the parent on construction, so callers must not append it a second
		// time.
		parent.appendsn(this);

		// Read once at construction, so a later configuration change does not affect a block that
		// already exists.
		this.generateBlock = !IntermediateModel.getInstance().getEcucAccessor().rte.isPartitionActiveCheckDisabled();

	}

	@Override
	protected void preBlockGeneration(final StringBuilder out)
	{
		/*
		 * In case partition check is disabled do not write if partition is active block declaration
		 */
		if (this.generateBlock)
		{
			super.preBlockGeneration(out);
		}
	}

	@Override
	protected void postBlockGeneration(final StringBuilder out)
	{
		/*
		 * In case partition check is disabled do not write post block
		 */
		if (this.generateBlock)
		{
			super.postBlockGeneration(out);
		}
	}

	/**
	 * The braces are still needed without the guard when the body declares variables, so that the
	 * declarations get a scope of their own.
	 */
	@Override
	protected void preStatementGeneration(final StringBuilder out)
	{
		/*
		 * In case partition check is disabled but there were a variables declared in body, need to generate block here in order
		 * for appropriate variable declarations in body to exist.
		 */
		if (this.generateBlock || !getVariables().isEmpty())
		{
			super.preStatementGeneration(out);
		}
	}

	@Override
	protected void postStatementGeneration(final StringBuilder out)
	{
		/*
		 * In case a partition check is disabled but there were a variables declared in body, need to generate block here in order
		 * for appropriate variable declarations in body to exist.
		 */
		if (this.generateBlock || !getVariables().isEmpty())
		{
			super.postStatementGeneration(out);
		}
	}
}
