package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.List;

//TODO: clean up class concept. maybe merge/subclass with CSDeserializer/ReceiverTransformer
//TODO: clean up m_buffer handling (e.g. xfStS chain)
public abstract class AbstractInvTransformer extends AbstractTransformer {

    /**
     * Receiver-side base of a transformer chain: each instance takes an input buffer and its
     * length and reverses one step of the sender chain, with at most one successor.
     */
    protected AbstractInvTransformer(AbstractInvTransformer previousTransformer, TransformerData transformerData, AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
            Partition partition, long bufferLength)
    {
        // Module info comes from the retransformer side of the ECUC configuration, unlike the
        // sender base, which uses the transformer info.
        super(previousTransformer, transformerData, vdi, partition,
                IntermediateModel.getInstance().getEcucAccessor().xfrm.getRetransformerInfo(transformerData, vdi), bufferLength);
        // Appended after anything the superclass added, so the input length comes after the buffer
        // arguments in the generated prototype order.
        m_arguments.add(new Argument(
                ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), "inputBufferLength", ArgumentDirectionType.IN));
    }

    /**
     * The call of this transformer's re-transformation function.
     *
     * @param block the block the call is placed in
     * @param rawValue the raw value received from COM; if given, a null pointer raw value turns the
     *        input buffer into a null pointer and its length into 0. May be null.
     * @param e2eXfCSTransactionHandle the E2E client/server transaction handle; may be null
     */
    protected abstract ICPrimitive generateCall(CBlock block, CArray rawValue, CVariable e2eXfCSTransactionHandle);

    /**
     * Walks back to the root of the chain, which is a deserializer, and allocates its buffers.
     */
    @Override
    protected void allocateBuffersOfChain() {
        AbstractInvTransformer root = this;
        while (root.getPrev() != null) {
            root = (AbstractInvTransformer) root.getPrev();
        }
        ((AbstractDeserializer) root).allocateBufferVariablesOfChain();
    }

    /**
     * Receivers never rewrite the buffer length before a call; the length is an input handed down
     * from the previous step.
     */
    @Override
    //do nothing for receiver
    protected void generateBufferLengthReset(CBlock block) {}

    @Override
    protected LdComSendSignal getLdComSendSignal(APIOperationStatus status) {
        return null;  // no LdComSendSignal for TriggerTransmit over genuine port for receivers
    }

    @Override
    protected boolean isOnLdComSendSignalPartition() {
        // receivers never use the buffers of a LdComSendSignal
        return false;
    }

    /**
     * Returns the buffer access operator or a null pointer if getUpdate of the variable in signal
     * group would return with status false.
     * I.e. For receiver signals, getBufferAccess is only allowed if update flag is set.
     * For ReceiverTransformers with updateVariable != null we therefor need this check.
     */
    public static CValue getBufferAccessOrNullPtr(CArray rawValue, CVariable bufferAccess) {
        // With no raw value the access is returned unchanged; otherwise the generated C yields
        // NULL whenever the raw value pointer is NULL.
        return (rawValue != null) ? getNullPtrCheck(rawValue).ternaryConditional(CNullPtrDefine.INSTANCE, bufferAccess.getAddress()) : bufferAccess;
    }

    /**
     * Returns the bufferLength or zero if getUpdate of the variable in signal group
     * would return with status false.
     * I.e. For receiver signals, getBufferLength is only allowed if update flag is set.
     * For ReceiverTransformers with updateVariable != null we therefor need this check.
     */
    public static ICValue getBufferLengthOrZeroVal(CArray rawValue, CPrimitiveVariable bufferLength) {
        // Mirrors getBufferAccessOrNullPtr: the length becomes 0 exactly when the buffer access
        // would become NULL, so the pointer and the length always agree.
        return (rawValue != null) ? getNullPtrCheck(rawValue).ternaryConditional(CPrimitiveValue.unsignedValue(0L), bufferLength) : bufferLength;
    }

    /**
     * Both helpers share this one condition, so the pointer and the length are guarded by the same
     * test.
     */
    private static ICBoolean getNullPtrCheck(CArray rawValue) {
        // no need to do this callout (using xfrmErrorCode) here in the form
        // if (xfrmErrorCode.assignValue(sgw->GetUpdate())) -- because
        //      a) there is nothing to handle for the E2EXf error code here
        //      b) we cannot assume the Com status function and the E2EXf status function to have the same return type
        return rawValue.isEqualTo(CNullPtrDefine.INSTANCE);
    }

    /**
     * Only the first successor is used; receiver chains are treated as linear, and null marks the
     * end of the chain.
     */
    public AbstractInvTransformer getNext() {
        return !m_nextTransformers.isEmpty() ? (AbstractInvTransformer) m_nextTransformers.iterator().next() : null;
    }

    /**
     * The cast holds only while every successor of a receiver transformer is itself an
     * AbstractInvTransformer.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected List<AbstractInvTransformer> getAllNextTransformersAndSelf() {
        return (List<AbstractInvTransformer>) super.getAllNextTransformersAndSelf();
    }

}
