package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * An if block guarded by the partition's SchM (basic software scheduler) active check; like
 * RtePartitionIfActiveBlock it appends itself to the parent and drops the guard when the check is
 * disabled in the configuration.
 */
public class BswPartitionIfActiveBlock extends RtePartitionIfActiveBlock
{
	public BswPartitionIfActiveBlock(final CStatements parent, final Partition partition)
	{
		// Only the condition differs from the parent: the SchM active check of the partition
		// instead of the RTE one.
		super(parent, RteAPI.checkSchMPartitionActive(partition));
	}
}
