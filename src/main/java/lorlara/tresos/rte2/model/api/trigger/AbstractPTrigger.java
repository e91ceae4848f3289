/*
 * Base for the releasing side of a trigger. It holds the queue length, the implementation policy,
 * the activation counter and the connected intra-partition receivers, and it writes the body of
 * the trigger API function. setTriggerAPI must be called before generateTrigger. For a queued
 * trigger with intra-partition events, setActivationCounter must also be called first.
 * generateTrigger picks an unconnected stub, a queued body, or an unqueued body. The queued body
 * keeps a counter under a critical section; the unqueued body activates events, runs the external
 * send and makes direct calls. Subclasses supply the partition-active block and the constant
 * provider, and may extend the event lists and queued generation.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.EventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Represents the releasing side of a trigger.
 */
public abstract class AbstractPTrigger extends AbstractTriggerInstance {

  /**
   * A value greater than 0 selects the queued code path; 0 means nonqueued.
   */
  @XmlElement(name = "queueLength")
  private final long m_queueLength;

  /**
   * Generated counter of pending activations; it is dereferenced in generateQueuedImplementation
   * whenever intra-partition events exist.
   */
  private CPrimitiveVariable m_counter;

  /**
   * QUEUED gives a Std_ReturnType API with a status result. This is decided apart from the queue
   * length.
   */
  @XmlElement(name = "swImplPolicy")
  private final SwImplPolicyEnum m_swImplPolicy;

  private AbstractAPIFunction m_triggerAPI;

  /**
   * Creates a new releasing side of a trigger, optionally queued.
   *
   * @param name
   *          unqualified name of this {@link AbstractTriggerInstance}
   * @param swcBswInstance
   *          Swc/Bsw-Instance owning this {@link AbstractTriggerInstance}
   * @param swImplPolicy
   *          implementation policy of this trigger
   * @param queueLength
   *          queue length of this trigger, 0 if nonqueued
   */
  protected AbstractPTrigger(String name, AbstractSwcBswInstance swcBswInstance, SwImplPolicyEnum swImplPolicy, long queueLength) {
    super(name, swcBswInstance);
    m_queueLength = queueLength;
    m_swImplPolicy = swImplPolicy;
  }

  public CPrimitiveVariable getActivationCounter() {
    return m_counter;
  }

  public void setActivationCounter(final CPrimitiveVariable counter) {
    m_counter = counter;
  }

  public PrimitiveImplementationDataType getReturnType() {
    // Example: policy QUEUED gives Std_ReturnType; any other policy, or null, gives void.
    return isQueuedSwImplPolicy() ? ImplementationDataTypes.getInstance().getStdReturnType() : VoidImplementationDataType.VOID;
  }

  protected boolean isQueuedSwImplPolicy() {
    return SwImplPolicyEnum.QUEUED.equals(m_swImplPolicy);
  }

  /**
   * Independent of the policy: a queue length of 3 with a non-QUEUED policy still generates the
   * queue logic, but without a status return.
   */
  public boolean isQueued() {
    return m_queueLength > 0;
  }

  public void generateTrigger(XfrmErrorVariable transformerError) {
    CFunctionBlock function = m_triggerAPI.getCFunctionBlock();
    // Subclasses widen isConnected, for example to count inter-partition receivers.
    if (isConnected()) {
      if (isQueued()) {
        generateQueuedTrigger(function);
      } else {
        generateUnqueuedTrigger(function, transformerError);
      }
    } else {
      // An unconnected trigger gets only a comment, plus an E_OK return when its policy is QUEUED.
      function.comment("Unconnected");
      if (isQueuedSwImplPolicy()) {
        function.setReturn(getConstantProvider().getEOk());
      }
    }
  }

  public void generateTrigger() {
    generateTrigger(null);
  }

  private void generateQueuedTrigger(CFunctionBlock function) {
    // Stays null unless the policy is QUEUED; the later E_LIMIT assignments check for null before
    // writing.
    CPrimitiveVariable statusVar = null;
    if (isQueuedSwImplPolicy()) {
      statusVar = m_triggerAPI.getStatusVariable();
      function.setReturn(statusVar);
    }

    IfBlock partitionActive = getPartitionActiveBlock(function);
    generateQueuedImplementation(partitionActive, statusVar);
  }

  protected void generateQueuedImplementation(IfBlock partitionActive, CPrimitiveVariable statusVar) {
    final List<AbstractTriggerOccurredEventInstance> orderedIntraPartitionTriggerOccurredEventInstances = getOrderedIntraPartitionTriggerOccurredEventInstances();
    if (!orderedIntraPartitionTriggerOccurredEventInstances.isEmpty()) {
      // Rte_DoTrigger starts FALSE and is set only inside the critical section, so events are
      // activated after the lock is left.
      CPrimitiveVariable doImmediateTrigger = (CPrimitiveVariable) partitionActive.addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(), "Rte_DoTrigger",
          CDefine.FALSE);
      CriticalSectionBlock body = RteAPI.criticalSectionBlock(partitionActive);

      // Trace with queue length 2: counter 0 sets Rte_DoTrigger and becomes 1; counter 1 becomes 2
      // without triggering; counter 2 takes the else branch and returns E_LIMIT.
      IfBlock condQueueNotFull = body.ifBlock(m_counter.isLessThan(CPrimitiveValue.unsignedValue(getQueueLength())));

      // Only a call that finds the queue empty activates the events; later calls only raise the
      // counter.
      IfBlock condQueueEmpty = condQueueNotFull.ifBlock(m_counter.isEqualTo(CPrimitiveValue.unsignedValue(0L)));
      condQueueEmpty.appendsn(doImmediateTrigger.assignValue(CDefine.TRUE));
      condQueueNotFull.appendsn(m_counter.increment());

      if (statusVar != null) {
        condQueueNotFull.elseBlock().appendsn(statusVar.assignValue(getConstantProvider().getELimit()));
      }

      CBlock doTriggerBlock = partitionActive.ifBlock(doImmediateTrigger.isEqualTo(CDefine.TRUE));
      // Events are activated in comparator order outside the critical section.
      for (AbstractTriggerOccurredEventInstance triggerEvent : orderedIntraPartitionTriggerOccurredEventInstances) {
        doTriggerBlock.appendsn(triggerEvent.triggerEvent(getSwcBswInstance().getPartition()));
      }
    }
  }

  /**
   * Hook called by the unqueued path after event activation and before direct calls.
   */
  protected void generateExternalSend(CStatements statements, XfrmErrorVariable transformerError) {
    // nothing to send by default; subclasses may override
  }

  protected abstract IfBlock getPartitionActiveBlock(CBlock function);

  private void generateUnqueuedTrigger(CFunctionBlock function, XfrmErrorVariable transformerError) {

    IfBlock partitionActive = getPartitionActiveBlock(function);
    // Uses the full event list, which subclasses extend with inter-partition events.
    EventActivator eventActivator = new EventActivator(getSwcBswInstance().getPartition(), getAllOrderedTriggerOccurredEventInstances());
    eventActivator.triggerEvents(m_triggerAPI, partitionActive);
    generateExternalSend(partitionActive, transformerError);
    // Direct calls are emitted last, once for every direct-call mapping of every intra-partition
    // receiver.
    for (AbstractRTrigger requiredTrigger : getConnectedIntraPartitionRequireTriggers()) {
      for (DirectCallEventMapping mapping : requiredTrigger.getDirectCalledEventMappings()) {
        AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
        executableInstance.generateDirectCall(m_triggerAPI, partitionActive, mapping, mapping.getEventInstanceClass(), mapping.getModeDisablingDependencies());
      }
    }
    // The unqueued path always returns E_OK for a QUEUED policy.
    if (isQueuedSwImplPolicy()) {
      function.setReturn(getConstantProvider().getEOk());
    }

  }

  public long getQueueLength() {
    return m_queueLength;
  }

  void setTriggerAPI(final AbstractAPIFunction api) {
    m_triggerAPI = api;
  }

  public AbstractAPIFunction getTriggerAPI() {
    return m_triggerAPI;
  }

  @Override
  public boolean isConnected() {
    // Connected when at least one intra-partition receiver is linked.
    return !getConnectedIntraPartitionRequireTriggers().isEmpty();
  }

  /**
   * Serialized as ID references; the LinkedHashSet keeps connection order for event and
   * direct-call generation.
   */
  @XmlElementWrapper(name = "intraPartition")
  @XmlElement(name = "rTriggerRef")
  @XmlIDREF
  private final Set<AbstractRTrigger> m_connectedIntraPartitionRequireTriggers = new LinkedHashSet<>();

  protected Set<? extends AbstractRTrigger> getConnectedIntraPartitionRequireTriggers() {
    return Collections.unmodifiableSet(m_connectedIntraPartitionRequireTriggers);
  }

  protected void addConnectedIntraPartitionRequireTrigger(AbstractRTrigger connectedRequireTrigger) {
    m_connectedIntraPartitionRequireTriggers.add(connectedRequireTrigger);
    // The back-reference is set even when the receiver was already in the set.
    connectedRequireTrigger.setConnectedReleasedTrigger(this);
  }

  public List<AbstractTriggerOccurredEventInstance> getOrderedIntraPartitionTriggerOccurredEventInstances() {
    // Events shared by several receivers are kept once before sorting.
    Set<AbstractTriggerOccurredEventInstance> uniqueEvents = new LinkedHashSet<>();
    for (final AbstractRTrigger requiredTrigger : getConnectedIntraPartitionRequireTriggers()) {
      uniqueEvents.addAll(requiredTrigger.getTriggerOccurredEventInstances());
    }
    final List<AbstractTriggerOccurredEventInstance> sortedEvents = new ArrayList<>(uniqueEvents);
    Collections.sort(sortedEvents, new TriggerOccuredEventInstanceComparator());
    return sortedEvents;
  }

  public List<AbstractTriggerOccurredEventInstance> getAllOrderedTriggerOccurredEventInstances() {
    return getOrderedIntraPartitionTriggerOccurredEventInstances();
  }

  protected abstract IConstantProvider getConstantProvider();

  /**
   * Returns true when unconnected. When connected, it returns true only if the trigger is
   * nonqueued, has no events, and has at least one direct-call mapping whose runnable has no
   * mode-disabling dependencies, no exclusive areas and no implicit APIs. The first mapping that
   * fails any of these returns false, and no mappings at all leave the result false.
   */
  protected boolean canBeElided() {
    boolean elided = false;
    if (!isConnected()) {
      elided = true;
    } else {
      if (!isQueued() && getAllOrderedTriggerOccurredEventInstances().size() == 0) {
        // no immediate events
        for (AbstractRTrigger requiredTrigger : getConnectedIntraPartitionRequireTriggers()) {
          for (DirectCallEventMapping mapping : requiredTrigger.getDirectCalledEventMappings()) {
            if (!mapping.getModeDisablingDependencies().isEmpty()) {
              return false;
            }
            // Assumes every direct-called executable is a RunnableInstance; any other type raises
            // ClassCastException.
            final RunnableInstance calledRunnable = (RunnableInstance) mapping.getExecutableInstance();
            if (calledRunnable.getRunsInExclusiveAreas().isEmpty() && calledRunnable.areImplicitAPIsForCallingContextEmpty()) {
              elided = true;
            } else {
              return false;
            }
          }
        }
      }
    }

    return elided;
  }

  /**
   * Collects the distinct executables directly called through all intra-partition receivers, in
   * connection order.
   */
  public static Set<? extends AbstractExecutableInstance> getDirectCalledExecutables(final AbstractPTrigger pTrigger) {
    return pTrigger.getConnectedIntraPartitionRequireTriggers().stream().flatMap(rTrigger -> rTrigger.getDirectCalledEventMappings().stream())
        .map(mapping -> mapping.getExecutableInstance()).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Iterates over the ordered trigger occurred event instances of this
   * trigger. Each inter-partition event is added to its own chain list; all
   * intra-partition events are collected and the list is handed to the last
   * of them.
   */
  public void createTriggeredQueuedEventChainList() {
    List<AbstractTriggerOccurredEventInstance> intraEventList = new ArrayList<>();
    for (AbstractTriggerOccurredEventInstance aei : getAllOrderedTriggerOccurredEventInstances()) {
      if (aei.isIntraPartitionEvent()) {
        intraEventList.add(aei);
      } else {
        aei.addTriggeredQueuedEventToChainList(aei);
      }
    }
    if (intraEventList.size() > 0) {
      // Example: ordered events [A intra, B inter, C intra] give B a chain of itself, while C, the
      // last intra event, receives the list [A, C].
      intraEventList.get(intraEventList.size() - 1).addTriggeredQueuedEventToChainList(intraEventList);
    }
  }
}
