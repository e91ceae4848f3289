/*
 * Maps a trigger to an executable that is called directly rather than through an OS task. It
 * records which event-instance class the mapping belongs to and its mode-disabling dependencies.
 * Construction registers each dependency with the partition of the executable's owner, so that
 * partition is known to set those dependencies.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import java.util.Collections;
import java.util.Set;

public class DirectCallEventMapping extends AbstractEventMapping {

  private final Set<AbstractModeDisablingDependency> m_modeDisablingDependencies;

  /**
   * Package-private and not final, unlike the dependency set.
   */
  Class<? extends AbstractEventInstance> m_eventInstanceClass;

  public Class<? extends AbstractEventInstance> getEventInstanceClass() {
    return m_eventInstanceClass;
  }

  public DirectCallEventMapping() {
    throw new JAXBNoArgConstructorException();
  }

  public DirectCallEventMapping(TriggerExecutableEventInstanceInfo teeii, Set<AbstractModeDisablingDependency> modeDisablingDependencies,
      Class<? extends AbstractEventInstance> eventInstanceClass) {
    super(teeii);
    // A null dependency set is rejected; the event-instance class is not checked and may be null.
    Assert.assertNotNull("modeDisablingDependencies", modeDisablingDependencies);
    m_eventInstanceClass = eventInstanceClass;
    Partition partition = teeii.getExecutableInstance().getParent().getPartition();
    m_modeDisablingDependencies = modeDisablingDependencies;
    // Runs once per dependency; an empty set registers nothing.
    for (AbstractModeDisablingDependency mdd : modeDisablingDependencies)
      mdd.addIsSetModeDisablingDependency(partition);
  }

  public DirectCallEventMapping(TriggerExecutableEventInstanceInfo teeii, Class<? extends AbstractEventInstance> eventInstanceClass) {
    // Convenience form for mappings without mode-disabling dependencies.
    this(teeii, Collections.emptySet(), eventInstanceClass);
  }

  @Override
  public boolean isMappedToTask() {
    // Always false, since a direct call runs in the caller's context rather than in a task.
    return false;
  }

  public Set<AbstractModeDisablingDependency> getModeDisablingDependencies() {
    return m_modeDisablingDependencies;
  }
}
