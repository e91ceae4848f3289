package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.lib2.api.internal.Assert;

/**
 * A channel that transports additional data along with a {@link VariableDataIPChannel}: it is
 * written and read together with it, so it has the same partitions, queueing, producers and
 * consumers. The partitions and queueing are copied when the companion is created, so the main
 * channel must be complete by then.
 */
public abstract class AbstractCompanionIpChannel extends AbstractDelegatingIpChannel {

	private final VariableDataIPChannel m_channel;

	protected AbstractCompanionIpChannel(final VariableDataIPChannel channel, final String nameSuffix) {
		Assert.assertNotNull("channel", channel);
		m_channel = channel;
		setName(channel.getName() + nameSuffix);
		setQueued(channel.isQueued());
		// The configured queue length is copied, not the effective one.
		setQueueLength(channel.m_configuredQueueLength);
		setEffectiveSwDataDefProps(channel.getEffectiveSwDataDefProps());
		// The partitions are copied once, so partitions added to the main channel later are not
		// seen here.
		channel.getSrcPartitions().forEach(this::addSrcPartition);
		channel.getDestPartitions().forEach(this::addDestPartition);
	}

	@Override
	protected VariableDataIPChannel getAccessingChannel() {
		return m_channel;
	}

	@Override
	public boolean hasOverflowHandling() {
		// Unlike the copied settings, overflow handling follows the main channel on every call.
		return m_channel.hasOverflowHandling();
	}
}
