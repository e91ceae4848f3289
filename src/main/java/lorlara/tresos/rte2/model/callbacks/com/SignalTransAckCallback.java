/*
 * Builds the Com transmit-acknowledge callback of one send signal. The constructor registers the
 * callback name as the signal's plain notification. The body comes from the superclass feedback
 * generation with the acknowledge code, and a hook call with the same signal suffix is provided.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;

/**
 * Generates Rte_COMCbkTAck_, which Com calls after a successful transmission of the send signal. It reports RTE_E_TRANSMIT_ACK to the senders of the signal.
 */
public class SignalTransAckCallback extends AbstractSendSignalCallback {

	public SignalTransAckCallback(Partition parent, SendSignal sendSignal, ComSignal.SignalEntry svcAsEntry) {
		super(parent, "Rte_COMCbkTAck_" + sendSignal.getName(), sendSignal);
		// getName returns the name just set by super; here it fills the ordinary notification, not
		// the error or timeout one.
		svcAsEntry.setNotification(new SingleValue(getName()));
	}

	@Override
	protected void generateCFunctionImplementation() {
		// The feedback code sits in a block that runs only while this callback's partition is
		// active.
		generateFeedbackImplementation(new RtePartitionIfActiveBlock(this, getPartition()), IRteErrorCodes.RTE_E_TRANSMIT_ACK);
	}

	@Override
	public ICVoid getFunctionHookStart() {
		// The hook name uses Rte_ComHookTAck_ plus the send signal name and is called without
		// arguments.
		return CFunctionPrototype.Builder.create("Rte_ComHookTAck_" + getSendSignal().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build()
				.call();
	}

	@Override
	public int getDetServiceId() {
		return 0x91;
	}
}
