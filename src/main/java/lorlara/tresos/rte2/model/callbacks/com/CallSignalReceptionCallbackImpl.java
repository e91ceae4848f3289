/*
 * Generates the C body of a Com reception callback for a client-server call signal. It declares
 * the request argument variables, a transaction handle and, when needed, a transformer error
 * record. It then receives the raw buffer and runs the inverse transformer chain, which
 * deserializes the request into those arguments. Finally it enqueues the request and triggers the
 * operation-invoked event, and, when the operation has a transformer hard error event, adds a
 * second branch that does the same for that event on a hard transformer error.
 * allocateRequestArguments must run first, because the other helpers read the fields it sets.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.com.transformers.AbstractInvTransformer;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.events.AbstractRunnableWithArgsTriggeringEventInstance;
import lorlara.tresos.rte2.model.events.TransformerHardErrorEventInstance;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class CallSignalReceptionCallbackImpl extends
		AbstractSignalReceptionCallbackImpl {
	
	/**
	 * Set only for intra-partition operations and null otherwise, so it is read only in branches
	 * where isConnectedInterPartition() is false.
	 */
	private ClientRequestDataInstance m_clientRequest = null;
	/**
	 * Maps each IN and INOUT argument name to the C variable that receives the deserialized value;
	 * a LinkedHashMap keeps the order of getArgInsts, which is the order the deserializer receives
	 * them in.
	 */
	private Map<String, CVariable> m_requestArguments = null;

	@Override
	public void generateCallbackImplementation(IfBlock statements) {
		// Must come first: it fills m_clientRequest and m_requestArguments, which getMetaDataVar,
		// allocateTransformerErrorVariable and getRequestArguments() read below.
		allocateRequestArguments(statements);
		final POperationInstance poi = getOperationInstance();
		final TransactionHandleDataType.TransactionHandleInstance transactionHandle =
				TransactionHandleDataType.TransactionHandleInstance.createAndAddLocalVar(statements);
		final XfrmErrorVariable xfrmError = allocateTransformerErrorVariable(statements);
		
		final CSDeserializer callSignalDeserializer = poi.getCallSignalDeserializer(getReceiveSignal());
		final AbstractInvTransformer rawDataTransformer = callSignalDeserializer.getComInterfacingTransformer();
		
		final CPrimitiveVariable metaData = getMetaDataVar(statements, poi);

		// The returned block replaces statements, so the E2E handle, the deserialization and both
		// enqueue branches are all generated inside the block that generateCSRawDataReception
		// returns.
		statements = callback.generateCSRawDataReception(
			rawDataTransformer.getBufferVar(statements),
			rawDataTransformer.getBufferLengthVar(statements),
			statements, metaData);
		
		// Declared only when the receive signal uses E2E for methods; otherwise null is passed on
		// to the deserializer and to both enqueue calls.
		final CVariable e2eXfCSTransactionHandle = 
			getReceiveSignal().isE2EforMethods() ? statements.addLocalVariable(
				ImplementationDataTypes.getE2EXfCSTransactionHandleType(), "e2eXfCSTransactionHandle", null) : null;		
		
		final CPrimitiveVariable statusVariable = getStatusVariable();
		callSignalDeserializer.generateInvXfrmChainExecution(
			statements, transactionHandle, null, getRequestArguments().values(), 
			statusVariable, xfrmError, XfrmUtils.getErrorCodeVariable(statements), e2eXfCSTransactionHandle);
		
		IfBlock serverResponseEnqueue = statements;
		// Without autonomous error reaction, the normal enqueue is wrapped in a check, so a hard
		// transformer error status skips it; with autonomous reaction it is emitted
		// unconditionally.
		if (!getReceiveSignal().hasAutonomousErrorReaction()) {
			serverResponseEnqueue = statements.ifBlock(statusVariable.isNotEqualTo(
							IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
		}

		generateEnqueueAndTriggerEvent(transactionHandle, metaData, xfrmError, serverResponseEnqueue,
		            poi.getOperationInvokedEventInstance(), e2eXfCSTransactionHandle);

		final TransformerHardErrorEventInstance thee =
		            poi.getTransformerHardErrorEventInstance();
		// Hard errors get their own enqueue only when the operation defines a hard error event.
		// That branch repeats the enqueue-and-trigger sequence with the hard error event instead
		// of the operation-invoked event.
		if (thee != null) {
			final IfBlock hardError = statements.ifBlock(
					statusVariable.isEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
			hardError.comment("Enqueue hard error and trigger TransformerHardErrorEvent");
			generateEnqueueAndTriggerEvent(transactionHandle, metaData, xfrmError, hardError, thee, e2eXfCSTransactionHandle);
		}
	}

	/**
	 * Returns null when the Com container needs no metadata. Inter-partition operations get a new
	 * local uint16 named Rte_MetaData; intra-partition ones use the metadata field of the client
	 * request record.
	 */
	private CPrimitiveVariable getMetaDataVar(final IfBlock statements, final POperationInstance poi) {
		CPrimitiveVariable metaData = null;
		if (getReceiveSignal().getComContainer().isMetaDataRequired()) {
			if (poi.isConnectedInterPartition()) {
		    	metaData = (CPrimitiveVariable) statements.addLocalVariable(
		    		ImplementationDataTypes.getInstance().getUint16(), "Rte_MetaData", null);
			} else {
		        metaData = m_clientRequest.getMetaData();
			}
		}
		return metaData;
	}

	/**
	 * Declares Rte_RequestQueued, initialised to RTE_E_OK, in the given block and hands it to the
	 * event's inter- or intra-partition enqueue code. It triggers the event only while that
	 * variable equals RTE_E_OK. Each call declares its own Rte_RequestQueued in its own block.
	 */
	private void generateEnqueueAndTriggerEvent(
			final TransactionHandleDataType.TransactionHandleInstance transactionHandle, final CPrimitiveVariable metaData,
			final XfrmErrorVariable xfrmError,
			final CBlock block, final AbstractRunnableWithArgsTriggeringEventInstance eventInstance,
			final CVariable e2eXfCSTransactionHandle) {
	    final POperationInstance poi = getOperationInstance();
	    final CPrimitiveVariable enqueueResult = (CPrimitiveVariable) block.addLocalVariable(
	            ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_RequestQueued",
	            IRteErrorCodes.RTE_E_OK);  
	    
	    if (poi.isConnectedInterPartition()) {
	        eventInstance.generateInterPartitionEnqueue(
	            callback, transactionHandle, metaData, xfrmError,
	            block, enqueueResult, this, e2eXfCSTransactionHandle);
	    } else {
	        eventInstance.generateIntraPartitionEnqueue(
	                transactionHandle, metaData, block, enqueueResult, this, e2eXfCSTransactionHandle);
	    }
	    final CBlock queueSuccessful = block.ifBlock(enqueueResult.isEqualTo(
	            IRteErrorCodes.RTE_E_OK));
        queueSuccessful.appendsn(eventInstance.triggerEvent(getPartition()));
	}	

	private void allocateRequestArguments(final CBlock statements) {
			
		final POperationInstance op = getOperationInstance();
		
		// Inter-partition arguments are new local variables declared here. Intra-partition
		// arguments are fields of a local Rte_ReceivedRequest record, so the deserializer writes
		// into that record.
		if (op.isConnectedInterPartition()) {
			m_requestArguments = getRequestArguments(null);
			for (CVariable cVariable : m_requestArguments.values()) {
				statements.addLocalVariable(cVariable);
			}
		} else {
			m_clientRequest = getClientRequestInstance(statements,
					op.getOperationInvokedEventInstance().getServerInvocationQueue());
			m_requestArguments = getRequestArguments(m_clientRequest);
		}		
	}	

	/**
	 * Returns null unless the operation-invoked event needs the transformer error or a hard error
	 * event exists. The intra-partition path reuses the request record's error field and emits
	 * assignments that reset its code to RTE_E_OK and its class to unspecified before
	 * deserialization.
	 */
	private XfrmErrorVariable allocateTransformerErrorVariable(final CBlock statements) {
		XfrmErrorVariable xfrmError = null;
		final POperationInstance poi = getOperationInstance();
		if (poi.getOperationInvokedEventInstance().isTransformerErrorRequired()
				|| poi.getTransformerHardErrorEventInstance() != null) {
			if (poi.isConnectedInterPartition()) {
				xfrmError = XfrmUtils.getErrorVariable(statements);
			} else {
				xfrmError = m_clientRequest.getTransformerError();
				statements.appendsn(xfrmError.getErrorCode().assignValue(IRteErrorCodes.RTE_E_OK));
				statements.appendsn(xfrmError.getTransformerClass().assignValue(
						RteTransformerErrorType.RteTransformerClassType.RTE_TRANSFORMER_UNSPECIFIED));
			}
		}
		return xfrmError;
	}	
	
    /**
     * With null data it creates new LOCAL-scope variables that are not yet in any block, and
     * allocateRequestArguments adds them. Otherwise it takes each argument's member variable from
     * the record. OUT arguments are left out in both cases.
     */
    private Map<String, CVariable> getRequestArguments(final ClientRequestDataInstance data) {
      final Map<String, CVariable> args = new LinkedHashMap<String, CVariable>();
      if (data != null) {
        for (final PArgumentInstance arg : getOperationInstance().getArgInsts(
            EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT))) {
          args.put(arg.getName(), data.getArgument(arg));
        }
      } else {
        for (final PArgumentInstance arg : getOperationInstance().getArgInsts(
          EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT))) {
          final CVariable var = arg.getImplementationDataType().createCVariable(arg.getName(), null, CScope.LOCAL);
          args.put(arg.getName(), var);
        }
      }
      return args;
    }	

    /**
     * Null until generateCallbackImplementation has run allocateRequestArguments.
     */
    public Map<String, CVariable> getRequestArguments() {
    	return m_requestArguments;
    }
	
    private ClientRequestDataInstance getClientRequestInstance(final CBlock block,
			final ServerInvocationQueueInstance serverInvocationQueue) {
	    return (ClientRequestDataInstance) block.addLocalVariable(serverInvocationQueue.getDataType().getClientRequestDataType(),
	            "Rte_ReceivedRequest", null);
	}	
	
	public POperationInstance getOperationInstance() {
		return getReceiveSignal().getPOperationInstance();
	}
	
    /**
     * Null for inter-partition operations and before generation.
     */
    public ClientRequestDataInstance getClientRequest() {
      return m_clientRequest;
    }	
	
}
