/*
 * Configures the transmit-timeout callback of one send signal group. The constructor names it
 * "Rte_COMCbkTxTOut_" plus the group name and sets it as the group's timeout notification. The
 * overrides supply RTE_E_TIMEOUT as the status value, a matching hook call and a fixed service id.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;

public class SignalGroupTransOutdatedCallback extends AbstractSendSignalGroupCallback {

	public SignalGroupTransOutdatedCallback(Partition parent, SendSignalGroup sendSignalGroup, ComSignalGroup.SignalGroupEntry svcAsEntry, double ackTimeout) {
		super(parent, "Rte_COMCbkTxTOut_" + sendSignalGroup.getName(), sendSignalGroup);
		svcAsEntry.setTimeoutNotification(new SingleValue(getName()));
		// The timeout goes to Com as the decimal text of ackTimeout, so 0.5 becomes "0.5" and 2
		// becomes "2.0".
		svcAsEntry.setTimeout(new SingleValue(Double.toString(ackTimeout)));
	}

	@Override
	public CDefine getStatusValue() {
		return IRteErrorCodes.RTE_E_TIMEOUT;
	}

	@Override
	public ICVoid getFunctionHookStart() {
		return CFunctionPrototype.Builder.create("Rte_ComHookTxTOut_" + getSendSignalGroup().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build()
				.call();
	}

	@Override
	public int getDetServiceId() {
		return 0x9a;
	}

}
