/*
 * Holds helpers that append generated C code for COM callbacks on the receive side. They trigger
 * data-received and receive-error events, enqueue received data into receive queues, fill receive
 * buffers, and forward received data to other partitions through inter-partition channels. Every
 * helper only appends to the statements or block it is given, so the order in which a subclass
 * calls them is the order of the emitted C code. Buffer filling uses copyRawDataToBuffer for
 * serialized data and the transformable's generateDataConversion otherwise. Inter-partition
 * forwarding can also route data through that conversion before writing to the channels.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.CSizeOfOperation;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.com.IReceiveTransformable;
import lorlara.tresos.rte2.model.com.signals.LdComReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.SenderIdIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.Set;

/**
 * Keeps no state of its own; the partition and function prototype go to AbstractCallback, and
 * subclasses add the COM object they serve.
 */
public abstract class AbstractComCallback extends AbstractCallback {

    public AbstractComCallback(final Partition partition, final CFunctionPrototype<?> functionPrototype) {
        super(partition, functionPrototype);
    }

    // =====================================================================
    // METHODS
    // =====================================================================

    protected static void generateSetDataReceivedEvents(final CStatements output,
            final Set<DataReceivedEventInstance> dataReceivedEvents,
            final HandleInvalidEnum invalidationPolicyFilter,
            final Partition sourcePartition) {
        // Each event contributes exactly one trigger statement, keyed on the first variable data
        // instance in its set; an event with an empty set makes next() throw
        // NoSuchElementException.
        for (final DataReceivedEventInstance dataReceivedEvent : dataReceivedEvents) {
            final AbstractRVariableDataInstance<?> rvdi  = (AbstractRVariableDataInstance<?>) dataReceivedEvent.getVariableDataInstances().iterator().next();
            generateSetEvent(output, invalidationPolicyFilter, rvdi, dataReceivedEvent, sourcePartition);
        }
    }

    protected static void generateSetDataReceiveErrorEvents(final CStatements output,
            final Set<DataReceiveErrorEventInstance> dataReceivedEvents,
            final HandleInvalidEnum invalidationPolicyFilter,
            final Partition sourcePartition) {
        // Same as the data-received variant, but the instance is already typed as
        // RVariableDataInstance, so no cast is needed.
        for (final DataReceiveErrorEventInstance dataReceivedEvent : dataReceivedEvents) {
            final RVariableDataInstance rvdi  = dataReceivedEvent.getVariableDataInstances().iterator().next();
            generateSetEvent(output, invalidationPolicyFilter, rvdi, dataReceivedEvent, sourcePartition);
        }
    }

    public static void generateSetEvent(final CStatements output,
            final HandleInvalidEnum invalidationPolicyFilter,
            final AbstractRVariableDataInstance<?> rvdi,
            final AbstractNonTimingEventInstance event,
            final Partition sourcePartition) {
        // A null filter triggers every event; otherwise an event is triggered only when the
        // receiving instance's invalidation policy equals the filter, so a caller can emit one
        // group of events per policy.
        if ((invalidationPolicyFilter == null) || invalidationPolicyFilter.equals(rvdi.getInvalidationPolicy())) {
            // The blank line keeps each generated trigger call visually separate in the output.
            output.appendln();
            output.appendsn(event.triggerEvent(sourcePartition));
        }
    }

    protected static void generateEnqueue(final CStatements output,
                                          final Set<ReceiveQueueInstance> receiveQueues,
                                          final CVariable internalBuffer,
                                          final ICPrimitive rawDataLength,
                                          final Transformable receiveSigOrGrp) {
        // Every queue enqueues the same internal buffer and raw length; the two null arguments are
        // passed identically for all queues.
        for (final ReceiveQueueInstance rq : receiveQueues) {
            rq.generateEnqueue(output, internalBuffer, rawDataLength, null, null, receiveSigOrGrp);
        }
    }

    protected static void generateProcessBuffers(final CStatements statements,
            final boolean writeBuffer,
            final boolean writeUpdateFlag,
            final CVariable internalBuffer,
            final ICPrimitive rawDataLength,
            final IReceiveTransformable transformable,
            final Set<ReceiveBufferInstance> receiveBuffers,
            final CValue statusValue) {
        // For each buffer the emitted order is data, then status, then update flag, so the flag is
        // set only after the data it announces has been written.
        for (final ReceiveBufferInstance rb : receiveBuffers) {
            if (writeBuffer) {
                // Serialized data is not converted here: the buffer's chain function pointer is
                // set to the re-transformer chain for this transformable, and the raw bytes are
                // copied clamped to sizeof(raw value) cast to the transformer buffer length type.
                if (transformable.isSerialized()) {
                    statements.appendsn(rb.getInvSRXfrmChainFuncPtr().assignValue(rb.getReTransformerChainFunctionPointer(transformable)));

                    copyRawDataToBuffer(statements,
                                        internalBuffer,
                                        rawDataLength,
                                        (new CSizeOfOperation(rb.getRawValue())) .castTo(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType()),
                                        rb.getRawValueLength(),
                                        rb.getRawValue());

                } else {
                    // reset function pointer and transformer error
                    AbstractComCallback.generateXfrmFuncPtrAndErrorReset(statements, rb);

                    // The first element of the returned pair is TRUE when conversion code was
                    // emitted into the statements; only an explicit FALSE falls through to a plain
                    // copy, while a null leaves the buffer unwritten.
                    if (Boolean.FALSE.equals(transformable.generateDataConversion(statements, internalBuffer, rb.getVariable(), rb.getVariableDataInstances().iterator().next()).getFirst())) {
                        // LdCom signals carry a size indicator: when the received length fits the
                        // payload size, only that many elements are copied, otherwise the whole
                        // payload is assigned without a length.
                        if (transformable instanceof LdComReceiveSignal) {
                            final IfBlock sduLengthOk = statements.ifBlock(internalBuffer.getSizeIndicator(rawDataLength)
                                    .isLessOrEqualTo(rb.getVariable().getPayload().getSizeOfExpression()));
                            sduLengthOk.appendsn(rb.getVariable().assignValue(internalBuffer.getPayload(), internalBuffer.getSizeIndicator(rawDataLength)));
                            sduLengthOk.elseBlock().appendsn(rb.getVariable().assignValue(internalBuffer.getPayload()));
                        } else {
                            // Other transformables are copied as a whole buffer.
                            statements.appendsn(rb.getVariable().assignValue(internalBuffer));
                        }
                    }

                }
            }

            // A null status value emits no status assignment at all.
            if (statusValue != null) {
                rb.assignStatus(statements, statusValue);
            }

            if (writeUpdateFlag) {
                rb.assignUpdateFlag(statements, CDefine.TRUE);
            }
        }
    }

    /**
     * Only buffers that hold serialized data have the function pointer and transformer error, so
     * other buffers get no reset code. The reset replaces any chain pointer set by an earlier
     * serialized reception with a null pointer.
     */
    public static void generateXfrmFuncPtrAndErrorReset(final CStatements statements, final ReceiveBufferInstance rb) {
        if (rb.hasSerializedData()) {
            statements.appendsn(rb.getInvSRXfrmChainFuncPtr().assignValue(CNullPtrDefine.INSTANCE));
            rb.getTransformerError().generateDefaultValueAssignment(statements);
        }
    }

    /**
     * @param statements
     * @param rawData
     * @param rawDataLength
     * @param maxBufferLength
     * @param bufferLength
     * @param buffer
     */
    public static void copyRawDataToBuffer(final CStatements statements, final CVariable rawData, final ICPrimitive rawDataLength,
            final ICPrimitive maxBufferLength, final CPrimitiveVariable bufferLength, final CArray buffer) {
        /*
         * written data length is min(source, receiver)
         */
        final IfBlock sduLengthOk = statements.ifBlock(rawDataLength.isLessOrEqualTo(maxBufferLength));
        // In the generated C, a length within the maximum is taken as is. For example, raw length
        // 6 with maximum 8 stores 6, while raw length 10 falls into the else branch and stores 8.
        sduLengthOk.appendsn(bufferLength.assignValue(rawDataLength));

        /*
         * if both lengths are the same expression, no need for the else block (which would be dead code)
         */
        if (maxBufferLength != bufferLength) {
            // The check compares object identity: when the caller passes the same object as
            // maximum and length variable, the else branch would only assign the variable to
            // itself.
            final ElseBlock sduLengthTooBig = sduLengthOk.elseBlock();
            sduLengthTooBig.appendsn(bufferLength.assignValue(maxBufferLength));
        }

        // The copy uses the length variable, which at runtime holds the clamped value, so no more
        // than the maximum is copied.
        statements.appendsn(buffer.assignValue(rawData, bufferLength));
    }

    /**
     * Forwards the received data to the receiving partitions through their inter-partition channels.
     *
     * @param block
     * @param ipChannels
     * @param internalBuffer
     * @param rawDataLength
     * @param transformable
     */
    protected void generateInterPartitionProcessBuffers(final CBlock block,
            final Set<VariableDataIPChannel> ipChannels,
            final CVariable internalBuffer,
            final ICPrimitive rawDataLength,
            final IReceiveTransformable transformable) {
        for (final VariableDataIPChannel channel : ipChannels) {
            // Channels with no receiving instance get no code.
            if (channel.getDestRVariableDataInstances().size() > 0) {
                // Starts as the caller's block and may be narrowed to a nested if block, so later
                // writes run only when earlier steps succeeded or converted.
                CBlock out = block;
                final Set<IsUpdatedIPChannel> isUpdatedIPChannels;

                final SenderIdIPChannel senderIdChannel = channel.getSenderIdChannel();
                // With a sender-id channel, the sender id is written first and the data, status
                // and is-updated writes follow it.
                if (senderIdChannel != null) {
                    // No result variable is made for an SMC channel that is not queued; otherwise
                    // a local Rte_Result, initialised to RTE_E_OK, receives the outcome of the
                    // sender-id write.
                    final CPrimitiveVariable result = ((senderIdChannel.isSmcChannel()) && !senderIdChannel.isQueued()) ? null : (CPrimitiveVariable) out.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Result", IRteErrorCodes.RTE_E_OK);
                    senderIdChannel.generateIPSendWrite(this, out, result, new ICValue[] { channel.getIPSenderId()});
                    // When a result exists, every following write is placed inside "if (Rte_Result
                    // == RTE_E_OK)".
                    out = (result !=  null) ? out.ifBlock(result.isEqualTo(IRteErrorCodes.RTE_E_OK)) : out;
                    channel.generateIPSendWriteAndSendSigs(this, out, null, null, new ICValue[] { internalBuffer, rawDataLength });
                    // In this branch the is-updated channels belong to the sender-id channel, not
                    // to the data channel.
                    isUpdatedIPChannels = senderIdChannel.getIsUpdatedIPChannels();

                    if (senderIdChannel.getStatusChannel() != null) {
                        senderIdChannel.getStatusChannel().generateIPSendWrite(this, out, null, new ICValue[] { IRteErrorCodes.RTE_E_OK });
                    }
                } else {

                    // Without a conversion the raw internal buffer is forwarded unchanged.
                    CVariable srcBuffer = internalBuffer;

                    // Only the first destination that is an RVariableDataInstance decides the
                    // conversion; if there is none, the raw buffer is forwarded.
                    final RVariableDataInstance rvdi = (RVariableDataInstance) channel.getDestRVariableDataInstances().stream().filter(r -> r instanceof RVariableDataInstance).findFirst().orElse(null);
                    if(rvdi != null) {
                        final IDataTypePair rvdiTypes = rvdi.getDataTypes();
                        // The local name is built from the channel name, e.g. channel "Ch1" gives
                        // "Rte_InternalRepresentation_Ch1", so several channels in one block get
                        // distinct locals.
                        final CVariable dest = rvdiTypes.getDataType().createCVariable("Rte_InternalRepresentation_" + channel.getName(), null, CScope.LOCAL);
                        dest.setApplDataType(rvdiTypes.getApplDataType());
                        // Conversion code goes into a separate statement list so it can be
                        // dropped, together with the local, when no conversion is generated.
                        final CStatements conversionStmts = new CStatements();
                        final Pair<Boolean,IfBlock> generatedDataConv = transformable.generateDataConversion(conversionStmts, internalBuffer, dest, rvdi);
                        if (Boolean.TRUE.equals(generatedDataConv.getFirst())) {
                            out.addLocalVariable(dest);
                            out.append(conversionStmts);

                            srcBuffer = dest;
                            // A non-null second element is the if block guarding a scaled
                            // conversion; its else branch clears Rte_IsConverted_<channel>, and
                            // all writes below are gated on that flag staying TRUE.
                            final IfBlock scaledIfBlock = generatedDataConv.getLast();
                            if (scaledIfBlock != null) {
                                final CPrimitiveVariable converted = (CPrimitiveVariable) out.addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(),
                                        "Rte_IsConverted_" + channel.getName(), CDefine.TRUE);
                                scaledIfBlock.elseBlock().appendsn(converted.assignValue(CDefine.FALSE));
                                out.appendln();
                                out = out.ifBlock(converted.isEqualTo(CDefine.TRUE));
                            }
                        }
                    }

                    // The channel receives the converted or raw buffer, but always with the
                    // original raw data length.
                    channel.generateIPSendWriteAndSendSigs(this, out, null, null, new ICValue[] { srcBuffer, rawDataLength });
                    isUpdatedIPChannels = channel.getIsUpdatedIPChannels();
                }

                // The data channel's status channel is written with RTE_E_OK in both branches,
                // inside whatever gate is active.
                if (channel.getStatusChannel() != null) {
                    channel.getStatusChannel().generateIPSendWrite(this, out, null, new ICValue[] { IRteErrorCodes.RTE_E_OK });
                }

                // Each is-updated channel is set to TRUE after the data write, inside the same
                // gate.
                for (final IsUpdatedIPChannel isUpdatedIPChannel : isUpdatedIPChannels) {
                    isUpdatedIPChannel.generateIPSendWrite(this, out, null, new ICValue[] { CDefine.TRUE });
                }
            }
        }
    }

}
