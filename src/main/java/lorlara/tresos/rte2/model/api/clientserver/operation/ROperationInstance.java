package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.ServerArgumentImplPolicyType;
import lorlara.tresos.rte2.model.api.clientserver.argument.AbstractArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.call.AbstractCallAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractStdTransformer;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.com.transformers.CSSerializer;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.SwcOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * This instance represents a client side call point, which performs a client
 * server call to a p-port.
 */
public class ROperationInstance
        extends AbstractROperationInstance<SwcRPortInstance, POperationInstance, AbstractCallAPIFunction> {
    public ROperationInstance(SwcRPortInstance rPortInstance, IClientServerOperation clientServerOperation)
            throws OperationStatusException {
        super(rPortInstance, clientServerOperation);

        for (IArgumentDataPrototype arg : clientServerOperation.getArguments().values()) {
            m_arguments
                    .add(new RArgumentInstance(this, arg,
                            AbstractSwcBswInstance.DataTypePair.processDataType(arg.getType(),
                                    rPortInstance.getParent()
                    )));
        }
    }

    @XmlElement(name = "callSignalRef")
    @XmlIDREF
    private SendSignal m_callSignal = null;
    private CSSerializer m_callSignalSerializer = null;
    @XmlElement(name = "resultSignalRef")
    @XmlIDREF
    private ReceiveSignal m_resultSignal = null;
    private CSDeserializer m_resultSignalDeserializer = null;

    private CPrimitiveValue m_interEcuClientId;

    private CPrimitiveVariable m_requestSequenceNumber;

    @Override
    protected DirectCallType getDirectCallType() {
        // Every branch below needs an API function and a connected server executable; missing
        // either yields NONE rather than WRAPPER.
        if (getCallAPIFunction() == null) {
            // no API function implies no direct call
            return DirectCallType.NONE;
        }

        final POperationInstance poi = getConnectedOperationInstance();
        if (poi != null && poi.getDirectCallExecutableInstance() != null) {
            final AbstractSoftwareComponentInstance<?> clientSwci = getPortInstance().getParent();
            final EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();

            // direct call not possible if transformer errors are requested on either port
            if (!getPortInstance().isGetTransformerErrors() && !poi.getPortInstance().isGetTransformerErrors()) {

                // The checks run in order and the first one that forbids direct mapping returns
                // WRAPPER; DIRECT_MAPPING is returned only when every check passes.
                if (!ecucAccessor.rte.isFunctionElision()) {
                    return DirectCallType.WRAPPER;
                }

                // Direct call optimization is not used when Det is enabled
                if (ecucAccessor.rte.isDetUsageEnabled()) {
                    return DirectCallType.WRAPPER;
                }

                // direct call needs to be disabled for multi-instantiation of the client
                if (clientSwci.isSupportsMultipleInstantiation()) {
                    return DirectCallType.WRAPPER;
                }

                // Optimization cannot be used if the client component is delivered as object code
                if (clientSwci.isObjectCode()) {
                    return DirectCallType.WRAPPER;
                } else {

                    // Optimization angle 1: Check for exclusive areas
                    // if the callee runnable runs in any exclusive area
                    // the optimization direct mapping is not applicable

                    if (poi.getDirectCallExecutableInstance().getRunsInExclusiveAreas().size() > 0) {
                        return DirectCallType.WRAPPER;
                    }

                    // Optimization angle 2: Check whether any client executable is mapped to another executable
                    //     in this case the call is not optimized by direct mapping
                    for (AbstractClient client : getClients()) {
                        for (AbstractExecutableInstance clientRunnable : client.getExecutableInstances()) {
                            if (clientRunnable.getMappedExecutableInstance() != null) {
                                return DirectCallType.WRAPPER;
                            }
                        }
                    }

                }

                // Case 3: Check, if the server component can be instantiated multiple times

                if (poi.getPortInstance().getParent().isSupportsMultipleInstantiation()) {
                    return DirectCallType.WRAPPER;
                }

                // Case 4: Check if a VFB trace function would be omitted if direct binding is used.
                final java.util.Set<String> enabledTraceHooks = ecucAccessor.rte.getVfbTraceFunctions();
                AbstractCallAPIFunction apiFunc = getCallAPIFunction();
                // If a start or return trace hook of the call API is enabled, direct mapping would
                // skip the wrapper that calls it, so a wrapper is kept.
                if (apiFunc != null
                        && (enabledTraceHooks.contains(apiFunc.getTraceHookStartName()) || enabledTraceHooks
                                .contains(apiFunc.getTraceHookReturnName()))) {
                    return DirectCallType.WRAPPER;
                }

                // Case 5: with "Enable Take Address" on the client port only a macro to function name only
                // mapping can be optimized

                // indirect API is mapped always as wrapper
                if (getPortInstance().isIndirectAPI()) {
                    return DirectCallType.WRAPPER;
                }

                // With take address enabled the client needs an addressable function, so only a
                // pure macro-to-function name mapping may be optimised.
                if ((getPortInstance().isEnableTakeAddress())) {
                    // check for direct mapping if operation call is macro to function name only mapping
                    if (!isMacroToFunctionNameOnlyMapping()) {
                        return DirectCallType.WRAPPER;
                    }
                }

                // Case 6: a server argument implemented as void pointer requires a wrapper

                for (PArgumentInstance arg : poi.getArguments()) {
                    if (ServerArgumentImplPolicyType.POINTER_TO_VOID.equals(arg.getServerArgImplPolicy())) {
                        return DirectCallType.WRAPPER;
                    }
                }

                // Case 7: If application error mappings are specified, a wrapper call has to be generated.
                if (applicationErrorsMap.size() > 0) {
                    return DirectCallType.WRAPPER;
                }

                // Well, looks like direct mapping possible.

                return DirectCallType.DIRECT_MAPPING;

            } else {
                // direct call not possible if transformer errors are requested
                return DirectCallType.WRAPPER;
            }
        } else {
            // no connected server executable implies no direct call
            return DirectCallType.NONE;
        }

    }

    /**
     * @see AbstractROperationInstance#generateServerToClientErrorTranslation(CStatements,
     *      CVariable)
     */
    @Override
    public void generateServerToClientErrorTranslation(CStatements statements, CVariable status) {
        final AbstractOperationInstance<?, ?> poi = getConnectedOperationInstance();

        // generate translation only if any server error is mapped to a client error other than E_OK

        final boolean anyMapping = applicationErrorsMap.values().stream()
                .filter(err -> !ApplicationError.E_OK.equals(err)).findAny().isPresent();

        if (anyMapping) {

            final CPrimitiveVariable dest = getStatusVariable(statements.getFunctionBlock());

            statements
                    .comment("translate the error codes of the server into the corresponding mapped error codes");
            // create translate error code invocation
            final SwitchCaseBlock switchCaseBlock = statements.switchCaseBlock(status);

            // initialize all variables holding the server error code
            final Set<ApplicationError> serverAppErrors = applicationErrorsMap.keySet();

            final Map<ApplicationError, CVariable> mapServerErrorCodeVariables = new LinkedHashMap<>();

            for (ApplicationError serverAppError : serverAppErrors) {

                final CVariable serverErrCodeVariable;
                // Without a connected server, the variable name is built from the outer
                // operation's interface; if that interface is absent, the name becomes "RTE_E__"
                // followed by the error name.
                if (poi != null) {
                    serverErrCodeVariable = getErrorCodeVariable(poi, serverAppError);
                } else {
                    // no connected operation instance: use the interface of the outer operation
                    final String serverInterfaceName = getOuterOperation()
                            .getClientServerInterface() != null ? getOuterOperation()
                            .getClientServerInterface().getShortName() : "";
                    serverErrCodeVariable = getErrorCodeVariable(serverInterfaceName, serverAppError);
                }

                mapServerErrorCodeVariables.put(serverAppError, serverErrCodeVariable);

                final ApplicationError clientAppError = applicationErrorsMap.get(serverAppError);

                // Server errors mapped to E_OK get no case of their own; they fall into the
                // default branch, which writes RTE_E_OK, so only non-OK mappings need explicit
                // cases.
                if (!ApplicationError.E_OK.equals(clientAppError)) {
                    switchCaseBlock.comment(serverErrCodeVariable.getName());
                    final CaseStatement caseStatement = switchCaseBlock
                            .addCase(CPrimitiveValue.unsignedValue(serverAppError.getErrorCode()));
                    caseStatement.comment(getErrorCodeVariable(this, clientAppError).getName());
                    caseStatement.appendsn(dest.assignValue(CPrimitiveValue
                            .unsignedValue(clientAppError.getErrorCode())));
                }
            }
            // note: unmapped server error codes are translated to RTE_E_OK in the default case

            // collect the server errors that are mapped to E_OK
            final LinkedHashSet<ApplicationError> unmappedServerAppErrors = serverAppErrors.stream()
                    .filter(sErr -> applicationErrorsMap.get(sErr).equals(ApplicationError.E_OK))
                    .collect(Collectors.toCollection(LinkedHashSet::new));

            // construct list of names and codes of all unmapped server errors for the generated comment
            StringBuilder errorNamesSBuffer = new StringBuilder();
            // Each entry adds the name and numeric code separated by spaces, for example
            // "RTE_E_If_Busy 3 " for every server error that is mapped to E_OK.
            for (ApplicationError unmappedServerAppError : unmappedServerAppErrors) {

                // retrieve error code name
                errorNamesSBuffer.append(mapServerErrorCodeVariables.get(unmappedServerAppError).getName());
                errorNamesSBuffer.append(" ");
                // append also the server error code value
                errorNamesSBuffer.append(unmappedServerAppError.getErrorCode());
                errorNamesSBuffer.append(" ");
            }
            // default case of the switch statement
            CStatements defaultBlock = switchCaseBlock.addDefault();
            // The assignment to RTE_E_OK is only emitted when at least one server error is mapped
            // to E_OK; otherwise the default case leaves the status unchanged.
            if (!unmappedServerAppErrors.isEmpty()) {
                defaultBlock
                        .comment("Unmapped error code found. Translate server error code to RTE_E_OK");
                defaultBlock.comment(errorNamesSBuffer.toString());
                defaultBlock.appendsn(dest.assignValue(IRteErrorCodes.RTE_E_OK));
            } else {
                defaultBlock.comment("Do nothing.");
            }

        }
    }

    /**
     * Retrieves the global variable of given operation instance, application error argument instance.
     *
     * @param oi
     *            The r operation instance or the p operation instance holding the application errors.
     * @param appError
     *            The application errors whose mapped error code variable should be returned.
     * @return Returns variable containing corresponding error code variable of application error.
     */
    private CVariable getErrorCodeVariable(AbstractOperationInstance<?, ?> oi, ApplicationError appError) {
        Assert.assertType("Parent port instance is not of type AbstractSwcPortInstance", oi.getPortInstance(),
                AbstractSwcPortInstance.class);

        return getErrorCodeVariable(((AbstractSwcPortInstance) oi.getPortInstance()).getInterface().getShortName(),
                appError);
    }

    /**
     * Retrieves the global variable of given interface name and application error argument instance.
     *
     * @param interfaceName
     *            Name of the corresponding interface.
     * @param appError
     *            The application errors whose mapped error code variable should be returned.
     * @return Returns variable containing corresponding error code variable of application error.
     */
    private CVariable getErrorCodeVariable(String interfaceName, ApplicationError appError) {
        // The generated constant name is "RTE_E_" plus interface short name plus "_" plus error
        // name, so interface "If" and error "Busy" with code 3 give RTE_E_If_Busy, a uint8
        // initialised to 3.
        return new CPrimitiveVariable(ImplementationDataTypes.getInstance().getUint8(), "RTE_E_"
                + interfaceName + "_" + appError.getName(), CPrimitiveValue
                .unsignedValue(appError.getErrorCode()), null, null
        );
    }

    /**
     * Returns true if the operation invocation can be mapped using the macro-to-function name only mapping:
     * the client has application errors, the server port defines no port argument values and the
     * arguments need no reordering.
     *
     * @return boolean
     */
    public boolean isMacroToFunctionNameOnlyMapping() {

        // Requires a connected operation instance; getConnectedOperationInstance() returning null
        // here raises a NullPointerException.
        return
        // client call has application errors
        (getApplicationErrors().size() > 0)
        // but no port argument values are defined on the server port
                && (getConnectedOperationInstance().getPortInstance().getPortArgumentValues()
                        .size() == 0)
                // additionally the arguments need no reordering
                && (!requiresArgumentReordering());
    }

    /**
     * Returns true if the r and p operation instances is connected and the order of r operation argument instances
     * and the order of p operation argument instances has a different ordering with respect to the
     * r to p operation argument instance mappings.
     *
     * @return true if different ordering in argument instances is configured.
     */
    private boolean requiresArgumentReordering() {
        final POperationInstance poi = getConnectedOperationInstance();
        if (poi != null) {
            Iterator<RArgumentInstance> rArgIter = getArguments().iterator();
            for (PArgumentInstance pArg : poi.getArguments()) {
                // The iterator walks the client arguments in their own order while the loop walks
                // the server arguments; any position where the server argument's connected client
                // argument differs from the client argument at the same position means reordering
                // is needed. This assumes the client has at least as many arguments as the server,
                // otherwise next() throws NoSuchElementException.
                if (pArg.getConnectedRArgumentInstanceOfROperationInstance(this) != rArgIter.next()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Generates a direct call of the server runnable of the connected p operation instance.
     * Port argument values and the arguments of the client function are passed to the server,
     * and the server return value is translated into the client error codes.
     *
     * @param statements
     *            block to which the call is added
     * @param transformerErrorArgForDirectCall
     *            transformer error argument appended to the call, may be null
     */
    public void generateServerExecutableCallDirect(CBlock statements,
            XfrmErrorVariable transformerErrorArgForDirectCall
    ) {
        final POperationInstance poi = getConnectedOperationInstance();

        final java.util.List<ICValue> argumentList = new ArrayList<>();

        // Port argument values come first in the server call, followed by the operation arguments
        // in server order, then the optional transformer error argument.
        for (PortArgumentValue pav : poi.getPortInstance()
                .getPortArgumentValues()) {
            GeneralHelpers.nullSafeAdd(argumentList, pav.getValue());
        }

        // arguments of server call
        for (PArgumentInstance serverArgument : poi.getArguments()) {
            // get scalar argument name
            final Argument sourceArgument = AbstractExplicitCSAPIFunction
                    .getFunctionArgument(serverArgument.getConnectedRArgumentInstanceOfROperationInstance(this),
                            statements.getFunctionBlock());

            // Server arguments are looked up through their connected client argument, so the
            // client function's parameters are passed in server order even if the client declares
            // them differently.
            GeneralHelpers.nullSafeAdd(argumentList, sourceArgument.getCVariable());
        }

        if (transformerErrorArgForDirectCall != null) {
            argumentList.add(transformerErrorArgForDirectCall);
        }

        // perform runnable call
        final RunnableInstance serverRunnable = poi.getDirectCallExecutableInstance();
        // generate the reset statement for the illegal invocation flag, which must be reset at the end of
        // the server function call
        final CStatements detIllegalInvocationResetStmt = DetHelpers.generateIllegalInvocationDirectCall(statements,
                getCallTasks(),
                serverRunnable, SwcOperationInvokedEventInstance.class, this.getPartition());

        // status has to be declared if return value is required
        CVariable returnVariable = null;
        // The Rte_Status local exists only when the server returns a status; otherwise null is
        // passed and the error translation switches on null.
        if (poi.isStatusRequired()) {
            returnVariable = ImplementationDataTypes.getInstance().getStdReturnType()
                    .createCVariable("Rte_Status", null, CScope.LOCAL);
        }

        serverRunnable.generateServerExecutableCall(statements, poi.getDirectCallEventMapping(),
                returnVariable, argumentList, poi.getExecutableActivationReason());

        // generate error translation for direct calls
        generateServerToClientErrorTranslation(statements, returnVariable);

        // Finally, generate reset statement for the illegal invocation flag
        statements.appendsn(detIllegalInvocationResetStmt);
    }

    /**
     * @return the m_callSignalSerializer
     */
    public CSSerializer getCallSignalSerializer() {
        return m_callSignalSerializer;
    }

    /**
     * @return the m_resultSignalDeserializer
     */
    public CSDeserializer getResultSignalDeserializer() {
        return m_resultSignalDeserializer;
    }

    /**
     * maps both send and reply signals to this operation instance
     *
     * @param comCallSignal
     *            the SignalContainer for the call
     * @param comReceiveSignal
     *            similar to comCallSignal for the receive-signal.
     */
    @Override
    public void mapSignals(SignalContainer comCallSignal, SignalContainer comReceiveSignal) {

        // add the call signal to its partition
        m_callSignal = comCallSignal.getPartition().addOrGetSendSignal(comCallSignal);
        // assign the transformer chain
        m_callSignal.setTransformerChain(comCallSignal.getTransformerChain());
        // register this instance at the signal; its position there is its client id on the signal
        m_callSignal.addROperationInstance(this);
        setInterEcuClientId(new ArrayList<>(m_callSignal.getROperationInstances()).indexOf(this));
        // create the serializer transformers
        m_callSignalSerializer = comCallSignal.getTransformerChain().createChainedTransformers(this, m_callSignal);

        // The serializer's COM interfacing transformer must know the send signal, so this runs
        // after the chain is created for that signal.
        m_callSignalSerializer.getComInterfacingTransformer().addSendSignal(m_callSignal);

        // add the return signal similar to the call_signal case
        ReceiveSignal resultSignal = comReceiveSignal.getPartition().addOrGetReceiveSignal(comReceiveSignal);
        // assign to member
        m_resultSignal = resultSignal;
        // assign the transformer chain
        m_resultSignal.setTransformerChain(comReceiveSignal.getTransformerChain());
        // register this instance at the signal
        m_resultSignal.addROperationInstance(this);

        // create the deserializer transformers
        m_resultSignalDeserializer = comReceiveSignal.getTransformerChain().createChainedInvTransformers(this);
    }

    /**
     * Rte_Call of a server on another ECU, from the partition of the call signal: marks the request
     * pending as the active request of the operation, serializes the IN and INOUT arguments with
     * the transaction handle (client id, sequence counter) and sends the call signal. A synchronous
     * call then waits until the callback of the result signal has written the result into the
     * request buffer and reads it from there.
     */
    public void generateCallInterEcu(final CStatements statements) {
        final CPrimitiveVariable status = getStatusVariable(statements.getFunctionBlock());
        final ClientDataStructureInstance clientInstance = getClientInstanceVariable(statements.getFunctionBlock());
        final ClientRequestDataInstance requestBuffer = clientInstance.getRequestBuffer();
        CBlock block = statements.blockify();
        if (getResultAPIFunction() != null) {
            // with a result API a new request is only accepted once the previous one has been read
            final IfBlock notReady = block.ifBlock(requestBuffer.getState().isNotEqualTo(IRteDefines.RTE_CLIENT_REQUEST_READY));
            notReady.appendsn(status.assignValue(getConstantProvider().getELimit()));
            block = notReady.elseBlock();
        }
        // cleared before sending, so only the result of this request ends the wait
        clearEvents(block);
        block.appendsn(getClientDataStructurePointer().assignValue(clientInstance.getReferencedBy()));
        block.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_PENDING));
        // a new sequence number, so a late result of an earlier request does not match
        block.appendsn(getSequenceCounter().increment());
        final TransactionHandleDataType.TransactionHandleInstance transactionHandle =
                TransactionHandleDataType.TransactionHandleInstance.createAndAddLocalVar(block);
        block.appendsn(transactionHandle.getClientId().assignValue(getInterEcuClientId()));
        block.appendsn(transactionHandle.getSequenceCounter().assignValue(getSequenceCounter()));
        final AbstractStdTransformer comInterfacingTransformer = getCallSignalSerializer().getComInterfacingTransformer();
        final CVariable bufferVar = comInterfacingTransformer.getBufferVar(block);
        final CPrimitiveVariable bufferLengthVar = comInterfacingTransformer.getBufferLengthVar(block);
        getCallSignalSerializer().generateXfrmChainExecution(block, transactionHandle, null, getRequestArguments().values(), status, null, null);
        final IfBlock serializerNotHardError = block.ifBlock(status.isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
        ExternalSendGenerator.generateSendSignal(serializerNotHardError, getCallSignal(), bufferVar, bufferLengthVar, status, null, null);
        // a request that was not sent is not pending
        final IfBlock notSent = block.ifBlock(XfrmUtils.getIsStatusComStoppedOrHardErrorCondition(status));
        notSent.appendsn(getClientDataStructurePointer().assignValue(CNullPtrDefine.INSTANCE));
        notSent.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
        final ElseBlock sent = notSent.elseBlock();
        if (getCallAPIFunction() instanceof CallSynchronousAPIFunction) {
            setupTimeout(sent);
            final CBlock serverFinished = setupWaitPoint(sent, false, AbstractClient.CSApiFunction.CALL);
            generateReadArgumentsFromClientRequestBufferIntraPartition(serverFinished);
            if (requestBuffer.getStatus() != null) {
                serverFinished.appendsn(status.assignValue(requestBuffer.getStatus()));
                generateServerToClientErrorTranslation(serverFinished, status);
            }
            serverFinished.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
            serverFinished.appendsn(getClientDataStructurePointer().assignValue(CNullPtrDefine.INSTANCE));
        } else {
            setupTimeoutAlarm(sent, clientInstance);
        }
    }

    public CPrimitiveValue getInterEcuClientId() {
        return m_interEcuClientId;
    }

    /**
     * Sets the id allocation for inter EcuC calls within CSSender and CSReceiver Transformers.
     *
     * @param clientId
     *            corresponds to the id of this client
     */
    public void setInterEcuClientId(long clientId) {
        // Stored as an unsigned C value so transformers can emit it directly as the client
        // identifier of inter-ECU requests.
        m_interEcuClientId = CPrimitiveValue.unsignedValue(clientId);
    }

    /**
     * @return the callSignal
     */
    public SendSignal getCallSignal() {
        return m_callSignal;
    }

    /**
     * @return the lastCallSignalTransformer
     */
    public AbstractStdTransformer getLastCallSigTransformer() {
        // Valid only after mapSignals has created the serializer; before that this throws a
        // NullPointerException.
        return getCallSignalSerializer().getComInterfacingTransformer();
    }

    /**
     * @return the m_resultSignal
     */
    @Override
    public ReceiveSignal getResultSignal() {
        return m_resultSignal;
    }

    /**
     * @return true if a result signal is mapped to this instance.
     */
    @Override
    public boolean isInterEcuCall() {
        // A call counts as inter-ECU exactly when mapSignals has assigned a result signal.
        return (getResultSignal() != null);
    }

    /**
     * Delegate parameter to local variable m_requestSequenceNumber.
     *
     * @param seqCounter
     *            of type CPrimitiveVariable
     */
    public void setSequenceCounter(CPrimitiveVariable seqCounter) {
        m_requestSequenceNumber = seqCounter;
    }

    /**
     * @return m_requestSequenceNumber
     */
    public CPrimitiveVariable getSequenceCounter() {
        return m_requestSequenceNumber;
    }

    /**
     * @return Arguments for a XFRM function for signal serialisation
     */
    @Override
    public Arguments getXfrmFunctionArguments() {
        final Arguments result = new Arguments();
        for (AbstractArgumentInstance<?> arg : getArgInstsOrderedByMappings(EnumSet.of(
                ArgumentDirectionType.IN,
                ArgumentDirectionType.INOUT))) {
            // IN and INOUT arguments are both serialized with the request, so both are passed to
            // the serializer as IN, in mapping order.
            result.add(new Argument(arg.getDataTypesOfOuterPort(), arg.getName(), ArgumentDirectionType.IN));
        }
        return result;
    }

    /**
     * @return Arguments for a XFRM Inv Function (signal deserialisation)
     */
    @Override
    public Arguments getXfrmInvFunctionArguments() {

        final Arguments result = new Arguments();
        for (AbstractArgumentInstance<?> arg : getArgInstsOrderedByMappings(EnumSet.of(
                ArgumentDirectionType.INOUT,
                ArgumentDirectionType.OUT))) {
            // INOUT and OUT arguments come back in the response, so both are written by the
            // deserializer and declared OUT.
            result.add(new Argument(arg.getDataTypesOfOuterPort(), arg.getName(), ArgumentDirectionType.OUT));
        }
        return result;
    }

    public Collection<? extends AbstractExecutableInstance> getProducerExecutables() {
        if (getCallAPIFunction() != null) {
            return Collections.unmodifiableSet(getCallAPIFunction().getExecutables());
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * The call to the serializing transformer function of the client never takes a return value argument.
     */
    @Override
    public boolean isReturnValueArgForXfrmCallRequired(SendSignal sendSignal) {
        return false;
    }

    /**
     * Implies that a return value argument is required to signalize deserialization errors.
     */
    @Override
    public boolean isReturnValueArgForInvXfrmCallRequired() {
        return isStatusRequired();
    }

    @Override
    public int getNumberOfClients() {
        if (isInterEcuCall()) {
            // For inter-ECU calls every client sharing the call signal counts, not only the local
            // ones.
            return getCallSignal().getROperationInstances().size();
        } else {
            return super.getNumberOfClients();
        }
    }

    @Override
    protected IConstantProvider getConstantProvider() {
        return RteConstantProvider.getInstance();
    }

    @Override
    protected StateIPChannel getPartitionStateIPChannel() {
        return getServerPartition().getRtePartitionStateIPChannel();
    }

    @Override
    protected IfBlock getNewPartitionActiveBlock(CFunctionBlock function) {
        return new RtePartitionIfActiveBlock(function, getPartition());
    }

    @Override
    protected void generateServerReturnValueAssignment(final CStatements statements,
            final ClientRequestDataInstance requestBuffer) {
        generateServerReturnValueAssignment(statements, requestBuffer.getStatus());
    }

    @Override
    protected void generateServerReturnValueAssignment(final CStatements statements,
            final CVariable serverExeRetVal) {
        // the server return value is forwarded to the status variable of the caller
        statements.appendsn(getStatusVariable(statements.getFunctionBlock()).assignValue(serverExeRetVal));
    }

    @Override
    public Partition getComPartition() {
        // Null for local calls, so isOnComPartition is true for a local call only when
        // getPartition also returns null.
        return isInterEcuCall() ? getResultSignal().getPartition() : null;
    }

    /**
     * @return True if the client is mapped to the com partition.
     */
    public boolean isOnComPartition() {
        return getPartition() == getComPartition();
    }

    @Override
    protected EventType getRequiredEventType() {
        return EventType.RTE;
    }

    @Override
    public boolean isStatusRequired() {
        // when the call signal has an autonomous error reaction, return value is always necessary
        if ((getCallSignal() != null) && (getCallSignal().hasAutonomousErrorReaction())) {
            return true;
        }

        return super.isStatusRequired();
    }

}
