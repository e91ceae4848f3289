package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.helpers.comparators.TaskEventMappingComparator;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * This base class represents trigger occurred events.
 * 
 * <p>The tail runnable of a trigger chain triggers the next events of the chain. For intra-partition
 * events the activation counter of the trigger is decremented inside a critical section and the
 * next events are only triggered if further activations are pending.
 */
public abstract class AbstractTriggerOccurredEventInstance extends AbstractNonTimingEventInstance 
{
  @XmlElement(name="pTriggerRef")
  @XmlIDREF
  private final AbstractPTrigger m_triggerProvider;
  
  /**
   * Successor events of a queued trigger chain. Insertion order sets the order in which the tail
   * runnable triggers them, and duplicates are dropped.
   */
  private final Set<AbstractTriggerOccurredEventInstance> m_triggeredQueuedEventChainList;
  
  
  
  /**
   * @param destPartition
   * @param type
   * @param namePrefix
   * @param key
   * @param action
   * @param triggerProvider
   */
  public AbstractTriggerOccurredEventInstance(Partition destPartition, EventType type, String namePrefix, String key, 
                                              EventActionType action,
                                              AbstractPTrigger triggerProvider)
  {
    super(destPartition, type, namePrefix, key, action);
    m_triggerProvider = triggerProvider;
    m_triggeredQueuedEventChainList = new LinkedHashSet<>();
  }
  
  /**
   * @return the provided trigger that is the source of this event
   */
  public AbstractPTrigger getTriggerSource()
  {
    return m_triggerProvider;
  }
  
  /**
   * Adds consuming trigger occurred events of a queued trigger to the event chain.
   * 
   * @param eventList event list
   */
  public void addTriggeredQueuedEventToChainList(List<AbstractTriggerOccurredEventInstance> eventList)
  {
    m_triggeredQueuedEventChainList.addAll(eventList);
  }
  
  /**
   * Adds a consuming trigger occurred event that is next in the event chain.
   * 
   * @param event
   */
  public void addTriggeredQueuedEventToChainList(AbstractTriggerOccurredEventInstance event)
  {
    m_triggeredQueuedEventChainList.add(event);
  }
  
  /**
   * Returns the {@link AbstractTriggerOccurredEventInstance} instances that are triggered by this runnable.
   * 
   * @return trigger occurred events depending from this event in a trigger chain 
   */
  public Set<AbstractTriggerOccurredEventInstance> getTriggeredQueuedEventChainList()
  {
    return Collections.unmodifiableSet(m_triggeredQueuedEventChainList);
  }  
  
  /**
   * Returns if the runnable is the tail runnable of a trigger chain.
   * 
   * @param executableInstance the currently processed runnable, whose generateCall() is called.
   * 
   * @return {@code true} if the runnable is the tail of a trigger chain otherwise {@code false}.
   */
  private boolean isTailRunnable(AbstractExecutableInstance executableInstance)
  {
    // Mappings are copied before sorting so the event's own collection keeps its order.
    List<TaskEventMapping> orderedMappings = new ArrayList<TaskEventMapping>(getMappings());
    Collections.sort(orderedMappings, new TaskEventMappingComparator(true));
    // The chain list is checked first, so an empty chain returns false before get(size-1) could
    // fail on empty mappings. The last sorted mapping's runnable is the tail.
    return (!getTriggeredQueuedEventChainList().isEmpty() &&
            executableInstance.equals(orderedMappings.get(orderedMappings.size()-1).getExecutableInstance()));
  }
  
  protected boolean isInterPartitionQueued() 
  {
    // Queued inter-partition means the trigger source is queued and the event crosses partitions.
    return !isIntraPartitionEvent() && getTriggerSource().isQueued();
  }
  
  /**
   * Generates the trigger code that need to be executed last.
   * 
   * @param context CallingContext, used to update the info of used variables
   * 
   * @return code that need to be executed last in task 
   */
  private CStatements generateTailTrigger(ICallingContext context)
  {
    CStatements statements = new CStatements();
    // activate task
    CStatements doTriggerBlock;
    if (isIntraPartitionEvent()) {
      CBlock intraPartitionBlock = statements.block();
      // Rte_DoTrigger is set inside the critical section but read after it. This keeps the
      // successor activations out of the locked region.
      CPrimitiveVariable doImmediateTrigger = (CPrimitiveVariable) intraPartitionBlock.addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(),
                                                                                                        "Rte_DoTrigger",
                                                                                                        CDefine.FALSE);
      CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(intraPartitionBlock);
      // One pending activation is consumed. The chain only continues if activations are still
      // pending afterwards.
      criticalSection.appendsn(getTriggerSource().getActivationCounter().decrement());
      IfBlock condQueueNotEmpty = criticalSection.ifBlock(getTriggerSource().getActivationCounter().isGreaterThan(
                                                              CPrimitiveValue.unsignedValue(0)));
      condQueueNotEmpty.appendsn(doImmediateTrigger.assignValue(CDefine.TRUE));
      doTriggerBlock = intraPartitionBlock.ifBlock(doImmediateTrigger.isEqualTo(CDefine.TRUE));
    } else {
      // Inter-partition events trigger their successors unconditionally, without the activation
      // counter.
      doTriggerBlock = statements;
    }
    
    boolean isExtendedTask = TaskMappingScenarioType.B2.equals(getOneOsTask().getMappingScenario());
    // trigger successors
    for (AbstractTriggerOccurredEventInstance event : getTriggeredQueuedEventChainList()) {
      OsTask eventTask = event.getOneOsTask();
      // ChainTask ends the current task, so it is only used for the same basic task with no mapped
      // timing. Extended tasks (scenario B2) and timed events use triggerEvent instead.
      if (getOneOsTask().equals(eventTask) && !isExtendedTask && event.getMappedTiming() == null) {
        // chain the task if the next event runs in the same non-extended task without mapped timing
        doTriggerBlock.appendsn(OsAPI.ChainTask(eventTask));
      } else {
        doTriggerBlock.appendsn(event.triggerEvent(context.getPartition()));
      }
    }
    return statements;
  }
  
  
  @Override
  public void generateCall(ICallingContext context,
                           CStatements statements,
                           AbstractExecutableInstance runnable,
                           TaskEventMapping mapping,
                           boolean considerModeDisablingDependencies,
                           boolean generateImplicitIrvUpdate)
  {
    // A mapped timing forces mode-disabling dependencies to be considered, whatever the caller
    // passed.
    considerModeDisablingDependencies = getMappedTiming() != null || considerModeDisablingDependencies;
    super.generateCall(context, statements, runnable, mapping, considerModeDisablingDependencies, generateImplicitIrvUpdate);
    // check if the runnable is triggered by a queued trigger
    // trigger the next runnable explicitly if the queue is not empty
    AbstractPTrigger triggerSource = getTriggerSource();
    // The tail trigger is added only after the normal call, and only for the last runnable of a
    // chain with a trigger source.
    if (triggerSource != null && isTailRunnable(mapping.getExecutableInstance())) {
      statements.appendsn(generateTailTrigger(context));
    }
  }
  
  
  
}
