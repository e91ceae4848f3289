/*
 * Generates the C body of a non-blocking client-server result API for a software component
 * instance, and records which calling executable entity maps to which result executable instance.
 * When a timeout is configured, allocateOsObjects gives clients timeout alarms and timestamps.
 * generateCFunctionImplementation chooses one of four bodies: unconnected, intra-ECU, inter-ECU on
 * the COM partition, or inter-ECU on another partition. The last reads the server result into
 * locals and copies it to the caller's arguments only when the return code, pending state and
 * sequence number all match. In every connected body the status variable is the generated
 * function's return value.
 */
package lorlara.tresos.rte2.model.api.clientserver.result;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResultNonBlockingAPIFunction extends AbstractResultAPIFunction implements INonBlockingResultAPIFunction {

    /**
     * Keeps insertion order; a second put for the same calling entity replaces its earlier result
     * instance.
     */
    private final Map<IExecutableEntity, AbstractExecutableInstance> mapCallExecutableEntitysAndResultExecutableInstances = new LinkedHashMap<IExecutableEntity, AbstractExecutableInstance>();
    
    public ResultNonBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance rOperationInstance) {
        super(swci, name, rOperationInstance);
    }

    @Override
    protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
	// Only an elided API without a pointer-to-array type maps to RTE_E_UNCONNECTED; null means no
	// elided mapping applies.
	return (isElided() && !usePtr2ArrayType) ? IRteErrorCodes.RTE_E_UNCONNECTED : null;
    }

    @Override
    public void allocateOsObjects() {
        // A timeout of zero or less allocates nothing, so clients get neither alarms nor
        // timestamps.
        if (getTimeout() > 0) {
            for (final AbstractClient client : getOperationInstance().getClients()) {
                final AbstractNonTimingEventInstance serverFinishedEventInstance = client.getServerFinishedEventInstance();
                if (serverFinishedEventInstance != null) {
                    final OsTask clientTask = serverFinishedEventInstance.getOneOsTask();
                    // A server-finished event mapped to a timing gets no alarm here, only the
                    // timestamp below.
                    if (serverFinishedEventInstance.getMappedTiming() == null) {
                        // exec is not timing but another event
                        if (clientTask != null) {
                            // this client has a task:
                            // allocate a timeout alarm for this client                            
                            final OsEvent osEvent = serverFinishedEventInstance.getOsEvent();
                            // The alarm is named after the event for this task; without an OS
                            // event, a null event name is passed.
                            final OsAlarm alarm = clientTask.allocateTimeoutAlarm(serverFinishedEventInstance.getName(clientTask), 
                            						      osEvent != null ? osEvent.getName() : null);
                            client.allocateTimeOutAlarm(alarm);
                        }
                    }
                }
                // Reached for every client once the timeout is positive, even one without a
                // server-finished event or task.
                client.allocateTimestamp();
            }
        }
    }

    @Override
    protected void generateCFunctionImplementation() {
	// Emitted before any branching, so even the unconnected body assigns the transformer error
	// argument.
	XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);
        // Forced-unconnected wins; otherwise connected code is built when intra-ECU async
        // generation is possible or the call crosses ECUs.
        if(!isForceUnconnected() && (getOperationInstance().isIntraEcuAsyncCSAPIGenerationPossible()
         || getOperationInstance().isInterEcuCall())) {
            // set up client instance pointer 
            getOperationInstance().generateSetupClientInstancePointer(this, function, AbstractClient.CSApiFunction.RESULT);
            function.setReturn(getStatusVariable());
            final ClientDataStructureInstance clientDataStructureInstance = getClientInstanceVariable();
            
            if (getOperationInstance().isInterEcuCall()) {
                final ClientRequestDataInstance requestBuffer = clientDataStructureInstance.getRequestBuffer();
                
                if (!getOperationInstance().isOnComPartition()) {
                    // Only INOUT and OUT arguments carry data back, taken in mapping order.
                    final List<RArgumentInstance> roiMappedArgs = getOperationInstance().getArgInstsOrderedByMappings(EnumSet.of(ArgumentDirectionType.INOUT,ArgumentDirectionType.OUT));
                    // A local transaction handle snapshots the sequence counter, which is compared
                    // below with the operation's shared counter.
                    final CPrimitiveVariable sequenceCounter = TransactionHandleDataType.TransactionHandleInstance.createAndAddLocalVar(function).getSequenceCounter();
                    // Results land in local variables first, so the caller's arguments are written
                    // only inside the success branch.
                    final Map<CVariable, CVariable> localResultVars2FunctionArgs = getLocalResultVars2FunctionArgs(roiMappedArgs, sequenceCounter);
                    getOperationInstance().generateIPReadServerResult(this, function, localResultVars2FunctionArgs.keySet(), AbstractClient.CSApiFunction.RESULT);
                    final ICBoolean retIsOk = AbstractExplicitCSAPIFunction.getRetVariable(function).isEqualTo(IRteErrorCodes.RTE_E_OK);
                    final ICBoolean isPending = requestBuffer.getState().isEqualTo(IRteDefines.RTE_CLIENT_REQUEST_PENDING);
                    final ICBoolean seqNoMatches = getOperationInstance().getSequenceCounter().isEqualTo(sequenceCounter);
                    final XfrmErrorVariable xfrmError = XfrmUtils.getErrorVariable(function);
                    // The hard transformer error check is generated first, so a hard error is
                    // handled before the success test is ever evaluated.
                    final IfBlock serverReturnedHardError = function.ifBlock(XfrmUtils.XFRM_IS_HARD_ERROR(xfrmError.getErrorCode()));
                    // Even after a hard error, the request is released the same way as on success.
                    generateServerReturned(requestBuffer, xfrmError, serverReturnedHardError);
                    final IfBlock comError = serverReturnedHardError.ifBlock(XfrmUtils.getIsXfrmErrorComStoppedCondition(xfrmError));
                    comError.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_COM_STOPPED));
                    // Hard errors other than COM stopped are folded into the status by the
                    // transformer update macro.
                    comError.elseBlock().appendsn(XfrmUtils.generateXfrmUpdateStatusMacro().call(xfrmError.getErrorCode(), getStatusVariable()));
                    // All three must hold; a response with another sequence number, or a buffer
                    // not in the pending state, takes neither branch.
                    final IfBlock serverReturnedOk = serverReturnedHardError.elseIfBlock(retIsOk.logicalAnd(isPending).logicalAnd(seqNoMatches));
                    // Copying to the arguments comes before the release step, while the request is
                    // still considered pending.
                    assignLocalResultVarsToFunctionArgs(localResultVars2FunctionArgs, serverReturnedOk);
                    generateServerReturned(requestBuffer, xfrmError, serverReturnedOk);
                    generateStatusAssignment(serverReturnedOk, xfrmError);
                    getOperationInstance().generateServerToClientErrorTranslation(serverReturnedOk, getStatusVariable());
                    getOperationInstance().generateServerNotFinished(serverReturnedOk, clientDataStructureInstance);
                } else {
                    // On the COM partition the finished check runs within the partition against
                    // the operation's own sequence counter.
                    final IfBlock serverFinishedBlock = getOperationInstance().generateServerFinishedIntraPartition(clientDataStructureInstance, getOperationInstance().getSequenceCounter(), function);
                    serverFinishedBlock.appendsn(getStatusVariable().assignValue(requestBuffer.getStatus()));
                    getOperationInstance().generateServerToClientErrorTranslation(serverFinishedBlock, getStatusVariable());
                    // set Client Data Structure Pointer to NULL
                    serverFinishedBlock.appendsn(getOperationInstance().getClientDataStructurePointer().assignValue(CNullPtrDefine.INSTANCE));
                    // Here the transformer error comes from the request buffer rather than from a
                    // local error variable.
                    XfrmUtils.generateTransformerErrorArgAssignment(serverFinishedBlock, m_transformerError, requestBuffer.getTransformerError());
                }
            } else {
                // Intra-ECU call
                getOperationInstance().generateServerFinished(this, clientDataStructureInstance, function);
            }
        } else {
            generateUnconnected();
        }
    }
    
    /**
     * Closes a finished transaction: incrementing the shared counter makes any later reply with
     * the old number fail the sequence match, the pointer is cleared and the buffer is marked
     * READY, then the transformer error is copied out; both the hard-error and success branches
     * rely on this same order.
     */
    private void generateServerReturned(final ClientRequestDataInstance requestBuffer, final XfrmErrorVariable xfrmError, final IfBlock serverReturned) {
	serverReturned.appendsn(getOperationInstance().getSequenceCounter().increment());
        serverReturned.appendsn(getOperationInstance().getClientDataStructurePointer().assignValue(CNullPtrDefine.INSTANCE));
        serverReturned.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
        XfrmUtils.generateTransformerErrorArgAssignment(serverReturned, m_transformerError, xfrmError);
    }       

    @Override
    public Map<IExecutableEntity, AbstractExecutableInstance> getCallExecutableEntitysAndResultExecutableInstances() {
        // Returns the live map, so callers see and share later additions.
        return this.mapCallExecutableEntitysAndResultExecutableInstances;
    }

    @Override
    public void addCallExecutableEntitysAndResultExecutableInstances(final IExecutableEntity callExecutableEntity, final AbstractExecutableInstance resultExecutableInstance) {
        this.mapCallExecutableEntitysAndResultExecutableInstances.put(callExecutableEntity, resultExecutableInstance);
    }

}
