package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Everything a received signal or signal group is written to: receive buffers and queues (split
 * by whether they need an interrupt lock), inter-partition channels (split by the invalidation
 * policy of their receivers), and the events to raise.
 */
public class SignalReceptionTargets {

	/**
	 * Receive buffers, split by the invalidation policy of their receivers.
	 */
	public static class ReceiveBufferSet {
		/**
		 * LinkedHashSet ignores duplicates and keeps insertion order, so the generated code lists
		 * buffers in a stable order.
		 */
		public final Set<ReceiveBufferInstance> all = new LinkedHashSet<>();
		public final Set<ReceiveBufferInstance> invNone = new LinkedHashSet<>();
		public final Set<ReceiveBufferInstance> invReplace = new LinkedHashSet<>();
		public final Set<ReceiveBufferInstance> invKeep = new LinkedHashSet<>();

		/**
		 * Each buffer always goes into all, and into exactly one of the policy sets.
		 */
		void add(ReceiveBufferInstance receiveBuffer, HandleInvalidEnum invalidationPolicy) {
			all.add(receiveBuffer);
			// A null or any other policy falls through to invNone, since equals on a constant
			// returns false for null.
			if (HandleInvalidEnum.KEEP.equals(invalidationPolicy)) {
				invKeep.add(receiveBuffer);
			} else if (HandleInvalidEnum.REPLACE.equals(invalidationPolicy)
					|| HandleInvalidEnum.EXTERNAL_REPLACEMENT.equals(invalidationPolicy)) {
				invReplace.add(receiveBuffer);
			} else {
				invNone.add(receiveBuffer);
			}
		}

		/**
		 * @return true if a buffer handles invalid values (keep or replace)
		 */
		public boolean hasInvalidationBuffers() {
			// Buffers without invalidation handling alone never require the invalid value.
			return !invReplace.isEmpty() || !invKeep.isEmpty();
		}
	}

	/**
	 * Inter-partition channels, split by the invalidation policy of their receivers.
	 */
	public static class IPChannelSet {
		public final Set<VariableDataIPChannel> ipcAll = new LinkedHashSet<>();
		public final Set<VariableDataIPChannel> ipcInvNone = new LinkedHashSet<>();
		public final Set<VariableDataIPChannel> ipcInvReplace = new LinkedHashSet<>();
		public final Set<VariableDataIPChannel> ipcInvKeep = new LinkedHashSet<>();

		/**
		 * Each channel always goes into ipcAll, and into exactly one of the policy sets; a null
		 * policy counts as none.
		 */
		void add(VariableDataIPChannel ipChannel, HandleInvalidEnum invalidationPolicy) {
			ipcAll.add(ipChannel);
			if (HandleInvalidEnum.KEEP.equals(invalidationPolicy)) {
				ipcInvKeep.add(ipChannel);
			} else if (HandleInvalidEnum.REPLACE.equals(invalidationPolicy)
					|| HandleInvalidEnum.EXTERNAL_REPLACEMENT.equals(invalidationPolicy)) {
				ipcInvReplace.add(ipChannel);
			} else {
				ipcInvNone.add(ipChannel);
			}
		}

		/**
		 * @return true if a channel handles invalid values (keep or replace)
		 */
		public boolean hasInvalidationIPChannels() {
			// Channels without invalidation handling alone never require the invalid value.
			return !ipcInvReplace.isEmpty() || !ipcInvKeep.isEmpty();
		}
	}

	/** Receive buffers written under an interrupt lock. */
	public final ReceiveBufferSet receiveBuffersDC = new ReceiveBufferSet();

	/** Receive buffers written without lock. */
	public final ReceiveBufferSet receiveBuffersNoDC = new ReceiveBufferSet();

	/** Receive queues written under an interrupt lock. */
	public final Set<ReceiveQueueInstance> receiveQueuesDC = new LinkedHashSet<>();

	/** Receive queues written without lock. */
	public final Set<ReceiveQueueInstance> receiveQueuesNoDC = new LinkedHashSet<>();

	public final IPChannelSet ipChannels = new IPChannelSet();

	public final Set<DataReceivedEventInstance> dataReceivedEvents = new LinkedHashSet<>();

	public final Set<DataReceiveErrorEventInstance> dataReceiveErrorEvents = new LinkedHashSet<>();

	/**
	 * Adds the receive buffer of the receiver, if it has one.
	 */
	public void addReceiveBuffer(RVariableDataInstance rvdi) {
		ReceiveBufferInstance receiveBuffer = rvdi.getReceiveBuffer();
		if (receiveBuffer != null) {
			(DataConsistencyMechanismType.ISRDATACONSISTENCY.equals(receiveBuffer.getDataConsistencyMechanism())
					? receiveBuffersDC : receiveBuffersNoDC).add(receiveBuffer, rvdi.getInvalidationPolicy());
		}
	}

	/**
	 * Adds the receive queue of the receiver, if it has one.
	 */
	public void addReceiveQueue(RVariableDataInstance rvdi) {
		ReceiveQueueInstance receiveQueue = rvdi.getReceiveQueue();
		if (receiveQueue != null) {
			(DataConsistencyMechanismType.ISRDATACONSISTENCY.equals(receiveQueue.getDataConsistencyMechanism())
					? receiveQueuesDC : receiveQueuesNoDC).add(receiveQueue);
		}
	}

	/**
	 * Adds the channel to the partition of the receiver, if there is one.
	 */
	public void addIPChannel(VariableDataIPChannel ipChannel, RVariableDataInstance rvdi) {
		// A null channel is ignored, so receivers without a channel can be passed through
		// unchecked.
		if (ipChannel != null) {
			ipChannels.add(ipChannel, rvdi.getInvalidationPolicy());
		}
	}

	/**
	 * @return true if the data must be received: some buffer, queue or channel is written
	 */
	public boolean isActualReceptionRequired() {
		// Events alone do not require reception; some buffer, queue or channel must be written.
		return !receiveBuffersDC.all.isEmpty() || !receiveBuffersNoDC.all.isEmpty() || !receiveQueuesDC.isEmpty()
				|| !receiveQueuesNoDC.isEmpty() || !ipChannels.ipcAll.isEmpty();
	}

	/**
	 * @return true if received data must be compared with the invalid value
	 */
	public boolean isInvalidValueRequired() {
		// A data receive error event alone also requires the comparison, even without invalidation
		// buffers or channels.
		return receiveBuffersDC.hasInvalidationBuffers() || receiveBuffersNoDC.hasInvalidationBuffers()
				|| ipChannels.hasInvalidationIPChannels() || !dataReceiveErrorEvents.isEmpty();
	}

	/**
	 * @return true if a buffer or queue must be written under an interrupt lock
	 */
	public boolean isIntLockRequired() {
		// Channels are not counted; only buffers and queues can need the interrupt lock.
		return !receiveBuffersDC.all.isEmpty() || !receiveQueuesDC.isEmpty();
	}
}
