/*
 * Models one COM signal group on the receiving side. It collects the receiving data instances in
 * two sets, intra-partition and inter-partition, and creates one ReceiveSignal per group-signal
 * name on first request. It also keeps the mappings that each ReceiveSignalGroupMapping adds to it
 * from its constructor. From those mappings, allocateCallbacks decides which COM callbacks to
 * create, and allocateSvcAsRequestOperation builds the service-needs entry, which carries the
 * group signals and possibly a replace invalid-data action. generateCall picks the plain or the
 * array receive call, and generateDataConversion always declines group-level conversion.
 */
package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupInvalidationCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupReceptionCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupReceptionOutdatedCallback;
import lorlara.tresos.rte2.model.com.AliveTimeoutHandler;
import lorlara.tresos.rte2.model.com.IReceiveTransformable;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class ReceiveSignalGroup extends AbstractComSignalGroup implements IReceiveTransformable {

    /**
     * Registers or reuses the partition's COM main function named by the container, passing false;
     * SendSignalGroup passes true for the same call.
     */
    public ReceiveSignalGroup(Partition partition, String name, SignalGroupContainer signalGroupContainer) {
        super(partition, name, signalGroupContainer, partition.addOrGetComMainFunction(signalGroupContainer.getMainFunctionName(), false));
    }

    /**
     * Both sets keep insertion order and ignore a second add of the same instance;
     * getVariableDataInstances returns their union.
     */
    private final Set<RVariableDataInstance> m_intraPartitionVariableDataInstances = new LinkedHashSet<>();
    private final Set<RVariableDataInstance> m_interPartitionVariableDataInstances = new LinkedHashSet<>();
    /**
     * Keyed by group-signal name; the iteration order is the order in which names were first
     * requested, and getReceiveSignals returns signals in that order.
     */
    private final Map<String, ReceiveSignal> m_receiveSignals = new LinkedHashMap<>();

    /**
     * Filled only through addReceiveSignalGroupMapping, so the list order is the order in which
     * the mappings were constructed.
     */
    @XmlElementWrapper(name = "receiveSignalGroupMappings")
    @XmlElement(name = "signalGroupMapping")
    private final List<ReceiveSignalGroupMapping> m_receiveSignalGroupMappings = new LinkedList<>();

    /**
     * Its smallest non-zero alive timeout decides whether allocateCallbacks creates a
     * reception-outdated callback.
     */
    @XmlElement(name = "aliveTimeoutHandler")
    private final AliveTimeoutHandler m_aliveTimeoutHandler = new AliveTimeoutHandler(this);

    /**
     * Read-only view; additions must go through addIntraPartitionVariableDataInstance.
     */
    public Set<RVariableDataInstance> getIntraPartitionVariableDataInstances() {
        return Collections.unmodifiableSet(m_intraPartitionVariableDataInstances);
    }

    public void addIntraPartitionVariableDataInstance(RVariableDataInstance intraPartitionVariableDataInstance) {
        m_intraPartitionVariableDataInstances.add(intraPartitionVariableDataInstance);
    }

    public Set<RVariableDataInstance> getInterPartitionVariableDataInstances() {
        return Collections.unmodifiableSet(m_interPartitionVariableDataInstances);
    }

    public void addInterPartitionVariableDataInstance(RVariableDataInstance interPartitionVariableDataInstance) {
        m_interPartitionVariableDataInstances.add(interPartitionVariableDataInstance);
    }

    @Override
    @XmlElementWrapper(name = "rVariableDataInstances")
    @XmlElement(name = "rVariableDataInstanceRef")
    @XmlIDREF
    public Set<RVariableDataInstance> getVariableDataInstances() {
        // Combines both partition sets, and this combined set is what gets serialized as ID
        // references.
        return GeneralHelpers.unionSet(m_intraPartitionVariableDataInstances, m_interPartitionVariableDataInstances);
    }

    @XmlElementWrapper(name = "receiveSignals")
    @XmlElement(name = "receiveSignal")
    public Collection<ReceiveSignal> getReceiveSignals() {
        // Returns the map's live values view, so signals added later also show up through an
        // earlier returned collection.
        return m_receiveSignals.values();
    }

    /**
     * Asserts a non-null name and, on first use, that the group's container knows the signal.
     * Later calls with the same name return the same instance, so several mappings naming one
     * signal share it.
     */
    public ReceiveSignal addOrGetReceiveSignal(String name) {
        Assert.assertNotNull("name", name);

        ReceiveSignal receiveSignal = m_receiveSignals.get(name);
        if (receiveSignal == null) {
            SignalContainer signalContainer = getComContainer(name);
            Assert.assertNotNull("Signal not part of signalGroup", signalContainer);
            receiveSignal = new ReceiveSignal(getPartition(), this, name, signalContainer);
            m_receiveSignals.put(name, receiveSignal);
        }
        return receiveSignal;
    }

    public List<ReceiveSignalGroupMapping> getReceiveSignalGroupMappings() {
        return Collections.unmodifiableList(m_receiveSignalGroupMappings);
    }

    /**
     * Package-private and called from the ReceiveSignalGroupMapping constructor, so every
     * constructed mapping is registered here exactly once.
     */
    void addReceiveSignalGroupMapping(ReceiveSignalGroupMapping receiveSignalGroupMapping) {
        m_receiveSignalGroupMappings.add(receiveSignalGroupMapping);
    }

    @Override
    public ICPrimitive generateCall(CVariable signalGroupPtr, ICPrimitive signalGroupLengthVariable) {
        // The array form needs both the buffer pointer and the length; if either is null, the call
        // falls back to the handle-only receive.
        if ((signalGroupPtr == null) || (signalGroupLengthVariable == null)) {
            return IntermediateModel.getInstance().getComAPI().receiveSignalGroup(getHandleId());
        }
        return IntermediateModel.getInstance().getComAPI().receiveSignalGroupArray(getHandleId(), signalGroupPtr,
                signalGroupLengthVariable);
    }

    @Override
    public void allocateCallbacks() {
        // Becomes true if any mapping's data instance needs an invalid callback; later mappings
        // cannot reset it.
        boolean allowsInvalidCallback = false;
        for (ReceiveSignalGroupMapping signalGroupMapping : getReceiveSignalGroupMappings()) {
            if (ReceiveSignal.isInvalidCallbackRequired(signalGroupMapping.getVariableDataInstance())) {
                allowsInvalidCallback = true;
            }
        }

        // The callbacks are constructed only for their side effects; no reference to them is kept
        // here.
        if (hasReceptionCallback()) {
            new SignalGroupReceptionCallback(m_partition, this, m_svcAsEntry);
        }

        if (allowsInvalidCallback) {
            new SignalGroupInvalidationCallback(m_partition, this, m_svcAsEntry);
        }

        // The same smallest non-zero timeout is passed to the outdated callback; a null result
        // means no callback is created.
        if (m_aliveTimeoutHandler.getSmallestNonZeroAliveTimeout() != null) {
            new SignalGroupReceptionOutdatedCallback(m_partition, this, m_svcAsEntry,
                    m_aliveTimeoutHandler.getSmallestNonZeroAliveTimeout());
        }
    }

    /**
     * True when any IP channel is mapped, or when some mapped data instance is accessed but cannot
     * be read directly from COM, or has at least one data-received event. For example, an accessed
     * instance that supports direct read and has no events does not by itself require the
     * callback.
     */
    public boolean hasReceptionCallback() {
        if (getMappedIPChannels().size() > 0) {
            return true;
        }

        for (ReceiveSignalGroupMapping receiveSignalGroupMapping : getReceiveSignalGroupMappings()) {
            RVariableDataInstance dataInstance = receiveSignalGroupMapping.getVariableDataInstance();

            if (dataInstance.isAccessed() && !dataInstance.isDirectlyReadFromComSupported()) {
                return true;
            }

            if (!dataInstance.getDataReceivedEvents().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void allocateSvcAsRequestOperation(List<ComSignalGroup.SignalGroupEntry> channels, APIOperationStatus status) {
        // A later mapping's non-NONE policy overrides an earlier one, so the last non-NONE policy
        // in mapping order decides the action.
        HandleInvalidEnum handleInvalidValue = HandleInvalidEnum.NONE;
        List<ComSignalGroup.ComGroupSignalEntry> groupSignalEntries = new ArrayList<ComSignalGroup.ComGroupSignalEntry>();
        for (ReceiveSignalGroupMapping activeElement : getReceiveSignalGroupMappings()) {

            RVariableDataInstance dataInstance = activeElement.getVariableDataInstance();

            if (!HandleInvalidEnum.NONE.equals(dataInstance.getInvalidationPolicy())) {
                handleInvalidValue = dataInstance.getInvalidationPolicy();
            }

            List<ComSignalGroup.ComGroupSignalEntry> groupSignals = createSvcAsGroupSignalEntries(dataInstance, activeElement.getMappedGroupSignals());
            groupSignalEntries.addAll(groupSignals);
        }

        // Only REPLACE sets an invalid-data action on the entry; any other outcome leaves the
        // entry's action as it was.
        if (HandleInvalidEnum.REPLACE.equals(handleInvalidValue)) {
            m_svcAsEntry.setDataInvalidAction(new SingleValue(ComSignalGroup.SignalGroupEntry.DATA_INVALID_ACTION.REPLACE.name()));
        }

        // Group-signal entries from all mappings are concatenated in mapping order before the
        // shared entry is appended to channels.
        m_svcAsEntry.setComGroupSignals(groupSignalEntries);

        channels.add(m_svcAsEntry);
    }

    @Override
    public Pair<Boolean, IfBlock> generateDataConversion(CStatements conversion, CVariable signalReceptionBuffer, CVariable variable,
            RVariableDataInstance rvdi) {
        // No conversion happens at group level: FALSE with a null block.
        return new Pair<Boolean, IfBlock>(Boolean.FALSE, null);
    }

    @Override
    public AliveTimeoutHandler getAliveTimeoutHandler() {
        return m_aliveTimeoutHandler;
    }
}
