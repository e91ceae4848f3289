/*
 * Builds the Com reception-timeout callback of one receive signal. The constructor registers the
 * callback name and the alive timeout with the signal's Com entry. The receive signal generates
 * the body, and a hook call named after the same signal is provided for the start of the function.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;

import java.math.BigDecimal;

/**
 * Generates Rte_COMCbkTOut_&lt;signal&gt;, which Com calls when the signal was not received within
 * its timeout. The receivers whose alive timeout has elapsed get RTE_E_MAX_AGE_EXCEEDED.
 */
public class SignalReceptionOutdatedCallback extends AbstractReceiveSignalCallback implements IReceiveTransformableCallback {

	public SignalReceptionOutdatedCallback(Partition parent, ReceiveSignal receiveSignal, ComSignal.SignalEntry svcAsEntry,
			BigDecimal aliveTimeout) {
		// The callback name is the fixed prefix followed by the receive signal name.
		super(parent, "Rte_COMCbkTOut_" + receiveSignal.getName(), receiveSignal);
		// getName returns the name set by super, so it must run after the super call.
		svcAsEntry.setTimeoutNotification(new SingleValue(getName()));
		// toPlainString avoids exponent notation, e.g. a BigDecimal of 1E+1 is written as 10.
		svcAsEntry.setTimeout(new SingleValue(aliveTimeout.toPlainString()));
	}

	@Override
	protected void generateCFunctionImplementation() {
		// This callback passes itself to the receive signal, which writes the timeout handling
		// into it.
		getReceiveSignal().generateCallbackOutdated(this);
	}

	@Override
	public ICVoid getFunctionHookStart() {
		// The hook prefix mirrors the callback prefix; the prototype is built as a hook and called
		// without arguments.
		return CFunctionPrototype.Builder.create("Rte_ComHookTOut_" + getReceiveSignal().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build()
				.call();
	}

	@Override
	public int getDetServiceId() {
		return 0x94;
	}
}
