package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Triggers the server runnable of an operation when the request could not be deserialized
 * because of a hard transformer error. It is enqueued and executed like an operation invoked
 * event, but registers itself as the operation's transformer hard error event instead of its
 * operation invoked event.
 */
public class TransformerHardErrorEventInstance extends SwcOperationInvokedEventInstance {

	/**
	 * This set is kept apart from the base class set, so operations added here are not registered
	 * as operation invoked events.
	 */
	private final Set<POperationInstance> m_hardErrorOperationInstances = new LinkedHashSet<>();

	public TransformerHardErrorEventInstance(AbstractEventInstanceKey key) {
		super(key);
	}

	@Override
	public void addOperationInstance(AbstractPOperationInstance<?, ?> operationInstance) {
		// Only provided operation instances are accepted; any other kind throws
		// ClassCastException. The set ignores duplicates and keeps insertion order.
		final POperationInstance poi = (POperationInstance) operationInstance;
		m_hardErrorOperationInstances.add(poi);
		poi.setTransformerHardErrorEventInstance(this);
	}

	@Override
	public Set<POperationInstance> getOperationInstances() {
		return Collections.unmodifiableSet(m_hardErrorOperationInstances);
	}
}
