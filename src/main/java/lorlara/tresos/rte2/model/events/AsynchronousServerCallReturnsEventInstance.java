/*
 * Models the event raised when an asynchronous client-server call returns, with one instance per
 * AsynchronousClient. The factory reuses the instance already linked to the client; otherwise it
 * builds one, registers it with the intermediate model and attaches its OS task, source partition,
 * mapping and mode-disabling dependencies. setClient links client and event in both directions.
 * During generation, addPreExecutionConditionHook is the only code that sets the elapsed-ticks
 * condition, which getExecutionCondition then uses. The timeout branches apply only when the
 * client's result API is non-blocking with a positive timeout.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class AsynchronousServerCallReturnsEventInstance extends AbstractNonTimingEventInstance {

  @XmlElement(name = "clientRef")
  @XmlIDREF
  private AsynchronousClient m_client;

  /**
   * Null until addPreExecutionConditionHook has run; while null, getExecutionCondition falls back
   * to a request-state comparison.
   */
  private ICBoolean elapsedTicksTimeoutCondition;

  public static AsynchronousServerCallReturnsEventInstance newInstanceForTriggerExecutable(Partition destPartition,
      EventType eventType, AsynchronousClient client, AbstractROperationInstance<?, ?, ?> roi, TriggerExecutableEventInstanceInfo teeii,
      Set<AbstractModeDisablingDependency> mdds) {
    // Returning the existing instance means every later argument (partition, task, mapping,
    // dependencies) is ignored on repeated calls for the same client.
    AsynchronousServerCallReturnsEventInstance existingASCRE = client.getAsyncServerCallReturnsEventInstance();
    if (existingASCRE != null) {
      return existingASCRE;
    }
    AsynchronousServerCallReturnsEventInstance inst = new AsynchronousServerCallReturnsEventInstance(destPartition, eventType, EventActionType.TRIGGER_EXECUTABLE,
        client);
    // Looks up or creates the task named by teeii in the destination partition.
    OsTask osTask = destPartition.addOrGetOsTask(teeii.getTaskName());
    inst.addOsTask(osTask);

    IntermediateModel.getInstance().addEvent(inst);
    // Source partition: a connected inter-ECU call uses the COM partition, a connected local call
    // uses the partition of the server port's owner, and an unconnected call uses the destination
    // partition itself.
    if (roi.isCallConnected()) {
      if (roi.isInterEcuCall()) {
        inst.addSrcPartition(roi.getComPartition());
      } else {
        inst.addSrcPartition(roi.getConnectedOperationInstance().getPortInstance().getParent().getPartition());
      }
    } else {
      inst.addSrcPartition(destPartition);
    }
    inst.addMapping(teeii);
    inst.addModeDisablingDependencies(mdds);
    return inst;
  }

  public AsynchronousClient getClient() {
    return m_client;
  }

  @Override
  protected String getNameKey() {
    return getClient().getUniqueIdentifier();
  }

  /**
   * Does not check for an existing instance, so the factory is the path that keeps one event per
   * client.
   */
  public AsynchronousServerCallReturnsEventInstance(Partition destPartition, EventType eventType, EventActionType action, AsynchronousClient client) {
    super(destPartition, eventType, "ASCRE", "", action);
    setClient(client);
  }

  /**
   * Final because the constructor calls it, so an override would run before a subclass is
   * initialised.
   */
  public final void setClient(AsynchronousClient client) {
    Assert.assertNotNull("client", client);
    m_client = client;
    client.setAsyncServerCallReturnsEventInstance(this);
  }

  @Override
  public ICBoolean getExecutionCondition() {
    // Example with base condition C: timing mapped and hook run gives C || elapsed; timing mapped
    // without hook gives C || state != READY; no timing gives C && state != READY; a null C yields
    // just the check.
    ICBoolean executionCondition = super.getExecutionCondition();
    ClientDataStructureInstance cdsi = m_client.getClientDataStructure();
    if (cdsi != null && isTriggeringNonBlockingResultRunnableWithTimeout()) {
      if (getMappedTiming() != null && cdsi.getTimestamp() != null) {
        if (elapsedTicksTimeoutCondition == null) {
          ICBoolean stateCheck = cdsi.getRequestBuffer().getState().isNotEqualTo(IRteDefines.RTE_CLIENT_REQUEST_READY);
          executionCondition = executionCondition != null ? executionCondition.logicalOr(stateCheck) : stateCheck;
        } else {
          executionCondition = executionCondition != null ? executionCondition.logicalOr(elapsedTicksTimeoutCondition) : elapsedTicksTimeoutCondition;
        }
      } else {
        ICBoolean stateCheck = cdsi.getRequestBuffer().getState().isNotEqualTo(IRteDefines.RTE_CLIENT_REQUEST_READY);
        executionCondition = executionCondition != null ? executionCondition.logicalAnd(stateCheck) : stateCheck;
      }
    }
    return executionCondition;
  }

  @Override
  public CStatements addPreExecutionConditionHook(CBlock contextBlock, CStatements statement) {
    // The same three preconditions gate the timeout branch of getExecutionCondition.
    ClientDataStructureInstance cdsi = m_client.getClientDataStructure();
    if (cdsi != null && getMappedTiming() != null && cdsi.getTimestamp() != null) {
      ICBoolean hasPreviousCall = cdsi.getRequestBuffer().getState().isNotEqualTo(IRteDefines.RTE_CLIENT_REQUEST_READY);
      // Statements added after this hook go into the returned if-block, so they run only while a
      // request is pending.
      IfBlock timeoutBlock = statement.ifBlock(hasPreviousCall);
      elapsedTicksTimeoutCondition = m_client.getOperationInstance().generateElapsedTicksComparison(contextBlock, timeoutBlock, cdsi, "_" + getName(getOneOsTask()));
      return timeoutBlock;
    }
    return super.addPreExecutionConditionHook(contextBlock, statement);
  }

  /**
   * True only for a ResultNonBlockingAPIFunction with timeout > 0, a server-finished event and a
   * RESULT task on the client, and when every executable this event triggers belongs to the result
   * API. With no mappings, containsAll on the empty set returns true.
   */
  private boolean isTriggeringNonBlockingResultRunnableWithTimeout() {
    AbstractAPIFunction resultAPI = m_client.getOperationInstance().getResultAPIFunction();
    if (resultAPI instanceof ResultNonBlockingAPIFunction && ((ResultNonBlockingAPIFunction) resultAPI).getTimeout() > 0) {
      if (m_client.getServerFinishedEventInstance() != null && m_client.getClientTask(AbstractClient.CSApiFunction.RESULT) != null) {
        Set<AbstractExecutableInstance> triggeredExecs = getMappings().stream().map((m) -> m.getExecutableInstance()).collect(Collectors.toCollection(LinkedHashSet::new));
        return resultAPI.getExecutables().containsAll(triggeredExecs);
      }
    }
    return false;
  }

  @Override
  public boolean isRealOsEventAlwaysRequired() {
    // A real OS event is needed when no timing is mapped but this event drives the non-blocking
    // result runnable with a timeout.
    return getMappedTiming() == null && isTriggeringNonBlockingResultRunnableWithTimeout();
  }

}
