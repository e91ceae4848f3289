/*
 * Creates the wait-point-resolving event of one synchronous client, with name prefix "SSFE" and
 * keyed by the client's unique identifier, and links the event and client to each other.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Resolves the wait point of a synchronous client when the server has finished the operation.
 */
public class SynchronousServerFinishedEventInstance extends AbstractNonTimingEventInstance {

	/**
	 * Written to XML as an ID reference to the client, not as a copy of it.
	 */
	@XmlElement(name = "clientRef")
	@XmlIDREF
	private final SynchronousClient m_client;

	public SynchronousServerFinishedEventInstance(Partition destPartition, EventType eventType, EventActionType action,
			SynchronousClient client) {
		super(destPartition, eventType, "SSFE", client.getUniqueIdentifier(), action);
		Assert.assertNotNull("client", client);
		m_client = client;
		// Registers this instance on the client, so each side references the other.
		client.setServerFinishedEventInstance(this);
	}
}
