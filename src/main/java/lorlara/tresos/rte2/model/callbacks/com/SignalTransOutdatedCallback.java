/*
 * Builds the Com transmit-timeout callback of one send signal. The constructor registers the
 * callback name and the acknowledgement timeout with the signal's Com entry. The body comes from
 * the superclass feedback generation with the timeout code, and a hook call with the same signal
 * suffix is provided.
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
 * Generates Rte_COMCbkTxTOut_, which Com calls when the acknowledgement of the send signal timed out. It reports RTE_E_TIMEOUT to the senders of the signal.
 */
public class SignalTransOutdatedCallback extends AbstractSendSignalCallback {

	public SignalTransOutdatedCallback(Partition parent, SendSignal sendSignal, ComSignal.SignalEntry svcAsEntry, double ackTimeout) {
		super(parent, "Rte_COMCbkTxTOut_" + sendSignal.getName(), sendSignal);
		// getName returns the name just set by super, so this must follow the super call.
		svcAsEntry.setTimeoutNotification(new SingleValue(getName()));
		// Double.toString writes 0.05 as 0.05 but 0.0001 as 1.0E-4.
		svcAsEntry.setTimeout(new SingleValue(Double.toString(ackTimeout)));
	}

	@Override
	protected void generateCFunctionImplementation() {
		// The feedback code sits in a block that runs only while this callback's partition is
		// active.
		generateFeedbackImplementation(new RtePartitionIfActiveBlock(this, getPartition()), IRteErrorCodes.RTE_E_TIMEOUT);
	}

	@Override
	public ICVoid getFunctionHookStart() {
		// The hook name uses Rte_ComHookTxTOut_ plus the send signal name and is called without
		// arguments.
		return CFunctionPrototype.Builder.create("Rte_ComHookTxTOut_" + getSendSignal().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build()
				.call();
	}

	@Override
	public int getDetServiceId() {
		return 0x94;
	}
}
