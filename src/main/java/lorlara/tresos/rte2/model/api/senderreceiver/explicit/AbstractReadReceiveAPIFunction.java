package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.types.AbstractDataAccessRequest;
import lorlara.tresos.rte2.helpers.types.ReceiveReadRequest;
import lorlara.tresos.rte2.helpers.types.RteReceiveReadRequest;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.AbstractImplicitSRAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.conversion.DataPrototypeTexttableMapping;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.IExecutableContainer;
import lorlara.tresos.rte2.model.os.TaskFunction;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.preprocessor.BufferQueueIPChannelAllocator;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public abstract class AbstractReadReceiveAPIFunction extends AbstractExplicitSRAPIFunction {
    /**
     * <p>
     * This constructor registers this API at the given rvdi
     * via setReadReceiveAPI(this)
     * </p>
     * 
     * @param swci       the software component instance.
     * @param name       the name.
     * @param rvdi       the reference rvdi.
     */
    public AbstractReadReceiveAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
        super(swci, name, rvdi);
        // Registration happens after the superclass constructor so the rvdi sees a fully built API
        // object.
        rvdi.setReadReceiveAPI(this);
    }

    protected XfrmErrorVariable m_transformerError = null;

    /**
     * @return the rvdi.
     */
    @Override
    public RVariableDataInstance getVariableDataInstance() {
        return (RVariableDataInstance)super.getVariableDataInstance();
    }

    @Override
    public Arguments getInternalArguments() {
        Arguments arguments = new Arguments();
    
        // <data> : API specific
        arguments.add(new Argument(getVariableDataInstance().getDataTypes(), "data", ArgumentDirectionType.OUT));
    
        // The transformer error field is set as a side effect of building the arguments, so it
        // stays null until this method has run.
        m_transformerError = XfrmUtils.addTransformerErrorArgument(arguments, getPortInstance());
    
        return arguments;
    }

    /**
     * Create / update request properties based on implicit read / write requests
     *
     * @param requestsWithProperties request properties map that will be modified / completed
     * @param readRequest implicit read / write request
     * @param event event instance
     * @param mddCondition mode disabling dependencies condition
     */
    private static void addImplicitReadWriteCondition(Map<RteReceiveReadRequest, RequestProperties> requestsWithProperties,
            RteReceiveReadRequest readRequest, AbstractEventInstance event, ICBoolean mddCondition) {
        RequestProperties requestProperties = requestsWithProperties.computeIfAbsent(readRequest,
                ctor -> new RequestProperties());
        requestProperties.execConditions.add(event.getExecutionCondition());
        requestProperties.mddConditions.add(mddCondition);
    }

    /**
     * Generated condition tree helper class
     */
    private static class ConditionElement {
        //!< sub-condition tree
        public Map<ICBoolean, ConditionElement> subConditions = new LinkedHashMap<>();
        //!< implicit accesses to be generated under the condition
        public Set<RteReceiveReadRequest> requests = new LinkedHashSet<>();
    }

    /**
     * Implicit Request helper class
     */
    private static class RequestProperties {
        public Set<ICBoolean> execConditions = new LinkedHashSet<>();
        public Set<ICBoolean> mddConditions = new LinkedHashSet<>();
    }

    /**
     * Generate the implicit read accesses of the runnables mapped to the given task: copies data from
     * receive buffer / IPChannel / parameter buffer into the DataHandleBuffers of implicitly read ports.
     * It also collects DataHandleBuffers of implicitly written sender ports that must be initialized
     * from a global buffer.
     *
     * @param osTask the task whose event instances are processed
     * @param block <code>CFunctionBlock</code> where demanded local variables are added.
     * @return generated <code>CStatements</code>
     */
    public static CStatements generateReadAccesses(IExecutableContainer osTask, CFunctionBlock block) {
        final Set<RteReceiveReadRequest> requestsWithoutConditions = new LinkedHashSet<>();
        Map<ICBoolean, ConditionElement> requestsByConditions = new LinkedHashMap<>();
        Map<RteReceiveReadRequest, RequestProperties> requestsWithProperties = new LinkedHashMap<>();

        // for all RTE Events within osTask
        for(AbstractEventInstance event : osTask.getEventInstances()) {
            // event mode disabling dependencies
            ICBoolean mddCondition = event.generateModeDisablingDependCondition(osTask);
            
            // get mapping to runnables and RIP fill functions
            for(TaskEventMapping mapping : event.getMappings()) {
                // skip RIP fill mappings
                if(mapping.getRipsFillRoutine() != null) {
                    continue;
                }

                AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();

                // Collect all implicit read requests, for each ReadApi generate copy from receiveBuffer/IPChannel
                for(Map.Entry<IReadAPIFunction, AbstractExecutableInstance> entry : executableInstance.collectAPIsForCallingContext(IReadAPIFunction.class).entrySet()) {

                    IReadAPIFunction readAPI = entry.getKey();
                    if(readAPI.isCopyFromReceiveBufferOrIPChannelOrParameterBufferRequired()) {
                        DataHandleVariable dhv = readAPI.getDataHandleBuffer();

                        // Only the first coherency group is used, so a request belongs to at most
                        // one group; null means no coherency group.
                        Set<CoherencyGroup> coherencyGroups = readAPI.getCoherencyGroups((RunnableInstance) entry.getValue());
                        RteReceiveReadRequest readRequest = new RteReceiveReadRequest(readAPI.getVariableDataInstance(),
                                dhv.getValue(), dhv.getStatus(), readAPI.isNoInterruptLockingRequired(),
                                coherencyGroups == null ? null : coherencyGroups.iterator().next());
                        // The same request from several events or runnables merges into one map
                        // entry, since the map keys on the request.
                        addImplicitReadWriteCondition(requestsWithProperties, readRequest, event, mddCondition);
                    }
                }

                // check all implicit WriteAPIs whose DataHandleBuffer must be initialized from a global buffer
                for(Map.Entry<IWriteAPIFunction, AbstractExecutableInstance> entry : executableInstance.collectAPIsForCallingContext(IWriteAPIFunction.class).entrySet()) {
                    IWriteAPIFunction implicitWriteAPI = entry.getKey();
                    // Write APIs whose DataHandleBuffer needs no initialization for this event
                    // produce no read.
                    if(!implicitWriteAPI.isDHBInitializationRequiredForTheEvent(event)) {
                        continue;
                    }

                    PVariableDataInstance pdi = implicitWriteAPI.getVariableDataInstance();
                    DataHandleVariable buffer = implicitWriteAPI.getDataHandleBuffer();
                    // if the variable is not connected then there is no need for the DataHandleBuffer
                    if (!pdi.isConnected() || buffer == null) {
                        continue;
                    }

                    Set<CoherencyGroup> coherencyGroups = implicitWriteAPI.getCoherencyGroups((RunnableInstance) entry.getValue());
                    final RVariableDataInstance rvdiToInitDHB = implicitWriteAPI.getRVDIToInitDHBFromGlobalBuffer();
                    if(rvdiToInitDHB != null) {
                        RteReceiveReadRequest readRequest = new RteReceiveReadRequest(rvdiToInitDHB,
                                buffer.getValue(), buffer.getStatus(), implicitWriteAPI.isNoInterruptLockingRequired(),
                                coherencyGroups == null ? null : coherencyGroups.iterator().next());
                        addImplicitReadWriteCondition(requestsWithProperties, readRequest, event, mddCondition);
                    }
                }
            }
        }

        for (final RteReceiveReadRequest request : requestsWithProperties.keySet()) {
            RequestProperties requestProperties = requestsWithProperties.get(request);

            // A null condition among the collected ones means at least one event needs the read
            // unconditionally, so ORing would be wrong and the request is emitted without that
            // condition level.
            boolean needExecConditions = !requestProperties.execConditions.contains(null);
            boolean needMddConditions = !requestProperties.mddConditions.contains(null);
            if (needExecConditions) {
                // Requests reached through several events are read once under the OR of their
                // event conditions, e.g. ev1 and ev2 give (ev1 || ev2).
                ICBoolean execCondition = ICBoolean.getORedConditions(requestProperties.execConditions);
                ConditionElement execCondElem = requestsByConditions.computeIfAbsent(execCondition,
                        ctor -> new ConditionElement());
                // Mode-disabling conditions nest inside the execution condition, giving at most
                // two if levels per request.
                if (needMddConditions) {
                    ICBoolean mddCondition = ICBoolean.getORedConditions(requestProperties.mddConditions);
                    ConditionElement mddCondElem = execCondElem.subConditions.computeIfAbsent(mddCondition,
                            ctor -> new ConditionElement());
                    mddCondElem.requests.add(request);
                } else {
                    execCondElem.requests.add(request);
                }
            } else if (needMddConditions) {
                ICBoolean mddCondition = ICBoolean.getORedConditions(requestProperties.mddConditions);
                ConditionElement mddCondElem = requestsByConditions.computeIfAbsent(mddCondition,
                        ctor -> new ConditionElement());
                mddCondElem.requests.add(request);
            } else {
                requestsWithoutConditions.add(request);
            }
        }

        CStatements output = new CStatements();
        // The block is created only when there is at least one request, so tasks without implicit
        // reads get no comment block.
        if (requestsWithoutConditions.size() > 0 || requestsByConditions.size() > 0) {
            CBlock implicitReadAccessesBlock = output.block();
            implicitReadAccessesBlock.setPreBlockComment("Implicit Read Accesses");
            implicitReadAccessesBlock.setGenerateIfEmpty(false);
            implicitReadAccessesBlock.appendsn(generateRead(osTask, block, requestsWithoutConditions,
                    null, true, implicitReadAccessesBlock));
            implicitReadAccessesBlock.appendln();
            for (final ICBoolean condition : requestsByConditions.keySet()) {
                ConditionElement condElem = requestsByConditions.get(condition);
                IfBlock ifBlock = implicitReadAccessesBlock.ifBlock(condition);
                ifBlock.setGenerateIfEmpty(false);
                // Each if block is suppressed when empty, so a condition with only sub-conditions
                // still produces just the nested ifs.
                if (condElem.requests.size() > 0) {
                    ifBlock.appendsn(generateRead(osTask, block, condElem.requests,
                            null, true, implicitReadAccessesBlock));
                }
                for (final ICBoolean subCondition : condElem.subConditions.keySet()) {
                    ConditionElement subCondElem = condElem.subConditions.get(subCondition);
                    IfBlock subIfBlock = ifBlock.ifBlock(subCondition);
                    subIfBlock.setGenerateIfEmpty(false);
                    if (subCondElem.requests.size() > 0) {
                        subIfBlock.appendsn(generateRead(osTask, block, subCondElem.requests,
                                null, true, implicitReadAccessesBlock));
                    }
                }
            }
        }
        return output;
    }

    /**
     * Generate read accesses for the given requests:
     *  - NvRAM blocks,
     *  - direct reads from Com signals / signal groups,
     *  - IPChannels,
     *  - ReceiveBuffers -> clear IsUpdated flag + buffer copy.
     *
     * @param context calling context where the generated code is (we use it for getting IPSenderId when needed)
     * @param function the function where demanded local variables are added
     * @param readRequests list of all DataHandleBuffers (ReceiveBuffers/IPChannels/...) to be copied into context
     * @param transformerError transformer error in function's argument or null if function is task
     * @param groupIPChannelsByDC true if IPChannel signals can be grouped by DataConsistency
     * @param implicitReadAccessesBlock BSW block `Implicit Read Accesses`
     * @return generated <code>CStatements</code>
     */
    protected static CStatements generateRead(ICallingContext context, CFunctionBlock function,
            final Set<RteReceiveReadRequest> readRequests, XfrmErrorVariable transformerError,
            boolean groupIPChannelsByDC, final CBlock implicitReadAccessesBlock) {
        CStatements output = new CStatements(function);
        CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(output);

        // use LinkedHashMap for preserving the model read request order
        LinkedHashMap<Optional<CoherencyGroup>, Set<RteReceiveReadRequest>> readRequestsByCG = readRequests.stream()
                .collect(Collectors.groupingBy(e -> Optional.ofNullable(e.coherencyGroup), LinkedHashMap::new,
                        Collectors.mapping(Function.identity(), Collectors.toCollection(LinkedHashSet::new))));

        // generate read requests for individual coherency groups
        for (Set<RteReceiveReadRequest> groupedReadRequests : readRequestsByCG.values()) {
            // All requests in a set share one coherency group, so the first one gives it.
            CoherencyGroup coherencyGroup = groupedReadRequests.iterator().next().coherencyGroup;

            List<ReceiveReadRequest.IPReceiveReadRequest> ipReadReqs = groupedReadRequests.stream()
                    .flatMap(req -> req.getIPAccessReqs().stream()).collect(Collectors.toList());
            List<RteReceiveReadRequest.BufferReadRequest> bufReadReqs = groupedReadRequests.stream()
                    .flatMap(req -> req.getBufAccessReqs().stream()).collect(Collectors.toList());

            // nv-ram read requests
            groupedReadRequests.forEach(req -> generateReadNvRamBlock(output, criticalSection, req,
                    transformerError, implicitReadAccessesBlock));

            // A coherency group takes all its IP and buffer reads under its shared locks at once,
            // so these reads are not grouped by lock info below and get no own locks.
            if (coherencyGroup != null) {
                CStatements cgStatements = coherencyGroup.getSharedLocks(output, criticalSection,
                        ipReadReqs, bufReadReqs, false);
                generateIPReads(context, transformerError, ipReadReqs, cgStatements, false);
                bufReadReqs.stream().forEachOrdered(req ->
                        generateClearIsUpdatedFlagAndReadBuffer(cgStatements, req, transformerError));
            } else {
                // Direct reads from Com signals
                generateDirectReadsFromComSignals(groupedReadRequests, output);
                generateDirectReadsFromComSignalGroups(groupedReadRequests, output);

                // Grouped: one lock block per IPChannel lock group
                // Not grouped: each IPChannel read generates its own locks
                if (groupIPChannelsByDC) {
                    Map<AbstractIPChannel.IPChannelLockInfo, Collection<ReceiveReadRequest.IPReceiveReadRequest>> ipReadReqGroups = AbstractImplicitSRAPIFunction.createIPChannelAccessGroups(ipReadReqs, context, false);
                    for (Map.Entry<AbstractIPChannel.IPChannelLockInfo, Collection<ReceiveReadRequest.IPReceiveReadRequest>> ipReadReqGroup : ipReadReqGroups.entrySet()) {
                        generateIPReads(context, transformerError, ipReadReqGroup.getValue(),
                                ipReadReqGroup.getKey().generate(output), false);
                    }
                } else {
                    // Without grouping each IP read creates its own locks, which is why
                    // generateLocks is true only here.
                    generateIPReads(context, transformerError, ipReadReqs, output, true);
                }

                Map<AbstractDataAccessRequest.ReceiveBufferLockInfo, Collection<RteReceiveReadRequest.BufferReadRequest>> bufReadReqGroups = AbstractImplicitSRAPIFunction.createReceiveBufferAccessGroups(bufReadReqs);
                for (Map.Entry<AbstractDataAccessRequest.ReceiveBufferLockInfo, Collection<RteReceiveReadRequest.BufferReadRequest>> bufReadReqGroup : bufReadReqGroups.entrySet()) {
                    CStatements criticalSectionBlock = bufReadReqGroup.getKey().generate(output);
                    for (RteReceiveReadRequest.BufferReadRequest bufferReadRequest : bufReadReqGroup.getValue()) {
                        generateClearIsUpdatedFlagAndReadBuffer(criticalSectionBlock, bufferReadRequest, transformerError);
                    }
                }
            }
        }

        return output;
    }

    /**
     * Generate APIs for direct access to Com signals (signal value is on the bus -> Com_ReceiveSignal)
     *
     * @param requests read requests; only those read directly from Com signals are handled
     * @param output generated <code>CStatements</code>
     */
    private static void generateDirectReadsFromComSignals(Set<RteReceiveReadRequest> requests, CStatements output) {
        for (RteReceiveReadRequest req : requests) {
            RVariableDataInstance rvdi = req.getVdi();
            // Only receivers read directly from Com with at least one intra-partition signal are
            // handled; only the first signal is read.
            if (!rvdi.isDirectlyReadFromCom() || rvdi.getIntraPartitionReceiveSignals().size() <= 0) {
                continue;
            }

            ReceiveSignal signal = rvdi.getIntraPartitionReceiveSignals().iterator().next();
            CVariable dest = req.data;
            AbstractImplementationDataType signalType = signal.getBufferType(dest.getDataType());
            CVariable internalBuffer = signalType.createCVariable("Rte_InternalBuffer_" + signalType.getName(), null,
                    CScope.LOCAL);
            CStatements signalAccessBlock = OsAPI.criticalResourceBlock(output, signal.getOsResource());
            ConversionFormula formula = signal.getNetworkRepresentationFormula(rvdi, internalBuffer, dest, new VariableDescriptor(dest));
            // With a network representation formula the signal is received into a local internal
            // buffer and converted into the destination; without one it is received straight into
            // the destination.
            if (formula != null) {
                output.getFunctionBlock().addLocalVariable(internalBuffer);
                signalAccessBlock.appendsn(signal.generateCall(internalBuffer));
                formula.generateNetworkConversion(signalAccessBlock, internalBuffer, dest, null, rvdi);
            } else {
                signalAccessBlock.appendsn(signal.generateCall(dest));
            }
        }
    }

    /**
     * Generate APIs for direct access to Com signal groups,
     *
     * @param requests read requests; only those read directly from Com signal groups are handled
     * @param output generated <code>CStatements</code>
     */
    private static void generateDirectReadsFromComSignalGroups(Set<RteReceiveReadRequest> requests, CStatements output) {
        for (RteReceiveReadRequest req : requests) {
            RVariableDataInstance rvdi = req.getVdi();
            if (!rvdi.isDirectlyReadFromCom() || rvdi.getIntraPartitionReceiveSignalGroupMappings().size() <= 0) {
                continue;
            }

            ReceiveSignalGroupMapping receiveSignalGroupMapping = rvdi.getIntraPartitionReceiveSignalGroupMappings().iterator().next();
            ReceiveSignalGroup signalGroup = receiveSignalGroupMapping.getSignalGroup();

            CStatements signalGroupAccessBlock = OsAPI.criticalResourceBlock(output, signalGroup.getOsResource());
            signalGroupAccessBlock.appendsn(signalGroup.generateCall());
            // The destination takes the application data type of the mapped data instance before
            // the shadow signals are received into it.
            req.data.setApplDataType(receiveSignalGroupMapping.getVariableDataInstance().getApplicationDataType());
            receiveSignalGroupMapping.generateReceiveShadowSignalsCall(signalGroupAccessBlock, req.data);
        }
    }

    /**
     * Generate reads from inter processor messaging plus copy to context buffer (may be DataHandleBuffer, parameter or
     * ReceiveBuffer). For channels handled by IPSenderId it also prioritizes serializer errors and assigns the
     * transformer error argument.
     *
     * @param context calling context where code is generated (we use it to get IPSenderId of the context when needed)
     * @param transformerError transformer error argument or null
     * @param ipReadReqs list of IP channel read requests to be performed
     * @param statements the statements where the code is added
     * @param generateLocks true if OS critical section shall be generated if needed or false if waiting for someone else
     */
    private static void generateIPReads(ICallingContext context, XfrmErrorVariable transformerError,
            Collection<ReceiveReadRequest.IPReceiveReadRequest> ipReadReqs, CStatements statements, boolean generateLocks) {
        for (final ReceiveReadRequest.IPReceiveReadRequest request : ipReadReqs) {
            final CPrimitiveVariable status = request.getStatus();
            VariableDataIPChannel variableIPChannel = request.ipChn;

            for (IsUpdatedIPChannel isUpdatedIPChannel: variableIPChannel.getIsUpdatedIPChannels()) {
                // Only the IsUpdated channel feeding this receiver is cleared to FALSE as part of
                // the read.
                if(request.getRvdi().equals(isUpdatedIPChannel.getDestRVariableDataInstance())) {
                    isUpdatedIPChannel.generateIPSendWrite(context, statements, status, generateLocks,
                            new ICValue[] {CDefine.FALSE});
                }
            }

            // generate status receive read
            if(variableIPChannel.getStatusChannel() != null && status != null) {
                variableIPChannel.getStatusChannel().generateIPReceiveRead(context, statements, null,
                        generateLocks,
                        new CVariable[] { status });
            }

            // generate variable data receive read
            generateIPReceiveRead(context, statements, request.getData(), null, variableIPChannel, generateLocks);

            // Serializer error prioritization applies only inside task functions, where the local
            // error variable exists; the argument assignment is emitted for every sender-id
            // channel and is a no-op without an argument.
            if (variableIPChannel.getChannelsHandledByIPSenderId().size() > 0) {
                if (statements.getFunctionBlock() instanceof TaskFunction) {
                    XfrmUtils.generateSerializerErrorPrioritization(context, statements,
                            XfrmUtils.getErrorVariable(statements.getFunctionBlock()), status, null, null,
                            IRteErrorCodes.RTE_E_MAX_AGE_EXCEEDED,
                            ((RVariableDataInstance) request.getRvdi()).getXfrmHigherPriorityErrorCode());
                }
                XfrmUtils.generateTransformerErrorArgAssignment(transformerError, statements);
            }
        }
    }

    /**
     * Generate IP read.
     *
     * @param context   calling context where code is generated (we use it to get IPSenderId of the context when needed)
     * @param output    the output <code>CodeBlock</code>.
     * @param dest      The <code>CVariable</code> destination.
     * @param statusVariable The status variable to be updated. May be null if status is not expected.
     * @param variableIPChannel The IPChannel to be used for IPC
     * @param generateLocks true if locks and conditions shall be checked during generating IPC code
     */
    public static void generateIPReceiveRead(ICallingContext context, final CStatements output, final CVariable dest, final CPrimitiveVariable statusVariable
    , VariableDataIPChannel variableIPChannel, boolean generateLocks) {
        Set<VariableDataIPChannel> channelsHandledByIPSenderId = variableIPChannel.getChannelsHandledByIPSenderId();
        if (channelsHandledByIPSenderId.isEmpty()) {
            variableIPChannel.generateIPReceiveRead(context, output, statusVariable, generateLocks, new CVariable[] { dest });
        } else {
            XfrmErrorVariable localXfrmErrorVar = XfrmUtils.getErrorVariable(output.getFunctionBlock());
            XfrmUtils.generateXfrmErrorResetInTask(output, localXfrmErrorVar);
            CVariable ipSenderId = output.getFunctionBlock().addLocalVariable(
                    ImplementationDataTypes.getInstance().getUint16(),
                    "Rte_IPSenderId",
                    CPrimitiveValue.unsignedValue(BufferQueueIPChannelAllocator.LOCAL_SENDER_ID.getNumericalValue().intValue()));
            // The first read only fetches which sender delivered the data; for unqueued channels
            // its status is dropped because the per-sender reads below set the result.
            variableIPChannel.generateIPReceiveRead(context, output, (!variableIPChannel.isQueued()) ? null : statusVariable, generateLocks, new CVariable[]{ ipSenderId });

            SwitchCaseBlock switchSignalId = output.switchCaseBlock(ipSenderId);

            VariableDataIPChannel defaultLocalSender = null;

            InvSRXfrmChainFunc firstDeserializer = null;
            for (VariableDataIPChannel channelHandledByIPSenderId: channelsHandledByIPSenderId) {
                // The local sender is kept out of the switch cases and handled in the default
                // branch, after any deserializer fallback.
                if (channelHandledByIPSenderId.getIPSenderId() == BufferQueueIPChannelAllocator.LOCAL_SENDER_ID) {
                    defaultLocalSender = channelHandledByIPSenderId;
                    continue;
                }

                CaseStatement caseIPSenderId = switchSignalId.addCase(channelHandledByIPSenderId.getIPSenderId());

                InvSRXfrmChainFunc deserializer = channelHandledByIPSenderId.getInvSRXfrmChainFunc();
                if (firstDeserializer == null) {
                    firstDeserializer = deserializer;
                }
                if (deserializer != null) {
                    // rawValueLength starts at the full size of the raw data type, e.g. a 16-byte
                    // raw type gives 16, and the IP read may reduce it to the length actually
                    // received.
                    CVariable rawValue = caseIPSenderId.addLocalVariable(deserializer.getRawValue());
                    CVariable rawValueLength = caseIPSenderId.addLocalVariable(
                            ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(),
                            "rawValueLength",
                            CPrimitiveValue.unsignedValue(deserializer.getRawDataType().getSizeOf()));
                    channelHandledByIPSenderId.generateIPReceiveRead(context, caseIPSenderId, null, generateLocks, new CVariable[] { rawValue, rawValueLength });
                    caseIPSenderId.appendsn(localXfrmErrorVar.assignValue(deserializer.getFunctionPrototype().call(rawValue, rawValueLength, dest)));
                } else {
                    channelHandledByIPSenderId.generateIPReceiveRead(context, caseIPSenderId, null, generateLocks, new CVariable[] { dest });
                }
            }

            CStatements block = switchSignalId.addDefault();

            // firstDeserializer is only assigned inside the loop for non-local senders with a
            // deserializer; without such a sender it is still null here and no fallback call
            // is generated.
            if (firstDeserializer != null && firstDeserializer.isExecuteDespiteDataUnavailability()) {
                CStatements deserializerBlock = block;

                // For queued channels RTE_E_NO_DATA decides which branch sees the deserializer.
                // With the option set the deserializer runs unconditionally and the local-sender
                // read is placed under status != RTE_E_NO_DATA; otherwise the deserializer runs
                // only on RTE_E_NO_DATA and the local read goes to the else branch.
                if (variableIPChannel.isQueued()) {
                    if (IntermediateModel.getInstance().getEcucAccessor().rte.isExecuteTransformersDespiteLocalDataQueued()) {
                        deserializerBlock = block.statements();
                        block = block.ifBlock(statusVariable.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));

                    } else {
                        IfBlock ifNoData = block.ifBlock(statusVariable.isEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
                        deserializerBlock = ifNoData;
                        block = ifNoData.elseBlock();
                    }
                }

                // For unqueued channels the empty-input call (null pointer, length 0) is made only
                // when the configuration asks transformers to run despite unavailable unqueued
                // local data.
                if (variableIPChannel.isQueued() || IntermediateModel.getInstance().getEcucAccessor().rte.isExecuteTransformersDespiteLocalDataUnqueued()) {
                    deserializerBlock.appendsn(localXfrmErrorVar.assignValue(
                            firstDeserializer.getFunctionPrototype().call(CNullPtrDefine.INSTANCE, CPrimitiveValue.unsignedValue(0L), dest)));
                }
            }

            // Without a local sender the default case means no data was received, so only the
            // status is set; this dereferences statusVariable, so callers that reach here need a
            // non-null status.
            if (defaultLocalSender == null) {
                block.appendsn(statusVariable.assignValue(IRteErrorCodes.RTE_E_NO_DATA));
            } else {
                defaultLocalSender.generateIPReceiveRead(context, block, null, generateLocks, new CVariable[] { dest });
            }
        }
    }

    private static void generateClearIsUpdatedFlagAndReadBuffer(CStatements block, RteReceiveReadRequest.BufferReadRequest req, XfrmErrorVariable transformerError) {
        RVariableDataInstance rvdi = req.getRvdi();
        // Receivers connected to a parameter copy from the parameter buffer and have no update
        // flag, deserialization or status to handle.
        if (!rvdi.hasParameterConnection()) {
            // generate clear isUpdated flag
            ReceiveBufferInstance rb = rvdi.getReceiveBuffer();

            CPrimitiveVariable updateFlag = rb.getUpdateFlag(rvdi);
            if(updateFlag != null) {
               // The update flag is cleared before the copy, inside the same lock block as the
               // read.
               block.appendsn(updateFlag.assignValue(CDefine.FALSE));
            }

            CFunctionBlock function = block.getFunctionBlock();
            if(rb.hasSerializedData()) {
                // Deserialization is emitted before the copy so the buffer variable holds the
                // decoded value when it is read.
                block.appendsn(generateSerializationHandlingBlock(rvdi, function, transformerError));
            }

            // generate read from buffer
            block.appendsn(req.getData().assignValue(rb.getVariable()));

            CPrimitiveVariable datahandleBufferStatus = req.getStatus();
            AbstractBuffer rbStatus = rb.getStatus(rvdi);
            if(datahandleBufferStatus != null) {
                if(rbStatus != null) {
                    block.appendsn(datahandleBufferStatus.assignValue(rbStatus.getVariable()));

                    // for serialized ReceiveBuffers, adjust the error value if MaxAge is exceeded
                    if(rb.hasSerializedData() && function instanceof TaskFunction) {
                       XfrmUtils.generateSerializerErrorPrioritization(null, block,
                             XfrmUtils.getErrorVariable(function),
                             datahandleBufferStatus, null, null, IRteErrorCodes.RTE_E_MAX_AGE_EXCEEDED,
                             rvdi.getXfrmHigherPriorityErrorCode());
                    }
                }
           }
        } else {
            block.appendsn(req.getData().assignValue(rvdi.getConnectedParameterDataInstance()
                    .getActualParameterBufferVariable(false, false)));
        }
    }

    /**
     * generate a block that reads from NvRAM data
     *
     * @param output output block
     * @param criticalSection critical section block of the same output block
     * @param request Request to read from
     * @param transformerErrorArg transformer error argument of the current runnable (argument of the ReadAPI)
     * @param implicitReadAccessesBlock BSW block `Implicit Read Accesses`
     */
    private static void generateReadNvRamBlock(CStatements output, CriticalSectionBlock criticalSection,
            RteReceiveReadRequest request, XfrmErrorVariable transformerErrorArg,
            CBlock implicitReadAccessesBlock) {
        RVariableDataInstance rvdi = request.getVdi();
        if(rvdi.getNvRamBlockElement() != null) {
            CVariable data = request.data;
            CVariable ramBlockElement = rvdi.getNvRamBlockElement();
            DataPrototypeTexttableMapping mapping = rvdi.getDataPrototypeTexttableMapping();

            // if the NvRAM data is atomic access, there is no need for critical section
            CStatements outputBlock = ramBlockElement.getDataType().isAtomicAccess() ? output : criticalSection;

            // Texttable mapping applies only when both sides are primitive variables.
            if(mapping != null && ramBlockElement instanceof CPrimitiveVariable && data instanceof CPrimitiveVariable) {
                outputBlock.appendsn(mapping.assign((CPrimitiveVariable) data, (CPrimitiveVariable) ramBlockElement));

            } else if(rvdi.getConnectedIntraEcuTransformer() != null) {
                rvdi.getConnectedIntraEcuTransformer().generateIntraEcuCallAndOutputAssignment(
                        (CArray) data, ramBlockElement, outputBlock);

                // generate status
                CFunctionBlock function = output.getFunctionBlock();
                // hard coded E_OK
                if(function instanceof TaskFunction && request.status != null) {
                    outputBlock.appendsn(request.status.assignValue(
                            getStatusVariable(function, IRteErrorCodes.RTE_E_OK)));
                }

                // assign the transformer error argument, if present
                XfrmUtils.generateTransformerErrorArgAssignment(transformerErrorArg, outputBlock);

            } else if(rvdi.getIntraEcuReTransformer() != null) {
                rvdi.getIntraEcuReTransformer().generateIntraEcuCallAndOutputAssignment(
                        data, (CArray)ramBlockElement, request.status, outputBlock, implicitReadAccessesBlock);

                // assign the transformer error argument, if present
                XfrmUtils.generateTransformerErrorArgAssignment(transformerErrorArg, outputBlock);
            } else {
                // plain copy from the NvRAM block element
                outputBlock.appendsn(data.assignValue(ramBlockElement));
            }
        }
    }

    /**
     * Generate deserialization handling block:
     *   - call deserializer,
     *   - redirect the error into ReceiveBuffer and possibly to the ReadAPI error argument,
     *   - invalidate the deserializer to avoid its repeated execution
     * 
     * @param rvdi the receiver data instance whose ReceiveBuffer is deserialized
     * @param function the function where the code is added
     * @param transformerError transformer error argument of the API or null
     * @return generated <code>CStatements</code>
     */
    private static CStatements generateSerializationHandlingBlock(RVariableDataInstance rvdi,
            CFunctionBlock function, XfrmErrorVariable transformerError) {
        ReceiveBufferInstance rb = rvdi.getReceiveBuffer();
        XfrmErrorVariable rbXfrmError = rb.getTransformerError();

        CFunctionPointer deserializer = rb.getInvSRXfrmChainFuncPtr();
        CArray rawValue = rb.getRawValue();
        CPrimitiveVariable rawValueLength = rb.getRawValueLength();
        CVariable value = rb.getVariable();
        XfrmErrorVariable localXfrmError = XfrmUtils.getErrorVariable(function);
        CStatements xformerHandling = new CStatements();

        // if deserializer is executed despite data unavailability and transformers are executed despite
        // unavailable unqueued local data, the deserializer pointer check is omitted.
        boolean isDesirializerPtrNotChecked = rvdi.getInvSRXfrmChainFunc().isExecuteDespiteDataUnavailability()
                && IntermediateModel.getInstance().getEcucAccessor().rte.isExecuteTransformersDespiteLocalDataUnqueued();
        CStatements deserializerBlock;
        ICValue deserializerCall;
        // With the pointer check omitted the chain function is called by name on every read,
        // because the deserializer must run even when no new data arrived; otherwise the call goes
        // through the pointer and is guarded by a null test.
        if (isDesirializerPtrNotChecked) {
            deserializerBlock = xformerHandling;
            deserializerCall = rvdi.getInvSRXfrmChainFunc().call(rawValue, rawValueLength, value);
        } else {
            deserializerBlock = xformerHandling.ifBlock(CNullPtrDefine.INSTANCE.isNotEqualTo(deserializer));
            deserializerCall = deserializer.call(rawValue, rawValueLength, value);
        }

        deserializerBlock.appendsn(localXfrmError.assignValue(deserializerCall));

        // move error to ReceiveBuffer specific error instance
        deserializerBlock.appendsn(rbXfrmError.assignValue(localXfrmError));

        // disable deserializer step after single execution if deserializer is not executed despite data unavailability
        if(!rvdi.getInvSRXfrmChainFunc().isExecuteDespiteDataUnavailability()) {
            deserializerBlock.appendsn(deserializer.assignValue(CNullPtrDefine.INSTANCE));
        }
        
        // assign error instance from Receive buffer to the API's transformer error argument
        XfrmUtils.generateTransformerErrorArgAssignment(xformerHandling, transformerError, rbXfrmError);
 
        // outside Rte_DRead, take over the stored ReceiveBuffer error if the deserializer is not executed
        if(!function.getName().contains("Rte_DRead")) {
            if (!isDesirializerPtrNotChecked) {
                CBlock elseBlock = ((IfBlock) deserializerBlock).elseBlock();
                elseBlock.appendsn(localXfrmError.assignValue(rbXfrmError));
            }
        }

        return xformerHandling;
    }
}
