package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComTpReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;

/**
 * Reception of a sender/receiver signal over LdCom TP: when EcuC reports the transfer complete,
 * the data is copied from the TP callback buffer into a local buffer and then handled as for any
 * sender/receiver signal.
 */
public class SRTpRxIndicationCallbackImpl extends SRSignalReceptionCallbackImpl {

	@Override
	protected Pair<CVariable, ICPrimitive> generateInternalBuffer(IfBlock statements) {
		// The statements are not used; the buffer is a local copy typed after the TP callback
		// buffer.
		return createTpBuffer(callback);
	}

	/**
	 * The internal buffer of the callback is replaced by a local copy of the callback buffer and
	 * the received length.
	 */
	@Override
	protected IfBlock generateReception(IfBlock statements, Pair<CVariable, ICPrimitive> internalBuffer) {
		CArray buffer = (CArray) internalBuffer.getFirst();
		CPrimitiveVariable length = (CPrimitiveVariable) internalBuffer.getSecond();
		// The buffer and length are the locals created by createTpBuffer, hence the casts; passing
		// any other pair fails here.
		return callback.generateCSRawDataReception(buffer, length, statements, null);
	}

	/**
	 * @return a local buffer of the type of the TP callback buffer with its length
	 */
	static Pair<CVariable, ICPrimitive> createTpBuffer(SignalReceptionCallback callback) {
		// Requires the callback's receive signal to be an LdComTpReceiveSignal; any other signal
		// throws a ClassCastException.
		ArrayImplementationDataType bufferType = ((LdComTpReceiveSignal) callback.getReceiveSignal())
				.sendReceiveSignal.getCbkBuffer().getDataType();
		CVariable buffer = callback.addLocalVariable(bufferType, "Rte_InternalBuffer", null, null);
		// The length is initialised to the size of the buffer type, e.g. a size of 64 gives 64.
		CPrimitiveVariable length = (CPrimitiveVariable) callback.addLocalVariable(
				ImplementationDataTypes.getInstance().getPduLengthType(), "Rte_InternalBufferLength",
				CPrimitiveValue.unsignedValue(bufferType.getSizeOf()));
		return new Pair<CVariable, ICPrimitive>(buffer, length);
	}
}
