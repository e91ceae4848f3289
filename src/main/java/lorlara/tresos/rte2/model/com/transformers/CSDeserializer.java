package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Client-side inverse transformer for a client/server operation: it deserializes the server
 * response back into the operation arguments.
 */
public class CSDeserializer extends AbstractDeserializer implements CSE2ETransformerHelper.ICSTransformer {

    protected final AbstractOperationInstance<?, ? extends AbstractPortInstance> oi;

    @Override
    public AbstractOperationInstance<?, ? extends AbstractPortInstance> getOperationInstance() {
        return oi;
    }

    public CSDeserializer(AbstractInvTransformer previousTransformer, TransformerData transformerData,
            AbstractOperationInstance<?, ? extends AbstractPortInstance> oi)
    {
        // A null data instance makes isIntraEcu false. The buffer length uses the same computation
        // as the serializer so both sides agree on the size.
        super(previousTransformer, transformerData,
                null, // no vdi for a CS Xfrm
                oi.getPartition(),
                CSSerializer.computeBufferLength(oi.getXfrmInvFunctionArguments(), oi.isReturnValueArgForInvXfrmCallRequired(), transformerData));

        this.oi = oi;

        // Put at index 0 so that TransactionHandle comes before the buffer arguments added by the
        // superclasses.
        m_arguments.add(0, new Argument(
                ImplementationDataTypes.getInstance().getTransactionHandleType(),
                "TransactionHandle",
                ArgumentDirectionType.OUT));

        // For non-void Returnvalues: since the value must be populated by both
        // the server and the Deserializer, but the serializer is executed first and the deserializer afterwards, this means that
        // when the deserializer is run, the returnvalue linked as the deserializers inplace buffer is actually neither correctly initialized (returnvalue == "nullptr" in Server)
        // nor did the Serializer define the xfrm buffer length (both cases because of the Server)
        // For these two reasons the transformers return value may only be forwarded from the Server and may be modified
        // by the Deserializer only if dataTransformationError&&!transactionIsTooOld
        if (oi.isReturnValueArgForInvXfrmCallRequired()) {
            m_arguments.add(new Argument(ImplementationDataTypes.getInstance().getStdReturnType(), "returnValue", ArgumentDirectionType.OUT)); // TODO: change to InOut
        }
        // Appended last: this order must match callerValues in generateInvXfrmChainExecution.
        m_arguments.addAll(oi.getXfrmInvFunctionArguments().values());
    }

    public void generateInvXfrmChainExecution(CBlock block,
            TransactionHandleDataType.TransactionHandleInstance transactionHandle,
            ICValue returnValue,
            Collection<? extends ICValue> args,
            CPrimitiveVariable status, XfrmErrorVariable xfrmError, CPrimitiveVariable xfrmErrorCode, CVariable e2eXfCSTransactionHandle)
    {
        // Order here must match m_arguments: handle, buffer, length, optional return value, then
        // the operation arguments.
        List<ICValue> callerValues = new ArrayList<>();
        callerValues.add(transactionHandle);
        callerValues.add(getBufferAccess(block));
        callerValues.add(getBufferLengthVar(block));
        if (oi.isReturnValueArgForInvXfrmCallRequired()) {
            callerValues.add(returnValue);
        }
        callerValues.addAll(args);

        // Earlier inverse transformers run first, each under its own error guard, and then the
        // deserializer runs last.
        getPrecedingInvChain().forEach(t -> {
            t.generateWrapCall(block, t.generateCall(block, null, e2eXfCSTransactionHandle), status, xfrmError, xfrmErrorCode);
        });
        generateWrapCall(block,
                CFunctionPrototype.Builder.create(getFunction(), ImplementationDataTypes.getInstance().getUint8())
                    .setArguments(getArguments()).build().call(callerValues),
                    status, xfrmError, xfrmErrorCode);
    }
}
