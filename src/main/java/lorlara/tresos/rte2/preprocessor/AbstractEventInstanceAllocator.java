/*
 * Allocates event instances for the intermediate model and keeps them unique: mode switch event
 * groups, timing events, mode switched ack events and mode disabling dependencies. Equal requests
 * are looked up in maps keyed by value objects, so a new instance is made and registered only when
 * no equal key exists yet. A mode switch event group is made once per provider mode declaration
 * group instance and user partition; when it is made, it also gets a timing event if its event is
 * periodic, through allocateMappedTimeTriggeredEvent and getOrCreateTimingEventInstance.
 * Subclasses supply the mode disabling dependencies of an event and the timing event map that they
 * own. Inconsistencies go into the passed APIOperationStatus and do not stop allocation, and
 * allocateModeTasks only sees groups already added to the intermediate model.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.InterPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.IntraPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractInternalPTrigger;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.events.EventActionType;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.InternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractEventInstanceAllocator extends AbstractAllocator {

  /**
   * Cache of ack events for this allocator, filled only by
   * getOrCreateModeSwitchedAckEventInstance; the LinkedHashMap keeps creation order.
   */
  private final Map<ModeSwitchedAckEventInstanceKey, ModeSwitchedAckEventInstance> m_existingModeSwitchedAckEventInstances = new LinkedHashMap<>();

  public AbstractEventInstanceAllocator(IAUTOSAR autosarRoot, String ecuId) {
    super(autosarRoot, ecuId);
  }

  /**
   * This key class is needed to ensure that the same mode disabling dependency instances are being used for ALL event
   * instances to be able to compare and merge them later on.
   */
  protected class ModeDisablingDependencyKey {
    private final AbstractPModeDeclarationGroupInstance m_mdgi;
    private final Set<ModeDeclarationInstance> m_modeDecl;
    private final Partition m_modeUserPartition;

    /**
     * All three arguments are asserted non-null, which lets hashCode and equals dereference them
     * without checks.
     */
    public ModeDisablingDependencyKey(AbstractPModeDeclarationGroupInstance mdgi, Set<ModeDeclarationInstance> modeDecl,
                                      Partition partition) {
      Assert.assertNotNull("mdgi", mdgi);
      Assert.assertNotNull("modeDecl", modeDecl);
      Assert.assertNotNull("partition", partition);
      m_mdgi = mdgi;
      // The set is compared by set equality, so two keys with the same mode declarations in a
      // different order are equal.
      m_modeDecl = modeDecl;
      m_modeUserPartition = partition;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + m_mdgi.hashCode();
      result = prime * result + m_modeDecl.hashCode();
      result = prime * result + m_modeUserPartition.hashCode();
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // Exact class comparison, so an instance of a subclass never equals a plain key even when
      // all fields match.
      if (getClass() != obj.getClass())
        return false;
      ModeDisablingDependencyKey other = (ModeDisablingDependencyKey) obj;
      if (!m_mdgi.equals(other.m_mdgi))
        return false;
      if (!m_modeDecl.equals(other.m_modeDecl))
        return false;
      if (!m_modeUserPartition.equals(other.m_modeUserPartition))
        return false;
      return true;
    }
  }

  /**
   * This key class is needed to ensure that one ModeSwitchedAckEventInst is shared by all requests with the same
   * mode declaration group instance, the same set of task names and the same used OS event.
   */
  private static class ModeSwitchedAckEventInstanceKey {
    AbstractPModeDeclarationGroupInstance m_mdgi;
    Set<String> m_taskNames;
    String m_usedOsEventName;

    /**
     * @param taskNames set of task names - a null entry means no execution.
     */
    public ModeSwitchedAckEventInstanceKey(Set<String> taskNames, AbstractPModeDeclarationGroupInstance mdgi,
                                           String usedOsEventName) {
      m_mdgi = mdgi;
      m_taskNames = taskNames;
      m_usedOsEventName = usedOsEventName;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + m_mdgi.hashCode();
      result = prime * result + m_taskNames.hashCode();
      // A null OS event name adds no term to the hash; this stays consistent with equals, where
      // nullSafeEquals treats two null names as equal.
      if (m_usedOsEventName != null)
        result = prime * result + m_usedOsEventName.hashCode();
      
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      ModeSwitchedAckEventInstanceKey other = (ModeSwitchedAckEventInstanceKey) obj;
      if (!m_mdgi.equals(other.m_mdgi)) {
        return false;
      }
      if (!m_taskNames.equals(other.m_taskNames)) {
        return false;
      }
      if (!GeneralHelpers.nullSafeEquals(m_usedOsEventName, other.m_usedOsEventName))
        return false;
      return true;
    }
  }

  /**
   * Registering the group in the intermediate model is what lets allocateModeTasks find it later.
   */
  private ModeSwitchEventGroupInstance createModeSwitchEventGroupInstance(AbstractPModeDeclarationGroupInstance modeDeclarationGroupInstance,
                                                                          final Partition modeUserPartition, final EventType eventType) {
    ModeSwitchEventGroupInstance mseGroup =
      new ModeSwitchEventGroupInstance(modeUserPartition, eventType, modeDeclarationGroupInstance);
    IntermediateModel.getInstance().addEvent(mseGroup);

    return mseGroup;
  }

  /**
   * Returns the single group for the provider pmdgi and the partition of swcBswmi, creating it on
   * first request; period checks run before creation or reuse and only report mismatches, so a
   * group is returned either way.
   */
  protected ModeSwitchEventGroupInstance getOrCreateModeSwitchEventGroupInstance(AbstractSwcBswInstance swcBswmi, 
                                                                                 TriggerExecutableEventInstanceInfo eventInstanceInfo,
                                                                                 AbstractPModeDeclarationGroupInstance pmdgi, 
                                                                                 APIOperationStatus status) 
  {
    ModeSwitchEventGroupInstance mseiGroup = pmdgi.getModeSwitchEventGroup(swcBswmi.getPartition());
    if (null == mseiGroup)
    {
      // No group exists yet in this partition, so the period is compared with the first group the
      // provider already has in any partition, if any.
      checkMsePeriodForInterPartition(eventInstanceInfo, pmdgi, swcBswmi, status);

      mseiGroup = createModeSwitchEventGroupInstance(pmdgi, swcBswmi.getPartition(),
                                                     EventType.getEventType(eventInstanceInfo.getEvent()));
      // Timing is mapped only when the group is created; later events that reuse the group add no
      // timing of their own and are only checked against it.
      allocateMappedTimeTriggeredEvent(swcBswmi, eventInstanceInfo, mseiGroup);
    }
    else
    {
      // The group already exists in this partition, so the new event must share its period.
      // Example: group mapped to period 10, new event with period 0 gives a mismatch status.
      checkMsePeriodForIntraPartition(swcBswmi, eventInstanceInfo, pmdgi, mseiGroup, status);
    }
    
    return mseiGroup;
  }
  
  /**
   * Maps a timing event only for a period above zero. Because the event passed on is null, the
   * timing instance gets no mode disabling dependencies and, if newly made, is neither cached nor
   * added to the intermediate model, so it exists only as the mapped timing of the given event.
   */
  protected void allocateMappedTimeTriggeredEvent(AbstractSwcBswInstance swcBswmi, 
                                                  TriggerExecutableEventInstanceInfo eventInstanceInfo, 
                                                  AbstractNonTimingEventInstance event)
  {
    if (eventInstanceInfo.getPeriod() > 0) {
      event.setMappedTiming(
            getOrCreateTimingEventInstance(eventInstanceInfo.getTaskName(),
                                           swcBswmi,
                                           null, // no event: timing instance is neither registered nor mode dependent
                                           eventInstanceInfo.getPeriod(),
                                           eventInstanceInfo.getActivationOffset(),
                                           eventInstanceInfo.getExecutableInstance(),
                                           eventInstanceInfo.getUsedOsEventName(),
                                           false,
                                           EventType.getEventType(eventInstanceInfo.getEvent())));
    }    
  }

  /**
   * The instance is tied to the group through its constructor but is not added to the intermediate
   * model here.
   */
  protected ModeSwitchEventInstance createModeSwitchEventInstance(ModeSwitchEventGroupInstance mseiGroup,
                                                                  IAbstractEvent modeSwitchEvent) {
    ModeSwitchEventInstance msei = new ModeSwitchEventInstance(EventType.getEventType(modeSwitchEvent), EventActionType.TRIGGER_EXECUTABLE,
                                   mseiGroup, 
                                   modeSwitchEvent);
    return msei;
  }

  /**
   * Supplied by subclasses; the result becomes part of the timing event key, so equal dependency
   * sets let timing events be shared.
   */
  protected abstract Set<AbstractModeDisablingDependency> getModeDisablingDependencies(AbstractSwcBswInstance swcBswmi, IAbstractEvent event);
  
  /**
   * Subclass-owned cache that getOrCreateTimingEventInstance reads and, for registered instances,
   * writes.
   */
  protected abstract Map<TimingEventInstance.TimingEventInstanceKey, TimingEventInstance> getExistingTimingEventInstancesMap();
  
  /**
   * Looks up a timing event by a key built from task, type, period, offset, dependencies,
   * executable, partition and OS event name, and creates it on a miss. With a null event the
   * dependencies are empty and a newly made instance is not cached, so a later equal call makes
   * another one.
   */
  protected TimingEventInstance getOrCreateTimingEventInstance(String taskName, 
                                                               AbstractSwcBswInstance swcBswmi, 
                                                               IAbstractEvent event, 
                                                               long period, long offset, 
                                                               AbstractExecutableInstance executable,
                                                               String usedOsEventName, boolean isMappedToIsr,
                                                               EventType eventType) {
    // The event serves two roles: it is the source of the mode disabling dependencies and the
    // signal that the instance is to be registered.
    boolean addToIMandConsiderMDDs = (event != null); // mode disabling dependencies
    Set<AbstractModeDisablingDependency> modeDisablingDependencys = addToIMandConsiderMDDs 
                                                                    ? getModeDisablingDependencies(swcBswmi, event) 
                                                                    : Collections.emptySet();
    
    TimingEventInstance.TimingEventInstanceKey key = new TimingEventInstance.TimingEventInstanceKey(taskName, eventType, period, offset, 
                                                                                modeDisablingDependencys, executable, 
                                                                                swcBswmi.getPartition(), usedOsEventName);
    
    // A hit may also occur for a null event, when a registered instance with an equal key and no
    // dependencies already exists.
    TimingEventInstance tei = getExistingTimingEventInstancesMap().get(key);
    if (null == tei) {
      tei = new TimingEventInstance(swcBswmi.getPartition(), key);
      // The ISR flag decides whether the task name is resolved as an interrupt or as an OS task of
      // the partition.
      tei.addOsTask(isMappedToIsr ? swcBswmi.getPartition().addOrGetInterrupt(taskName) : swcBswmi.getPartition().addOrGetOsTask(taskName));

      // Cache insertion, model registration and the source partition are set only together, so a
      // cached instance is always also in the intermediate model.
      if (addToIMandConsiderMDDs) {
        getExistingTimingEventInstancesMap().put(key, tei);
        IntermediateModel.getInstance().addEvent(tei);
        // set source partition only once upon creation
        tei.addSrcPartition(swcBswmi.getPartition());
      }
      // Runs only on creation; for a null event the set is empty.
      tei.addModeDisablingDependencies(modeDisablingDependencys);
    }
    return tei;
  }  
  
  private void checkMsePeriodForIntraPartition(AbstractSwcBswInstance bswmi,
                                               TriggerExecutableEventInstanceInfo eventInstanceInfo,
                                               AbstractPModeDeclarationGroupInstance pmdgi,
                                               ModeSwitchEventGroupInstance mseiGroup, APIOperationStatus status) {
    // A group without mapped timing counts as period 0, which matches
    // allocateMappedTimeTriggeredEvent mapping timing only for periods above zero.
    long mseiGroupPeriod = (mseiGroup.getMappedTiming() != null) ? mseiGroup.getMappedTiming().getPeriod() : 0;
    
    if (mseiGroupPeriod != eventInstanceInfo.getPeriod()) {
      status.addStatus(RteOperationStatus.MODE_SWITCH_EVENTS_MUST_HAVE_SAME_PERIOD(
                       DataModelAccess.getASPath(eventInstanceInfo.getEvent()), bswmi.getSwcBswInstanceName(),
                       Double.toString(GeneralHelpers.toSeconds( eventInstanceInfo.getPeriod() )),
                       pmdgi.getName(), pmdgi.getPortInstance().getParent().getSwcBswInstanceName(),
                       Double.toString(GeneralHelpers.toSeconds( mseiGroupPeriod)) ));            
    }    
  }
  
  private void checkMsePeriodForInterPartition(TriggerExecutableEventInstanceInfo eventInstanceInfo,
                                               AbstractPModeDeclarationGroupInstance pmdgi, AbstractSwcBswInstance bswmi,
                                               APIOperationStatus status) {
    // With no group in any partition yet, this is the first event for the provider and there is
    // nothing to compare against.
    ModeSwitchEventGroupInstance firstMseGroupInstance = pmdgi.getFirstModeSwitchEventGroup();
    if (firstMseGroupInstance != null) {
      // Same period rule as the intra-partition check, but against the first group of the
      // provider, so all partitions must agree with that one.
      long mseiGroupPeriod = (firstMseGroupInstance.getMappedTiming() != null)
                             ? firstMseGroupInstance.getMappedTiming().getPeriod() : 0;
      
      if (mseiGroupPeriod != eventInstanceInfo.getPeriod()) {
        status.addStatus(RteOperationStatus.DIFFERENT_PERIODS_OF_MODE_SWITCH_EVENTS_INTER_PARTITION(
                         DataModelAccess.getASPath(eventInstanceInfo.getEvent()), bswmi.getSwcBswInstanceName(),
                         Double.toString(GeneralHelpers.toSeconds( eventInstanceInfo.getPeriod() )),
                         pmdgi.getName(), pmdgi.getPortInstance().getParent().getSwcBswInstanceName(),
                         Double.toString(GeneralHelpers.toSeconds( mseiGroupPeriod ))));
      }
    }
  }
  
  /**
   * Turns the per-event map from provider group to dependent mode declarations into a set of
   * dependency objects, reusing entries from existingModeDisablingDependencies so equal
   * dependencies are one shared instance; the passed map is extended with each new dependency.
   */
  protected Set<AbstractModeDisablingDependency> getMergedModeDisablingDepedencies(AbstractSwcBswInstance swci, 
                                                                                   Map<ModeDisablingDependencyKey, AbstractModeDisablingDependency> existingModeDisablingDependencies,
                                                                                   Map<? extends AbstractPModeDeclarationGroupInstance, Set<ModeDeclarationInstance>> currentDependenciesOfModeDeclGroupInstance)
  {    
    AbstractModeDisablingDependency mdd;
    Set<AbstractModeDisablingDependency> modeDisablingDependenciesOfEvent = new LinkedHashSet<AbstractModeDisablingDependency>();
    for (AbstractPModeDeclarationGroupInstance provideMdgi : currentDependenciesOfModeDeclGroupInstance.keySet()) {
      Set<ModeDeclarationInstance> currentDependentModeDeclarations = currentDependenciesOfModeDeclGroupInstance.get(provideMdgi);
      // The key includes the user partition, so the same provider and modes used from two
      // partitions give two distinct dependencies.
      ModeDisablingDependencyKey mddkey = new ModeDisablingDependencyKey(provideMdgi, currentDependentModeDeclarations,
                                                                         swci.getPartition());
      mdd = existingModeDisablingDependencies.get(mddkey);      
      
      if (null == mdd) {
        // Partitions are compared by reference. Example: provider group in partition P1, swci in
        // P2 gives an inter-partition dependency; both in P1 give an intra-partition one.
        mdd = provideMdgi.getPartition() != swci.getPartition() 
              ? new InterPartitionModeDisablingDependency(swci.getPartition(), 
                                                          provideMdgi,
                                                          currentDependentModeDeclarations)
              : new IntraPartitionModeDisablingDependency(swci.getPartition(),
                                                          provideMdgi,
                                                          currentDependentModeDeclarations);
        existingModeDisablingDependencies.put(mddkey, mdd);
      }
      modeDisablingDependenciesOfEvent.add(mdd);
    }
    
    return modeDisablingDependenciesOfEvent;
  }
  
  public abstract void allocateModeTasks();

  /**
   * Only mode switch event groups of the given type that are already in the intermediate model are
   * handled, in their encounter order, so this must run after the groups have been allocated.
   */
  protected void allocateModeTasks(final EventType eventType) 
  {
    // collect into an intermediate set first, then allocate the mode tasks
    IntermediateModel.getInstance().getEvents().stream()
                        .filter(event -> eventType.equals(event.getEventType()) && event instanceof ModeSwitchEventGroupInstance)
                        .collect(Collectors.toCollection(LinkedHashSet::new))
                        .forEach(msei -> ((ModeSwitchEventGroupInstance)msei).allocateModeTasks());
  }

  /**
   * Three cases: a resolved name is stored on the trigger info; a configured reference without a
   * resolved name is reported as missing; when both are null nothing happens.
   */
  protected void checkUsedOsEventRef(APIOperationStatus status, String usedOsEventName,
                                     TriggerExecutableEventInstanceInfo triggerEventInstanceInfo, String usedOsEventRef) 
  {
    if (usedOsEventName != null)
    {
      triggerEventInstanceInfo.setUsedOsEventName(usedOsEventName);
    }
    else if (usedOsEventRef != null)
    {
      status.addStatus(RteOperationStatus.ECUC_MISSING_USED_OS_EVENT(usedOsEventRef,
                                                                     triggerEventInstanceInfo.getEventName()));
    }
  }

  /**
   * Returns one shared ack event per set of task names, provider group and OS event name; on a
   * cache hit the creation steps are skipped but the instance is still added to mdgi.
   */
  protected ModeSwitchedAckEventInstance getOrCreateModeSwitchedAckEventInstance(Set<String> taskNames, 
                                                                                 AbstractPModeDeclarationGroupInstance mdgi, 
                                                                                 AbstractSwcBswInstance swcBswmi, 
                                                                                 EventActionType eventAction,
                                                                                 TriggerExecutableEventInstanceInfo eventInstanceInfo,
                                                                                 EventType eventType)  
  {
    // A null eventInstanceInfo means no OS event, and the key is then built with a null name.
    String usedOsEventName = (eventInstanceInfo != null) ? eventInstanceInfo.getUsedOsEventName() : null;
    ModeSwitchedAckEventInstanceKey key = new ModeSwitchedAckEventInstanceKey(taskNames, mdgi, usedOsEventName);
    Partition providerPartition = swcBswmi.getPartition();
    // The description string combines the task set with the provider group identifier for the
    // provider partition; the OS event name is not part of it, so two distinct instances can carry
    // the same string.
    String keyString = taskNames.toString() + mdgi.getUniqueIdentifier(providerPartition);

    ModeSwitchedAckEventInstance msae = m_existingModeSwitchedAckEventInstances.get(key);
    if (null == msae) {            
      msae = new ModeSwitchedAckEventInstance(providerPartition, eventType, eventAction, keyString);
      
      // For an inter-partition connection every mode user partition becomes a source, and the
      // provider partition is added as well whenever some user partition has no mode switch event
      // defined.
      if (mdgi.isConnectedInterPartition()) {
        for (Partition modeUserPartition : 
          mdgi.getModeUserPartitions(AbstractPModeDeclarationGroupInstance.PartitionFilter.ALL)) 
        {
          msae.addSrcPartition(modeUserPartition);
          
          // mode user partitions without a mode switch event also need the provider partition as source
          if (!mdgi.isModeSwitchEventDefined(modeUserPartition)) {
            msae.addSrcPartition(providerPartition);
          }       
        }        
      }
      else {
        msae.addSrcPartition(providerPartition);
      }
      
      // A null entry in taskNames means no execution, so it adds no OS task but still counts in
      // the key.
      for (String taskName : taskNames) {
        if (taskName != null)
          msae.addOsTask(providerPartition.addOrGetOsTask(taskName));
      }
      
      m_existingModeSwitchedAckEventInstances.put(key, msae);
      IntermediateModel.getInstance().addEvent(msae);      
      
      // Only executable-triggering ack events get mapped timing; this path dereferences
      // eventInstanceInfo, so it must then be non-null.
      if (eventAction.equals(EventActionType.TRIGGER_EXECUTABLE))
        allocateMappedTimeTriggeredEvent(swcBswmi, eventInstanceInfo, msae);
    }
    
    // Runs on every call, also on a cache hit, so the provider group is told about the ack event
    // each time it is requested.
    mdgi.addModeSwitchedAckEvent(msae);
    
    return msae;
  }

  /**
   * For queued trigger sources, aligns or checks the timing of the trigger source against the
   * event instance, then always attaches the event instance to the connected require trigger.
   */
  protected void checkTimeTriggeredMappingAndAddTriggerOccurredEventInst(AbstractSwcBswInstance swcBswmi, 
                                                                         TriggerExecutableEventInstanceInfo eventInstanceInfo, 
                                                                         AbstractInternalPTrigger triggerSource,
                                                                         InternalTriggerOccurredEventInstance eventInstance,
                                                                         APIOperationStatus status) {
    if (triggerSource.isQueued()) {
      TimingEventInstance eventInstanceTEInst = eventInstance.getMappedTiming();
      
      // Without a connected require trigger the source adopts the event timing; a null event
      // timing leaves the source unchanged.
      if ( triggerSource.getConnectedRequireTrigger() == null ) {
        // no connected require trigger: the trigger source takes over the timing of the event instance
        if (eventInstanceTEInst != null)
          triggerSource.setMappedTiming( eventInstanceTEInst );
      }
      else {
        // Both timings must be absent, or both present with equal period and offset. Example:
        // source period 10 offset 0 against event period 10 offset 5 reports a mismatch; absent
        // timings are printed as 0.
        TimingEventInstance triggerSourceTEInst = triggerSource.getMappedTiming();
        // check if the trigger source and the event instance have different timings
        if ((triggerSourceTEInst != null && eventInstanceTEInst == null) ||
            (triggerSourceTEInst == null && eventInstanceTEInst != null) ||
            (triggerSourceTEInst != null && eventInstanceTEInst != null &&
              (triggerSourceTEInst.getPeriod() != eventInstanceTEInst.getPeriod() ||
               triggerSourceTEInst.getOffset() != eventInstanceTEInst.getOffset()))) {
          status.addStatus(RteOperationStatus
                           .IRTRIGGER_EVENT_MUST_HAVE_SAME_PERIOD_AND_OFFSET(
                           DataModelAccess.getASPath(eventInstanceInfo.getEvent()),
                           swcBswmi.getSwcBswInstanceName(),
                           Double.toString(GeneralHelpers.toSeconds(
                                 eventInstanceTEInst != null ? eventInstanceTEInst.getPeriod() : 0)),
                           Double.toString(GeneralHelpers.toSeconds(
                                 eventInstanceTEInst != null ? eventInstanceTEInst.getOffset() : 0)),
                           triggerSource.getName(),
                           Double.toString(GeneralHelpers.toSeconds(
                                 triggerSourceTEInst != null ? triggerSourceTEInst.getPeriod() : 0)),
                           Double.toString(GeneralHelpers.toSeconds(
                                 triggerSourceTEInst != null ? triggerSourceTEInst.getOffset() : 0)) ) );
        }
      }
    }
    
    // Reached for queued and unqueued sources alike, and also after a reported mismatch.
    triggerSource.addOrGetConnectedRequireTrigger().addTriggerOccurredEventInstance(eventInstance);    
  }
}
