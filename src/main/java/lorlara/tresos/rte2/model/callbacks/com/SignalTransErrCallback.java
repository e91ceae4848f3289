/*
 * Builds the Com transmit-error callback of one send signal. The constructor registers the
 * callback name as the signal's error notification. The body comes from the superclass feedback
 * generation with the COM-stopped code, and a hook call with the same signal suffix is provided.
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
 * Generates Rte_COMCbkTErr_, which Com calls when the transmission of the send signal failed. It reports RTE_E_COM_STOPPED to the senders of the signal.
 */
public class SignalTransErrCallback extends AbstractSendSignalCallback {

	public SignalTransErrCallback(Partition parent, SendSignal sendSignal, ComSignal.SignalEntry svcAsEntry) {
		super(parent, "Rte_COMCbkTErr_" + sendSignal.getName(), sendSignal);
		// getName returns the name just set by super; only the error notification of the entry is
		// filled here.
		svcAsEntry.setErrorNotification(new SingleValue(getName()));
	}

	@Override
	protected void generateCFunctionImplementation() {
		// The feedback code sits in a block that runs only while this callback's partition is
		// active.
		generateFeedbackImplementation(new RtePartitionIfActiveBlock(this, getPartition()), IRteErrorCodes.RTE_E_COM_STOPPED);
	}

	@Override
	public ICVoid getFunctionHookStart() {
		// The hook name uses Rte_ComHookTErr_ plus the send signal name and is called without
		// arguments.
		return CFunctionPrototype.Builder.create("Rte_ComHookTErr_" + getSendSignal().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build()
				.call();
	}

	@Override
	public int getDetServiceId() {
		return 0x92;
	}
}
