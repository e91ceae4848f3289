/*
 * Models the releasing side of a trigger that belongs to a port instance. It adds inter-partition
 * receivers and queued inter-partition channels on top of the intra-partition handling in
 * AbstractPTrigger. Connecting a receiver links both sides. createQueuedTriggerIPChannel registers
 * one channel per task event mapping, and generateQueuedImplementation later emits, for each
 * registered channel, a send followed by event activation on success. It then hands over to the
 * superclass for the intra-partition queue. Event lists join the superclass's intra-partition
 * events with deduplicated, sorted inter-partition events.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.QueuedTriggerIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.EventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractExternalPTrigger extends AbstractPTrigger {

  /**
   * Port this trigger is released through; its parent is passed to the superclass as the owning
   * instance, and its unique identifier prefixes the qualified name.
   */
  private final AbstractPortInstance m_portInstance;

  protected AbstractExternalPTrigger(String name, AbstractPortInstance portInstance, SwImplPolicyEnum swImplPolicy, long queueLength) {
    // The owner is taken from portInstance.getParent(), so portInstance must not be null or
    // construction fails before the field is set.
    super(name, portInstance.getParent(), swImplPolicy, queueLength);
    m_portInstance = portInstance;
  }

  /**
   * Serialized as ID references; the LinkedHashSet keeps connection order and ignores a receiver
   * added twice.
   */
  @XmlElementWrapper(name = "interPartition")
  @XmlElement(name = "externalRTriggerRef")
  @XmlIDREF
  private final Set<AbstractExternalRTrigger> m_connectedInterPartitionRequireTriggers = new LinkedHashSet<>();

  /**
   * One channel per task event mapping, kept in creation order, which is also the order of the
   * generated sends; creating a channel again for the same mapping replaces the earlier one.
   */
  private final Map<TaskEventMapping, QueuedTriggerIPChannel> m_queuedTriggerIPChannels = new LinkedHashMap<>();

  public QueuedTriggerIPChannel createQueuedTriggerIPChannel(TaskEventMapping eventMapping) {
    // Example: owner "SwcA", port "P1", trigger "T", task "Task1", entry point "Run" give the
    // channel name "SwcA_P1_T_Task1_Run".
    String channelName = getPortInstance().getParent().getName() + "_" + getPortInstance().getName() + "_" + getName() + "_" + eventMapping.getTaskName()
        + "_" + eventMapping.getExecutableInstance().getEntryPoint();
    QueuedTriggerIPChannel queuedTriggerIPChannel = new QueuedTriggerIPChannel(channelName, this, eventMapping);
    m_queuedTriggerIPChannels.put(eventMapping, queuedTriggerIPChannel);
    return queuedTriggerIPChannel;
  }

  public Set<? extends AbstractExternalRTrigger> getConnectedInterPartitionRequireTriggers() {
    return Collections.unmodifiableSet(m_connectedInterPartitionRequireTriggers);
  }

  @Override
  public List<AbstractTriggerOccurredEventInstance> getAllOrderedTriggerOccurredEventInstances() {
    // Works because the base method returns a fresh ArrayList; inter-partition events are appended
    // after the sorted intra-partition ones rather than sorted in with them.
    List<AbstractTriggerOccurredEventInstance> events = super.getAllOrderedTriggerOccurredEventInstances();
    events.addAll(getOrderedInterPartitionTriggerOccurredEventInstances());
    return events;
  }

  public void addConnectedInterPartitionRequireTrigger(AbstractExternalRTrigger connectedRequireTrigger) {
    m_connectedInterPartitionRequireTriggers.add(connectedRequireTrigger);
    // Sets the back-reference so the receiver's isConnected reports true.
    connectedRequireTrigger.setConnectedReleasedTrigger(this);
  }

  public List<ExternalTriggerOccurredEventInstance> getOrderedInterPartitionTriggerOccurredEventInstances() {
    // A LinkedHashSet drops events reached through several receivers before the list is sorted
    // with the shared comparator.
    Set<ExternalTriggerOccurredEventInstance> uniqueEvents = new LinkedHashSet<>();
    for (final AbstractExternalRTrigger requiredTrigger : getConnectedInterPartitionRequireTriggers()) {
      uniqueEvents.addAll(requiredTrigger.getTriggerOccurredEventInstances());
    }
    final List<ExternalTriggerOccurredEventInstance> sortedEvents = new ArrayList<>(uniqueEvents);
    Collections.sort(sortedEvents, new TriggerOccuredEventInstanceComparator());
    return sortedEvents;
  }

  public AbstractPortInstance getPortInstance() {
    return m_portInstance;
  }

  @Override
  public String getQualifiedName() {
    return getPortInstance().getUniqueIdentifier() + "_" + getName();
  }

  @Override
  public void addConnectedIntraPartitionRequireTrigger(AbstractRTrigger connectedRequireTrigger) {
    // Only external receivers may be connected here, which is what makes the cast in
    // getConnectedIntraPartitionRequireTriggers hold.
    Assert.assertType("connectedRequireTrigger", connectedRequireTrigger, AbstractExternalRTrigger.class);
    super.addConnectedIntraPartitionRequireTrigger(connectedRequireTrigger);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Set<? extends AbstractExternalRTrigger> getConnectedIntraPartitionRequireTriggers() {
    return (Set<? extends AbstractExternalRTrigger>) super.getConnectedIntraPartitionRequireTriggers();
  }

  @Override
  public boolean isConnected() {
    // either inter-partition or intra-partition
    return super.isConnected() || !getConnectedInterPartitionRequireTriggers().isEmpty();
  }

  @Override
  protected void generateQueuedImplementation(IfBlock partitionActive, CPrimitiveVariable statusVar) {
    if (!m_queuedTriggerIPChannels.isEmpty()) {
      CPrimitiveVariable iocDummyData = null;
      // Dummy send data is declared only if at least one channel is not an SMC channel; its type
      // is taken from the first registered channel.
      if (m_queuedTriggerIPChannels.values().stream().anyMatch(chn -> !chn.isSmcChannel())) {
        // intern IOC is used, so we need dummy data and try to send
        QueuedTriggerIPChannel ipchannel = m_queuedTriggerIPChannels.values().iterator().next();
        iocDummyData = (CPrimitiveVariable) partitionActive.addLocalVariable(ipchannel.getImplementationDataType(), "Rte_TriggerDummy",
            CPrimitiveValue.unsignedValue(0L));
      }

      // Each channel gets its own nested block, so every Rte_Trigger_IP_Status local stays scoped
      // to one send and its check.
      for (TaskEventMapping eventMapping : m_queuedTriggerIPChannels.keySet()) {
        CBlock block = partitionActive.block();
        CPrimitiveVariable ipStatus = (CPrimitiveVariable) block.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Trigger_IP_Status",
            getConstantProvider().getEOk());
        QueuedTriggerIPChannel triggerIPChannel = m_queuedTriggerIPChannels.get(eventMapping);
        // The data array holds iocDummyData, which stays null when every channel is an SMC
        // channel.
        triggerIPChannel.generateIPSendWrite(getTriggerAPI(), block, ipStatus, new ICValue[] { iocDummyData });
        // Success is compared with the constant provider's E_OK for SMC channels and with
        // IStdErrorCodes.E_OK for the others.
        IfBlock triggerEventBlock = block.ifBlock(ipStatus.isEqualTo(
            triggerIPChannel.isSmcChannel() ? getConstantProvider().getEOk() : IStdErrorCodes.E_OK));
        // Only the event of this mapping is activated, and only when its send succeeded.
        EventActivator eventActivator = new EventActivator(getSwcBswInstance().getPartition(),
            GeneralHelpers.nullSafeSingleton((ExternalTriggerOccurredEventInstance) eventMapping.getEventInstance()));
        eventActivator.triggerEvents(getTriggerAPI(), triggerEventBlock);
        // A failed send reports E_LIMIT, but only when a status variable exists, that is, for a
        // queued implementation policy.
        if (statusVar != null) {
          triggerEventBlock.elseBlock().appendsn(statusVar.assignValue(getConstantProvider().getELimit()));
        }
      }
    }
    // Always runs, so the intra-partition queue code follows all inter-partition sends inside the
    // same partition-active block.
    super.generateQueuedImplementation(partitionActive, statusVar);
  }

  public QueuedTriggerIPChannel getQueuedTriggerIPChannel(final TaskEventMapping eventMapping) {
    // Returns null for a mapping that has no channel created.
    return m_queuedTriggerIPChannels.get(eventMapping);
  }
}
