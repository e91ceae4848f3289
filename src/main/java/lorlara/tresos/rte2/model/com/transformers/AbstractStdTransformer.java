/*
 * Models a sending-side transformer step in a chain whose root is a serializer, and builds parts
 * of the C code around its call. Each instance collects the send signals and signal groups it
 * feeds. The LdCom send signal found among these decides whether buffer and length variables stay
 * global or get a local copy per generated function. merge folds sibling transformers with equal
 * module info into one node and rewires their successors to it. Buffers are allocated for the
 * whole chain at once, starting from the serializer root.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.LdComIfSendSignal;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

//TODO: clean up class concept. maybe merge/subclass with SerializerTransformer
//TODO: clean up m_buffer handling (e.g. xfStS chain)
public abstract class AbstractStdTransformer extends AbstractTransformer {

    /**
     * Insertion-ordered sets: duplicates are dropped, and the order in which signals were added
     * decides which LdCom signal getLdComSendSignal meets first.
     */
    private final Set<SendSignal> m_sendSignals = new LinkedHashSet<>();
    private final Set<SendSignalGroup> m_sendSignalGroups = new LinkedHashSet<>();

    protected AbstractStdTransformer(AbstractStdTransformer previous, TransformerData transformerData, long bufferLength) {
        // previous is dereferenced here to take over its variable data instance and partition, so
        // this constructor needs a non-null previous transformer.
        this(previous, transformerData, previous.m_vdi, previous.m_partition, bufferLength);
    }

    protected AbstractStdTransformer(AbstractStdTransformer previousTransformer, TransformerData transformerData,
            AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
            Partition partition, long bufferLength)
    {
        // Uses the forward transformer info for this data and instance; the base constructor then
        // links this into previous's successor list and registers it with the partition.
        super(previousTransformer, transformerData, vdi, partition,
                IntermediateModel.getInstance().getEcucAccessor().xfrm.getTransformerInfo(transformerData, vdi), bufferLength);

        // The base list starts empty, so outputBufferLength is appended after any arguments the
        // base adds and before those a subclass appends later.
        m_arguments.add(new Argument(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(),
                "outputBufferLength", ArgumentDirectionType.OUT));
    }

    protected abstract TransformerBuffer allocateTransformerBuffer();

    /**
     * Walks back to the root of the chain, which is a serializer, and allocates its buffers.
     */
    @Override
    protected void allocateBuffersOfChain() {
        AbstractStdTransformer root = this;
        while (root.getPrev() != null) {
            // Follows previous links until none is left; the cast below relies on the step reached
            // being a serializer.
            root = root.getPrev();
        }
        ((AbstractSerializer) root).allocateBufferVariablesOfChain();
    }

    @Override
    protected LdComSendSignal getLdComSendSignal(APIOperationStatus status) {
        // Returns the single LdCom signal among the send signals. Example with signals A (LdCom),
        // B (plain), C (LdCom): with module info set, C triggers MULTIPLE_LDCOM_SEND_SIGNALS and
        // the result is null; without module info the later one, C, is returned.
        LdComSendSignal ret = null;
        for (final Transformable t : m_sendSignals) {
            if (t instanceof LdComSendSignal) {
                if (ret == null) {
                    ret = (LdComSendSignal) t;
                } else if (getTransformerModuleInfo() != null) {
                    if (status != null) {
                        status.addStatus(RteOperationStatus.MULTIPLE_LDCOM_SEND_SIGNALS(t.getName()));
                    }
                    ret = null;
                    break;
                } else {
                    ret = (LdComSendSignal) t;
                }
            }
        }
        return ret;
    }

    public void addSendSignal(SendSignal sendSignal) {
        m_sendSignals.add(sendSignal);
    }

    public Collection<SendSignal> getSendSignals() {
        return m_sendSignals;
    }

    public void addSendSignalGroup(SendSignalGroup sendSignalGroup) {
        m_sendSignalGroups.add(sendSignalGroup);
    }

    public Collection<SendSignalGroup> getSendSignalGroups() {
        return m_sendSignalGroups;
    }

    public Collection<SendSignalGroupMapping> getSendSignalGroupMappings() {
        // Flattens the mappings of all groups, dropping duplicates while keeping first-seen order.
        return m_sendSignalGroups.stream()
                .flatMap(ssg -> ssg.getSendSignalGroupMappings().stream())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    protected void merge(Iterator<? extends AbstractStdTransformer> transformers) {
        while (transformers.hasNext()) {
            AbstractStdTransformer that = transformers.next();
            // nullSafeEquals also matches two transformers that both lack module info.
            if (GeneralHelpers.nullSafeEquals(getTransformerModuleInfo(), that.getTransformerModuleInfo())) {
                m_nextTransformers.addAll(that.m_nextTransformers);
                m_sendSignals.addAll(that.getSendSignals());
                m_sendSignalGroups.addAll(that.getSendSignalGroups());
                for (AbstractTransformer thatNextTransformer : that.m_nextTransformers) {
                    // Successors of the absorbed transformer now point back to this one, so walks
                    // towards the root pass through the merged node.
                    thatNextTransformer.m_previousTransformer = this;
                }
                // Removes the absorbed transformer from the caller's collection, leaving only
                // those with different module info.
                transformers.remove();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<AbstractStdTransformer> getAllNextTransformersAndSelf() {
        return (List<AbstractStdTransformer>) super.getAllNextTransformersAndSelf();
    }

    public List<? extends AbstractStdTransformer> getNext() {
        // Builds a fresh list on each call; changing it does not alter the chain.
        return m_nextTransformers.stream().map(t -> (AbstractStdTransformer)t).collect(Collectors.toList());
    }

    @Override
    public AbstractStdTransformer getPrev() {
        return (AbstractStdTransformer) super.getPrev();
    }


    protected void allocateLdComTxTriggerTransmitGlobalBuffer(LdComSendSignal sendSigWithTrgTransmit) {
        // getBuffer allocates the chain's buffers first if that has not happened yet.
        CArray localBuffer = getBuffer().getBufferVar();
        CPrimitiveVariable localBufferLength = getBufferLengthVar();

        // The signal's transmit buffers copy the data types and the initial length of this
        // transformer's own buffer.
        sendSigWithTrgTransmit.allocateTransmitBufferVariables(localBuffer.getDataType(), localBufferLength.getDataType(), (ICPrimitive) localBufferLength.getInitValue());

        // replace buffer and buffer length if TriggerTransmit over LdComIf
        if (sendSigWithTrgTransmit instanceof LdComIfSendSignal) {
            // For LdComIf, this transformer then writes straight into the signal's global buffer
            // and length instead of its own.
            getBuffer().setBufferVar(sendSigWithTrgTransmit.getGlobalBuffer());
            m_bufferLengthVar = sendSigWithTrgTransmit.getGlobalBufferLength();
        }
    }

    @Override
    public CPrimitiveVariable getBufferLengthVar(CBlock function) {
        // A null status means a second LdCom signal is not reported here; it only yields null.
        LdComSendSignal signal = getLdComSendSignal(null);
        if ((signal instanceof LdComIfSendSignal) && !(signal.getComContainer().isMetaDataRequired())) {
            // if it is not safe to use a global variable (i.e. we do not know whether the receiver is on the same partition or not)
            // init the data length with proper value, as it might never be touched otherwise
            return isOnLdComSendSignalPartition() ?
                    getBufferLengthVar() :
                    (CPrimitiveVariable) function.addLocalVariable(new CPrimitiveVariable(
                            getBufferLengthVar().getDataType(),
                            getBufferLengthVar().getName() + "_local",
                            getBufferLengthVar().getInitValue(),
                            null,
                            CScope.LOCAL));
        }
        // Otherwise the lazily created length variable is added to the function's local variables.
        return super.getBufferLengthVar(function);
    }

    @Override
    protected void generateBufferLengthReset(CBlock block) {
        // Only a global-scope length needs resetting before each call; a local copy already starts
        // at its initial value. Example: with m_bufferLength 64 the generated code assigns 64 to
        // the global length.
        CPrimitiveVariable bufferLengthVar = getBufferLengthVar(block);
        if (bufferLengthVar.getScope() == CScope.GLOBAL) {
            block.appendsn(bufferLengthVar.assignValue(CPrimitiveValue.unsignedValue(m_bufferLength)));
        }
    }

    @Override
    protected boolean isOnLdComSendSignalPartition() {
        // Searches this transformer and then its successors, and compares partitions by identity;
        // a LdCom send signal must be found in the chain for the result to be read.
        LdComSendSignal ldComSendSignal = findLdComSendSignalInXfrmChains(Collections.singleton(this));
        return ldComSendSignal.getPartition() == getPartition();
    }

    private LdComSendSignal findLdComSendSignalInXfrmChains(Collection<? extends AbstractStdTransformer> nextTransformers) {
        for (AbstractStdTransformer nextTransformer : nextTransformers) {
            // The depth-first search returns the first transformer's own signal, or else the first
            // one found in its subtree; it returns null when the whole chain has none.
            LdComSendSignal ret = nextTransformer.getLdComSendSignal(null);
            if (ret == null) {
                ret = findLdComSendSignalInXfrmChains(nextTransformer.getNext());
            }
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }
}
