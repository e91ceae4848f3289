/*
 * Configures the transmit-error callback of one send signal group. The constructor names it
 * "Rte_COMCbkTErr_" plus the group name and sets it as the group's error notification, not its
 * plain notification. The overrides supply RTE_E_COM_STOPPED as the status value, a matching hook
 * call and a fixed service id.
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

public class SignalGroupTransErrCallback extends AbstractSendSignalGroupCallback {

	public SignalGroupTransErrCallback(Partition parent, SendSignalGroup sendSignalGroup, ComSignalGroup.SignalGroupEntry svcAsEntry) {
		super(parent, "Rte_COMCbkTErr_" + sendSignalGroup.getName(), sendSignalGroup);
		svcAsEntry.setErrorNotification(new SingleValue(getName()));
	}

	@Override
	public CDefine getStatusValue() {
		return IRteErrorCodes.RTE_E_COM_STOPPED;
	}

	@Override
	public ICVoid getFunctionHookStart() {
		// The hook is named "Rte_ComHookTErr_" plus the group name.
		return CFunctionPrototype.Builder.create("Rte_ComHookTErr_" + getSendSignalGroup().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build()
				.call();
	}

	@Override
	public int getDetServiceId() {
		return 0x97;
	}

}
