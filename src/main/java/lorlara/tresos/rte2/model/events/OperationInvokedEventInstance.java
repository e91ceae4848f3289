/*
 * Generates the C code for the server side of a client-server operation: it enqueues incoming
 * requests, then runs the loop that takes each request, calls the server executable and notifies
 * the clients. Requests from the same partition pass through a server invocation queue. That queue
 * is created in allocateQueueInstance and filled by generateIntraPartitionEnqueue. Requests from
 * another partition pass through a CallIPChannelGroup, whose channels are laid out in
 * allocateIPChannel and then written and read in the same field order. The serving loop receives
 * one request per pass and ends when no data is left or a configured per-activation limit is
 * reached.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.WhileBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.CallIPChannelGroup;
import lorlara.tresos.rte2.model.api.clientserver.ServerArgumentImplPolicyType;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.callbacks.com.CallSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.AbstractQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.IPGroupChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IArgument;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;

public abstract class OperationInvokedEventInstance extends AbstractRunnableWithArgsTriggeringEventInstance {

	/**
	 * @param eventType type of event 
	 */
	public OperationInvokedEventInstance(EventType eventType, AbstractEventInstanceKey key) {
		// The fixed "OIE" string is handed to the superclass together with the event type and key.
		super(eventType, "OIE", key);
	}

	/**
	 * Stays null until allocateQueueInstance runs, so the intra-partition paths need that call
	 * first.
	 */
	private ServerInvocationQueueInstance m_serverInvocationQueue = null;
	
	/**
	 * Zero or below means no limit: the counter variable is only created when this is greater than
	 * zero and a timing is mapped.
	 */
	@XmlElement(name = "maxNrOfProcessedRequests")
	private long m_maxNrOfProcessedRequests = 0;
	
	public void setMaxNrOfProcessedRequests(long maxNrOfProcessedRequests) {
		m_maxNrOfProcessedRequests = maxNrOfProcessedRequests;
	}

	
	/**
	 * Subclasses write the result back to clients on other ECUs. The argument list carries the
	 * OUT/INOUT values chosen by getResultVariables, and serverReturnValue may be null.
	 */
	protected abstract StringBuilder generateNotifyExternalClients(ICallingContext context, CStatements body,
			CVariable clientId, CVariable sequenceNumber, CVariable signalId, List<ICValue> args,
			ICValue serverReturnValue, CPrimitiveVariable status, CPrimitiveVariable metaData, CVariable e2eXfCsTransactionHandle, XfrmErrorVariable xError);

	public abstract PArgumentInstance getBswRetValArg();

	/**
	 * Gives the variable that receives the server executable's return value when a request is
	 * served from the intra-partition queue.
	 */
	protected abstract CVariable getServerExecutableRetVal(ClientRequestDataInstance clientRequest);

	/**
	 * Stays null until set from outside, yet the inter-partition enqueue and receive paths call it
	 * with no null check.
	 */
	private CallIPChannelGroup m_mappedIPChannelGroup = null;

	public CallIPChannelGroup getMappedIPChannelGroup() {
		return m_mappedIPChannelGroup;
	}

	public void setMappedIPChannelGroup(CallIPChannelGroup mappedIPChannelGroup) {
		m_mappedIPChannelGroup = mappedIPChannelGroup;
	}
	
	@Override
	public void addOperationInstance(
			AbstractPOperationInstance<?, ?> operationInstance) {
		m_operationInstances.add(operationInstance);
		// Links both ways, so the operation instance can later reach this event.
		operationInstance.setOperationInvokedEventInstance(this);
	}
	
	/**
	 * True as soon as any one operation instance needs a status; false when there are none.
	 */
	public boolean isStatusRequired() {
		for (AbstractPOperationInstance<?,?> poi : getOperationInstances()) {
			if (poi.isStatusRequired())
				return true;
		}
		return false;
	}
	
	
	@Override
	public void generateInterPartitionEnqueue(ICallingContext context,
			TransactionHandleDataType.TransactionHandleInstance transactionHandle,  CPrimitiveVariable metaData, XfrmErrorVariable xError, 
			CBlock block, CPrimitiveVariable requestEnqueued, CallSignalReceptionCallbackImpl cbk, CVariable e2eXfCsTransactionHandle) {
		POperationInstance op = cbk.getOperationInstance();
		List<ICValue> args = new ArrayList<ICValue>();

		// The sequence counter always goes first, then the port argument values and the IN/INOUT
		// arguments.
		args.add(transactionHandle.getSequenceCounter());
		Map<String,CVariable> requestArguments = cbk.getRequestArguments();

		// Port argument values are constants of the providing port and come before the request
		// arguments taken from the callback.
		for (PortArgumentValue value: op.getPortInstance().getPortArgumentValues())
			args.add(value);

		for (PArgumentInstance arg : op.getArgInsts(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT))) {
			args.add(requestArguments.get(arg.getName()));
		}

		if (isClientIdRequired())
			args.add(transactionHandle.getClientId());

		if (isExternalClientFlagRequired())
			args.add(CDefine.TRUE);
		
		// The handle of the result signal mapped to the receive signal is always sent. The later
		// optional fields depend on the same predicates that allocateIPChannel uses to create
		// channels.
		args.add(op.getMappedResultSignal(cbk.getReceiveSignal()).getHandleId());
		
		if (isTransformerErrorRequired())
			args.add(xError);
		
		if(isMetaDataRequired())
			args.add(metaData);
		
    	if (isE2EXfCSTransactionHandleRequired())
    		args.add(e2eXfCsTransactionHandle);
    	
		if(isActivationReasonRequired()) {
			args.add(op.getExecutableActivationReason().getValue());
		}
		
		// requestEnqueued receives the outcome of the IP write, so the caller can see whether the
		// request was accepted.
		getMappedIPChannelGroup().generateIPSendWrite(context, block, requestEnqueued, args);
	}

	
	
	@Override
	public List<ICValue> getServerRunnableArguments(
			Map<IArgument, CVariable> argsToLocals, CVariable xfrmError) {
		// Only the first operation instance is looked at. Its port decides whether the transformer
		// error address is added at the end.
		AbstractPOperationInstance<?, ?> op =  (AbstractPOperationInstance<?,?>)getOperationInstances().iterator().next();
		List<ICValue> args = new ArrayList<>();
		// Now assemble arguments to the runnable
		for (Map.Entry<IArgument, CVariable> entry: argsToLocals.entrySet()) {
			IArgument argument = entry.getKey();
			CVariable local = entry.getValue();			
			// When canStoreArgAsPtr holds, the local is a CPointer into the request, and the value
			// is reached through the reference.
			CVariable clientRequestElemVal = canStoreArgAsPtr(argument) ?
					((CPointer)local).followRef() : local;

			// Primitive IN args are passed by value; other args are passed as void pointer
			// only if their implementation policy is POINTER_TO_VOID
			args.add((argument.getDirection()==ArgumentDirectionType.IN 
						&& !argument.getImplementationDataType().isComplexType()) 
						|| argument.getServerArgImplPolicy() != ServerArgumentImplPolicyType.POINTER_TO_VOID ? 
						clientRequestElemVal	:  clientRequestElemVal.getVoidPointerTo());
		}
		// Adds the address of the error variable, so the server runnable can write into it.
		if (op.getPortInstance().isGetTransformerErrors())
			args.add(xfrmError.getAddress());
		return args;
	}

	/**
	 * Builds the channel group in a fixed order: sequence counter, IN/INOUT arguments, client id,
	 * external-client flag, signal id, transformer error, metadata, E2E handle and activation
	 * reason. generateIPReceiveClientRequest reads the fields back in this same order.
	 */
	@Override
	public AbstractIPChannel allocateIPChannel() {
		CallIPChannelGroup callChannel = new CallIPChannelGroup(this);
		
		IntermediateModel iModel = IntermediateModel.getInstance();
		// The group is registered with the IntermediateModel singleton before any channel is
		// added.
		iModel.addIpChannelGroup(callChannel);
		
		setSrcPartitions(callChannel);

		// sequence counter
		if (isSeqNoRequired())
		{
			// The returned channel objects are not kept; each is built against callChannel, in
			// creation order.
			new IPGroupChannel(callChannel, ImplementationDataTypes.getInstance().getTransactionHandleType().getSequenceCounterType());
		}
		
		// Create all IN/INOUT arguments
		for (IArgument arg : ClientRequestDataType.selectArgumentsFromPOperations(getOperationInstances())) {
			// OUT arguments get no request channel, because they travel only on the result path.
			if (arg.getDirection()==ArgumentDirectionType.IN ||
					arg.getDirection()==ArgumentDirectionType.INOUT) {
				new IPGroupChannel(callChannel, arg.getImplementationDataType());
			}
		}
		
		// Client ID
		if (isClientIdRequired()) {
			new IPGroupChannel(callChannel, getClientIdDataType());
		}
		if (isExternalClientFlagRequired()) {
			PrimitiveImplementationDataType dataType = ImplementationDataTypes.getInstance().getBoolean();
			new IPGroupChannel(callChannel, dataType);
		}
		
		// internal signal id
		if (isSendSignalIdRequired()) {
			PrimitiveImplementationDataType dataType = ImplementationDataTypes.getInstance().getUint16();
			new IPGroupChannel(callChannel, dataType);
		}
		
		if (isTransformerErrorRequired()) {
			RteTransformerErrorType errorType = RteTransformerErrorType.getInstance();
			new IPGroupChannel(callChannel, errorType);
		}
		
		if (isMetaDataRequired())
			new IPGroupChannel(callChannel, ImplementationDataTypes.getInstance().getUint16());
		
    	if (isE2EXfCSTransactionHandleRequired())
    		new IPGroupChannel(callChannel, ImplementationDataTypes.getE2EXfCSTransactionHandleType());
    	
	    if (isActivationReasonRequired()) {
	        // The activation reason type comes from the executable of the first mapping, so at
	        // least one mapping must exist when the reason is required.
	        new IPGroupChannel(callChannel, getMappings().iterator().next().getExecutableInstance().getActivationReasonDataType());
	    }
		return callChannel;
	}

	/**
	 * Builds one C block with locals for every field, a do-while loop that receives requests from
	 * the IP channel group, the server call, and the notifications to intra-ECU and inter-ECU
	 * clients.
	 */
	@Override
	protected void generateServerRunnableCallInterPartition(
			ICallingContext context, CStatements body, TaskEventMapping mapping) {
		CBlock block = body.block();
		AbstractExecutableInstance executable = mapping.getExecutableInstance();
		
		ImplementationDataTypes types = ImplementationDataTypes.getInstance();
		Set<? extends AbstractPOperationInstance<?,?>> pois = getOperationInstances();
		// Stays null when sequence numbers are not needed, and generateIPReceiveClientRequest then
		// leaves it out of the read list.
		CPrimitiveVariable sequenceNumber = isSeqNoRequired() ?
				AbstractExplicitCSAPIFunction.getSequenceNoVariable(block) : null;

		// The counter type is the smallest suitable unsigned type for the limit. For example, with
		// a limit of 3 the loop condition adds "Rte_MaxReqCounter < 3", and the increment at the
		// end of each pass stops the loop after three requests.
		CPrimitiveVariable maxCounterVar = getMappedTiming()!=null && m_maxNrOfProcessedRequests>0 ?
						(CPrimitiveVariable)block.addLocalVariable(ModelHelpers.getSuitableUnsignedIntegerType(m_maxNrOfProcessedRequests, true),
								"Rte_MaxReqCounter", CPrimitiveValue.unsignedValue(0L)) :
									null;
		
		// Create all local variables for the runnable arguments
		Map<IArgument, CVariable> argsToLocals = new LinkedHashMap<IArgument, CVariable>(); 
		// A LinkedHashMap keeps the argument order of selectArgumentsFromPOperations, which the
		// receive order and the runnable argument order both depend on.
		for (IArgument arg : ClientRequestDataType.selectArgumentsFromPOperations(pois)) {
			argsToLocals.put(arg, block.addLocalVariable(arg.getImplementationDataType(), "Rte_"+arg.getName(), null));
		}

		// Client id
		CPrimitiveVariable clientId = null;
		if (isClientIdRequired()) {
			clientId = (CPrimitiveVariable)block.addLocalVariable(getClientIdDataType(), "Rte_ClientId", null);
		}
		
		// IsExternalClient flag
		CVariable isExternalClient = null;
		if (isExternalClientFlagRequired()) {
			isExternalClient = block.addLocalVariable(types.getBoolean(),  "Rte_IsExternalClient", null);
		}
		
		// ID of signal that was used to trigger event
		CVariable signalId = null;
		if (isSendSignalIdRequired())
		{
			signalId = block.addLocalVariable(types.getUint16(),  "Rte_SendSignalId", null);
		}
		
		XfrmErrorVariable xfrmError = null;
		if (isTransformerErrorRequired()) {
			xfrmError = XfrmUtils.getErrorVariable(block);
		}
		
		CPrimitiveVariable metaData = isMetaDataRequired() ? 
				(CPrimitiveVariable)block.addLocalVariable(types.getUint16(), "Rte_MetaData", null) : null;
				
		CVariable e2eXfCsTransactionHandle = null;
		if (isE2EXfCSTransactionHandleRequired()) {
			e2eXfCsTransactionHandle = block.addLocalVariable(ImplementationDataTypes.getE2EXfCSTransactionHandleType(), "Rte_E2EXfCSTransactionHandle", null);
		}

		// Status variable
		CPrimitiveVariable ipStatus = (CPrimitiveVariable)block.addLocalVariable(types.getStdReturnType(),  "Rte_ReceiveClient_IP_Status", 
				getConstantProvider().getEOk());
		
		CPrimitiveVariable activationReason = null;
	    if(isActivationReasonRequired()) {
			activationReason = (CPrimitiveVariable)block.addLocalVariable(executable.getActivationReasonDataType(), "Rte_ActivationReason", null);
	    }
		
		// The loop continues only while the last receive returned data and, if there is a limit,
		// the counter is still below it. Because this is a do-while, the first receive always
		// runs.
		ICBoolean queueNotEmptyCondition = (maxCounterVar!=null) ?
				ipStatus.isNotEqualTo(getConstantProvider().getENoData()).logicalAnd(maxCounterVar.isLessThan(CPrimitiveValue.unsignedValue(m_maxNrOfProcessedRequests))) :
					ipStatus.isNotEqualTo(getConstantProvider().getENoData());
				
		// ipStatus starts as E_OK and is overwritten by each IP read inside the loop.
		DoWhileBlock doWhileIpReceiveReturnedData = block.doWhileBlock(
				queueNotEmptyCondition);
		// While the status value indicates that data was read
		// "Receive" the data from the buffer and store into the local variables
		generateIPReceiveClientRequest(context, sequenceNumber, argsToLocals, clientId, signalId, 
				isExternalClient, xfrmError, metaData, e2eXfCsTransactionHandle, activationReason, ipStatus, doWhileIpReceiveReturnedData);

		// The receive in the last pass can return E_NO_DATA, so the server call and the
		// notifications are guarded by this if.
		CBlock ipReceiveReturnedData = doWhileIpReceiveReturnedData.ifBlock((ipStatus).isNotEqualTo(getConstantProvider().getENoData()));
		
		// Now assemble arguments to the runnable
		List<ICValue> tempArguments = getServerRunnableArguments(argsToLocals, xfrmError);
		
		// Now activate the ServerRunnable !
		CVariable serverReturnValue = 
				(!hasInterEcuClients() && !getIntraEcuClients().stream().anyMatch(c -> c.getResultIPChannelGroup() != null))  
					? null : 	
					pois.iterator().next().getServerExeRetValVar(block);
					
		CStatements activateServerBlock = isAutonomousErrorReactionRequired() ?
				ipReceiveReturnedData.ifBlock(XfrmUtils.XFRM_IS_HARD_ERROR(xfrmError.getErrorCode()).logicalNot()) :
					ipReceiveReturnedData;
		
		// serverReturnValue is null when there are no inter-ECU clients and no intra-ECU client
		// has a result channel group, so no return value is captured. Under autonomous error
		// reaction the call sits inside "not hard error". xfrmError is not null there, because
		// isTransformerErrorRequired includes that case.
		executable.generateServerExecutableCall(activateServerBlock, mapping, serverReturnValue, tempArguments, activationReason);

		// Client notifications
		if (hasIntraEcuClients()) {
			// When both kinds of client exist, the received flag sends each request down only one
			// of the two notification paths. isExternalClient is allocated exactly in that case.
			CBlock intraEcuBlock = isExternalClientFlagRequired() ? 
					ipReceiveReturnedData.ifBlock(isExternalClient.isEqualTo(CDefine.FALSE)) :
						ipReceiveReturnedData;
					
			intraEcuBlock.append(generateNotifyLocalClients(context, clientId, sequenceNumber, argsToLocals, serverReturnValue));
		}
		if (hasInterEcuClients()) {
			CBlock interEcuBlock = isExternalClientFlagRequired() ? 
					ipReceiveReturnedData.ifBlock(isExternalClient.isNotEqualTo(CDefine.FALSE)) :
						ipReceiveReturnedData;
			

			// Inter-ECU results are sent with a separate "Rte_XfrmStatus" status variable.
			generateNotifyExternalClients(context, interEcuBlock, clientId, sequenceNumber, signalId, 
					getResultVariables(argsToLocals), serverReturnValue, getStatusVariable("Rte_XfrmStatus"), metaData, e2eXfCsTransactionHandle, xfrmError);
		}
		
		// Added after the receive, the call and the notifications, so it counts each pass of the
		// loop.
		if (maxCounterVar!=null)
			doWhileIpReceiveReturnedData.appendsn(maxCounterVar.increment());
	}
	

	
	/**
	 * Collects the locals in channel order and reads them in one IP read. ipStatus receives the
	 * read status, which drives the loop condition.
	 */
	private void generateIPReceiveClientRequest(ICallingContext context, CVariable sequenceNumber,
			Map<IArgument, CVariable> argsToLocals, CVariable clientId, CVariable sendSignalId, CVariable isInterEcuClient,
			CVariable transformerError, CVariable metaData, CVariable e2Ev, CVariable activationReason,
			CPrimitiveVariable ipStatus, CBlock block) {

		// nullSafeAdd skips the sequence number when it is not required, which keeps the list in
		// line with allocateIPChannel.
		List<CVariable> args = new ArrayList<>();
		GeneralHelpers.nullSafeAdd(args, sequenceNumber);

		// Collect the local variables of the IN/INOUT arguments
		for (Map.Entry<IArgument, CVariable> entry: argsToLocals.entrySet()) {
			IArgument argument = entry.getKey();
			CVariable local = entry.getValue();			
			
			// IN/INOUT-Elements
			if (argument.getDirection()==ArgumentDirectionType.IN ||
					argument.getDirection()==ArgumentDirectionType.INOUT) {
				args.add(local);
			}
		}
		
		// Client id
		if (isClientIdRequired()) {
			args.add(clientId);
		}
		
		if (isExternalClientFlagRequired()) {
			args.add(isInterEcuClient);
		}
		
		if (isSendSignalIdRequired()) {
			args.add(sendSignalId);
		}
		
		if (isTransformerErrorRequired()) {
			args.add(transformerError);
		}
		
		if (isMetaDataRequired()) {
			args.add(metaData);
		}
		
		if (isE2EXfCSTransactionHandleRequired()) {
			args.add(e2Ev);
		}
		
		if(isActivationReasonRequired()) {
			args.add(activationReason);
		}
		
		// Like the write side, the read needs a mapped channel group.
		getMappedIPChannelGroup().generateIPReceiveRead(context, block, ipStatus, args);
	}
	
	/**
	 * Notifies both kinds of client for one dequeued request. The external-client flag stored in
	 * the request chooses the path when both kinds exist.
	 */
	private void generateNotifyClients(ICallingContext context, Map<IArgument, CVariable> argsToClientRequest, ClientRequestDataInstance clientRequest, CBlock activateServerBlock) {
		// Client notifications
				if (hasIntraEcuClients()) {
					CBlock intraEcuBlock = isExternalClientFlagRequired() ? 
							activateServerBlock.ifBlock(clientRequest.getIsExternalClient().isEqualTo(CDefine.FALSE)) :
								activateServerBlock;
					generateUpdateLocalClients(intraEcuBlock, clientRequest);
					// The result is sent to local clients only when generateUpdateLocalClients has
					// marked the request finished, which needs the sequence numbers to match.
					IfBlock requestFinishedBlock = intraEcuBlock.ifBlock(clientRequest.getState().isEqualTo(IRteDefines.RTE_CLIENT_REQUEST_FINISHED));
					// Only the client id is passed here; sequence number, argument map and return
					// value are null.
					requestFinishedBlock.append(generateNotifyLocalClients(context, clientRequest.getClientId(), null, null, null));
				}
				if (hasInterEcuClients()) {
					CBlock interEcuBlock = isExternalClientFlagRequired() ? 
							activateServerBlock.ifBlock(clientRequest.getIsExternalClient().isNotEqualTo(CDefine.FALSE)) :
								activateServerBlock;
					// Every field comes from the dequeued request, and the "Rte_Status" status
					// variable is used.
					generateNotifyExternalClients(context, interEcuBlock, clientRequest.getClientId(), clientRequest.getSequenceNumber(), clientRequest.getResultSignalId(), 
							getResultVariables(argsToClientRequest), getServerExecutableRetVal(clientRequest), getStatusVariable("Rte_Status"), clientRequest.getMetaData(), 
							clientRequest.getE2EXfCsTransactionHandle(), clientRequest.getTransformerError());
				}
	}

	/**
	 * For each intra-ECU client that requires a result, marks the request as finished and copies it
	 * into the client's request buffer if the sequence numbers match.
	 * @param body block to add the generated statements to
	 * @param request the processed client request
	 */
	private void generateUpdateLocalClients(CBlock body, ClientRequestDataInstance request) {
		Set<AbstractClient> intraEcuClients = getIntraEcuClients();
		
		List<AbstractClient> clientsWithResult = intraEcuClients.stream().filter(c -> c.getOperationInstance().isResultRequired())
																		 .collect(Collectors.toList());
		
		// A switch is needed only when some client wants a result and more than one intra-ECU
		// client exists. With a single client, the statements go straight into the body.
		SwitchCaseBlock switchBlock = (clientsWithResult.size()>0 && (intraEcuClients.size()>1)) ?
				body.switchCaseBlock(request.getClientId()) :
					null;
		for (AbstractClient client : clientsWithResult) {
			CBlock caseClientId = (switchBlock!=null) ? switchBlock.addCase(CPrimitiveValue.unsignedValue(client.getClientId())) : body;
			CriticalSectionBlock csBlock = RteAPI.criticalSectionBlock(caseClientId);
			ClientRequestDataInstance requestBuffer = client.getClientDataStructure().getRequestBuffer();
			// Checked inside a critical section, so the client's buffer cannot change between the
			// comparison and the copy.
			IfBlock seqOkBlock = csBlock.ifBlock(request.getSequenceNumber().isEqualTo(requestBuffer.getSequenceNumber()));
			seqOkBlock.appendsn(request.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_FINISHED));
			// The state is set to finished before the copy, so the client's buffer receives the
			// finished state.
			seqOkBlock.appendsn(requestBuffer.assignValue(request));
		}
		// The default case only holds a comment. With no switch and no result-requiring client,
		// the body gets an explanatory comment instead.
		if (switchBlock!=null) {
			switchBlock.addDefault().comment("Invalid client identifier");
		} else
		if (clientsWithResult.isEmpty()) {
			body.comment("No AsynchronousServerCallResultPoints exists");
		}
	}

	/**
	 * Sequence numbers are needed for inter-ECU clients, for a mapped channel group that is not an
	 * SMC channel, or for any intra-ECU client that needs a result. && binds tighter than ||, so
	 * the second term is the null check together with the SMC test.
	 */
	public boolean isSeqNoRequired() {
		return hasInterEcuClients() || 
			   getMappedIPChannelGroup()!=null && !getMappedIPChannelGroup().isSmcChannel() ||
			   getIntraEcuClients().stream().anyMatch(c -> c.getOperationInstance().isResultRequired());
	}
	
	@Override
	public void generateIntraPartitionEnqueue(
			TransactionHandleDataType.TransactionHandleInstance transactionHandle,
			CPrimitiveVariable metaData, CBlock block, CPrimitiveVariable requestEnqueued, CallSignalReceptionCallbackImpl cbk, CVariable e2eXfCsTransactionHandle) {
		POperationInstance poi = cbk.getOperationInstance();
		ClientRequestDataInstance clientRequest = cbk.getClientRequest();
		AbstractQueueInstance queue = getServerInvocationQueue();	
		// Requests enqueued from a signal reception callback always come from another ECU, so the
		// flag is set to TRUE.
		if (isExternalClientFlagRequired()) { 
			block.appendsn(clientRequest.getIsExternalClient().assignValue(CDefine.TRUE));
		}
		// The result signal handle is stored so that the later notification can reply on the
		// matching signal.
		CExternalDefine handle = poi.getMappedResultSignal(cbk.getReceiveSignal()).getHandleId();
		block.appendsn(clientRequest.getResultSignalId().assignValue(handle));
		block.appendsn(clientRequest.getClientId().assignValue(transactionHandle.getClientId()));
		block.appendsn(clientRequest.getSequenceNumber().assignValue(transactionHandle.getSequenceCounter()));
		
		if (isActivationReasonRequired())
			block.appendsn(clientRequest.getActivationReason().assignValue(poi.getExecutableActivationReason()));
		
		// The E2E handle is copied only when the caller passes one.
		if(e2eXfCsTransactionHandle!=null)
			block.appendsn(clientRequest.getE2EXfCsTransactionHandle().assignValue(e2eXfCsTransactionHandle));

		for (PortArgumentValue pav : poi.getPortInstance().getPortArgumentValues()) {
			block.appendsn(clientRequest.getArgument(pav).assignValue(pav.getValue()));
		}
		// All request fields are filled before the request is enqueued.
		generateEnqueueRequest(block, queue, requestEnqueued, clientRequest, cbk);
	}

	@Override
	public boolean isDebouncedActivationSupported() {
		return false;
	}

	/**
	 * Generates a while loop that dequeues client requests from the server invocation queue, calls
	 * the runnable and then notifies the clients.
	 */
	@Override
	protected void generateServerRunnableCallIntraPartition(
			ICallingContext context, CStatements statements, TaskEventMapping mapping) {
		CBlock body = statements.block();
		// Same limit logic as the inter-partition path. Here the loop is a while, so the condition
		// is checked before the first dequeue.
		CPrimitiveVariable maxCounterVar = getMappedTiming()!=null && m_maxNrOfProcessedRequests>0 ?
				(CPrimitiveVariable)body.addLocalVariable(ModelHelpers.getSuitableUnsignedIntegerType(m_maxNrOfProcessedRequests, true),
						"Rte_MaxReqCounter", CPrimitiveValue.unsignedValue(0L)) :
							null;

		ServerInvocationQueueInstance queue = getServerInvocationQueue();
		// One local request variable is reused for every request dequeued in the loop.
		ClientRequestDataInstance clientRequest = (ClientRequestDataInstance)body.addLocalVariable(
			queue.getDataType().getClientRequestDataType(), "Rte_ClientRequest", null);
		ICBoolean queueNotEmptyCondition = (maxCounterVar!=null) ?
				queue.getQueueNotEmptyCondition(body).logicalAnd(maxCounterVar.isLessThan(CPrimitiveValue.unsignedValue(m_maxNrOfProcessedRequests))) :
					queue.getQueueNotEmptyCondition(body);
		WhileBlock whileQueueNotEmpty = body.whileBlock(queueNotEmptyCondition);
		// No emptiness check is repeated, because the while condition already ensures the queue
		// holds data.
		queue.generateDequeueNoCheck(whileQueueNotEmpty, clientRequest);

		Map<IArgument, CVariable> argsToClientRequest = new LinkedHashMap<IArgument, CVariable>();
		for (IArgument arg : ClientRequestDataType.selectArgumentsFromPOperations(getOperationInstances())) {
			argsToClientRequest.put(arg, clientRequest.getArgument(arg));
		}
		
		// A request whose transformer error is a hard error is dequeued but not passed to the
		// runnable. Notification still runs on the outer loop block.
		CStatements activateServerBlock = isAutonomousErrorReactionRequired() ?
				whileQueueNotEmpty.ifBlock(XfrmUtils.XFRM_IS_HARD_ERROR(clientRequest.getTransformerError().getErrorCode()).logicalNot()) :
					whileQueueNotEmpty;
		
		generateRunnableCallAndDetCheck(mapping,
				getServerRunnableArguments(argsToClientRequest, clientRequest.getTransformerError()), getServerExecutableRetVal(clientRequest), activateServerBlock, clientRequest.getActivationReason());
		
		// The notifications are attached to the loop body, not to the guarded block.
		generateNotifyClients(context, argsToClientRequest, clientRequest, whileQueueNotEmpty);
		
		// Appended last, so each dequeued request counts against the limit.
		if (maxCounterVar!=null)
			whileQueueNotEmpty.appendsn(maxCounterVar.increment());
	}

	
	@Override
	public void allocateQueueInstance(Partition partition,
			ShortenedName queueName) {
		ClientRequestDataType crdt = partition.addOrGetClientRequestDataType(
			queueName.getShortenedName() + "_RequestType", this);
		// The queue length is narrowed to int. The request type is shared through
		// addOrGetClientRequestDataType, under the name "<shortened queue name>_RequestType".
		ServerInvocationQueueDataType siqType = new ServerInvocationQueueDataType(
			queueName, partition, (int)getServerQueueLength(), crdt);
		// The queue is a static variable with global scope in the given partition.
		m_serverInvocationQueue = new ServerInvocationQueueInstance(
			partition, siqType, queueName, EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
	}

	public ServerInvocationQueueInstance getServerInvocationQueue() {
		return m_serverInvocationQueue;
	}
	
	/**
	 * Creates the result writes and server-finished event triggers for the intra-ECU clients.
	 * @param clientId variable holding the identifier of the client to notify
	 * @param serverReturnValue return value of the server, may be null
	 */
	private CStatements generateNotifyLocalClients(ICallingContext context, CPrimitiveVariable clientId, CPrimitiveVariable sequenceNumber,
			Map<IArgument, CVariable> argsToLocals, CVariable serverReturnValue) {
		CStatements result = new CStatements();
		
		Set<AbstractClient> intraEcuClients = getIntraEcuClients();
		// Clients are notified if they have a result channel group, a server-finished event, or
		// both.
		List<AbstractClient> clientsWhichNeedNotification = intraEcuClients.stream()
				.filter(c -> c.getResultIPChannelGroup()!= null || c.getServerFinishedEventInstance()!=null)
				.collect(Collectors.toList());

		// The same switch rule as in generateUpdateLocalClients. With one intra-ECU client, the
		// code is emitted without checking the client id.
		SwitchCaseBlock switchClientId = (clientsWhichNeedNotification.size()>0 && intraEcuClients.size()>1) ? 
				result.switchCaseBlock(clientId) :
					null;
		for (AbstractClient client : clientsWhichNeedNotification) {			
			CStatements clientCase = switchClientId != null ? 
					switchClientId.addCase(CPrimitiveValue.unsignedValue(client.getClientId())) :
					result;
			
			// The result write and the event trigger are independent, so a client can get either
			// one or both in its case.
			if (client.getResultIPChannelGroup()!= null)
				generateIPWriteGroupResult(context, clientCase, client.getResultIPChannelGroup(), sequenceNumber,
					argsToLocals, serverReturnValue);
		
			// The event is triggered towards the destination partition of this event.
			AbstractNonTimingEventInstance serverFinishedEvent = client.getServerFinishedEventInstance();
			if (serverFinishedEvent!=null)
				clientCase.appendsn(serverFinishedEvent.triggerEvent(getDestPartition()));
		}
		if (switchClientId!=null) {
			switchClientId.addDefault().comment("Invalid client identifier");
		} else
		if (clientsWhichNeedNotification.isEmpty()) {
			result.comment("No AsynchronousServerCallResultPoints or ServerFinishedEvents exist");
		}
		return result;
	}
	

	/**
	 * Writes the result fields: sequence number, then INOUT/OUT arguments in map order, then the
	 * return value when there is one.
	 */
	private void generateIPWriteGroupResult(ICallingContext context, CStatements statements, IPChannelGroup resultIPChannelGroup, 
			CPrimitiveVariable sequenceNumber, Map<IArgument, CVariable> requestArguments, CVariable serverReturnValue) {
		
		List<ICValue> args = new ArrayList<>();
		
		// Added unconditionally, so a null sequence number is also placed in the list.
		args.add(sequenceNumber);

		for(Map.Entry<IArgument, CVariable> entry : requestArguments.entrySet()) {
			IArgument arg = entry.getKey();
			CVariable local = entry.getValue();
			
			// IN arguments are not sent back; only INOUT and OUT arguments are.
			if (arg.getDirection()==ArgumentDirectionType.INOUT ||
					arg.getDirection()==ArgumentDirectionType.OUT) {
				args.add(local);
			}
		}
		// Left out when null, so the result group only carries a return value if the server
		// produces one.
		if (serverReturnValue!=null)
			args.add(serverReturnValue);
		
		// A null status means the outcome of the write is not stored.
		resultIPChannelGroup.generateIPSendWrite(context, statements, null,  args);
	}



	/**
	 * Get all clients connected to any of operationInstances within this event instance
	 * if the same client is connected to more than one of these POIs, it is contained only once.
	 * @return a set of all clients that are connected to any of the operation instances
	 */
	private Set<AbstractClient> getIntraEcuClients() {
		// A LinkedHashSet keeps insertion order, so the generated switch cases follow the order of
		// operation instances and connected instances.
		Set<AbstractClient> clients = new LinkedHashSet<>();		
		for (AbstractPOperationInstance<?,?> operationInstance : getOperationInstances())
			for (AbstractROperationInstance<?,?,?> roi : operationInstance.getConnectedOperationInstances()) 
				clients.addAll(roi.getClients());
		return clients;
	}
	
	/**
	 * get whether client-id is required. this is the case if the event has inter-ecu clients or more than one
	 * connected intra-ecu client of which at least one requires a result
	 * @return true if client identifier is used
	 */
	public boolean isClientIdRequired() {
		// Read as: inter-ECU clients, or (some intra-ECU client needs a result and there is more
		// than one intra-ECU client). A single result-requiring local client alone needs no id.
		return hasInterEcuClients() ||
				getIntraEcuClients().stream().filter(c -> c.getOperationInstance().isResultRequired()).count()>0 && (getIntraEcuClients().size()>1);
	}
	
	/**
	 * Inter-ECU client ids use uint16; otherwise the type is the smallest unsigned type that fits
	 * getNumberOfClients.
	 */
	public PrimitiveImplementationDataType getClientIdDataType() {
		if (hasInterEcuClients()) {
			return ImplementationDataTypes.getInstance().getUint16();
		}
		return ModelHelpers.getSuitableUnsignedIntegerType(getNumberOfClients(), false);
	}
	
	public boolean hasInterEcuClients() {
		return getOperationInstances().stream().anyMatch(poi -> poi.hasInterEcuClients());
	}
	public boolean hasIntraEcuClients() {
		return getIntraEcuClients().size()>0;
	}
	
	public boolean isTransformerErrorRequired()
	{
 		// Autonomous error reaction needs the transformer error even when no port asks for it.
 		return getOperationInstances().stream().anyMatch(poi -> poi.getPortInstance().isGetTransformerErrors()) ||
 				isAutonomousErrorReactionRequired();
	}
	

	public boolean isAutonomousErrorReactionRequired() {
		return getOperationInstances().stream().anyMatch(poi -> poi.hasCallSignalsWithAutonomousErrorReaction());
	}
	
	/**
	 * The flag is only needed when both inter-ECU and intra-ECU clients share the event.
	 */
	public boolean isExternalClientFlagRequired() {
		return hasInterEcuClients() && hasIntraEcuClients(); 
	}
	
	/**
	 * True when any call signal of any operation instance uses E2E for methods.
	 */
	public boolean isE2EXfCSTransactionHandleRequired() {
		return getOperationInstances().stream()
				.flatMap(poi -> poi.getCallSignals().stream())
				.anyMatch(cs -> cs.isE2EforMethods());
	}

	public abstract IConstantProvider getConstantProvider();

	/**
	 * Whether the argument can be stored as a pointer in the client request
	 * @param arg argument in question
	 * @return true if the argument has a complex type, the event is intra-partition, there are no inter-ecu clients
	 *         and no intra-ecu client is asynchronous or has a timeout
	 */
	public boolean canStoreArgAsPtr(IArgument arg) {
		// Pointers into the request are only allowed for complex types when every client is a
		// synchronous intra-ECU client with no timeout, in the same partition.
		return !hasInterEcuClients() && isIntraPartitionEvent() && 
				!getIntraEcuClients().stream().anyMatch(c -> (c instanceof AsynchronousClient) || c.getOperationInstance().getTimeout()>0) &&
				arg.getImplementationDataType().isComplexType();			
	}

	/**
	 * The event is real because isRealOsEventAlwaysRequired returns true whenever getMappedTiming
	 * is not null.
	 */
	@Override
	public boolean isRealOsEventAlwaysRequired() {
		// an OS event is always required if a timing is mapped
		return getMappedTiming()!=null;
	}

}
