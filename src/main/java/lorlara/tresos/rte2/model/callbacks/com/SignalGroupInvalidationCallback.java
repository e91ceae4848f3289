/*
 * Generates the signal group counterpart of the single-signal invalidation callback. The
 * constructor registers this function's name as the invalid notification of the Com signal group
 * entry and sets the action to NOTIFY. The body walks the group's mappings and, for each receiver
 * that needs it, reuses SignalInvalidationCallback.generateInvalidStatus, all inside a
 * partition-active check.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;

/**
 * Generates Rte_COMCbkInv_&lt;group&gt;, which Com calls when an invalid signal group was received
 * (invalid action NOTIFY). Receivers that keep invalid values get the status RTE_E_INVALID and
 * their data receive error events.
 */
public class SignalGroupInvalidationCallback extends AbstractReceiveSignalGroupCallback {

	public SignalGroupInvalidationCallback(Partition parent, ReceiveSignalGroup receiveSignalGroup,
			ComSignalGroup.SignalGroupEntry svcAsEntry) {
		super(parent, "Rte_COMCbkInv_" + receiveSignalGroup.getName(), receiveSignalGroup);
		// getName is usable only after super has set the name, so registration follows the super
		// call.
		svcAsEntry.setInvalidNotification(new SingleValue(getName()));
		svcAsEntry.setDataInvalidAction(new SingleValue(ComSignalGroup.SignalGroupEntry.DATA_INVALID_ACTION.NOTIFY.name()));
	}

	@Override
	protected void generateCFunctionImplementation() {
		IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, getPartition());
		for (ReceiveSignalGroupMapping mapping : getReceiveSignalGroup().getReceiveSignalGroupMappings()) {
			RVariableDataInstance rvdi = mapping.getVariableDataInstance();
			// Whether a receiver is in the partition comes from the mapping, and the channel is
			// looked up by the group, not by a signal.
			if (ReceiveSignal.isInvalidCallbackRequired(rvdi)) {
				SignalInvalidationCallback.generateInvalidStatus(this, partitionActiveBlock, rvdi, mapping.isIntraPartition(),
						rvdi.getMappedIPChannel(getReceiveSignalGroup()));
			}
		}
	}

	@Override
	public ICVoid getFunctionHookStart() {
		// The hook reuses the Rte_ComHookInv_ prefix of the signal variant, with the group name.
		return CFunctionPrototype.Builder.create("Rte_ComHookInv_" + getReceiveSignalGroup().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build()
				.call();
	}

	@Override
	public int getDetServiceId() {
		// This differs from the 0x93 of the single-signal invalidation callback.
		return 0x97;
	}
}
