package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * The part of a signal reception callback that depends on what the signal carries (sender/receiver
 * data, a trigger, a client/server call or result). The callback binds its implementation to
 * itself before generating.
 */
public abstract class AbstractSignalReceptionCallbackImpl {

	/** The callback this implementation generates the body of. */
	protected SignalReceptionCallback callback = null;

	void setCallback(SignalReceptionCallback signalReceptionCallback) {
		// Must be called before any other method, since until then callback is null and every
		// getter throws a NullPointerException.
		callback = signalReceptionCallback;
	}

	/**
	 * Generates the handling of the received signal into the block that runs while the partition
	 * is active.
	 */
	public abstract void generateCallbackImplementation(IfBlock statements);

	public ReceiveSignal getReceiveSignal() {
		return callback.getReceiveSignal();
	}

	public Partition getPartition() {
		return callback.getPartition();
	}

	/**
	 * @return the status variable of the callback
	 */
	protected CPrimitiveVariable getStatusVariable() {
		return callback.getStatusVariable();
	}
}
