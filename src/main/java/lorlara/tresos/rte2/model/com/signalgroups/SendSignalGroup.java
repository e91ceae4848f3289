/*
 * Models one COM signal group on the sending side, the counterpart of ReceiveSignalGroup. It
 * creates one SendSignal per group-signal name on first request and keeps the mappings that each
 * SendSignalGroupMapping adds to it from its constructor. It allocates transmission feedback
 * callbacks when a mapped data instance requires status. It also builds the service-needs entry
 * from the group signals of all mappings, and generateCall picks the plain or the array send call.
 */
package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransAckCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransErrCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalGroupTransOutdatedCallback;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignalGroup;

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

public class SendSignalGroup extends AbstractComSignalGroup {

    public SendSignalGroup(Partition partition, String name, SignalGroupContainer signalGroupContainer) {
        // Passes true to addOrGetComMainFunction, where the receive side passes false.
        super(partition, name, signalGroupContainer, partition.addOrGetComMainFunction(signalGroupContainer.getMainFunctionName(), true));
    }

    /**
     * Keyed by group-signal name, in the order in which names were first requested.
     */
    private final Map<String, SendSignal> m_sendSignals = new LinkedHashMap<>();

    /**
     * Filled only through addSendSignalGroupMapping, so the list follows the order in which
     * mappings were constructed.
     */
    @XmlElementWrapper(name = "sendSignalGroupMappings")
    @XmlElement(name = "signalGroupMapping")
    private final List<SendSignalGroupMapping> m_sendSignalGroupMappings = new LinkedList<>();

    private final Set<PVariableDataInstance> m_intraPartitionVariableDataInstances = new LinkedHashSet<>();
    private final Set<PVariableDataInstance> m_interPartitionVariableDataInstances = new LinkedHashSet<>();

    @XmlElementWrapper(name = "sendSignals")
    @XmlElement(name = "sendSignal")
    public Collection<SendSignal> getSendSignals() {
        return m_sendSignals.values();
    }

    /**
     * Asserts a non-null name and, on first creation, that the group's container holds the signal.
     * Repeated names return the same SendSignal.
     */
    public SendSignal addOrGetSendSignal(String name) {
        Assert.assertNotNull("name", name);

        SendSignal sendSignal = m_sendSignals.get(name);
        if (sendSignal == null) {
            SignalContainer signalContainer = getComContainer(name);
            Assert.assertNotNull("Signal not part of signalGroup", signalContainer);
            sendSignal = new SendSignal(getPartition(), this, name, signalContainer);
            m_sendSignals.put(name, sendSignal);
        }
        return sendSignal;
    }

    public Set<PVariableDataInstance> getIntraPartitionVariableDataInstances() {
        return Collections.unmodifiableSet(m_intraPartitionVariableDataInstances);
    }

    public void addIntraPartitionVariableDataInstance(PVariableDataInstance intraPartitionVariableDataInstance) {
        m_intraPartitionVariableDataInstances.add(intraPartitionVariableDataInstance);
    }

    public Set<PVariableDataInstance> getInterPartitionVariableDataInstances() {
        return Collections.unmodifiableSet(m_interPartitionVariableDataInstances);
    }

    public void addInterPartitionVariableDataInstance(PVariableDataInstance interPartitionVariableDataInstance) {
        m_interPartitionVariableDataInstances.add(interPartitionVariableDataInstance);
    }

    public List<SendSignalGroupMapping> getSendSignalGroupMappings() {
        return Collections.unmodifiableList(m_sendSignalGroupMappings);
    }

    /**
     * Package-private and called from the SendSignalGroupMapping constructor.
     */
    void addSendSignalGroupMapping(SendSignalGroupMapping sendSignalGroupMapping) {
        m_sendSignalGroupMappings.add(sendSignalGroupMapping);
    }

    @Override
    public Set<PVariableDataInstance> getVariableDataInstances() {
        Set<PVariableDataInstance> allDataElements = new LinkedHashSet<>();

        for (SendSignalGroupMapping signalGroupMapping : getSendSignalGroupMappings()) {
            allDataElements.add(signalGroupMapping.getVariableDataInstance());
        }
        return allDataElements;
    }

    @Override
    public ICPrimitive generateCall(CVariable signalGroupPtr, ICPrimitive signalGroupLengthVariable) {
        // The array form needs both pointer and length; if either is null, the handle-only send is
        // used.
        if ((signalGroupPtr == null) || (signalGroupLengthVariable == null)) {
            return IntermediateModel.getInstance().getComAPI().sendSignalGroup(getHandleId());
        }
        return IntermediateModel.getInstance().getComAPI().sendSignalGroupArray(getHandleId(), signalGroupPtr, signalGroupLengthVariable);
    }

    /**
     * All three feedback callbacks share the single timeout passed in.
     */
    private void allocateFeedbackCallbacks(double ackTimeout) {
        new SignalGroupTransAckCallback(m_partition, this, m_svcAsEntry);
        new SignalGroupTransErrCallback(m_partition, this, m_svcAsEntry);
        new SignalGroupTransOutdatedCallback(m_partition, this, m_svcAsEntry, ackTimeout);
    }

    @Override
    public void allocateCallbacks() {
        // Only the first mapping in list order whose data instance requires status supplies the
        // timeout, and the break keeps the callbacks from being created more than once. For
        // example, mappings without status, then with timeout 0.5, then with timeout 1.0 give
        // callbacks using 0.5.
        for (SendSignalGroupMapping sendSignalGroupMapping : getSendSignalGroupMappings()) {
            if (sendSignalGroupMapping.getVariableDataInstance().isStatusRequired()) {
                allocateFeedbackCallbacks(sendSignalGroupMapping.getVariableDataInstance().getAckTimeout());
                break;
            }
        }
    }

    @Override
    public void allocateSvcAsRequestOperation(List<ComSignalGroup.SignalGroupEntry> channels, APIOperationStatus status) {
        // No invalid-data action is set on this side; the entry only receives the group-signal
        // entries of all mappings, concatenated in mapping order.
        List<ComSignalGroup.ComGroupSignalEntry> groupSignalEntries = new ArrayList<ComSignalGroup.ComGroupSignalEntry>();
        for (SendSignalGroupMapping activeElement : getSendSignalGroupMappings()) {
            PVariableDataInstance dataInstance = activeElement.getVariableDataInstance();

            List<ComSignalGroup.ComGroupSignalEntry> groupSignals = createSvcAsGroupSignalEntries(dataInstance, activeElement.getMappedGroupSignals());
            groupSignalEntries.addAll(groupSignals);
        }
        m_svcAsEntry.setComGroupSignals(groupSignalEntries);

        channels.add(m_svcAsEntry);
    }

}
