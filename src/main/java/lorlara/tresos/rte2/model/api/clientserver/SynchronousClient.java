package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.events.SynchronousServerFinishedEventInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Client for synchronous calls; the server finished signal is the event that resolves the wait
 * point of the calling executable.
 */
public class SynchronousClient extends AbstractClient {

    /**
     * Serialized as an ID reference. It stays null until setServerFinishedEventInstance is called.
     */
    @XmlElement(name = "serverFinishedEventRef")
    @XmlIDREF
    private SynchronousServerFinishedEventInstance m_serverFinishedEventInstance = null;

    public SynchronousClient(AbstractROperationInstance<?, ?, ?> operationInstance) {
        super(operationInstance);
    }

    /**
     * A non-null event marks the client as waiting. Only such clients get a timeout alarm when the
     * call has a timeout.
     */
    public void setServerFinishedEventInstance(SynchronousServerFinishedEventInstance serverFinishedEventInstance) {
        m_serverFinishedEventInstance = serverFinishedEventInstance;
    }

    /**
     * @return the event resolving the wait point of the client, or null if the server is called
     *         without waiting
     */
    @Override
    public SynchronousServerFinishedEventInstance getServerFinishedEventInstance() {
        return m_serverFinishedEventInstance;
    }
}
