/*
 * Holds the generation state shared by every client of a required operation instance. The
 * constructor registers the client with its operation instance. Later setters attach the client
 * id, request buffer, result channel group, task and client data structure. The name and unique
 * identifier are built from the operation instance's identifier and the client id. generateRelease
 * emits the trigger of the server-finished event that each subclass supplies, into the partition
 * that fits local or inter-ECU calls.
 */
package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

@SuppressWarnings("checkstyle:DesignForExtension")
public abstract class AbstractClient
extends AbstractUUID {

    /**
     * Stays 0 until setClientId is called, and is part of getUniqueIdentifier and toString.
     */
    private long m_clientId;
    public enum CSApiFunction {CALL, RESULT}

    public AbstractClient(AbstractROperationInstance<?, ?, ?> operationInstance) {
        Assert.assertNotNull("operationInstance", operationInstance);
        m_operationInstance = operationInstance;
        // Registration happens before the remaining fields are set, so the operation instance sees
        // a client with no id, buffer or task yet.
        m_operationInstance.addClient(this);
    }

    /*
     * Car4Tooling: property
     *
     * Mapped client buffers in the RTE.
     */
    private ClientRequestDataInstance m_clientRequestBuffer = null;

    /*
     * Car4Tooling: property
     *
     * List of executables calling this client.
     */
    private final Set<AbstractExecutableInstance> m_executableInstances = new LinkedHashSet<>();

    /*
     * Car4Tooling: property
     *
     * Operation instance containing this client.
     */
    @XmlElement(name = "rOperationInstanceRef")
    @XmlIDREF
    private final AbstractROperationInstance<?, ?, ?> m_operationInstance;

    /*
     * Car4Tooling: property
     *
     * ResultIPChannelGroup connected to this client.
     */
    private ResultIPChannelGroup resultIPChannelGroup = null;

    /*
     * Car4Tooling: property
     *
     * Only for asynchronous calls.
	 * Task triggered by the OsEvent<AsynchronousClient>_<Task>.
     */
    private OsTask m_clientTask = null;
    
    /*
     * Car4Tooling: property
     */
    private ClientDataStructureInstance m_clientDataStructure = null;

    public void setClientId(long clientId) {
        m_clientId = clientId;
        // Also writes the id as an unsigned init value into the client data structure.
        // setClientDataStructure must therefore have been called first, because
        // getClientDataStructure is dereferenced here without a null check.
        getClientDataStructure().getClientId().setInitValue(CPrimitiveValue.unsignedValue(m_clientId));
    }

    public long getClientId() {
        return m_clientId;
    }

    public ClientRequestDataInstance getClientRequestBuffer() {
        return m_clientRequestBuffer;
    }

    public void setClientRequestBuffer(ClientRequestDataInstance clientRequestBuffer) {
        m_clientRequestBuffer = clientRequestBuffer;
    }
    
    public void allocateTimeOutAlarm(OsAlarm timeoutAlarm) {
        // Does nothing when no client data structure is attached. allocateTimestamp and
        // getTimestamp follow the same rule.
        if (getClientDataStructure() != null) {
            getClientDataStructure().addTimeoutAlarm(timeoutAlarm);
        }
    }
    
    public void allocateTimestamp() {
        if (getClientDataStructure() != null) {
            getClientDataStructure().allocateTimestamp();
        }
    }
    
    /** 
     * @return The time stamp if allocated or null if not allocated
     */
    public CPrimitiveVariable getTimestamp() {
        if (getClientDataStructure() != null) {
            return getClientDataStructure().getTimestamp();
        }
        return null;        
    }

    public void addExecutableInstance(AbstractExecutableInstance executableInstance) {
        // Null is ignored and a repeat add leaves the set unchanged. The LinkedHashSet keeps
        // first-insertion order, which the asynchronous subclass relies on when it takes the first
        // executable.
        if (executableInstance != null && !m_executableInstances.contains(executableInstance)) {
            m_executableInstances.add(executableInstance);
        }
    }

    public Set<AbstractExecutableInstance> getExecutableInstances() {
        // Read-only view of the live set, so later additions are visible through it.
        return Collections.unmodifiableSet(m_executableInstances);
    }

    public AbstractROperationInstance<?, ?, ?> getOperationInstance() {
        return m_operationInstance;
    }

    public ResultIPChannelGroup getResultIPChannelGroup() {
        return resultIPChannelGroup;
    }

    public void setResultIPChannelGroup(ResultIPChannelGroup resultIPChannelGroup) {
        this.resultIPChannelGroup = resultIPChannelGroup;
    }

    public void setClientTask(OsTask clientTask) {
        m_clientTask = clientTask;
    }
    
    /**
     * @return The task used for implement the client server 
     * communication or null if no task is involved.
     */
    public OsTask getClientTask(CSApiFunction csApi) {
        // The base version returns the stored task for both CALL and RESULT; subclasses may choose
        // per API.
        return m_clientTask;
    }
    
    public ClientDataStructureInstance getClientDataStructure() {
        return m_clientDataStructure;
    }
    
    public void setClientDataStructure(ClientDataStructureInstance clientDataStructure) {
        this.m_clientDataStructure = clientDataStructure;
    }

    @Override
    public String getName() {
        return getUniqueIdentifier();
    }

    public String getUniqueIdentifier() {
        // For example, operation identifier "Op" and client id 3 give "Op_3". getName returns this
        // same value.
        return getOperationInstance().getUniqueIdentifier() + "_" + getClientId();
    }

    @Override
    public String toString() {
        return "Client_" + getClientId();
    }
    
    /**
     * @return The server signal which indicates that the server finished execution which
     * can be a returns or calls event.
     */
    public abstract AbstractNonTimingEventInstance getServerFinishedEventInstance();
    
    public void generateRelease(CStatements statements) {
        AbstractNonTimingEventInstance eventInstance = getServerFinishedEventInstance();
        if (eventInstance != null) {
            // Appends nothing when no server-finished event is set. Inter-ECU calls trigger the
            // event in the operation's COM partition, and all others in the operation's own
            // partition.
            statements.appendsn(eventInstance.triggerEvent(m_operationInstance.isInterEcuCall() ? m_operationInstance.getComPartition() : m_operationInstance.getPartition()));
        }        
    }
}
