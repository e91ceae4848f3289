package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import lorlara.tresos.lib2.api.internal.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Root of a receiver side transformer chain: the deserializer, which turns the byte buffer back
 * into the original data. The {@link InvTransformer}s linked after it undo the later transformation
 * steps; they run first (the last one reads the data received from COM), the deserializer runs
 * last.
 */
public abstract class AbstractDeserializer extends AbstractInvTransformer {

    protected AbstractDeserializer(AbstractInvTransformer previousTransformer, TransformerData transformerData,
            AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi, Partition partition,
            long bufferLength)
    {
        // The predecessor is passed on as given; the superclass appends the input length argument.
        // Inserting the buffer at index 0 afterwards makes the order buffer, then length.
        super(previousTransformer, transformerData, vdi, partition, bufferLength);
        // The deserializer reads the serialized data from its buffer; the input length argument
        // (added by the superclass) follows the buffer.
        m_arguments.add(0, new Argument(m_byteArrayType, "buffer", ArgumentDirectionType.IN));
    }

    /**
     * Allocates the buffers of this chain from the deserializer towards COM. An in-place inverse
     * transformer works in the buffer of its predecessor (which reads the result at the offset of
     * the headers added after it), any other one gets a buffer of its own. Later calls change
     * nothing.
     */
    public void allocateBufferVariablesOfChain() {
        // The loop below visits this deserializer first, so a set buffer here means the whole
        // chain has already been allocated.
        if (m_buffer != null) {
            return;
        }
        AbstractInvTransformer previous = null;
        // The order runs from the deserializer towards COM, so the predecessor's buffer is always
        // set before an in-place successor reuses it.
        for (final AbstractInvTransformer transformer : getAllNextTransformersAndSelf()) {
            // The first transformer visited (this deserializer) has no predecessor and always gets
            // a new buffer, even when it is in place.
            final TransformerBuffer buffer =
                    (previous != null && transformer.isInPlace()) ? previous.getBuffer() : new TransformerBuffer();
            buffer.addTransformer(transformer);
            transformer.setBuffer(buffer);
            previous = transformer;
        }
    }

    /**
     * The inverse transformer that receives the data from COM, i.e. the last one of the chain, or
     * this deserializer if there is no other.
     */
    public AbstractInvTransformer getComInterfacingTransformer() {
        AbstractInvTransformer current = this;
        // On the receiver side each transformer has at most one successor, so this walk ends at
        // the single chain end.
        while (current.getNext() != null) {
            current = current.getNext();
        }
        return current;
    }

    /**
     * The inverse transformers that must run before this deserializer, in execution order: the one
     * interfacing COM first, the one directly linked to the deserializer last.
     */
    public List<InvTransformer> getPrecedingInvChain() {
        final List<InvTransformer> ret = new ArrayList<>();
        for (final AbstractInvTransformer transformer : getAllNextTransformersAndSelf()) {
            // Identity check: only this deserializer itself is left out.
            if (transformer != this) {
                // Every transformer after the deserializer must be an InvTransformer, or this cast
                // throws.
                ret.add((InvTransformer) transformer);
            }
        }
        // For a chain deserializer -> A -> B, the result is [B, A], which is execution order.
        Collections.reverse(ret);
        return ret;
    }

    /**
     * The call of the deserializer that only takes the buffer and its length, i.e. a deserializer
     * without output data (a chain that re-transforms the input data only). With a raw value the
     * buffer becomes a null pointer and the length 0 if the raw value is a null pointer.
     */
    @Override
    protected ICPrimitive generateCall(CBlock block, CArray rawValue, CVariable e2eXfCSTransactionHandle) {
        // Exactly two arguments (buffer and input length) are allowed; a deserializer with output
        // data arguments fails here.
        Assert.assertTrue("deserializer " + getName() + " needs its output data", m_arguments.size() == 2);
        final List<ICValue> callerValues = new ArrayList<>();
        // The values must follow the argument order: buffer first, then length.
        callerValues.add(getBufferAccessOrNullPtr(rawValue, getBufferAccess(block)));
        callerValues.add(getBufferLengthOrZeroVal(rawValue, getBufferLengthVar(block)));
        // The call's value is the uint8 return of the deserializer function.
        return CFunctionPrototype.Builder
                .create(getFunction(), ImplementationDataTypes.getInstance().getUint8()).setArguments(getArguments())
                .build().call(callerValues.toArray(new ICValue[callerValues.size()]));
    }
}
