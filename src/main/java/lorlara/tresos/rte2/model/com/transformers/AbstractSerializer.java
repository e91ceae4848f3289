package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Root of a sender side transformer chain: the first transformer, which serializes the original
 * data (data element or operation arguments) into its byte buffer. All further transformers of the
 * chain are {@link StdTransformer}s that follow it.
 */
public abstract class AbstractSerializer extends AbstractStdTransformer {

    /**
     * The arguments that carry the original (not yet serialized) data. Subclasses append them to
     * their own argument list; transformers that need the original data
     * ({@link OriginalDataTransformer}) append them as well.
     */
    protected final Arguments originalDataArgs;

    /**
     * @param transformerData the first transformer of the chain
     * @param vdi the data instance that is serialized; null for client/server and triggers
     * @param partition the partition the serialization runs on
     * @param bufferLength the length of the output buffer
     * @param originalDataArgs the arguments that carry the data to serialize
     */
    protected AbstractSerializer(TransformerData transformerData,
            AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi, Partition partition,
            long bufferLength, Arguments originalDataArgs)
    {
        // The serializer is always the root, so it never has a predecessor.
        super(null, transformerData, vdi, partition, bufferLength);
        this.originalDataArgs = originalDataArgs;
        // The serializer writes into its buffer; the output length argument (added by the
        // superclass) follows the buffer.
        m_arguments.add(0, new Argument(m_byteArrayType, "buffer", ArgumentDirectionType.OUT));
    }

    /**
     * The serializer always writes into a buffer of its own.
     */
    @Override
    protected TransformerBuffer allocateTransformerBuffer() {
        // Because of this override, an in-place setting never applies to the root.
        return new TransformerBuffer();
    }

    /**
     * Allocates the buffers of this chain, root first, so that in-place successors can reuse the
     * buffer of their predecessor. A transformer that feeds an LdCom signal with trigger transmit
     * also gets the global transmit buffer of that signal. May only be called once the chain is
     * complete (and merged); later calls change nothing.
     */
    public void allocateBufferVariablesOfChain() {
        // The root is visited first below, so a set buffer here means the chain is already
        // allocated.
        if (m_buffer != null) {
            return;
        }
        for (final AbstractStdTransformer transformer : getAllNextTransformersAndSelf()) {
            // Root-first order matters: an in-place successor takes its predecessor's buffer,
            // which must already be set.
            final TransformerBuffer buffer = transformer.allocateTransformerBuffer();
            buffer.addTransformer(transformer);
            transformer.setBuffer(buffer);

            // Every transformer of the chain is checked, not only the last one.
            final LdComSendSignal ldComSendSignal = transformer.getLdComSendSignal(null);
            if (ldComSendSignal != null) {
                transformer.allocateLdComTxTriggerTransmitGlobalBuffer(ldComSendSignal);
            }
        }
    }

    /**
     * The transformer that hands the serialized data to COM, i.e. the last transformer of the
     * chain. A chain is linear when it is created, so the first successor is followed.
     */
    public AbstractStdTransformer getComInterfacingTransformer() {
        AbstractStdTransformer current = this;
        // Only the first successor is followed; any further branches a merge adds are not walked
        // here.
        while (!current.getNext().isEmpty()) {
            current = current.getNext().get(0);
        }
        return current;
    }

    /**
     * All transformers following this serializer, in execution order (depth first, each
     * transformer before its successors).
     */
    protected List<StdTransformer> getRemainingChain() {
        // Identity filter drops only this serializer. Every remaining transformer must be a
        // StdTransformer, or the cast throws.
        return getAllNextTransformersAndSelf().stream()
                .filter(t -> t != this)
                .map(t -> (StdTransformer) t)
                .collect(Collectors.toList());
    }

    /**
     * Locks the global trigger transmit buffers written by this chain before the chain runs, so the
     * trigger transmit callback does not copy a half written buffer. The lock is released when the
     * signal is sent. Only transformers on the partition of their LdCom signal write the global
     * buffer directly.
     */
    protected void generateTriggerTransmitBufferLocks(CStatements body) {
        // The root is included, so a serializer feeding a signal directly locks as well.
        for (final AbstractStdTransformer transformer : getAllNextTransformersAndSelf()) {
            final LdComSendSignal ldComSendSignal = transformer.getLdComSendSignal(null);
            // Partitions are compared by reference. Transformers on another partition lock nothing
            // here.
            if (ldComSendSignal != null && ldComSendSignal.getPartition() == transformer.getPartition()) {
                // true requests the locked state.
                ldComSendSignal.generateTriggerTransmitBufferLockState(body, true);
            }
        }
    }
}
