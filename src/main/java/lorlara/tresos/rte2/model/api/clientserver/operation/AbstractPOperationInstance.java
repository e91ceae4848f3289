/*
 * Adds the server side to the operation model. Client operation instances are kept in two sets,
 * for clients in the same partition and in other partitions, and call signals are split the same
 * way by comparing their partition with this operation's. The connection state combines both sets
 * and both kinds of signals. The class also holds the queue length, the operation-invoked event,
 * the activation reason and an optional direct-call event mapping, whose presence decides whether
 * a direct-call executable exists.
 */
package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.ExecutableEntityActivationReason;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Definition of an operation provided by a ServerComSpec.
 */
public abstract class AbstractPOperationInstance<TPortInstance extends AbstractPortInstance, TConnectedOperationInstances extends AbstractROperationInstance<?, ?, ?>>
		extends AbstractOperationInstance<PArgumentInstance, TPortInstance> {

	public AbstractPOperationInstance(TPortInstance parent, IClientServerOperation operation) {
		super(parent, operation);
	}

	public AbstractPOperationInstance(TPortInstance parent, IBswModuleClientServerEntry csEntry) {
		super(parent, csEntry);
	}

	public abstract boolean hasInterEcuClients();

	public abstract Collection<SendSignal> getResultSignals();

	public abstract Collection<ReceiveSignal> getCallSignals();

	/**
	 * Until this is called the queue length stays 0, which by the rule below means calls are not
	 * queued.
	 */
	public void setQueueLength(long queueLength) {
		m_queueLength = queueLength;
	}

	private long m_queueLength;

	/**
	 * queueLength > 0 => queued calls
	 * 
	 * @return the queueLength
	 */
	public long getQueueLength() {
		return m_queueLength;
	}

	public Set<TConnectedOperationInstances> getConnectedIntraPartitionOperationInstances() {
		return Collections.unmodifiableSet(m_connectedIntraPartitionOperationInstances);
	}

	/**
	 * Links both sides: the client is added here and told that this operation is its
	 * intra-partition server. Adding the same client again leaves the set unchanged but repeats
	 * the call on the client.
	 */
	public void addConnectedIntraPartitionOperationInstance(TConnectedOperationInstances connectedIntraPartitionOperationInstance) {
		m_connectedIntraPartitionOperationInstances.add(connectedIntraPartitionOperationInstance);
		connectedIntraPartitionOperationInstance.setConnectedIntraPartitionOperationInstance(this);
	}

	public Set<TConnectedOperationInstances> getConnectedInterPartitionOperationInstances() {
		return Collections.unmodifiableSet(m_connectedInterPartitionOperationInstances);
	}

	/**
	 * Same two-way link as the intra-partition variant, but recorded as an inter-partition server
	 * on the client.
	 */
	public void addConnectedInterPartitionOperationInstance(TConnectedOperationInstances connectedInterPartitionOperationInstance) {
		m_connectedInterPartitionOperationInstances.add(connectedInterPartitionOperationInstance);
		connectedInterPartitionOperationInstance.setConnectedInterPartitionOperationInstance(this);
	}

	public Set<TConnectedOperationInstances> getConnectedOperationInstances() {
		// Both sets are combined, intra-partition clients first, so callers see every connected
		// client whichever partition it is in.
		return GeneralHelpers.unionSet(getConnectedIntraPartitionOperationInstances(), getConnectedInterPartitionOperationInstances());
	}

	@XmlElementWrapper(name = "intraPartition")
	@XmlElement(name = "operationInstanceRef")
	@XmlIDREF
	private final Set<TConnectedOperationInstances> m_connectedIntraPartitionOperationInstances = new LinkedHashSet<>();

	@XmlElementWrapper(name = "interPartition")
	@XmlElement(name = "operationInstanceRef")
	@XmlIDREF
	private final Set<TConnectedOperationInstances> m_connectedInterPartitionOperationInstances = new LinkedHashSet<>();

	public OperationInvokedEventInstance getOperationInvokedEventInstance() {
		return m_operationInvokedEventInstance;
	}

	public void setOperationInvokedEventInstance(OperationInvokedEventInstance operationInvokedEventInstance) {
		m_operationInvokedEventInstance = operationInvokedEventInstance;
	}

	@XmlElement(name = "operationInvokedEventInstanceRef")
	@XmlIDREF
	private OperationInvokedEventInstance m_operationInvokedEventInstance;

	/** Operation may be called via inter-partition calls **/
	public boolean isConnectedInterPartition() {
		// True as soon as one client in another partition is linked, or one call signal belongs to
		// a partition other than this operation's.
		return getConnectedInterPartitionOperationInstances().size() > 0 || getInterPartitionCallSignals().size() > 0;
	}

	public boolean isConnectedIntraPartition() {
		return getConnectedIntraPartitionOperationInstances().size() > 0 || getIntraPartitionCallSignals().size() > 0;
	}

	@Override
	public boolean isConnected() {
		// Unconnected only when both client sets are empty and no call signal exists on either
		// side of the partition split.
		return this.isConnectedIntraPartition() || this.isConnectedInterPartition();
	}

	public boolean hasCallSignalsWithAutonomousErrorReaction() {
		// The count is compared with zero, so this is true when at least one call signal has an
		// autonomous error reaction, and false for an empty signal collection.
		return getCallSignals().stream().filter(s -> s.hasAutonomousErrorReaction()).count() > 0;
	}

	/**
	 * Pairs arguments by position: server (p1, p2, p3) with client (r1, r2) connects p1 to r1 and
	 * p2 to r2 and leaves p3 unconnected. Client arguments beyond the server's count are ignored.
	 */
	public void connectArguments(AbstractROperationInstance<?, ?, ?> roi) {

		Iterator<RArgumentInstance> rArgumentIterator = roi.getArguments().iterator();

		for (PArgumentInstance pArgument : getArguments()) {
			if (rArgumentIterator.hasNext())
				pArgument.addConnectedRArgumentInstance(rArgumentIterator.next());
		}

	}

	/*******************************************************************
	 * Direct Call Scenario
	 ******************************************************************/

	/** returns null, if scenario does not apply **/
	public AbstractExecutableInstance getDirectCallExecutableInstance() {
		// Only an operation that has a direct-call event mapping yields an executable, and it is
		// the one named by that mapping.
		return m_directCallEventMapping != null ? m_directCallEventMapping.getExecutableInstance() : null;
	}

	/** returns null, if scenario does not apply **/
	public DirectCallEventMapping getDirectCallEventMapping() {
		return m_directCallEventMapping;
	}

	public void setDirectCallEventMapping(DirectCallEventMapping directCallEventMapping) {
		m_directCallEventMapping = directCallEventMapping;
	}

	@XmlElement(name = "directCalledEventMapping")
	private DirectCallEventMapping m_directCallEventMapping;

	public ExecutableEntityActivationReason getExecutableActivationReason() {
		return m_executableActivationReason;
	}

	public void setExecutableActivationReason(ExecutableEntityActivationReason activationReason) {
		m_executableActivationReason = activationReason;
	}

	private ExecutableEntityActivationReason m_executableActivationReason;

	/**********************************************************************
	 * returns the call signals inside (intraPartition) or outside this operation's partition
	 **********************************************************************/
	private Set<Transformable> getCallSignals(boolean intraPartition) {
		// Partitions are compared by reference: a signal counts as intra-partition only when its
		// partition is the same object as this operation's. getCallSignals is evaluated again on
		// each call, and the result is a new set in that collection's order.
		return getCallSignals().stream().filter(t -> ((t.getPartition() == getPartition()) == intraPartition)).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public Set<Transformable> getInterPartitionCallSignals() {
		return getCallSignals(false);
	}

	public Set<Transformable> getIntraPartitionCallSignals() {
		return getCallSignals(true);
	}

}
