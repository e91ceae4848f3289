package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Encloses its statements between the fast lock and unlock macros of the partition. Nothing is
 * emitted when the block is empty.
 */
public class EbFastLockBlock extends CStatements
{
	/**
	 * The fast lock macros; their names carry the partition name.
	 */
	public enum EbFastLockApi
	{
		LOCK("Rte_FastLock"), UNLOCK("Rte_FastUnlock");

		private final String m_prefix;

		private EbFastLockApi(final String prefix)
		{
			m_prefix = prefix;
		}

		/**
		 * @return the macro name for the partition, e.g. "Rte_FastLockOsApp1"
		 */
		public String getName(final String partitionName)
		{
			// The prefix and partition name are joined with no separator: "Rte_FastLock" and
			// "OsApp1" give "Rte_FastLockOsApp1".
			return m_prefix + partitionName;
		}
	}

	private final String m_partitionName;

	public EbFastLockBlock(final CStatements parent, final Partition partition)
	{
		super(parent);
		m_partitionName = partition.getName();
		// An empty block would produce a lock immediately followed by an unlock, so nothing is
		// generated for it.
		setGenerateIfEmpty(false);
	}

	@Override
	protected void preStatementGeneration(final StringBuilder out)
	{
		// The lock comes before the block's statements and the unlock after them. Each is a
		// complete statement on its own line.
		out.append(CFunctionPrototype.Builder.create(EbFastLockApi.LOCK.getName(m_partitionName)).build().call());
		out.append(";");
		out.append("\n");
	}

	@Override
	protected void postStatementGeneration(final StringBuilder out)
	{
		out.append(CFunctionPrototype.Builder.create(EbFastLockApi.UNLOCK.getName(m_partitionName)).build().call());
		out.append(";");
		out.append("\n");
	}
}
