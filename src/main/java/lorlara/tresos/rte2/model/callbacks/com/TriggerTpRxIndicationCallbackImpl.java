package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

/**
 * Reception of a trigger signal over LdCom TP: the trigger occurred events are raised when EcuC
 * reports the transfer complete.
 */
public class TriggerTpRxIndicationCallbackImpl extends TriggerSignalReceptionCallbackImpl {

	@Override
	protected IfBlock generateReception(IfBlock statements) {
		// The TP buffer is shared with the sender/receiver TP reception, so both receive the same
		// way.
		Pair<CVariable, ICPrimitive> buffer = SRTpRxIndicationCallbackImpl.createTpBuffer(callback);
		// The casts rely on createTpBuffer returning an array and a primitive length; anything
		// else throws ClassCastException.
		return callback.generateCSRawDataReception((CArray) buffer.getFirst(), (CPrimitiveVariable) buffer.getSecond(),
				statements, null);
	}
}
