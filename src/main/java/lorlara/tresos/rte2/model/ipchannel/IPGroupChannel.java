package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Set;

/**
 * One member of an {@link IPChannelGroup}: a value of the given data type that is transported
 * together with the other members. The member adds itself to the group on creation; it is named
 * after the group and its position in it. Partitions, queueing, producers and consumers are those
 * of the group.
 */
public class IPGroupChannel extends AbstractDelegatingIpChannel {

	private final IPChannelGroup m_group;

	private final AbstractImplementationDataType m_implementationDataType;

	// position of this member in its group
	private final int m_index;

	public IPGroupChannel(final IPChannelGroup group, final AbstractImplementationDataType implementationDataType) {
		Assert.assertNotNull("group", group);
		Assert.assertNotNull("implementationDataType", implementationDataType);
		m_group = group;
		m_implementationDataType = implementationDataType;
		// Read before the member is added, so the index equals the number of earlier members. The
		// first member gets 0, and the third gets 2, named "<group>_2".
		m_index = group.getIPGroupChannels().size();
		// The index relies on members only ever being appended. Adding before reading the size
		// would shift every index by one.
		group.addIPGroupChannel(this);
	}

	/** The name is derived from the group's current name, which may be set after the members. */
	@Override
	public String getName() {
		// Two members share a name only if two members share an index.
		return m_group.getName() + "_" + m_index;
	}

	@Override
	public AbstractImplementationDataType getImplementationDataType() {
		return m_implementationDataType;
	}

	@Override
	public boolean isQueued() {
		return m_group.isQueued();
	}

	@Override
	public long getQueueLength() {
		return m_group.getQueueLength();
	}

	@Override
	public Set<Partition> getSrcPartitions() {
		return m_group.getSrcPartitions();
	}

	@Override
	public Set<Partition> getDestPartitions() {
		return m_group.getDestPartitions();
	}

	@Override
	public boolean isSmcChannel() {
		return m_group.isSmcChannel();
	}

	@Override
	public boolean isInterCoreChannel() {
		return m_group.isInterCoreChannel();
	}

	@Override
	protected IPChannelGroup getAccessingChannel() {
		return m_group;
	}
}
