/*
 * Configures the transmit-acknowledgement callback of one send signal group. The constructor names
 * it "Rte_COMCbkTAck_" plus the group name and sets that name as the group's Com notification. The
 * overrides supply RTE_E_TRANSMIT_ACK as the status value, a matching hook call and a fixed
 * service id.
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

public class SignalGroupTransAckCallback extends AbstractSendSignalGroupCallback {

	public SignalGroupTransAckCallback(Partition parent, SendSignalGroup sendSignalGroup, ComSignalGroup.SignalGroupEntry svcAsEntry) {
		super(parent, "Rte_COMCbkTAck_" + sendSignalGroup.getName(), sendSignalGroup);
		svcAsEntry.setNotification(new SingleValue(getName()));
	}

	@Override
	public CDefine getStatusValue() {
		return IRteErrorCodes.RTE_E_TRANSMIT_ACK;
	}

	@Override
	public ICVoid getFunctionHookStart() {
		// The hook's name follows the callback's name pattern with "Rte_ComHookTAck_" in front of
		// the group name.
		return CFunctionPrototype.Builder.create("Rte_ComHookTAck_" + getSendSignalGroup().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build()
				.call();
	}

	@Override
	public int getDetServiceId() {
		return 0x96;
	}

}
