package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.os.OsAlarm;

import java.util.EnumSet;

/**
 * The client data structure of one client: its id, the timestamp of its pending request (if the
 * type has one), its request buffer and the alarm that signals a timeout.
 */
public class ClientDataStructureInstance extends CStructure {

	private final AbstractClient m_client;

	private ClientRequestDataInstance m_requestBuffer;

	private OsAlarm m_timeoutAlarm;

	private boolean m_timestampAllocated = false;

	public ClientDataStructureInstance(ClientDataStructureType type, String name, AbstractClient client) {
		// A static global variable for exactly one client, which must not be null.
		super(type, name, null, EnumSet.of(Options.STATIC), CScope.GLOBAL);
		Assert.assertNotNull("client", client);
		m_client = client;
		// The timestamp starts at 0, so the structure keeps its initializer.
		if (type.hasTimestamp()) {
			getElement(ClientDataStructureType.TIMESTAMP).setInitValue(CPrimitiveValue.unsignedValue(0));
		}
	}

	/**
	 * Used by the data type, e.g. for the structure a client instance pointer points to; its
	 * request buffer is the one its pointer element points to.
	 */
	public ClientDataStructureInstance(ClientDataStructureType type, CharSequence name, EnumSet<Options> options, CScope scope) {
		super(type, name, null, options, scope);
		// Without a client, getClient returns null; the request buffer is reached through the
		// pointer element.
		m_client = null;
	}

	@Override
	public ClientDataStructureType getDataType() {
		return (ClientDataStructureType) super.getDataType();
	}

	public AbstractClient getClient() {
		return m_client;
	}

	public CPrimitiveVariable getClientId() {
		return (CPrimitiveVariable) getElement(ClientDataStructureType.CLIENT_ID);
	}

	/** Marks the timestamp field as used; the type must have one. */
	public void allocateTimestamp() {
		// Allowed only if the type has a timestamp field; otherwise the assertion fails.
		Assert.assertTrue("client data structure type without timestamp", getDataType().hasTimestamp());
		m_timestampAllocated = true;
	}

	/** @return the timestamp field, or null if the client does not use one */
	public CPrimitiveVariable getTimestamp() {
		// The field can exist in the type without being used; only an allocated timestamp is
		// returned.
		return m_timestampAllocated ? (CPrimitiveVariable) getElement(ClientDataStructureType.TIMESTAMP) : null;
	}

	/**
	 * Sets the client's request buffer and points the structure's request buffer element to it;
	 * the element is added to the type with the first buffer, all buffers of an operation have
	 * the same type.
	 */
	public void addClientRequestBuffer(ClientRequestDataInstance requestBuffer) {
		m_requestBuffer = requestBuffer;
		// The pointer element is added to the shared type once; later buffers reuse it, so their
		// type must match the first buffer's.
		if (getDataType().getElement(ClientDataStructureType.REQUEST_BUFFER) == null) {
			getDataType().addElement(ClientDataStructureType.REQUEST_BUFFER, new PointerImplementationDataType(requestBuffer.getDataType(), false));
		}
		// A clone of the type's element, so each instance holds its own pointer value.
		final CVariable element = getDataType().getElement(ClientDataStructureType.REQUEST_BUFFER).clone();
		element.setInitValue(requestBuffer.getAddress());
		internalAddElement(element);
	}

	/** @return the buffer of the client's pending request (through the structure's pointer to it), or null */
	public ClientRequestDataInstance getRequestBuffer() {
		final CPointer pointer = getElement(ClientDataStructureType.REQUEST_BUFFER);
		// A set buffer wins; otherwise the pointer element is followed; null if there is neither.
		return m_requestBuffer != null || pointer == null ? m_requestBuffer : pointer.followRef();
	}

	public void addTimeoutAlarm(OsAlarm timeoutAlarm) {
		// Replaces any alarm set before.
		m_timeoutAlarm = timeoutAlarm;
	}

	/** @return the alarm signalling the timeout of the client's request, or null */
	public OsAlarm getTimeoutAlarm() {
		return m_timeoutAlarm;
	}
}
