package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;

/**
 * Generates Rte_COMCbkInv_&lt;signal&gt;, which Com calls when an invalid value of the signal was
 * received (invalid action NOTIFY). Receivers that keep invalid values get the status
 * RTE_E_INVALID and their data receive error events.
 */
public class SignalInvalidationCallback extends AbstractReceiveSignalCallback {

	public SignalInvalidationCallback(Partition parent, ReceiveSignal receiveSignal, ComSignal.SignalEntry svcAsEntry) {
		// The name is fixed in the super call, so the registration below uses the final name.
		super(parent, "Rte_COMCbkInv_" + receiveSignal.getName(), receiveSignal);
		// Com is told to call this function for invalid values of the signal.
		svcAsEntry.setInvalidNotification(new SingleValue(getName()));
		// The invalid action is set to NOTIFY together with the notification, so Com reports
		// invalid values to this callback.
		svcAsEntry.setDataInvalidAction(new SingleValue(ComSignal.SignalEntry.DATA_INVALID_ACTION.NOTIFY.name()));
	}

	@Override
	protected void generateCFunctionImplementation() {
		// Every receiver is written inside one block, so nothing happens while the partition is
		// inactive.
		IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, getPartition());
		ReceiveSignal signal = getReceiveSignal();
		for (RVariableDataInstance rvdi : signal.getVariableDataInstances()) {
			// Receivers that need no invalid callback get neither a status nor an event.
			if (ReceiveSignal.isInvalidCallbackRequired(rvdi)) {
				// Receivers of this partition get their buffer written directly; all others are
				// reached through their mapped channel.
				generateInvalidStatus(this, partitionActiveBlock, rvdi, signal.getIntraPartitionVariableDataInstances().contains(rvdi),
						rvdi.getMappedIPChannel(signal));
			}
		}
	}

	/**
	 * Sets RTE_E_INVALID in the receive buffer status of a receiver of the partition, or sends it
	 * on the status channel to a receiver of another partition, and raises the data receive
	 * error event of the receiver.
	 */
	static void generateInvalidStatus(AbstractComCallback callback, IfBlock block, RVariableDataInstance rvdi,
			boolean intraPartition, VariableDataIPChannel ipChannel) {
		// Intra-partition receivers without a receive buffer get no status, but can still get the
		// event below.
		if (intraPartition) {
			if (rvdi.getReceiveBuffer() != null) {
				rvdi.getReceiveBuffer().assignStatus(block, IRteErrorCodes.RTE_E_INVALID);
			}
		} else if (ipChannel != null && ipChannel.getStatusChannel() != null) {
			// Without a channel or a status channel the status is dropped for that receiver; the
			// error event is still raised.
			ipChannel.getStatusChannel().generateIPSendWrite(callback, block, null, new ICValue[] { IRteErrorCodes.RTE_E_INVALID });
		}
		// The error event is raised in both the intra- and the inter-partition case.
		if (rvdi.getDataReceivedErrorEvent() != null) {
			AbstractComCallback.generateSetEvent(block, null, rvdi, rvdi.getDataReceivedErrorEvent(), callback.getPartition());
		}
	}

	@Override
	public ICVoid getFunctionHookStart() {
		return CFunctionPrototype.Builder.create("Rte_ComHookInv_" + getReceiveSignal().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build()
				.call();
	}

	@Override
	public int getDetServiceId() {
		return 0x93;
	}
}
