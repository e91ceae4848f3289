package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.os.OsAlarm;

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
		super(type, name, null, null, CScope.GLOBAL);
		Assert.assertNotNull("client", client);
		m_client = client;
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
		Assert.assertTrue("client data structure type without timestamp", getDataType().hasTimestamp());
		m_timestampAllocated = true;
	}

	/** @return the timestamp field, or null if the client does not use one */
	public CPrimitiveVariable getTimestamp() {
		return m_timestampAllocated ? (CPrimitiveVariable) getElement(ClientDataStructureType.TIMESTAMP) : null;
	}

	public void addClientRequestBuffer(ClientRequestDataInstance requestBuffer) {
		m_requestBuffer = requestBuffer;
	}

	/** @return the buffer of the client's pending request, or null */
	public ClientRequestDataInstance getRequestBuffer() {
		return m_requestBuffer;
	}

	public void addTimeoutAlarm(OsAlarm timeoutAlarm) {
		m_timeoutAlarm = timeoutAlarm;
	}

	/** @return the alarm signalling the timeout of the client's request, or null */
	public OsAlarm getTimeoutAlarm() {
		return m_timeoutAlarm;
	}
}
