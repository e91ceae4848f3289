package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;

import java.util.Set;

/**
 * Represents the releasing side of a trigger.
 */
public abstract class AbstractInternalPTrigger extends AbstractPTrigger {

  private TimingEventInstance mappedTiming;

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
  protected AbstractInternalPTrigger(String name, AbstractSwcBswInstance swcBswInstance, SwImplPolicyEnum swImplPolicy, long queueLength) {
    super(name, swcBswInstance, swImplPolicy, queueLength);
  }

  @Override
  protected void addConnectedIntraPartitionRequireTrigger(AbstractRTrigger connectedRequireTrigger) {
    // Only internal receivers may be connected, which makes the cast in getConnectedRequireTrigger
    // hold.
    Assert.assertType("connectedRequireTrigger", connectedRequireTrigger, AbstractInternalRTrigger.class);
    super.addConnectedIntraPartitionRequireTrigger(connectedRequireTrigger);
  }

  /**
   * @return null if this trigger is not connected to a receiving side.
   */
  public AbstractInternalRTrigger getConnectedRequireTrigger() {
    Set<? extends AbstractRTrigger> connectedRequireTriggers = getConnectedIntraPartitionRequireTriggers();
    // Only the first connected receiver in insertion order is returned, even if several are
    // connected.
    return connectedRequireTriggers.size() > 0 ? (AbstractInternalRTrigger) connectedRequireTriggers.iterator().next() : null;
  }

  public abstract AbstractInternalRTrigger addOrGetConnectedRequireTrigger();

  @Override
  public String getQualifiedName() {
    return getSwcBswInstance().getName() + "_" + getName();
  }

  public TimingEventInstance getMappedTiming() {
    return mappedTiming;
  }

  public void setMappedTiming(TimingEventInstance mappedTiming) {
    this.mappedTiming = mappedTiming;
  }

}
