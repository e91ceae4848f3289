/*
 * Represents the providing side of a sender-receiver data element and emits the C code that sends
 * or writes its value. generateSend takes the partition-active block from the subclass and lets
 * the subclass add feedback code there. It then either calls the RIPS write API and triggers the
 * data-received events of all connected receivers, or builds queue enqueues, inter-partition
 * channel requests and subclass-specific external sends. Connected receivers are the union of the
 * intra- and inter-partition sets supplied by subclasses, and that union also decides whether the
 * RIPS path applies. Mapped inter-partition channels are collected separately and exposed
 * read-only.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.helpers.types.SendWriteRequest;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.EventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractPVariableDataInstance<T extends AbstractPortInstance>
		extends AbstractVariableDataInstance<T> {


	/**
	 * Insertion-ordered and duplicate-free; adding the same channel twice keeps one entry.
	 */
	private final Set<VariableDataIPChannel> m_mappedIPChannels = new LinkedHashSet<VariableDataIPChannel>();

	public AbstractPVariableDataInstance(T parent,
			IVariableDataPrototype variableDataPrototype)
			throws OperationStatusException {
		super(parent, variableDataPrototype);
	}
	
	public abstract Set<? extends AbstractRVariableDataInstance<?>> getConnectedInterPartitionVariableDataInstances();
	public abstract Set<? extends AbstractRVariableDataInstance<?>> getConnectedIntraPartitionVariableDataInstances();
	
	@XmlElementWrapper(name = "sendWriteExecutables")
	@XmlElement(name = "executableRef")
	@XmlIDREF
	public Collection<? extends AbstractExecutableInstance> getSendWriteExecutables() {
		// Empty when no send/write API exists, so serialization gets an empty collection instead
		// of null.
		return getSendWriteAPI()!=null?getSendWriteAPI().getExecutables():Collections.emptySet();
	}
	
	public abstract AbstractAPIFunction getSendWriteAPI();
	

	@XmlElementWrapper(name = "mappedIpChannelRefs")
	@XmlElement(name = "mappedIpChannelRef")
	@XmlIDREF
	public Set<VariableDataIPChannel> getMappedIPChannels() {
		return Collections.unmodifiableSet(m_mappedIPChannels);
	}

	public void addMappedIPChannel(VariableDataIPChannel mappedIPChannel) {
		m_mappedIPChannels.add(mappedIPChannel);
	}

	@Override
	public Set<? extends AbstractRVariableDataInstance<?>> getConnectedVariableDataInstances() {
		// Combines intra- and inter-partition receivers; the RIPS decision and the event
		// activation below both read this union.
		return (Set<? extends AbstractRVariableDataInstance<?>>) GeneralHelpers.unionSet(getConnectedIntraPartitionVariableDataInstances(),
				getConnectedInterPartitionVariableDataInstances());
	}
	
	public boolean isReceiveBufferAllocatedForIntraPartitionVDI() {
		// False when no intra-partition receiver is connected, true as soon as one of them owns a
		// receive buffer.
		return getConnectedIntraPartitionVariableDataInstances().stream().anyMatch(rvdi->rvdi.getReceiveBuffer()!=null);
	}
	
	protected abstract IfBlock getPartitionActiveBlock(CBlock context);
	
	public void generateSend(ICallingContext context, CFunctionBlock function,
			Argument data, XfrmErrorVariable transformerError,
			boolean noInterruptLockingRequired, CPrimitiveVariable status) {
		
		IfBlock partitionActiveBlock = getPartitionActiveBlock(function);
		
		generatedFeedback(context,partitionActiveBlock);
		
		boolean generatedSend = generateSend(context, function,
				transformerError, status, data.getCVariable(),
				partitionActiveBlock, noInterruptLockingRequired);
		
		// When no enqueue, channel, external or RIPS send was emitted, the data argument is never
		// read, so it is recorded as unused on the generated function.
		if (generatedSend == false) {
			function.addUnusedArgument(data.getRawCVariable());
		}
	}

	protected abstract void generatedFeedback(ICallingContext context, CBlock cblock);

	private boolean generateSend(ICallingContext context, CFunctionBlock function,
			XfrmErrorVariable transformerError, CPrimitiveVariable statusVariable, CVariable dataVariable,
			IfBlock partitionActiveBlock,  boolean noInterruptLockingRequired) {
		
		boolean generatedSend = false;
		
		// RIPS path: the status receives the result of the RIPS write call, and the data-received
		// events of every connected receiver are activated inside the same partition-active block.
		// No queue, channel or external send is generated on this path.
		if(isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
			partitionActiveBlock.appendsn(statusVariable.assignValue(
				RIPSApi.callRteRipsWrite(this, dataVariable, statusVariable.getDataType())));
			generatedSend = true;			

			EventActivator eventActivator = new EventActivator(
					getPortInstance().getParent().getPartition(),
					getConnectedVariableDataInstances().stream()
					.flatMap(de -> de.getDataReceivedEvents().stream())
					.collect(Collectors.toList()));			
			eventActivator.triggerEvents(context, partitionActiveBlock);			
		}
		else {
			SendWriteRequest sendRequest = new SendWriteRequest(this, dataVariable, null,
					noInterruptLockingRequired, null, Collections.emptySet());
	
			// With queue access requests, a separate local Rte_QueueStatus initialised to E_OK
			// collects enqueue and channel results so the caller's status is not overwritten.
			// Without them, those results go straight into the status variable.
			CPrimitiveVariable receiveQueueStatus = !sendRequest.hasQueueAccessReqs() ? statusVariable :
				(CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance()
					.getStdReturnType(), "Rte_QueueStatus", context.getConstantProvider().getEOk());
			
			// Enqueues are sorted with the request comparator and emitted with forEachOrdered, so
			// the generated order follows that sort.
			sendRequest.getQueueAccessReqs().sorted(new SendWriteRequest.QueueSendRequestComparator())
				.forEachOrdered(req->req.generateEnqueue(partitionActiveBlock,context,receiveQueueStatus));
			sendRequest.getIPAccessReqs().forEach(req->req.generateIPSendRequest(context, partitionActiveBlock, receiveQueueStatus));
			
			generatedSend |= sendRequest.hasQueueAccessReqs() | !sendRequest.getIPAccessReqs().isEmpty();
			
			// The external send is generated in every non-RIPS case, in addition to any local
			// enqueues or channel requests.
			generatedSend |= generateExternalSend(context, function, transformerError, statusVariable,
					dataVariable, partitionActiveBlock, noInterruptLockingRequired);
			
			// Placed after all sends, this generated check copies E_LIMIT from the local queue
			// status into the caller's status. It is the only result that crosses from the local
			// variable to the status.
			if(sendRequest.hasQueueAccessReqs()) {
				IfBlock limitTrue = partitionActiveBlock.ifBlock(
						receiveQueueStatus.isEqualTo(getConstantProvider().getELimit()));
				limitTrue.appendsn(statusVariable.assignValue(getConstantProvider().getELimit()));
			}
	
		}
		
		return generatedSend;
	}

	protected abstract boolean generateExternalSend(ICallingContext context,
			CFunctionBlock function, XfrmErrorVariable transformerError, CPrimitiveVariable statusVariable,
			CVariable dataVariable, CBlock partitionActiveBlock, boolean noInterruptLockingRequired);

	public void removeIpChannel(AbstractIPChannel ipChannel) {
		m_mappedIPChannels.remove(ipChannel);
	}

	@Override
	protected ISwAddrMethod getSwAddrMethod() {
		// The NvRAM block's address method, when the block exists and defines one, overrides the
		// one from the effective data properties.
		ISwAddrMethod swAddrMethod = getEffectiveSwDataDefProps().getSwAddrMethod();
		CVariable nvRamBlock = getNvRamBlockElement();
		if (nvRamBlock != null && nvRamBlock.getSwAddrMethod() != null)
			swAddrMethod = nvRamBlock.getSwAddrMethod();
		return swAddrMethod;
	}


	public boolean isDataFilterRequired() {
		return getDataFilter().isMaskedNewDiffersMaskedOld();
	}

	
	
	@Override
	public boolean isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
		// With connected receivers the answer is true if any of them is managed by the RIPS
		// plugin. With none, the port's own RIPS container decides, and a missing container gives
		// false.
		return !getConnectedVariableDataInstances().isEmpty()?
				getConnectedVariableDataInstances().stream()
					.anyMatch(rvdi->rvdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() ) :
						(getRipsContainer()!=null&&getRipsContainer().isInstantiationPolicyByPlugin());
	}


}
