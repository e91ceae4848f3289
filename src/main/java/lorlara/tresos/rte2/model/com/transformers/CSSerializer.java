/*
 * Serializer at the head of a client/server transformer chain on the sending side. The constructor
 * fixes the generated serializer's parameter list: a TransactionHandle OUT argument inserted
 * first, an optional returnValue, then the operation arguments. computeBufferLength sizes the
 * buffer from the same pieces. generateXfrmChainExecution emits the serializer call with caller
 * values in that same order, then each remaining transformer's call under the same error handling.
 * Implementing ICSTransformer lets the E2E helper recognise it as a predecessor.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.com.signals.LdComTpSendSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CSSerializer extends AbstractSerializer implements CSE2ETransformerHelper.ICSTransformer

{
    /**
     * Operation being serialized; it supplies the partition, the argument list and the
     * return-value decision, and is exposed through getOperationInstance.
     */
    protected final AbstractOperationInstance<?,? extends AbstractPortInstance> oi;

    @Override
    public AbstractOperationInstance<?,? extends AbstractPortInstance> getOperationInstance() {
        return oi;
    }

    /**
     * The buffer length is computed with the same return-value decision that later adds the
     * returnValue argument, so the buffer size and the parameter list agree.
     */
    public CSSerializer(TransformerData transformerData, AbstractOperationInstance<?,? extends AbstractPortInstance> oi, SendSignal sendSignal) {
        super(transformerData, null, oi.getPartition(), computeBufferLength(
            oi.getXfrmFunctionArguments(), oi.isReturnValueArgForXfrmCallRequired(sendSignal), transformerData),
            oi.getXfrmFunctionArguments());
        this.oi = oi;
        // Inserted at index 0, so the transaction handle precedes every argument the superclass
        // set up; returnValue and the operation arguments are appended after them.
        m_arguments.add(0, new Argument(
            ImplementationDataTypes.getInstance().getTransactionHandleType(), "TransactionHandle", ArgumentDirectionType.OUT));
        if (oi.isReturnValueArgForXfrmCallRequired(sendSignal)) {
            m_arguments.add(new Argument(ImplementationDataTypes.getInstance().getStdReturnType(), "returnValue", ArgumentDirectionType.IN));
        }
        // the operation arguments follow, matching the caller values built in 'generateXfrmChainExecution'
        m_arguments.addAll(originalDataArgs.values());
    }

    /**
     * Sums the unpadded size of the transaction handle and of each operation argument, plus the
     * full size of the return type when required, then lets XfrmUtils.applyBufferComputation
     * adjust the total per transformerData. Example with assumed sizes: a 4-byte handle, arguments
     * of 2 and 1 bytes and a 1-byte return type give 8 before that adjustment.
     */
    public static long computeBufferLength(Arguments opArgs, boolean retValRequired, TransformerData transformerData) {
        // first include transaction handle
        long bufferLength = ImplementationDataTypes.getInstance().getTransactionHandleType().getSizeOfWithoutPadding();
        for (Argument arg : opArgs.values()) {
                bufferLength += arg.getIDT().getSizeOfWithoutPadding();
        }
        if (retValRequired) {
            // Unlike the other terms, the return type is counted with getSizeOf rather than
            // getSizeOfWithoutPadding.
            bufferLength += ImplementationDataTypes.getInstance().getStdReturnType().getSizeOf();
        }
        return XfrmUtils.applyBufferComputation(bufferLength, transformerData);
    }

    public void generateXfrmChainExecution(
        CBlock block,
        TransactionHandleDataType.TransactionHandleInstance transactionHandle,
        ICValue returnValue,
        Collection<? extends ICValue> operationArguments,
        CPrimitiveVariable status,
        XfrmErrorVariable xfrmError,
        CVariable e2eXfCSTransactionHandle) {
        // Generate transformer chain execution

        CPrimitiveVariable xfrmErrorCode = XfrmUtils.getErrorCodeVariable(block);

        // first transformer
        List<ICValue> callerValues = new ArrayList<ICValue>();
        // Caller values follow the declared parameter order: transaction handle, buffer, buffer
        // length, optional return value, operation arguments.
        callerValues.add(transactionHandle);
        callerValues.add(getBufferAccess(block));
        callerValues.add(getBufferLengthVar(block));
        // The return-value decision is taken again from the first send signal of the com
        // interfacing transformer, so with several send signals only that first one decides.
        if (oi.isReturnValueArgForXfrmCallRequired(getComInterfacingTransformer().getSendSignals().iterator().next())) {
            callerValues.add(returnValue);
        }
        callerValues.addAll(operationArguments);

        //Generate function call to serialize operation
        generateTriggerTransmitBufferLocks(block);

        // The serializer call is wrapped with the shared status and error variables; afterwards
        // each remaining transformer generates and wraps its own call, receiving the operation
        // arguments and the E2E transaction handle.
        generateWrapCall(block,
            CFunctionPrototype //
                .Builder.create(getFunction(), //
                    ImplementationDataTypes.getInstance().getUint8()) //
                .setArguments(getArguments()) //
                .build().call(callerValues),
            status, xfrmError, xfrmErrorCode);

        // other transformers
        getRemainingChain().forEach(t ->
            t.generateWrapCall(block, t.generateCall(block, operationArguments, e2eXfCSTransactionHandle),
                status, xfrmError, xfrmErrorCode));
    }

    /**
     * Restricts when the global trigger transmit buffer is allocated; in all other cases nothing
     * is allocated here.
     */
    @Override
    protected void allocateLdComTxTriggerTransmitGlobalBuffer(LdComSendSignal sendSignal) {
        // the global trigger transmit buffer is only allocated without meta data or for TP signals
        if (! sendSignal.getComContainer().isMetaDataRequired() || sendSignal instanceof LdComTpSendSignal) {
            super.allocateLdComTxTriggerTransmitGlobalBuffer(sendSignal);
        }
    }
}
