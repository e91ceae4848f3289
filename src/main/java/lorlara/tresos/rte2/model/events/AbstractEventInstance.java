package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.os.IExecutableContainer;
import lorlara.tresos.rte2.model.os.OsActionType;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Only annotated members are serialized; the debounce alarm map, the mode disabling dependencies
 * and the key are not written and start empty after unmarshalling.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractEventInstance extends AbstractUUID {



  
  /**
   * Set of OS Tasks this event instance triggers/terminates.
   */
  @XmlElementWrapper(name = "tasks")
  @XmlElement(name = "taskRef")
  @XmlIDREF
  private final Set<OsTask> m_osTasks = new LinkedHashSet<OsTask>();

  /**
   * The OsEvent that is used, without triggering the RteEvent
   * (i.e., used within SetEvent calls on other Tasks)
   */
  @XmlElement(name = "osEventRef")
  @XmlIDREF
  private OsEvent m_osEvent = null;

  /**
   * Alarms used to implement debounced activation
   */
  private final Map<OsTask, OsAlarm> m_debouncedActivationAlarm = new LinkedHashMap<OsTask, OsAlarm>(3);

///////////////////
// The Task Mapping
  
  /**
   * Mapping between the Tasks and Executables.
   */
  @XmlElementWrapper(name = "taskEventMappings")
  @XmlElement(name = "taskEventMapping")
  private final Set<TaskEventMapping> m_mappings = new LinkedHashSet<TaskEventMapping>();
  
//////////////////////////////////////////////
// Partitions triggering/terminating the event
  
  /**
   * Source Partitions that set the event
   */
  @XmlElementWrapper(name = "srcPartitions")
  @XmlElement(name = "partitionRef")
  @XmlIDREF
  private final Set<Partition> m_srcPartitions = new LinkedHashSet<Partition>();


///////////////////////////////////
// Destination/Terminating Partition

  /**
   * Destination partition for Action
   */
  @XmlElement(name = "destPartitionRef")
  @XmlIDREF
  private final Partition m_destPartition;

  
///////////////////////////////
// ModeDisabling Dependencies  
  
  /**
   * Collection of Mode Disabling Dependencies
   */
  private final Set<AbstractModeDisablingDependency> m_modeDisablingDependencys = new LinkedHashSet<AbstractModeDisablingDependency>();



  /**
   * Unique name prefix based on Action and Destination
   */
  @XmlElement(name = "namePrefix")
  private final String m_namePrefix;
  
  /**
   * Unique key for this Action
   */
  private final String m_key;

///////////////////////////////
// Logical Evaluation

  public abstract ICBoolean getExecutionCondition();

  public abstract boolean isTriggeringExecutable();


/////////////////////
// Condition Blocks

  /**
   * Generates a condition block that captures information from a call context
   * 
   * @param context
   *        the ICallingContext from which modeDisablingDependencys will be generated
   * @return a condition block if modeDisablingDependencies exist. "null otherwise"
   */
  public abstract ICBoolean generateModeDisablingDependConditionInTaskBody(ICallingContext context);
  
  /**
   * Generates a condition block that captures information from a call context,
   * irrespective extraDependsOnDirection functions
   * 
   * @param context
   *        the ICallingContext from which modeDisablingDependencys will be generated
   * @return a condition block if modeDisablingDependencies exist. "null otherwise"
   */
  public ICBoolean generateModeDisablingDependCondition(ICallingContext context) {
    return AbstractModeDisablingDependency.generateModeDisablingDependCondition(context, getModeDisablingDependencys());
  }


  /**
   * Generates a call on the given executableInstance, taking into account
   * ModeDisablingDependencies.
   * 
   * @param context
   *          the InRunnable context in which this call is made
   * @param statements
   *          the statements to extend
   * @param executable
   *          the executable to be called
   * @param mapping
   *          the mapping that determines the used data Channels
   * @param considerModeDisablingDependencies
   *          if false, the mode disabling dependency is ignored. needed for
   *          some nested calls.
   */
  public void generateCall(ICallingContext context, CStatements statements, AbstractExecutableInstance executable, TaskEventMapping mapping, boolean considerModeDisablingDependencies, boolean generateImplicitIrvUpdate) {

    // checking Mode Disabling Dependencies
    if (considerModeDisablingDependencies && hasModeDisablingDependencys()) {
      statements = statements.ifBlock(generateModeDisablingDependCondition(context));
    }

    executable.generateStandardCall(context, statements, mapping, generateImplicitIrvUpdate);
  }

  public CStatements addPreExecutionConditionHook(CBlock contextBlock, CStatements statement) {
    return statement;
  }

  
//////////////
// TimingEvent
  
  
  
  /**
   * The TimingEventInstance that maps to this RteEventInstance. If it is null,
   * the RteEventInstance does not originate from OS.
   * 
   * A RteEventInstance with a mappedTiming and EventBufferUsage should use the
   * SetEvent/WaitEvents mechanism to communicate asynchronously between Tasks.
   */
  @XmlElement(name = "mappedTimingRef")
  @XmlIDREF
  private TimingEventInstance mappedTiming;

  /**
   * All four arguments must be non-null. The event type, destination partition, name prefix and
   * key are fixed for the lifetime of the instance.
   */
  public AbstractEventInstance(final Partition destPartition, final EventType eventType, final String namePrefix, final String key) {
    Assert.assertNotNull("destPartition", destPartition);
    Assert.assertNotNull("eventType", eventType);
    Assert.assertNotNull("namePrefix", namePrefix);
    Assert.assertNotNull("key", key);

    m_eventType = eventType;
    m_destPartition = destPartition;
    m_namePrefix = namePrefix;
    m_key = key;
  }

  /**
   * Classifies this event as a TimingEvent or Operation Invocation
   */
  @XmlElement(name = "eventType")
  final private EventType m_eventType;

  public EventType getEventType() {
    return m_eventType;
  }

  

  public Set<OsTask> getOsTasks() {
    return Collections.unmodifiableSet(m_osTasks);
  }

  public void addOsTask(final OsTask osTask) {
    addOsTask(osTask, true);
  }

  /**
   * With bidirectional set, the task is told about this event as well, unless it already lists it.
   * Callers updating from the task side pass false so the two sides do not call each other
   * endlessly.
   */
  protected void addOsTask(final OsTask osTask, final boolean bidirectional) {
    Assert.assertNotNull("osTask", osTask);

    m_osTasks.add(osTask);
    if (bidirectional && !osTask.getEventInstances().contains(this)) {
      osTask.addEventInstance(this);
    }
  }

  public void setOsEvent(final OsEvent osEvent) {
    m_osEvent = osEvent;
  }

  public OsEvent getOsEvent() {
    return m_osEvent;
  }

  
////////////////////
// DebouncedActivation
  
  public boolean isDebouncedActivationSupported() {
    return true;
  }
  
  /**
   * An alarm is only created when at least one mapped executable uses debounced activation. A
   * second call for the same partition reuses the alarm through addOrGetOsAlarm and overwrites the
   * map entry.
   */
  public void allocateDebouncedActivationAlarm(final OsTask task) {
    final boolean isDebouncedActivation = isDebouncedActivationSupported() &&
      getMappings().stream().
        anyMatch(mapping->mapping.getExecutableInstance().
          isDebouncedActivation());
    if (isDebouncedActivation) {
      // The name combines the first task's name with the event name for this task, so it stays
      // stable for a given mapping.
      final String alarmName = "Rte_DebouncedAlarm_"+getTaskIds()+"_"+getName(task);
      final OsAlarm alarm = task.getPartition().addOrGetOsAlarm(alarmName);
      // The alarm sets this event's OsEvent on the task, so the task has to register that event as
      // used. It is not autostarted and is armed from generated code.
      task.addUsedOsEvent(getOsEvent());
      
      alarm.setAction(OsActionType.SETEVENT);
      alarm.setSetOsEvent(getOsEvent());
      alarm.setAutostart(false);
      
      alarm.setOsTask(task);
      m_debouncedActivationAlarm.put(task, alarm);
    }
  }
  
  /**
   * Returns null for tasks without an allocated debounce alarm.
   */
  public OsAlarm getDebouncedActivationAlarm(IExecutableContainer task) {
    return m_debouncedActivationAlarm.get(task);
  }

  
  public Set<TaskEventMapping> getMappings() {
    return Collections.unmodifiableSet(m_mappings);
  }

  /**
   * Every call builds a new mapping and adds it. Duplicates are only suppressed if
   * TaskEventMapping defines equality.
   */
  public TaskEventMapping addMapping(TriggerExecutableEventInstanceInfo teeii) {
    final TaskEventMapping mapping = new TaskEventMapping(this, teeii);
    m_mappings.add(mapping);
    return mapping;
  }

  public Set<Partition> getSrcPartitions() {
    return Collections.unmodifiableSet(m_srcPartitions);
  }

  public void addSrcPartition(Partition srcPartition) {
    // The back reference on the partition is added only when the partition was newly inserted
    // here. This keeps both sides consistent and avoids repeat registration.
    if (GeneralHelpers.nullSafeAdd(m_srcPartitions, srcPartition)) {
      srcPartition.addSrcEventInstance(this);
    }
  }

  public Partition getDestPartition() {
    return m_destPartition;
  }

///////////////////////////////
// ModeDisablingDependencys  

  public Set<AbstractModeDisablingDependency> getModeDisablingDependencys() {
    return Collections.unmodifiableSet(m_modeDisablingDependencys);
  }
  
  public boolean hasModeDisablingDependencys() {
    return m_modeDisablingDependencys.size()>0;
  }

  /**
   * Need to modify the SrcPartitions as well as a ModeDisablingDependency
   * returned from an executableReturn may have WaitPointAccess for an event
   * 
   * @param mdds
   */
  public void addModeDisablingDependencies(final Collection<AbstractModeDisablingDependency> mdds) {
    // Dependencies only see the source partitions present at this moment. Partitions added later
    // are not propagated to dependencies that were already added.
    Assert.assertNotNull("mdds", mdds);
    final Set<Partition> srcPartitions = getSrcPartitions();
    for (final AbstractModeDisablingDependency mdd : mdds) {
      m_modeDisablingDependencys.add(mdd);
      for (final Partition partition : srcPartitions) {
        mdd.addIsSetModeDisablingDependency(partition);
      }
    }
  }

  /**
   * @param osTask
   *          the task to determine the task specific postfix
   * @return the unique name for the given action
   */
  public String getName(final OsTask osTask) {
    Assert.assertNotNull("Task", osTask);

    final String usedOsEvent = getRteUsedOsEvent();
    // An explicitly used OsEvent name from the first mapping takes priority. Otherwise the name is
    // the prefix plus an MD5 based name of task name and key, so the same event gets distinct
    // names on different tasks.
    return usedOsEvent != null ? usedOsEvent : (m_namePrefix + "_" + GeneralHelpers.toMd5Name(osTask.getName() + getNameKey()));
  }

  protected String getNameKey() {
    return m_key;
  }

  /**
   * No source partitions counts as intra-partition, and so does a single source that is the
   * destination. Two sources, even if one is the destination, count as inter-partition.
   */
  public boolean isIntraPartitionEvent() {
    final Set<Partition> srcPartitions = getSrcPartitions();
    if (srcPartitions.size() == 1 && srcPartitions.contains(getDestPartition())) {
      return true;
    }
    else if (srcPartitions.size() == 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns whichever task was added first, because the set keeps insertion order. Returns null
   * when no task is known.
   */
  public OsTask getOneOsTask() {
    final Set<OsTask> osTasks = getOsTasks();
    return osTasks.isEmpty() ? null : osTasks.iterator().next();
  }

  @XmlElement(name = "usedOsEvent")
  public String getRteUsedOsEvent() {
    // Only the first mapping is consulted, in insertion order. Returns null when there are no
    // mappings.
    return getMappings().isEmpty() ? null : getMappings().iterator().next().getUsedOsEventName();
  }

  
  public String getTaskIds() {
    OsTask oneOsTask = getOneOsTask();
    // Returns an empty string when no task is assigned, so generated names still compile, just
    // without a task part.
    return oneOsTask!=null ? oneOsTask.getName() : "";
  }
  
  @Override
  public String toString() {
    return getNameKey();
  }

  public TimingEventInstance getMappedTiming() {
    return mappedTiming;
  }

  public void setMappedTiming(TimingEventInstance mappedTiming) {
    this.mappedTiming = mappedTiming;
  }
  
  
  /**
   * JAXB default constructor
   */
  public AbstractEventInstance() {
    // This constructor exists only to satisfy JAXB and always throws. Instances must be built with
    // the full constructor.
    throw new JAXBNoArgConstructorException();
  }
}
