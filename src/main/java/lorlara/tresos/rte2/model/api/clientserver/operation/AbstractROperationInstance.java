/*
 * Models the client side of one client-server operation and emits the C code of its call and
 * result APIs into CStatements and CBlock trees. It links to a provided operation instance, which
 * is either intra-partition or inter-partition, and holds the call and result API functions, a
 * timeout and a set of clients. mergeClients regroups those clients so there is one synchronous
 * and one asynchronous client per OS task. The generate methods then branch on the calling task
 * and on intra- versus inter-partition delivery. Intra-partition calls fill a request buffer and
 * enqueue it on the server invocation queue; inter-partition calls send over an IP channel and
 * accept a result only when its sequence number matches. processCSInterfaceMapping fills
 * applicationErrorsMap, which relates server application errors to client-side errors.
 */
package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalPrimitiveFunctionCall;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.call.CallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.events.EventActionType;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.SynchronousServerFinishedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IApplicationError;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerApplicationErrorMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;

import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * TRortInstance is the port type and TConnectedOperationInstance is the provided-side type held by
 * both connection fields. TCallAPIFunction is the call API type whose executables drive the task
 * mapping.
 */
public abstract class AbstractROperationInstance<TRortInstance extends AbstractPortInstance, TConnectedOperationInstance extends AbstractPOperationInstance<?, ?>, TCallAPIFunction extends AbstractAPIFunction>
		extends AbstractOperationInstance<RArgumentInstance, TRortInstance> {

	/**
	 * Serialized as an XML ID reference. getConnectedOperationInstance prefers this link over the
	 * inter-partition one whenever it is non-null.
	 */
	@XmlElement(name = "intraPartitionPOperationInstanceRef")
	@XmlIDREF
	private TConnectedOperationInstance m_connectedIntraPartitionOperationInstance;
	/**
	 * Serialized as an XML ID reference. It is used as the connected operation only while the
	 * intra-partition link is null.
	 */
	@XmlElement(name = "interPartitionPOperationInstanceRef")
	@XmlIDREF
	private TConnectedOperationInstance m_connectedInterPartitionOperationInstance;
	/**
	 * While null, getCallExecutables returns an empty set, getCallTasks finds no tasks and
	 * isCallConnected is false.
	 */
	private TCallAPIFunction m_callAPIFunction;
	/**
	 * A non-null result API makes isResultRequired true. It also makes both asynchronous call
	 * paths check and set the request buffer state.
	 */
	private AbstractAPIFunction m_resultAPIFunction;
	/**
	 * Element type of the Rte_Client_Instance pointer local created in getClientInstanceVariable.
	 */
	private ClientDataStructureType m_clientDataStructureType;

	public AbstractROperationInstance(final TRortInstance portInstance,
								   final IClientServerOperation clientServerOperation) {
		super(portInstance, clientServerOperation);
	}

	public AbstractROperationInstance(final TRortInstance portInstance,
								   final IBswModuleClientServerEntry csEntry) {
		super(portInstance, csEntry);
	}

	/**
	 * Partition used as the result source of server-finished events when the call goes to another
	 * ECU and no provided instance is linked.
	 */
	public abstract Partition getComPartition();

	/**
	 * When true, isConnected holds even with no provided instance linked, so
	 * getConnectedOperationInstance can still return null.
	 */
	public abstract boolean isInterEcuCall();
	
	/**
	 * Read once by getDirectCall and cached there.
	 */
	protected abstract DirectCallType getDirectCallType();
	
	protected abstract IConstantProvider getConstantProvider();

	protected abstract StateIPChannel getPartitionStateIPChannel();

	/**
	 * generateCallAsynchronous places all call code inside the block returned here.
	 */
	protected abstract IfBlock getNewPartitionActiveBlock(final CFunctionBlock function);

	/**
	 * Overload for the intra-partition path, where the server return value is taken from the
	 * request buffer.
	 */
	protected abstract void generateServerReturnValueAssignment(final CStatements statements, final ClientRequestDataInstance requestBuffer);

	/**
	 * Overload for the inter-partition path, where the server return value sits in a local
	 * variable.
	 */
	protected abstract void generateServerReturnValueAssignment(final CStatements statements, final CVariable serverExeRetVal);

	/**
	 * The LinkedHashSet keeps insertion order. That order fixes the order of the per-task
	 * if/else-if branches and which client's structure the fallback else branch uses.
	 */
	@XmlElementWrapper(name = "clients")
	@XmlElements({
			@XmlElement(name = "asynchronousClient", type = AsynchronousClient.class),
			@XmlElement(name = "synchronousClient", type = SynchronousClient.class) })
	private final Set<AbstractClient> m_clients = new LinkedHashSet<>();
	/**
	 * Only values greater than zero enable the alarm, timestamp, timeout-event and elapsed-ticks
	 * code. Zero or a negative value disables all of it.
	 */
	private long m_timeout;
	/**
	 * Filled lazily by getDirectCall.
	 */
	private DirectCallType m_directCall = null;

	/**
	 * Keys are server application errors and values are the errors the client sees. Server errors
	 * that no mapping covers map to ApplicationError.E_OK. The field is declared as HashMap but
	 * holds a LinkedHashMap, so iteration follows insertion order.
	 */
	@XmlElementWrapper(name = "applicationErrorsMap")
	@XmlElement(name = "applicationError")
	protected HashMap<ApplicationError, ApplicationError> applicationErrorsMap = new LinkedHashMap<>();
	
	/**
	 * Strategy that generateTaskIfElseBlock uses to emit the assignment for one task branch.
	 * Inside branches the OsTask itself is passed as the calling context.
	 */
	private interface ITaskIfElseValueAssigner {
		void assign(final ICallingContext context, final CVariable assignee, final ClientDataStructureInstance cds,
					final CStatements statements, final Collection<CVariable> args);
	}

	/**
	 * Compared with the null pointer and reset to it in the inter-ECU timeout handling of
	 * generateServerNotFinished.
	 */
	private CPointer m_cdsPointer;

	/**
	 * Stores the address of the chosen client data structure into the pointer variable.
	 */
	private final ITaskIfElseValueAssigner CLIENT_INSTANCE_ASSIGNER = (context, assignee, cds, statements, args) -> {
		statements.appendsn(assignee.assignValue(cds.getAddress()));
	};

	/**
	 * Reads the result through the client's result IP channel group into the assignee, which must
	 * be a CPrimitiveVariable because of the cast.
	 */
	private final ITaskIfElseValueAssigner RET_VAL_ASSIGNER = (context, assignee, cds, statements, args) ->
			cds.getClient().getResultIPChannelGroup().generateIPReceiveRead(context, statements, (CPrimitiveVariable) assignee, args);

	/**
	 * Set by processCSInterfaceMapping, and null when it received no outer operation.
	 */
	private IClientServerOperation m_outerPortInterfaceOperation = null;

	/**
	 * @return the connected intra partition operation instance
	 */
	public TConnectedOperationInstance getConnectedIntraPartitionOperationInstance() {
		// May be null; getConnectedOperationInstance then falls back to the inter-partition link.
		return m_connectedIntraPartitionOperationInstance;
	}

	/**
	 * @param connectedIntraPartitionOperationInstance the connected intra partition operation instance to set
	 */
	@SuppressWarnings("unchecked")
	public void setConnectedIntraPartitionOperationInstance(
			final AbstractPOperationInstance<?, ?> connectedIntraPartitionOperationInstance) {
		m_connectedIntraPartitionOperationInstance = (TConnectedOperationInstance) connectedIntraPartitionOperationInstance;
	}

	/**
	 * @return the connected inter partition operation instance
	 */
	public TConnectedOperationInstance getConnectedInterPartitionOperationInstance() {
		return m_connectedInterPartitionOperationInstance;
	}

	/**
	 * Tasks to which the executables of the call API are mapped. The result is empty when there is
	 * no call API.
	 */
	public Set<OsTask> getCallTasks() {
		return TaskPreemptionInfo.collectMappedTasks(getCallExecutables(), false);
	}
	
	/**
	 * An empty set stands in for a missing call API, so callers need no null check.
	 */
	public Set<? extends AbstractExecutableInstance> getCallExecutables() {
		final TCallAPIFunction callAPI = getCallAPIFunction();
		return callAPI != null ? callAPI.getExecutables() : Collections.emptySet();
	}
	
	/**
	 * @param connectedInterPartitionOperationInstance the connected inter partition operation instance to set
	 */
	@SuppressWarnings("unchecked")
	public void setConnectedInterPartitionOperationInstance(
			final AbstractPOperationInstance<?, ?> connectedInterPartitionOperationInstance) {
		m_connectedInterPartitionOperationInstance = (TConnectedOperationInstance) connectedInterPartitionOperationInstance;
	}

	/**
	 * @return the connected intra partition operation instance if set, otherwise the inter partition one
	 */
	public TConnectedOperationInstance getConnectedOperationInstance() {
		// When both links are set, the intra-partition instance wins.
		return getConnectedIntraPartitionOperationInstance() != null
			? getConnectedIntraPartitionOperationInstance()
			: getConnectedInterPartitionOperationInstance();
	}

	@Override
	public boolean isConnected() {
		// An inter-ECU call counts as connected even when neither link is set.
		return getConnectedIntraPartitionOperationInstance() != null || getConnectedInterPartitionOperationInstance() != null || isInterEcuCall();
	}

	public void setClientDataStructurePointer(final CPointer cdsPtr) {
		m_cdsPointer = cdsPtr;
	}

	public CPointer getClientDataStructurePointer() {
		return m_cdsPointer;
	}

	public ClientDataStructureType getClientDataStructureType() {
		return m_clientDataStructureType;
	}

	public void setClientDataStructureType(ClientDataStructureType clientDataStructureType) {
		m_clientDataStructureType = clientDataStructureType;
	}

	/**
	 * @return the callAPIFunction
	 */
	public TCallAPIFunction getCallAPIFunction() {
		return m_callAPIFunction;
	}

	/**
	 * @param callAPIFunction the callAPIFunction to set
	 */
	public void setCallAPIFunction(final TCallAPIFunction callAPIFunction) {
		this.m_callAPIFunction = callAPIFunction;
	}

	public void setTimeout(final long timeout) {
		this.m_timeout = timeout;
	}

	public long getTimeout() {
		return this.m_timeout;
	}

	public Set<AbstractClient> getClients() {
		// Read-only view of the live set, so it reflects later changes made by addClient and
		// mergeClients.
		return Collections.unmodifiableSet(m_clients);
	}

	public void addClient(final AbstractClient client) {
		// Null clients are rejected. A duplicate client, as judged by the set, is kept only once.
		Assert.assertNotNull("client", client);

		m_clients.add(client);
	}

	public int getNumberOfClients() {
		// The count comes from the provided side's operation-invoked event. A connected provided
		// instance with such an event is therefore required.
		return getConnectedOperationInstance().getOperationInvokedEventInstance().getNumberOfClients();
	}
	
	/**
	 * @return the resultAPIFunction
	 */
	public AbstractAPIFunction getResultAPIFunction() {
		return m_resultAPIFunction;
	}

	/**
	 * @param resultAPIFunction the resultAPIFunction to set
	 */
	public void setResultAPIFunction(final AbstractAPIFunction resultAPIFunction) {
		this.m_resultAPIFunction = resultAPIFunction;
	}

	public boolean isResultRequired() {
		// A synchronous call API always needs a result. An asynchronous call needs one only when a
		// result API exists.
		return getCallAPIFunction() instanceof CallSynchronousAPIFunction
			|| getCallAPIFunction() instanceof SchMCallSynchronousAPIFunction
			|| getResultAPIFunction() != null;
	}

	/**
	 * Builds the task-to-client-structure map that drives the per-task branches. A client whose
	 * task is null is skipped, except when it is the only client and is asynchronous; it is then
	 * stored under a null key. If two clients share a task, the later structure replaces the
	 * earlier one but keeps the earlier position. Example: clients A(T1), B(sync, null), C(T1)
	 * give {T1: C's structure}.
	 */
	private Map<OsTask, ClientDataStructureInstance> getClientDataStructuresPerTask(final AbstractClient.CSApiFunction csApiFunction) {
		final Set<AbstractClient> clients = getClients();
		// With capacity equal to the client count and load factor 1.0, the map never rehashes.
		final Map<OsTask, ClientDataStructureInstance> clientDataStructuresPerTask = new LinkedHashMap<>(clients.size(), 1.0f);
		for (final AbstractClient client : clients) {
			final OsTask task = client.getClientTask(csApiFunction);
			if (task != null || (client instanceof AsynchronousClient && clients.size() == 1)) {
				clientDataStructuresPerTask.put(task, client.getClientDataStructure());			
			}
		}
		return clientDataStructuresPerTask;
	}

	public void generateIPReadServerResult(final ICallingContext context, final CBlock block, final Collection<CVariable> args, final AbstractClient.CSApiFunction csApiFunction) {
		final Map<OsTask, ClientDataStructureInstance> clientDataStructuresPerTask = getClientDataStructuresPerTask(csApiFunction);
		// When no client yields an entry, no read code is emitted and the return variable keeps
		// whatever it held before.
		if (clientDataStructuresPerTask.size() > 0) {
			generateTaskIfElseBlock(context, block, AbstractExplicitCSAPIFunction.getRetVariable(block), clientDataStructuresPerTask, args, RET_VAL_ASSIGNER, false);
		}
	}

	/**
	 * The list order is the order handed to the IP read: first the sequence number, then one
	 * RteArg_ local per server INOUT/OUT argument, then the server return value if there is one.
	 * The result-related entries are added only when isResultRequired is true.
	 */
	public void generateIPReadServerResult(final ICallingContext context, final CBlock block, final AbstractClient.CSApiFunction csApiFunction) {
		final List<CVariable> args = new ArrayList<>();
		args.add(AbstractExplicitCSAPIFunction.getSequenceNoVariable(block));
		if (isResultRequired()) {
			final AbstractPOperationInstance<?, ?> providedOperationInstance = getConnectedOperationInstance();
			for (final PArgumentInstance arg : providedOperationInstance.getArgInsts(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT))) {
				// Locals are named after the provided-side argument.
				// generateCopyResultsToApplicationInterPartition later uses the same RteArg_
				// names.
				CVariable argumentVar = block.addLocalVariable(arg.getImplementationDataType(), "RteArg_" + arg.getName(), null);
				args.add(argumentVar);
			}
			CVariable serverExeRetVal = providedOperationInstance.getServerExeRetValVar(block);
			if (serverExeRetVal != null) {
				args.add(serverExeRetVal);
			}
		}
		generateIPReadServerResult(context, block, args, csApiFunction);
	}

	public ClientDataStructureInstance getClientInstanceVariable(final CFunctionBlock function) {
		// Declares a local pointer to the client data structure type. The structure reached
		// through followRef is the one the generated code fills through that pointer.
		CPointer pointerToClientInstance = (CPointer) function.addLocalVariable(new PointerImplementationDataType(getClientDataStructureType(),  false), "Rte_Client_Instance", null, null);
		final ClientDataStructureInstance clientInstance = pointerToClientInstance.followRef();
		// The structure reached through the pointer has the timeout alarm and timestamp of the
		// clients it points to.
		for (final AbstractClient client : getClients()) {
			// Adds the timeout alarm of every client that has one.
			if (client.getClientDataStructure().getTimeoutAlarm() != null) {
				clientInstance.addTimeoutAlarm(client.getClientDataStructure().getTimeoutAlarm());
			}
			// One client with a timestamp is enough to give the shared structure a timestamp.
			if (client.getTimestamp() != null) {
				clientInstance.allocateTimestamp();
			}
		}
		return clientInstance;
	}

	public void generateSetupClientInstancePointer(final ICallingContext context, final CStatements statements, final AbstractClient.CSApiFunction csApiFunction) {
		// getReferencedBy leads back from the structure to the pointer local, which is the
		// variable that gets assigned.
		CPointer p2ClientInstanceVar = (CPointer) getClientInstanceVariable(statements.getFunctionBlock()).getReferencedBy();
		// fetchOsTaskId is true here, so GetTaskID is emitted before the task comparisons whenever
		// there are several tasks.
		generateTaskIfElseBlock(context, statements, p2ClientInstanceVar, getClientDataStructuresPerTask(csApiFunction), null, CLIENT_INSTANCE_ASSIGNER, true);
	}

	private void generateTaskIfElseBlock(final ICallingContext context, final CStatements statements, final CVariable assignee,
										 final Map<OsTask, ClientDataStructureInstance> clientDataStructuresPerTask, 
										 final Collection<CVariable> args, final ITaskIfElseValueAssigner valueAssigner, boolean fetchOsTaskId) {
		// With more than one task, the code emits a chain of if/else-if branches that compare the
		// current task variable with each key in map order, and assigns the value in each branch.
		// A final else, commented as an invalid calling context, repeats the first entry's
		// assignment so the assignee is set on every path. Example: tasks T1 and T2 give if
		// (cur==T1) {...} else if (cur==T2) {...} else {T1's value}.
		if (clientDataStructuresPerTask.size() > 1) {
			final CVariable currentTaskVariable = AbstractExplicitCSAPIFunction.getCurrentTaskVariable(statements.getFunctionBlock());
			// When false, no GetTaskID is emitted here, so the current task variable must already
			// hold the task id before these comparisons run.
			if (fetchOsTaskId) {
				statements.appendsn(OsAPI.GetTaskID(currentTaskVariable));
			}
			IfBlock ifBlock = null;
			for (final OsTask task : clientDataStructuresPerTask.keySet()) {
				if (ifBlock == null) {
					// The first key opens the chain and every later key extends it with else-if.
					// The else at the end is therefore attached to the last branch.
					ifBlock = statements.ifBlock(currentTaskVariable.isEqualTo(task));
				} else {
					ifBlock = ifBlock.elseIfBlock(currentTaskVariable.isEqualTo(task));
				}
				valueAssigner.assign(task, assignee, clientDataStructuresPerTask.get(task), ifBlock, args);
			}
			final ElseBlock lastElse = ifBlock.elseBlock();
			lastElse.comment("invalid calling context");
			
			// The first key and the first value come from the same LinkedHashMap entry, so the
			// fallback uses a matching task and structure.
			valueAssigner.assign(clientDataStructuresPerTask.keySet().iterator().next(), assignee, clientDataStructuresPerTask.values().iterator().next(),  lastElse, args);
		} else if (clientDataStructuresPerTask.size() == 1) {
			// A single entry needs no task test. The caller's own context is used, and this
			// includes the case of a null task key.
			valueAssigner.assign(context, assignee, clientDataStructuresPerTask.values().iterator().next(), statements, args);
		}
	}	

	/**
	 * Replaces every client that has executables with new clients grouped by OS task: at most one
	 * synchronous and one asynchronous client per task, each owning the executables of the clients
	 * it replaces. Clients without executables are left as they are.
	 */
	public void mergeClients() {
		final Map<OsTask, Set<AbstractClient>> clientsByTask = new LinkedHashMap<>();
		// Iterating a copy is needed because m_clients is changed inside the loop. Iterating its
		// live view while removing would throw ConcurrentModificationException.
		final Set<AbstractClient> allClients = new LinkedHashSet<>(getClients());
		for (final AbstractClient client : allClients) {
			if (client.getExecutableInstances().size() > 0) {
				final Set<OsTask> mappedTasks = 
									TaskPreemptionInfo.collectMappedTasks(client.getExecutableInstances(), false);
				// The continue skips the removal below, so an asynchronous client with no mapped
				// task stays in m_clients unchanged. A synchronous client with no mapped task is
				// removed, and no new client is created for it.
				if (mappedTasks.size() == 0 && client instanceof AsynchronousClient) {
					// ignore asynchronous clients without mapped tasks
					continue;
				}
				// A client mapped to several tasks is added under each of them. Its executables
				// therefore end up in one new client per task.
				for (final OsTask osTask : mappedTasks) {
					Set<AbstractClient> clientsForThisTask = clientsByTask.get(osTask);
					if (clientsForThisTask == null) {
						clientsForThisTask = new LinkedHashSet<>();
						clientsByTask.put(osTask, clientsForThisTask);
					}
					clientsForThisTask.add(client);
				}
				// remove the old client, we move its executables into the new clients
				m_clients.remove(client);
			}
		}
		
		// Example: sync S1(T1), async A1(T1) and async A2(T1) become one new synchronous client
		// and one new asynchronous client for T1.
		for (final OsTask task : clientsByTask.keySet()) {
			final Set<AbstractExecutableInstance> syncClientExecutableInstances = new LinkedHashSet<>();
			final Set<AbstractExecutableInstance> asyncClientExecutableInstances = new LinkedHashSet<>();
			final List<AsynchronousServerCallReturnsEventInstance> asyncServerCallReturnsEvents = new ArrayList<>();
			for (final AbstractClient client : clientsByTask.get(task)) {
				if (client instanceof AsynchronousClient) {
					asyncClientExecutableInstances.addAll(client.getExecutableInstances());
					final AsynchronousServerCallReturnsEventInstance ascre =
							((AsynchronousClient) client).getAsyncServerCallReturnsEventInstance();
					GeneralHelpers.nullSafeAdd(asyncServerCallReturnsEvents, ascre);
				} else {
					syncClientExecutableInstances.addAll(client.getExecutableInstances());
				}
			}
			
			// A new synchronous client is created only if some synchronous client was mapped to
			// this task.
			if (syncClientExecutableInstances.size() > 0) {
				final SynchronousClient newClient = new SynchronousClient(this);
				newClient.setClientTask(task);
				for (final AbstractExecutableInstance syncClientExecutableInstance : syncClientExecutableInstances) {
					newClient.addExecutableInstance(syncClientExecutableInstance);
				}
				// A wait point needs a server-finished event that resolves it on this task.
				if (isSynchronousWaitPointRequired()) {
					final SynchronousServerFinishedEventInstance ssfe =
							new SynchronousServerFinishedEventInstance(getPortInstance().getParent().getPartition(),
                                                                       getRequiredEventType(),
                                                                       EventActionType.RESOLVE_WAITPOINT,
                                                                       newClient);
					ssfe.addOsTask(task);
					IntermediateModel.getInstance().addEvent(ssfe);
					// The source partition is the server's partition if one is linked, otherwise
					// the com partition for an inter-ECU call, otherwise this port's own
					// partition.
					final AbstractPOperationInstance<?, ?> poi = getConnectedOperationInstance();
					if (poi != null) {
						ssfe.addSrcPartition(poi.getPortInstance().getParent().getPartition());
					} else if (isInterEcuCall()) {
						ssfe.addSrcPartition(getComPartition());
					} else {
						ssfe.addSrcPartition(getPortInstance().getParent().getPartition());
					}
				}
			}
			if (asyncClientExecutableInstances.size() > 0) {
				final AsynchronousClient newClient = new AsynchronousClient(this);
				newClient.setClientTask(task);
				for (final AbstractExecutableInstance asyncClientExecutableInstance : asyncClientExecutableInstances) {
					newClient.addExecutableInstance(asyncClientExecutableInstance);
				}
				// Only the first asynchronous return event is rebound to the new client. The
				// others are removed from the model, leaving one event per task and asynchronous
				// client.
				if (asyncServerCallReturnsEvents.size() > 0) {
					// reuse the first server call returns event instance for the new client and remove the others
					final Iterator<AsynchronousServerCallReturnsEventInstance> iterator = asyncServerCallReturnsEvents.iterator();
					iterator.next().setClient(newClient);
					while (iterator.hasNext()) {
						IntermediateModel.getInstance().removeEvent(iterator.next());	
					}
				}
			}
		}
	}

	public boolean isInterPartitionCallRequired() {
		// Requires a linked provided instance whose invoked event is triggered across partitions.
		// Otherwise the intra-partition code paths are chosen.
		final AbstractPOperationInstance<?, ?> poi = getConnectedOperationInstance();
		return poi != null && poi.getOperationInvokedEventInstance() != null
								&& poi.getOperationInvokedEventInstance().isTriggeredInterPartition();
	}

	@XmlElement
	public boolean isSynchronousWaitPointRequired() {
		// Only call-connected synchronous call APIs can need a wait point. Any of these makes one
		// necessary: an inter-ECU call, a server on another core, a timeout without a direct call,
		// unsupported synchronous scheduling, a mapped timing, or a CAT2 executable on the server
		// task or direct-call executable.
		if ((getCallAPIFunction() instanceof CallSynchronousAPIFunction
				|| getCallAPIFunction() instanceof SchMCallSynchronousAPIFunction)
				&& isCallConnected()) {
			if (isInterEcuCall()) {
				return true;
			}
			// Not null here: the inter-ECU case has already returned, and isConnected otherwise
			// requires one of the two links.
			final AbstractPOperationInstance<?, ?> poi = getConnectedOperationInstance();
			// check core-id of the server partition against the client partition
			final boolean isInterCore = poi.getPortInstance().getParent().getPartition().getCoreId() != getPartition().getCoreId() ? true : false; 
			if (isInterCore) {
				return true;
			}
			// A timeout only matters when the call is not made directly, since a direct call needs
			// no alarm-guarded wait.
			if (getTimeout() > 0 && DirectCallType.NONE.equals(getDirectCall())) {
				return true;
			}
			final OperationInvokedEventInstance oiei = poi.getOperationInvokedEventInstance();
			if (oiei != null) {
				final TaskPreemptionInfo clientInfo =
						TaskPreemptionInfo.ofExecutables(getCallAPIFunction().getExecutables());
				final TaskPreemptionInfo serverTaskInfo = new TaskPreemptionInfo(oiei.getOsTasks());
				// Compares the tasks of the calling executables with the tasks of the server's
				// invoked event.
				if (!clientInfo.isSynchronousSchedulingPossible(serverTaskInfo)) {
					return true;
				}
				if (oiei.getMappedTiming() != null) {
					return true;
				}
				// getOneOsTask may return null. In that case the CAT2 scan is skipped and the
				// result is false.
				final OsTask osTask = oiei.getOneOsTask();
				if (osTask != null) {
					for (final AbstractEventInstance eventInstance : osTask.getEventInstances()) {
						for (final TaskEventMapping eventMapping : eventInstance.getMappings()) {
							final AbstractExecutableInstance executable = eventMapping.getExecutableInstance();
							if (executable.getCategory() == EventRunnableTaskUtils.ExecutableCategoryType.CAT2) {
								return true;
							}
						}
					}
				}
			} else {
				final AbstractExecutableInstance directCallExe = poi.getDirectCallExecutableInstance();
				if (directCallExe != null && directCallExe.getCategory() ==
											 EventRunnableTaskUtils.ExecutableCategoryType.CAT2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 *
	 * @param oie Event instance which is the target of the call
	 * @return true if a caller may be interrupted while enqueueing, so a critical section is needed
	 */
	private boolean isCriticalSectionForEnqueueRequired(final OperationInvokedEventInstance oie) {
		// Collects every caller that can enqueue into this event: the call executables of all R
		// operations connected to each provided instance, plus the partitions of the call signals,
		// which stand for unknown tasks. A critical section is needed unless all of them are known
		// to be non-interruptible.
		final Set<AbstractExecutableInstance> callExecutables = new LinkedHashSet<>();
		final Set<Partition> callSigPartitions = new LinkedHashSet<>();
		for (final AbstractPOperationInstance<?, ?> poi : oie.getOperationInstances()) {
			// Add the executables of each user
			for (final AbstractROperationInstance<?, ?, ?> roi : poi.getConnectedOperationInstances()) {
				final AbstractAPIFunction callAPI = roi.getCallAPIFunction();
				if (callAPI != null) {
					callExecutables.addAll(callAPI.getExecutables());
				}
			}
			for (final ReceiveSignal rSignal : poi.getCallSignals()) {
				callSigPartitions.add(rSignal.getPartition());
			}
		}
		return !TaskPreemptionInfo.ofExecutablesAndUnknownTasks(callExecutables, callSigPartitions).areAllNotInterruptible();
	}

	public void generateCallSynchronousIntraPartition(final CStatements statements) {
		// Requires a connected provided instance whose invoked event has a server invocation
		// queue.
		final OperationInvokedEventInstance oie = getConnectedOperationInstance().getOperationInvokedEventInstance();
		final CPrimitiveVariable statusVariable = getStatusVariable(statements.getFunctionBlock());

		// Only the queue test and the enqueue are placed inside the critical section, when one is
		// needed.
		CStatements queueProcessing = isCriticalSectionForEnqueueRequired(oie)? RteAPI.criticalSectionBlock(statements) : statements;
		final ServerInvocationQueueInstance serverInvocationQueue = oie.getServerInvocationQueue();
		final CBlock block = queueProcessing.blockify();

		// A full queue is reported to the caller as a timeout status, not as a limit status.
		final IfBlock queueFullBlock = block.ifBlock(
				serverInvocationQueue.getQueueFullCondition(block));
		queueFullBlock.appendsn(statusVariable.assignValue(getConstantProvider().getETimeout()));
		
		final ElseBlock readyBlock = queueFullBlock.elseBlock();

		// Fetched before the buffer is set up so that the enqueue below passes the same request
		// buffer that setupClientRequestBufferIntraPartition fills.
		final ClientRequestDataInstance requestBuffer = getClientInstanceVariable(statements.getFunctionBlock()).getRequestBuffer();
		setupClientRequestBufferIntraPartition(readyBlock);
		serverInvocationQueue.generateEnqueueNoCheck(readyBlock, requestBuffer);
		
		// Appended to statements rather than to the critical-section block, so event clearing, the
		// alarm and server activation run outside the lock, and only on E_OK.
		final IfBlock activateServerBlock = statements.ifBlock(statusVariable.isEqualTo(getConstantProvider().getEOk()));
		if (getTimeout() > 0) {
			// Events are cleared before the alarm is set and the server is triggered. Otherwise a
			// stale resolve or timeout event could end the wait at once.
			clearEvents(activateServerBlock);
			setupTimeout(activateServerBlock);
		}

		activateServerBlock.comment("activate server");
		activateServerBlock.appendsn(oie.triggerEvent(getPartition()));
		
		// With a wait point, results are read only in its server-finished branch. Without one, the
		// server has already run by the time the trigger returns, so the results are read
		// directly.
		if (hasSyncServerFinishedEvent()) {
			final CBlock serverFinishedBlock = setupWaitPoint(activateServerBlock, false, AbstractClient.CSApiFunction.CALL);
			generateReadArgumentsFromClientRequestBufferIntraPartition(serverFinishedBlock);
		} else {
			generateReadArgumentsFromClientRequestBufferIntraPartition(activateServerBlock);
		}		
	}

	public void generateCallSynchronousInterPartition(final ICallingContext context, final CBlock statements) {
		// The sequence number is increased before sending, so the comparison after the wait checks
		// against this request's number.
		statements.appendsn(getClientInstanceVariable(statements.getFunctionBlock()).getRequestBuffer()
				.getSequenceNumber().increment());
		statements.appendln();

		// Events are cleared before the request is sent, so a stale resolve or timeout event
		// cannot satisfy the coming wait.
		clearEvents(statements);
		
		generateGetServerPartitionState(context, statements);
		statements.appendln();

		final IfBlock partitionInactiveBlock = statements.ifBlock(
				getServerPartitionStateVariable(statements).isNotEqualTo(getConstantProvider().getPartitionActive()));
		partitionInactiveBlock.appendsn(getStatusVariable(statements.getFunctionBlock()).assignValue(getConstantProvider().getETimeout()));

		final ElseBlock partitionActive = partitionInactiveBlock.elseBlock();
		final CPrimitiveVariable ipStatus = (CPrimitiveVariable) partitionActive.addLocalVariable(
				ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_SendClient_IP_Status", getConstantProvider().getEOk());
		generateIPSendClientRequest(context, partitionActive, ipStatus);

		// An IP channel that reports a limit means the request was not queued, and this is
		// surfaced as a timeout.
		final IfBlock queueFullBlock = partitionActive.ifBlock(ipStatus.isEqualTo(getConstantProvider().getELimit()));
		queueFullBlock.appendsn(getStatusVariable(statements.getFunctionBlock()).assignValue(getConstantProvider().getETimeout()));

		final ElseBlock activateServerBlock = queueFullBlock.elseBlock();
		// Emits nothing when the timeout is zero or less.
		setupTimeout(activateServerBlock);

		final OperationInvokedEventInstance oie = getConnectedOperationInstance().getOperationInvokedEventInstance();

		activateServerBlock.comment("activate server");
		activateServerBlock.appendsn(oie.triggerEvent(getPartition()));
		final boolean needWaitPoint = hasSyncServerFinishedEvent();
		final CBlock serverFinishedBlock;
		if (needWaitPoint) {
			// validateResult=true wraps the wait in a do-while loop, so a result with a wrong
			// sequence number makes the code wait again.
			serverFinishedBlock = setupWaitPoint(activateServerBlock, true, AbstractClient.CSApiFunction.CALL);
		} else {
			serverFinishedBlock = activateServerBlock;
			serverFinishedBlock.comment("server is finished");
		}

		generateIPReadServerResult(context, serverFinishedBlock, AbstractClient.CSApiFunction.CALL);
		
		serverFinishedBlock.appendln();
		final CPrimitiveVariable retVariable = AbstractExplicitCSAPIFunction.getRetVariable(serverFinishedBlock);
		final CPrimitiveVariable sequenceNoVariable = AbstractExplicitCSAPIFunction.getSequenceNoVariable(serverFinishedBlock);
		// A result is accepted only if the IP read returned E_OK and the sequence number matches
		// the current request.
		final IfBlock sequenceNumberOkBlock = serverFinishedBlock.ifBlock(retVariable.isEqualTo(getConstantProvider().getEOk())
				.logicalAnd(sequenceNoVariable
						.isEqualTo(getClientInstanceVariable(statements.getFunctionBlock()).getRequestBuffer().getSequenceNumber())));
		// in case the server has responded, we don't need the timeout alarm anymore
		if (getTimeout() > 0) {
			// Once the server has answered, the pending alarm is cancelled.
			sequenceNumberOkBlock.appendsn(OsAPI.CancelAlarm(getClientInstanceVariable(statements.getFunctionBlock()).getTimeoutAlarm()));
		}
		generateCopyResultsToApplicationInterPartition(sequenceNumberOkBlock);
		final ElseBlock elseBlock = sequenceNumberOkBlock.elseBlock();
		// Setting the result-available flag ends the do-while loop from setupWaitPoint. The else
		// branch leaves the flag false and so waits again. Without a wait point, a mismatch ends
		// the call with a timeout status.
		if (needWaitPoint) {
			sequenceNumberOkBlock.appendsn(AbstractExplicitCSAPIFunction.getResultAvailableVariable(statements.getFunctionBlock()).assignValue(CDefine.TRUE));
			elseBlock.comment("wrong sequence number or error, ignore and continue waiting");
		} else {
			elseBlock.comment("wrong sequence number or error");
			elseBlock.appendsn(getStatusVariable(statements.getFunctionBlock()).assignValue(getConstantProvider().getETimeout()));

		}
	}

	private void generateGetServerPartitionState(final ICallingContext context, final CBlock statements) {
		statements.comment("get server partition state");
		// Without a partition state channel, nothing is read, and the state variable keeps the
		// initial value set in getServerPartitionStateVariable.
		if (getPartitionStateIPChannel() != null) {
			getPartitionStateIPChannel().generateIPReceiveRead(context, statements,
					null, getServerPartitionStateVariable(statements));
		}
	}

	public void generateCopyResultsToApplicationInterPartition(final CBlock block) {
		// For each client INOUT/OUT argument, copies from the RteArg_ local named after the
		// connected server argument, which generateIPReadServerResult filled, into the client
		// API's function argument.
		for (final RArgumentInstance clientArgument : getArgInsts(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT))) {
			final PArgumentInstance pArgumentInstance = clientArgument.getConnectedPArgumentInstance();
			final CVariable pArgumentBuffer = block.addLocalVariable(
					pArgumentInstance.getImplementationDataType(), "RteArg_" + pArgumentInstance.getName(), null);
			final Argument outInOutArgument = AbstractExplicitCSAPIFunction.getFunctionArgument(clientArgument, block.getFunctionBlock());
			block.appendsn(outInOutArgument.getCVariable().assignValue(pArgumentBuffer));
		}
		// The server return value is assigned and translated into client errors only when the
		// provided side has a return value variable.
		final CVariable serverExeRetVal = getConnectedOperationInstance().getServerExeRetValVar(block);
		if (serverExeRetVal != null) {
			generateServerReturnValueAssignment(block, serverExeRetVal);
			generateServerToClientErrorTranslation(block, serverExeRetVal);
		}
	}

	protected void generateIPSendClientRequest(final ICallingContext context, final CBlock block, final CPrimitiveVariable ipStatus) {
		// Builds the request payload in this order: sequence number if required, then port
		// argument values, then IN/INOUT values in server argument order, then client id,
		// external-client flag, send signal id, transformer error, activation reason and metadata,
		// each only when the event requires it. The list is passed to the IP send in exactly this
		// order.
		final List<ICValue> args = new ArrayList<>();
		final AbstractPOperationInstance<?, ?> poi = getConnectedOperationInstance();
		final OperationInvokedEventInstance oiei = poi.getOperationInvokedEventInstance();
		if (oiei.isSeqNoRequired()) {
			args.add(getClientInstanceVariable(block.getFunctionBlock()).getRequestBuffer().getSequenceNumber());
		}
		// Keyed by server argument name, so the loop below can fetch each client value by the
		// provided-side name.
		final Map<String, CVariable> requestArguments = getPOperationRequestArgumentMappings();
		for (PortArgumentValue pav : poi.getPortInstance().getPortArgumentValues()) {
			args.add(pav.getValue());
		}
		for (PArgumentInstance arg : poi.getArgInsts(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT))) {
			args.add(requestArguments.get(arg.getName()));
		}
		if (oiei.isClientIdRequired()) {
			args.add(getClientInstanceVariable(block.getFunctionBlock()).getClientId());
		}
		if (oiei.isExternalClientFlagRequired()) {
			// the request is always issued by a client on this ECU
			args.add(CDefine.FALSE);
		}
		if (oiei.isSendSignalIdRequired()) {
			// A fixed zero is sent in this position.
			args.add(CPrimitiveValue.unsignedValue(0)); 
		}
		if (oiei.isTransformerErrorRequired()) {
			CVariable xfrmError = XfrmUtils.getErrorVariable(block);
			args.add(xfrmError);
		}
		if (oiei.isActivationReasonRequired()) {
			args.add(poi.getExecutableActivationReason().getValue());
		}
		if (oiei.isMetaDataRequired()) {
			args.add(CPrimitiveValue.unsignedValue(0));
		}
		oiei.getMappedIPChannelGroup().generateIPSendWrite(context, block, ipStatus, args);
	}

	private Map<String, CVariable> getPOperationRequestArgumentMappings() {
		// Re-keys the client request arguments by the name of the connected server argument. On a
		// duplicate name the first entry is kept, and LinkedHashMap preserves the ordering by
		// mappings.
		return getRequestArguments().entrySet().stream()
				.collect(Collectors.toMap(e -> e.getKey().getConnectedPArgumentInstance().getName(), e -> e.getValue(),
						(e1, e2) -> e1, LinkedHashMap::new));
	}

	public Map<RArgumentInstance, CVariable> getRequestArguments() {
		final Map<RArgumentInstance, CVariable> args = new LinkedHashMap<>();
		// Pairs each IN/INOUT client argument with the call API's internal argument whose C
		// variable has the same name. If several share the name, the last one wins. An argument
		// with no such match gets no entry.
		for (final RArgumentInstance arg: getArgInstsOrderedByMappings(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT))) {
			for (final Argument functionArgument : getCallAPIFunction().getInternalArguments().values()) {
				if (functionArgument.getCVariable().getName().equals(arg.getName())) {
					args.put(arg, functionArgument.getCVariable());
				}
			}
		}
		return args;
	}

	protected Partition getServerPartition() {
		// Requires a connected provided instance.
		return getConnectedOperationInstance().getPortInstance().getParent().getPartition();
	}

	private CPrimitiveVariable getServerPartitionStateVariable(final CStatements statements) {
		// The state variable is a uint8 local that starts at the partition-uninitialized constant
		// until the IP read overwrites it.
		return (CPrimitiveVariable) statements.getFunctionBlock().addLocalVariable(
				ImplementationDataTypes.getInstance().getUint8(), "Rte_ServerPartitionState", getConstantProvider().getPartitionUninitialized());
	}

	public void generateReadArgumentsFromClientRequestBufferIntraPartition(final CStatements statements) {
		final ClientRequestDataInstance requestBuffer = getClientInstanceVariable(statements.getFunctionBlock()).getRequestBuffer();
		// For an inter-ECU call, the buffer is indexed by client argument. Otherwise it is indexed
		// by server argument.
		if (isInterEcuCall()) {
			for (final RArgumentInstance rArgumentInstance : getArgInsts(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT))) {
				final Argument dest = AbstractExplicitCSAPIFunction.getFunctionArgument(rArgumentInstance, statements.getFunctionBlock());
				final CVariable source = requestBuffer.getArgument(rArgumentInstance);
				statements.appendsn(dest.getCVariable().assignValue(source));
			}
		} else {
			final AbstractPOperationInstance<?, ?> poi = getConnectedOperationInstance();
			for (final PArgumentInstance serverArgument : poi.getArgInsts(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT))) {
				// Arguments stored as pointers are skipped, because the buffer held the address of
				// the client variable and the server wrote through it.
				if (!poi.getOperationInvokedEventInstance().canStoreArgAsPtr(serverArgument)) {
					generateServerArgToFunctionArgAssignment(statements, serverArgument, requestBuffer.getArgument(serverArgument));
				}
			}
			// The return value and the error translation are emitted only when the server declares
			// a return data type. Both read from the request buffer.
			if (poi.getServerExeRetValDataType() != null) {
				generateServerReturnValueAssignment(statements, requestBuffer);
				generateServerToClientErrorTranslation(statements, requestBuffer.getStatus());
			}
		}
	}

	public abstract void generateServerToClientErrorTranslation(final CStatements statements, final CVariable requestBufferField);

	protected void generateServerArgToFunctionArgAssignment(final CStatements statements, final PArgumentInstance serverArgument, final CVariable requestBufferField) {
		// Maps the server argument back to this operation's own argument to locate the client
		// function parameter.
		final RArgumentInstance rArgumentInstance = serverArgument.getConnectedRArgumentInstanceOfROperationInstance(this);
		final Argument dest = AbstractExplicitCSAPIFunction.getFunctionArgument(rArgumentInstance, statements.getFunctionBlock());
		statements.appendsn(dest.getCVariable().assignValue(requestBufferField));
	}

	public void processCSInterfaceMapping(final IPortInterfaceMapping interfaceMapping, final IClientServerOperation outerOp) {
		// Interface mappings that are not client-server leave all state unchanged. Example: server
		// errors {E1, E2} and a mapping E1<->C1 give E1->C1 and E2->E_OK. C1 is an already known
		// ApplicationError wrapping C1 if there is one, otherwise a new one.
		if (interfaceMapping instanceof IClientServerInterfaceMapping) {
			final IClientServerInterfaceMapping csInterfaceMapping = (IClientServerInterfaceMapping) interfaceMapping;
			this.setOuterOperation(outerOp);
			
			/* Check if the OUTER csi operation is available */
			Collection<ApplicationError> serverApplicationErrors;
			if (outerOp != null) {
				final Map<String, ? extends IApplicationError> possibleErrors = outerOp.getClientServerInterface().getPossibleErrors();
				serverApplicationErrors = new ArrayList<>();
				// Each IApplicationError of the outer interface is wrapped in a new
				// ApplicationError.
				possibleErrors.values().forEach(err -> serverApplicationErrors.add(new ApplicationError(err)));
			} else {
				/* If outer operation is not specified use the connected operation instance */
				serverApplicationErrors = this.getConnectedOperationInstance().getApplicationErrors();
			}
			
			/* Iterate over currently possible set of Application Errors */
			final Collection<ApplicationError> unmappedServerAppErrors = new ArrayList<>(serverApplicationErrors);
			for (final ApplicationError serverAppError : serverApplicationErrors) {
				// now lets go through the error mappings of the interface mapping
				for (final IClientServerApplicationErrorMapping errMap : csInterfaceMapping.getErrorMappings()) {
					// check which partner can be resolved
					final IApplicationError appErrorFromMapping = getAppErrorFromMapping(serverAppError, errMap);
					if (appErrorFromMapping != null) {
						// check whether we have already a resolved application error available
						final ApplicationError resolvedAppError = resolveApplicationError(appErrorFromMapping);
						applicationErrorsMap.put(serverAppError, resolvedAppError != null ? resolvedAppError : new ApplicationError(appErrorFromMapping));
						unmappedServerAppErrors.remove(serverAppError);
					}
				}
			}
			// map all unmapped errors to E_OK
			for (final ApplicationError unmappedServerError : unmappedServerAppErrors) {
				// Server errors that no mapping covers are mapped to E_OK.
				applicationErrorsMap.put(unmappedServerError, ApplicationError.E_OK);
			}
		}
	}

	public IApplicationError getAppErrorFromMapping(final ApplicationError appErr, final IClientServerApplicationErrorMapping applicationErrorMapping) {
		final IApplicationError partner;
		// Returns the other side of the mapping pair. Example: for pair (A, B), an error wrapping
		// B returns A. The result is null when the error wraps nothing or matches neither side.
		if (appErr.getApplicationError() != null) {
			if (appErr.getApplicationError().equals(applicationErrorMapping.getFirstApplicationError())) {
				partner = applicationErrorMapping.getSecondApplicationError();
			} else if (appErr.getApplicationError().equals(applicationErrorMapping.getSecondApplicationError())) {
				partner = applicationErrorMapping.getFirstApplicationError();
			} else {
				partner = null;
			}
		} else {
			partner = null;
		}
		return partner;
	}

	public ApplicationError resolveApplicationError(final IApplicationError err) {
		// Searches both the keys and the values of the error map. It returns any match, or null
		// when none is found.
		Optional<ApplicationError> resolved = GeneralHelpers.unionSet(applicationErrorsMap.keySet(), applicationErrorsMap.values()).stream()
				.filter(appErr -> appErr.getApplicationError().equals(err))
				.findAny();
		return resolved.orElse(null);
	}

	public void clearEvents(final CStatements statements) {
		// Emitted only if some synchronous client has a server-finished event. The mask adds the
		// timeout event only when the timeout is greater than zero.
		if (hasSyncServerFinishedEvent()) {
			statements.comment("clear events");
			ICPrimitive eventMask = IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME;
			if (getTimeout() > 0) {
				eventMask = eventMask.bitOr(IRteEvents.TIMEOUT_EVENT_NAME);
			}
			statements.appendsn(OsAPI.ClearEvent(eventMask));
		}
	}
	
	protected boolean hasSyncServerFinishedEvent() {
		// True as soon as one synchronous client with a server-finished event is found.
		// Asynchronous clients never count.
		for (final AbstractClient client : getClients()) {
			if (client instanceof SynchronousClient && client.getServerFinishedEventInstance() != null) {
				return true;
			}
		}
		return false;
	}

	protected void setupTimeout(final CStatements statements) {
		if (getTimeout() > 0) {
			statements.comment("setup alarm");
			// A cycle of 0 makes the relative alarm expire once, after the timeout.
			statements.appendsn(OsAPI.SetRelAlarm(getPartition(), getClientInstanceVariable(statements.getFunctionBlock()).getTimeoutAlarm()
			, getTimeout(), 0));
			statements.appendln();
		}
	}

	protected void setupClientRequestBufferIntraPartition(final CStatements statements) {
		// Arguments are copied first. Then the sequence number is increased, the external-client
		// flag is cleared if present and the activation reason is stored if there is one.
		generateCopyArgumentsToClientRequestBufferIntraPartition(statements);

		final ClientRequestDataInstance requestBuffer = getClientInstanceVariable(statements.getFunctionBlock()).getRequestBuffer();
		statements.appendsn(requestBuffer.getSequenceNumber().increment());
		if (requestBuffer.getIsExternalClient() != null) {
			statements.appendsn(requestBuffer.getIsExternalClient().assignValue(CDefine.FALSE));
		}
		if (getConnectedOperationInstance().getExecutableActivationReason() != null) {
			statements.appendsn(requestBuffer.getActivationReason().assignValue(getConnectedOperationInstance().getExecutableActivationReason()));
		}

	}

	public CBlock setupWaitPoint(CStatements statements, final boolean validateResult, final AbstractClient.CSApiFunction csApiFunction) {
		// The wait mask always includes the shutdown event and the resolve event, and adds the
		// timeout event when the timeout is greater than zero. The returned block is the branch
		// for the resolve event, and callers put the result handling there.
		final boolean hasTimeout = getTimeout() > 0;
		if (validateResult) {
			// The parameter is reassigned, so everything below is emitted inside the do-while
			// body.
			statements = statements.doWhileBlock(AbstractExplicitCSAPIFunction.getResultAvailableVariable(statements.getFunctionBlock()).isEqualTo(CDefine.FALSE));
		}
		statements.comment("setup waitpoint");
		ICPrimitive eventMask = getConstantProvider().getShutdownEvent().bitOr(IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME);
		if (hasTimeout) {
			eventMask = eventMask.bitOr(IRteEvents.TIMEOUT_EVENT_NAME);
		}
		statements.appendsn(RteAPI.RteWaitGetClearEvent(getPartition(), AbstractExplicitPortAPIFunction.getCurrentEventVariable(statements.getFunctionBlock())
				, getCurrentTask(statements.getFunctionBlock(), csApiFunction),
				eventMask));
		// Without validation, any wake-up ends the wait, so the alarm is cancelled at once. With
		// validation, it is cancelled only on shutdown here or on an accepted result in the
		// caller.
		if (!validateResult && hasTimeout) {
			// we don't need the alarm as the waitpoint is left again.
			statements.appendsn(OsAPI.CancelAlarm(getClientInstanceVariable(statements.getFunctionBlock()).getTimeoutAlarm()));
		}
		statements.appendln();

		final IfBlock shutdownBlock = statements.ifBlock(RteAPI.checkEvent(
				AbstractExplicitPortAPIFunction.getCurrentEventVariable(statements.getFunctionBlock()), getConstantProvider().getShutdownEvent()));
		shutdownBlock.comment("shutdown notification arrived");
		if (validateResult && hasTimeout) {
			shutdownBlock.appendsn(OsAPI.CancelAlarm(getClientInstanceVariable(statements.getFunctionBlock()).getTimeoutAlarm()));
		}
		// Shutdown overrides the status and also sets the result-available flag, so the validation
		// loop ends.
		shutdownBlock.appendsn(getStatusVariable(statements.getFunctionBlock()).assignValue(IRteErrorCodes.RTE_E_SHUTDOWN_NOTIFICATION));
		if (validateResult) {
			shutdownBlock.appendsn(AbstractExplicitCSAPIFunction.getResultAvailableVariable(statements.getFunctionBlock()).assignValue(CDefine.TRUE));
		}
		// notify the client tasks about the shutdown
		generateSetShutdownEvent(shutdownBlock, csApiFunction);

		final IfBlock serverFinishedBlock = shutdownBlock.elseIfBlock(RteAPI.checkEvent(
				AbstractExplicitPortAPIFunction.getCurrentEventVariable(statements.getFunctionBlock()),
				IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME));
		serverFinishedBlock.comment("server is finished");

		// The timeout branch exists only when a timeout is configured. The final else is only a
		// comment and emits no code.
		if (hasTimeout) {
			final IfBlock timeoutBlock = serverFinishedBlock.elseIfBlock(RteAPI.checkEvent(
					AbstractExplicitPortAPIFunction.getCurrentEventVariable(statements.getFunctionBlock()), IRteEvents.TIMEOUT_EVENT_NAME));
			timeoutBlock.comment("timeout occured");
			timeoutBlock.appendsn(getStatusVariable(statements.getFunctionBlock()).assignValue(getConstantProvider().getETimeout()));
			if (validateResult) {
				timeoutBlock.appendsn(AbstractExplicitCSAPIFunction.getResultAvailableVariable(statements.getFunctionBlock()).assignValue(CDefine.TRUE));
			}
		
			timeoutBlock.elseBlock().comment("should not occur.");
		}
		
		return serverFinishedBlock;
	}

	public void generateSetShutdownEvent(final CStatements statements, final AbstractClient.CSApiFunction csApiFunction) {
		// If there are no SchM client tasks, the shutdown event is set on the current task without
		// any test. If there are SchM tasks, it is set only when the current task is one of the
		// RTE tasks. If all tasks are SchM tasks, nothing is emitted. Example: RTE tasks {T1, T2}
		// and SchM task {S} give if (cur==T1 || cur==T2) SetEvent.
		final Set<OsTask> rteTasks = getClientTasks(false, csApiFunction);
		final Set<OsTask> schMTasks = getClientTasks(true, csApiFunction);
		// without SchM client tasks the event is set directly, otherwise SetEvent() is restricted to the rte tasks
		if (schMTasks.isEmpty()) {
			statements.appendsn(OsAPI.SetEvent(getCurrentTask(statements.getFunctionBlock(), csApiFunction),
					IRteEvents.RTE_SHUTDOWN_EVENT_NAME, false));
		} else if (!rteTasks.isEmpty()) {
			final ICPrimitive currentTask = getCurrentTask(statements.getFunctionBlock(), csApiFunction);
			ICBoolean condition = null;
			for (final OsTask task : rteTasks) {
				final ICBoolean isCurrentTask = currentTask.isEqualTo(task);
				if (condition == null) {
					condition = isCurrentTask;
				} else {
					condition = condition.logicalOr(isCurrentTask);
				}
			}
			final IfBlock ifCurrentTaskBlock = statements.ifBlock(condition);
			ifCurrentTaskBlock.appendsn(OsAPI.SetEvent(currentTask, IRteEvents.RTE_SHUTDOWN_EVENT_NAME, false));
		}
	}

	private Set<OsTask> getClientTasks(final boolean getSchMTasks, final AbstractClient.CSApiFunction csApiFunction) {
		final Set<OsTask> tasks = new LinkedHashSet<>();
		for (final AbstractClient client : getClients()) {
			final OsTask task = client.getClientTask(csApiFunction);
			// Clients without a task are skipped. The remaining tasks are split by whether they
			// are SchM tasks.
			if (task != null && getSchMTasks == task.isSchMTask()) {
				tasks.add(task);
			}
		}
		return tasks;
	}

	protected void generateCopyArgumentsToClientRequestBufferIntraPartition(final CStatements statements) {
		final AbstractPOperationInstance<?, ?> poi = getConnectedOperationInstance();
		final OperationInvokedEventInstance oie = poi.getOperationInvokedEventInstance();
		final ClientRequestDataInstance requestBuffer = getClientInstanceVariable(statements.getFunctionBlock()).getRequestBuffer();
		// Pointer-storable arguments receive the raw C variable, so the server writes straight
		// into client memory. Other OUT arguments are not copied, because only the server fills
		// them.
		for (final PArgumentInstance serverArgument : poi.getArguments()) {
			final Argument source = AbstractExplicitCSAPIFunction.getFunctionArgument(
					serverArgument.getConnectedRArgumentInstanceOfROperationInstance(this), statements.getFunctionBlock());
			final CVariable dest = requestBuffer.getArgument(serverArgument);
			if (oie.canStoreArgAsPtr(serverArgument)) {
				// for a pointer we can directly assign the raw c variable
				statements.appendsn(dest.assignValue(source.getRawCVariable()));
			} else if (serverArgument.getDirection() != ArgumentDirectionType.OUT) {
				statements.appendsn(dest.assignValue(source.getCVariable()));
			}
		}
		// Port argument values are stored in the buffer as well as the call arguments.
		for (PortArgumentValue pav : poi.getPortInstance().getPortArgumentValues()) {
			statements.appendsn(requestBuffer.getArgument(pav).assignValue(pav.getValue()));
		}
	   if (oie.isClientIdRequired()) {
		   statements.appendsn(requestBuffer.getClientId().assignValue(getClientInstanceVariable(statements.getFunctionBlock()).getClientId()));
	   }
	}

	public CPrimitiveVariable getStatusVariable(final CFunctionBlock function) {
		// The status local starts at E_OK. Later branches overwrite it only on failure.
		return AbstractAPIFunction.getStatusVariable(function, getConstantProvider().getEOk());
	}

	public ICPrimitive getCurrentTask(final CFunctionBlock function, final AbstractClient.CSApiFunction csApiFunction) {
		// With one task entry, that task is returned as a constant, and this also covers a null
		// key. Otherwise the runtime current-task variable is returned.
		final Map<OsTask, ClientDataStructureInstance> clientDataStructuresPerTask = getClientDataStructuresPerTask(csApiFunction);
		if (clientDataStructuresPerTask.size() == 1) {
			return clientDataStructuresPerTask.keySet().iterator().next();
		}
		return AbstractExplicitCSAPIFunction.getCurrentTaskVariable(function);
	}


	public void generateCallAsynchronous(final ICallingContext context, final CFunctionBlock function) {
		// Order of the generated code: the client instance pointer is set up first, then all call
		// code goes inside the partition-active block, and the status is returned last.
		generateSetupClientInstancePointer(context, function, AbstractClient.CSApiFunction.CALL);
		final IfBlock partitionActive = getNewPartitionActiveBlock(function);
		if (isInterPartitionCallRequired()) {
			generateCallAsynchronousInterPartition(context, partitionActive);
		} else {
			generateCallAsynchronousIntraPartition(partitionActive);
		}
		function.setReturn(getStatusVariable(function));

	}

	protected void generateCallAsynchronousIntraPartition(final CStatements statements) {
		final ClientRequestDataInstance requestBuffer = getClientInstanceVariable(statements.getFunctionBlock()).getRequestBuffer();
		final OperationInvokedEventInstance oie = getConnectedOperationInstance().getOperationInvokedEventInstance();
		final ServerInvocationQueueInstance serverInvocationQueue = oie.getServerInvocationQueue();
		// Only the ready check, the queue test and the enqueue are placed inside the critical
		// section, when one is needed.
		CStatements queueProcessing = isCriticalSectionForEnqueueRequired(oie)? RteAPI.criticalSectionBlock(statements) : statements;
		final CBlock block = queueProcessing.blockify();

		final IfBlock queueFullBlock;
		final CDefine queueFullStatus;
		// With a result API, a request that is not READY fails with a limit status and a full
		// queue fails with a timeout status. Without a result API, a full queue fails with a limit
		// status.
		if (getResultAPIFunction() != null) {
			// with a result API a new request is only accepted once the previous one has been read
			final ICBoolean clientNotReadyExpr = requestBuffer.getState().isNotEqualTo(IRteDefines.RTE_CLIENT_REQUEST_READY);
			final IfBlock clientRequestNotReadyBlock = block.ifBlock(clientNotReadyExpr);
			clientRequestNotReadyBlock.appendsn(getStatusVariable(statements.getFunctionBlock()).assignValue(getConstantProvider().getELimit()));
			queueFullBlock = clientRequestNotReadyBlock.elseIfBlock(serverInvocationQueue.getQueueFullCondition(block));
			queueFullStatus = getConstantProvider().getETimeout();
		} else {
			queueFullBlock = block.ifBlock(serverInvocationQueue.getQueueFullCondition(block));
			queueFullStatus = getConstantProvider().getELimit();
		}
		queueFullBlock.appendsn(getStatusVariable(statements.getFunctionBlock()).assignValue(queueFullStatus));

		final ElseBlock elseBlock = queueFullBlock.elseBlock();
		setupClientRequestBufferIntraPartition(elseBlock);
		serverInvocationQueue.generateEnqueueNoCheck(elseBlock, requestBuffer);
		// Marks the request PENDING so the result API accepts it and a new call is refused until
		// the result is read.
		if (getResultAPIFunction() != null) {
			elseBlock.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_PENDING));
		}

		// The alarm and the server trigger run only when status is still E_OK, and outside the
		// critical section.
		final IfBlock activateServerBlock = statements.ifBlock(getStatusVariable(statements.getFunctionBlock()).isEqualTo(
				getConstantProvider().getEOk()));
		setAlarmAndActivateServer(activateServerBlock);
	}

	private void setAlarmAndActivateServer(final CStatements statements) {
		setupTimeoutAlarm(statements, getClientInstanceVariable(statements.getFunctionBlock()));
		statements.comment("activate server");
		final OperationInvokedEventInstance oie = getConnectedOperationInstance().getOperationInvokedEventInstance();
		statements.appendsn(oie.triggerEvent(getPartition()));
	}

	public void setupTimeoutAlarm(final CStatements statements, final ClientDataStructureInstance cds) {
		// Nothing is emitted unless the timeout is greater than zero. The timestamp and the alarm
		// are each emitted only if the structure has them.
		if (getTimeout() > 0) {
			if (cds.getTimestamp() != null) {
				statements.comment("log the request time");
				statements.appendsn(OsAPI.GetCounterValue(getPartition(), cds.getTimestamp()));
			}
			if (cds.getTimeoutAlarm() != null) {
				statements.comment("setup alarm");
				statements.appendsn(OsAPI.SetRelAlarm(getPartition(), cds.getTimeoutAlarm(), getTimeout(), 0));
			}
			statements.appendln();
		}
	}

	public void generateServerFinished(final ICallingContext context, final ClientDataStructureInstance clientDataStructureInstance,
										  final CFunctionBlock function) {
		// Chooses the inter-partition path only when the server event is triggered across
		// partitions.
		if (isInterPartitionCallRequired()) {
			generateServerFinishedInterPartition(context, clientDataStructureInstance, function);
		} else {
			generateServerFinishedIntraPartition(clientDataStructureInstance, 
					 clientDataStructureInstance.getRequestBuffer().getSequenceNumber(), function);
		}
	}

	public IfBlock generateServerFinishedIntraPartition(final ClientDataStructureInstance clientDataStructureInstance,
														   final CPrimitiveVariable seqNoToIncrement, final CFunctionBlock function) {
		final ClientRequestDataInstance requestBuffer = clientDataStructureInstance.getRequestBuffer();
		// Emitted code: when the state is FINISHED, the given sequence number is increased, the
		// arguments are read, the state is reset to READY and the alarm is cancelled. The other
		// states go to generateServerNotFinished.
		final IfBlock serverFinishedBlock = function.ifBlock(requestBuffer.getState().isEqualTo(IRteDefines.RTE_CLIENT_REQUEST_FINISHED));
		serverFinishedBlock.comment("server is finished");
		serverFinishedBlock.appendsn(seqNoToIncrement.increment());
		// For an inter-ECU call, the arguments are read only when the status is not com-stopped or
		// a hard error.
		final IfBlock readArguments = isInterEcuCall() 
				? serverFinishedBlock.ifBlock(XfrmUtils.getIsStatusComStoppedOrHardErrorCondition(requestBuffer.getStatus()).logicalNot())
				: serverFinishedBlock;	
		generateReadArgumentsFromClientRequestBufferIntraPartition(readArguments);
		serverFinishedBlock.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
		generateServerNotFinished(serverFinishedBlock, clientDataStructureInstance);
		return serverFinishedBlock;
	}

	public ElseBlock generateServerNotFinished(final IfBlock serverFinished,
												  final ClientDataStructureInstance clientDataStructureInstance) {
		// The alarm cancel is appended to the finished block before its else is created, so it
		// lands after the READY assignment.
		if (clientDataStructureInstance.getTimeoutAlarm() != null) {
			serverFinished.appendsn(OsAPI.CancelAlarm(clientDataStructureInstance.getTimeoutAlarm()));
		}
		ElseBlock notFinishedBlock = serverFinished.elseBlock();
		if (clientDataStructureInstance.getTimestamp() != null) {
			// Timestamp-based timeout check: a previous request must exist, and the elapsed ticks
			// must reach the timeout. Otherwise the status becomes no-data.
			final ICBoolean elapsedTicksTimeoutCondition = generateElapsedTicksComparison(
					notFinishedBlock, notFinishedBlock, clientDataStructureInstance, "");
			
			// For inter-ECU calls, a previous call means a non-null client structure pointer.
			// Otherwise it means a request buffer state other than READY.
			final ICBoolean hasPreviousCall = isInterEcuCall() 
					? getClientDataStructurePointer().isNotEqualTo(CNullPtrDefine.INSTANCE)
					: clientDataStructureInstance.getRequestBuffer().getState().isNotEqualTo(IRteDefines.RTE_CLIENT_REQUEST_READY);
					
			final IfBlock timeoutOccuredBlock = notFinishedBlock.ifBlock(hasPreviousCall.logicalAnd(elapsedTicksTimeoutCondition));
			timeoutOccuredBlock.comment("timeout occurred");
			// if we call a local server work with a intra partition sequence number
			if (getConnectedIntraPartitionOperationInstance() != null && clientDataStructureInstance.getTimeoutAlarm() != null) {
				// increase the seq. number since the old request was cancelled
				timeoutOccuredBlock.appendsn(clientDataStructureInstance.getRequestBuffer().getSequenceNumber().increment());
			}
			timeoutOccuredBlock.appendsn(clientDataStructureInstance.getRequestBuffer().getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
			if (isInterEcuCall()) {
				timeoutOccuredBlock.appendsn(getClientDataStructurePointer().assignValue(CNullPtrDefine.INSTANCE));
			}
			timeoutOccuredBlock.appendsn(getStatusVariable(serverFinished.getFunctionBlock()).assignValue(getConstantProvider().getETimeout()));
			notFinishedBlock = timeoutOccuredBlock.elseBlock();
		}
		// The innermost not-finished path reports no data and is returned, so callers can comment
		// it.
		notFinishedBlock.appendsn(getStatusVariable(serverFinished.getFunctionBlock()).assignValue(getConstantProvider().getENoData()));
		return notFinishedBlock;
	}

	public ICBoolean generateElapsedTicksComparison(final CBlock outerBlock, final CBlock innerBlock, final ClientDataStructureInstance clientDataStructureInstance, final String elapsedTicksVarSuffix) {
		// The elapsed-ticks local goes into the outer block and the local timestamp copy into the
		// inner block. The suffix keeps names apart when several comparisons share a function.
		final CPrimitiveVariable elapsedTicks = (CPrimitiveVariable) outerBlock.addLocalVariable(
				ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TickType),
				"Rte_ElapsedTicks" + elapsedTicksVarSuffix, null);
		final CPrimitiveVariable timeStamp = (CPrimitiveVariable) innerBlock.addLocalVariable(
				ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TickType),
				"Rte_Local_TimeStamp", clientDataStructureInstance.getTimestamp());
		innerBlock.appendsn(OsAPI.GetElapsedValue(getPartition(), timeStamp, elapsedTicks));
		// Compares the elapsed ticks with the timeout converted by the partition's ns-to-ticks
		// macro.
		return elapsedTicks.isGreaterOrEqualTo(
				(CExternalPrimitiveFunctionCall) getPartition().getRteNsToTicksMacro().call(CPrimitiveValue.signedValue(getTimeout())));
	}

	private void generateServerFinishedInterPartition(final ICallingContext context, final ClientDataStructureInstance clientDataStructureInstance, final CFunctionBlock function) {
		final ClientRequestDataInstance requestBuffer = clientDataStructureInstance.getRequestBuffer();
		// Reads the result through the IP channel for the RESULT API before the state test.
		generateIPReadServerResult(context, function, AbstractClient.CSApiFunction.RESULT);
		final ICBoolean retIsOk = AbstractExplicitCSAPIFunction.getRetVariable(function).isEqualTo(getConstantProvider().getEOk());

		final ICBoolean isPending = requestBuffer.getState().isEqualTo(IRteDefines.RTE_CLIENT_REQUEST_PENDING);

		final ICBoolean seqNoIsSeqNo = AbstractExplicitCSAPIFunction.getSequenceNoVariable(function).isEqualTo(requestBuffer.getSequenceNumber());

		// A result is accepted only if the read returned E_OK, the request is PENDING and the
		// sequence number matches.
		final IfBlock serverReturnedBlock = function.ifBlock(
				retIsOk.logicalAnd(isPending.logicalAnd(seqNoIsSeqNo)));
		generateCopyResultsToApplicationInterPartition(serverReturnedBlock);
		// Resetting to READY lets the asynchronous call accept the next request.
		serverReturnedBlock.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
		generateServerNotFinished(serverReturnedBlock, clientDataStructureInstance).comment("wrong sequence number or no answer yet");
	}

	protected void generateCallAsynchronousInterPartition(final ICallingContext context, final CBlock statements) {
		generateGetServerPartitionState(context, statements);

		final IfBlock serverPartitionInactiveBlock = statements
				.ifBlock(getServerPartitionStateVariable(statements).isNotEqualTo(getConstantProvider().getPartitionActive()));

		final CPrimitiveVariable statusVariable = getStatusVariable(statements.getFunctionBlock());
		serverPartitionInactiveBlock.appendsn(statusVariable.assignValue(getConstantProvider().getETimeout()));

		final ElseBlock serverPartitionActiveBlock = serverPartitionInactiveBlock.elseBlock();
		final ClientRequestDataInstance requestBuffer = getClientInstanceVariable(statements.getFunctionBlock()).getRequestBuffer();
		
		// With a result API, a request that is not READY fails with a limit status and a full IP
		// queue fails with a timeout status. Without a result API, a full IP queue fails with a
		// limit status.
		final CBlock clientRequestReadyBlock;
		final CDefine queueFullStatus;
		if (getResultAPIFunction() != null) {
			// with a result API a new request is only accepted once the previous one has been read
			final IfBlock clientRequestNotReadyBlock = serverPartitionActiveBlock.ifBlock(
					requestBuffer.getState().isNotEqualTo(IRteDefines.RTE_CLIENT_REQUEST_READY));
			clientRequestNotReadyBlock.appendsn(statusVariable.assignValue(getConstantProvider().getELimit()));
			clientRequestReadyBlock = clientRequestNotReadyBlock.elseBlock();
			queueFullStatus = getConstantProvider().getETimeout();
		} else {
			clientRequestReadyBlock = serverPartitionActiveBlock;
			queueFullStatus = getConstantProvider().getELimit();
		}
		// The sequence number is increased before sending, so generateServerFinishedInterPartition
		// can match the answer to this request.
		clientRequestReadyBlock.appendsn(requestBuffer.getSequenceNumber().increment());

		final CPrimitiveVariable ipStatus = (CPrimitiveVariable) clientRequestReadyBlock.addLocalVariable(
				ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_SendClient_IP_Status", IRteErrorCodes.RTE_E_OK);
		generateIPSendClientRequest(context, clientRequestReadyBlock, ipStatus);

		final IfBlock queueFullBlock = clientRequestReadyBlock.ifBlock(
				ipStatus.isEqualTo(getConstantProvider().getELimit()));
		queueFullBlock.appendsn(statusVariable.assignValue(queueFullStatus));

		final ElseBlock requestPendingBlock = queueFullBlock.elseBlock();
		// PENDING is set only after a successful send, and only when a result API will later read
		// the answer.
		if (getResultAPIFunction() != null) {
			requestPendingBlock.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_PENDING));
		}
		setAlarmAndActivateServer(requestPendingBlock);
	}

	public Optional<AsynchronousClient> getAsynchronousClientForExecutable(final Optional<? extends AbstractExecutableInstance> exe) {
		// Returns the first asynchronous client, in set order, whose executables contain the given
		// one. The result is empty when the executable is absent or no client matches.
		if (exe.isPresent()) {
			return getClients().stream()
					.filter(c -> c instanceof AsynchronousClient)
					.filter(c -> c.getExecutableInstances().contains(exe.get()))
					.map(c -> (AsynchronousClient) c)
					.findFirst();
		}
		return Optional.empty();
	}

	public boolean isCallConnected() {
		// Requires a connection, a call API, and a call API that is not forced unconnected.
		return this.isConnected() && getCallAPIFunction() != null && !getCallAPIFunction().isForceUnconnected();
	}

	public DirectCallType getDirectCall() {
		// A null from getDirectCallType is not cached, so it is asked again on each call.
		if(m_directCall == null)
		{
			m_directCall = getDirectCallType();
		}
		return m_directCall;
	}

	public boolean isIntraEcuAsyncCSAPIGenerationPossible() {
		final TConnectedOperationInstance poi = getConnectedOperationInstance();
		// True only with a linked provided instance that has an operation-invoked event.
		return poi != null && poi.getOperationInvokedEventInstance() != null;
	}

	/**
	 * Event type given to the server-finished events that mergeClients creates.
	 */
	protected abstract EventType getRequiredEventType();	

	public abstract ReceiveSignal getResultSignal();
	
	private void setOuterOperation(final IClientServerOperation outerOperation) {
		// Null records that the mapping had no outer operation.
		m_outerPortInterfaceOperation = outerOperation;
	}
	
	public IClientServerOperation getOuterOperation(){
		return m_outerPortInterfaceOperation;
	}
}
