package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Set;

/**
 * Abstract event instance key class.
 */
public abstract class AbstractEventInstanceKey {
  /**
   * Base of keys used to find equal event instances; identity is the class, the partition, the OS
   * event name and the unique identifier string.
   */
  private final String m_taskName;
  private final EventType m_eventType;
  private final Set<AbstractModeDisablingDependency> m_modeDependencies;
  private final AbstractExecutableInstance m_executable;
  private final Partition m_partition;
  private final String m_usedOsEventName;
  /**
   * Subclasses extend the identifier through appendToUniqueIdentifier, normally from their
   * constructor, before the key is used in a map; appending later changes hashCode and loses
   * stored entries.
   */
  private final StringBuilder uniqueIdentifierStrToAppend = new StringBuilder();

  /**
   * Constructor.
   * 
   * @param taskName
   *          Task name
   * @param eventType
   *          Event type
   * @param modeDependencies
   *          a set of <code>AbstractModeDisablingDependency</code>
   * @param executable
   *          Executable
   * @param partition
   *          Partition
   * @param usedOsEventName
   *          the name of the used OS event, if configured
   */
  public AbstractEventInstanceKey(String taskName, EventType eventType, Set<AbstractModeDisablingDependency> modeDependencies,
                                  AbstractExecutableInstance executable, Partition partition, String usedOsEventName) {
    Assert.assertNotNull("taskName", taskName);
    Assert.assertNotNull("eventType", eventType);
    Assert.assertNotNull("modeDependencies", modeDependencies);
    Assert.assertNotNull("partition", partition);

    m_partition = partition;
    m_taskName = taskName;
    m_eventType = eventType;
    m_modeDependencies = modeDependencies;
    m_executable = executable;
    m_usedOsEventName = usedOsEventName;
  }

  protected boolean areEventTypesIgnored() {
    return false;
  }

  /**
   * Get the task name.
   * 
   * @return The task name
   */
  public String getTaskName() {
    return m_taskName;
  }

  /**
   * Get the partition.
   * 
   * @return The partition
   */
  public Partition getPartition() {
    return m_partition;
  }

  /**
   * Get the executable.
   * 
   * @return The executable
   */
  public AbstractExecutableInstance getExecutable() {
    return m_executable;
  }

  /**
   * Get event type.
   * 
   * @return The event type
   */
  public EventType getEventType() {
    return m_eventType;
  }

  /**
   * Get the name of the used OS event. It is an additional criterion when comparing event instance keys.
   * 
   * @return the name of the used OS event, or null if none is configured.
   */
  public String getUsedOsEventName() {
    return m_usedOsEventName;
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    // The concrete class is part of the hash and equals, so keys of different subclasses never
    // match even with the same identifier.
    result = prime * result + getClass().hashCode();
    result = prime * result + m_partition.hashCode();
    if (m_usedOsEventName != null)
      result = prime * result + m_usedOsEventName.hashCode();
    result = prime * result + getUniqueIdentifier().hashCode();
    
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    
    AbstractEventInstanceKey other = (AbstractEventInstanceKey) obj;
    // Partitions are compared by identity here, while the hash uses Partition.hashCode.
    if (m_partition != other.m_partition) {
      return false;
    }
    if (!GeneralHelpers.nullSafeEquals(m_usedOsEventName, other.m_usedOsEventName)) {
      return false;
    }
    
    return getUniqueIdentifier().equals(other.getUniqueIdentifier());
  }

  /**
   * @return string to identify the event uniquely; it is used in 'equals' and 'hashCode'.
   */
  public String getUniqueIdentifier() {
    // Example: task "T1", BSW type, dependencies with ids 3 and 7, plus the suffix "_P10" gives
    // "T1-BSW_3_7_P10".
    StringBuilder identifier = new StringBuilder(m_taskName);
    
    // BSW events get a distinct identifier unless event types are ignored
    if (EventType.BSW.equals(m_eventType) && !areEventTypesIgnored())
      identifier.append("-BSW");
    
    // Follows the iteration order of the set, so equal sets with a different order give different
    // identifiers.
    for (AbstractModeDisablingDependency dependecy : m_modeDependencies) {
      identifier.append("_").append(dependecy.getId());
    }      
    // An executable with a minimum start interval gets its own key, so it is not shared with other
    // executables on the same task.
    if (m_executable != null && m_executable.getMinimumStartInterval() > 0)
        identifier.append("_").append(DataModelAccess.getASPath(m_executable.getExecutableEntity()));
    
    // This identifier is used for comparing event instances.
    identifier.append(uniqueIdentifierStrToAppend);
    
    return identifier.toString();
  }
  
  protected void appendToUniqueIdentifier(String str) 
  {
    uniqueIdentifierStrToAppend.append(str);
  }
}
