/*
 * Generates the timeout notification of a received signal group. The constructor writes this
 * function's name and the timeout into the Com signal group entry. The body is produced entirely
 * by the group itself.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;

import java.math.BigDecimal;

/**
 * Generates Rte_COMCbkTOut_&lt;group&gt;, which Com calls when the signal group was not received
 * within its timeout. The receivers whose alive timeout has elapsed get RTE_E_MAX_AGE_EXCEEDED.
 */
public class SignalGroupReceptionOutdatedCallback extends AbstractReceiveSignalGroupCallback implements IReceiveTransformableCallback {

	public SignalGroupReceptionOutdatedCallback(Partition parent, ReceiveSignalGroup receiveSignalGroup,
			ComSignalGroup.SignalGroupEntry svcAsEntry, BigDecimal aliveTimeout) {
		super(parent, "Rte_COMCbkTOut_" + receiveSignalGroup.getName(), receiveSignalGroup);
		svcAsEntry.setTimeoutNotification(new SingleValue(getName()));
		// toPlainString keeps the timeout out of exponent notation; a BigDecimal 1E+1 is written
		// as 10.
		svcAsEntry.setTimeout(new SingleValue(aliveTimeout.toPlainString()));
	}

	@Override
	protected void generateCFunctionImplementation() {
		// The group generates the body into this callback, so it decides which receivers get the
		// status.
		getReceiveSignalGroup().generateCallbackOutdated(this);
	}

	@Override
	public ICVoid getFunctionHookStart() {
		return CFunctionPrototype.Builder.create("Rte_ComHookTOut_" + getReceiveSignalGroup().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build()
				.call();
	}

	@Override
	public int getDetServiceId() {
		return 0x98;
	}
}
