/*
 * Builds the channel group that carries a client-server operation's result back to the client, and
 * answers per-core questions about who produces and consumes it. Both constructors name the group,
 * then call initialize, which creates a sequence-counter channel, one channel per out or inout
 * argument and an optional return-value channel. The constructor taking an ROperationInstance also
 * adds a transformer-error channel. Each constructor sets a source partition and hands the group
 * to its client where one exists. The producer, consumer and data-consistency overrides all read
 * from m_client and give empty sets, or no consistency, when it is null.
 */
package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.argument.AbstractArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.IPGroupChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/** A {@link IPChannelGroup} for the result data (out-, inout-
 *  data and return value). 
 */
public class ResultIPChannelGroup extends IPChannelGroup {
  
  /**
   * Client whose result this group carries; it is null only when the ROperationInstance
   * constructor finds no clients, so every override checks it first.
   */
  private final AbstractClient m_client;
  
  /** Creates the result channel group and makes it
   *  become the result channel group of <var>client</var>.
   */
  public ResultIPChannelGroup(AbstractClient client) {
    Assert.assertNotNull("client", client);
    m_client = client;
    final AbstractROperationInstance<?,?,?> roi = client.getOperationInstance();     
    // A suffix is added only when the operation has more than one client, so that each client's
    // group gets its own name; for example, two clients and a client id of 3 give "_3", while a
    // single client gives no suffix.
    final String chnSuffix = roi.getClients().size() > 1 ? "_" + client.getClientId() : "";
    setName(VariableDataIPChannel.createName(roi,chnSuffix));
    final AbstractPOperationInstance<?,?> poi = roi.getConnectedOperationInstance();
    // The destination comes from the client side (roi), while the argument and return-value
    // channels come from the connected server operation (poi).
    initialize(roi,poi);    
    // The source partition is the one of the server's component instance.
    addSrcPartition (poi.getPortInstance().getParent().getPartition());
    // Registration comes last, so the client only ever sees a fully set-up group.
    client.setResultIPChannelGroup(this);
  }
    
  /** Creates the result channel group of <var>roi</var>, including a channel
   *  for the transformer error; it becomes the result channel group of the
   *  first client of <var>roi</var>, if any. 
   */
  public ResultIPChannelGroup(final ROperationInstance roi) {
    Assert.assertNotNull("ROperationInstance",roi);
    // Only the first client in iteration order is linked; any other clients of roi do not get this
    // group.
    m_client=roi.getClients().isEmpty()?null:roi.getClients().iterator().next();
    setName(VariableDataIPChannel.createName(roi,""));
    // The same operation instance is passed for both roles, so the result channels are built from
    // roi's own out and inout arguments and its return type.
    initialize(roi,roi);
    // This channel is created after initialize, so in this form it follows the sequence-counter,
    // argument and return-value channels.
    new IPGroupChannel(this,RteTransformerErrorType.getInstance());
    // Here the source is the com partition, not a server component's partition.
    addSrcPartition (roi.getComPartition());
    if (m_client!=null) m_client.setResultIPChannelGroup(this);    
  }
  
  /**
   * Sets the client's partition as destination and marks the group as not queued, then creates
   * channels in a fixed order: sequence counter, out and inout arguments in the order getArgInsts
   * gives, then the return value if the server operation has one.
   */
  private void initialize (final AbstractROperationInstance<?,?,?> roi, AbstractOperationInstance<?,? extends AbstractPortInstance> poi) {
    final Partition destPartition = roi.getPortInstance().getParent().getPartition();
    setDestPartition (destPartition);
    setQueued(false);
    // create the per-channel channels:
    new IPGroupChannel(this,ImplementationDataTypes.getInstance().getTransactionHandleType().getSequenceCounterType());
    // IN arguments get no channel here.
    for (final AbstractArgumentInstance<?> arg:poi.getArgInsts(EnumSet.of(ArgumentDirectionType.OUT,ArgumentDirectionType.INOUT)))
      new IPGroupChannel(this,arg.getImplementationDataType());
    if (poi.getServerExeRetValDataType()!=null)
      new IPGroupChannel(this,poi.getServerExeRetValDataType());
  }  
  
  @Override
  public Collection<? extends AbstractExecutableInstance> getConsumerExecutables (long coreId) {
    // Consumers exist only on the client's own core. An asynchronous client that has a result API
    // function is served by that function's executables, and any other client by its own
    // executables. Any other core, or no client, gives an empty set.
    if (m_client != null) {
      final AbstractROperationInstance<?, ?, ?> roi = m_client.getOperationInstance();
      if (roi.getPortInstance().getParent().getPartition().getCoreId() == coreId) {
        if (m_client instanceof AsynchronousClient && roi.getResultAPIFunction() != null)
          return Collections.unmodifiableSet(roi.getResultAPIFunction().getExecutables());
        return Collections.unmodifiableSet(m_client.getExecutableInstances());
      }
    }
    return Collections.emptySet();
  }
  
  @Override
  protected Set<OsTask> getConsumerDirectTasks (long coreId) {
    // This group never reports direct consumer tasks.
    return Collections.emptySet();
  }
  
  @Override
  public Collection<? extends AbstractExecutableInstance> getProducerExecutables (long coreId) {
    // The producer is the mapped executable of the com main function that receives the result
    // signal; coreId is not used here.
    if (m_client != null) {
      final ReceiveSignal resultSignal = m_client.getOperationInstance().getResultSignal();
      if (resultSignal != null)
        return GeneralHelpers.nullSafeSingleton(resultSignal.getComMainFunction().getMainFunctionExecutableWithMapping());
    }
    return Collections.emptySet();
  }
  
  @Override
  protected Set<OsTask> getProducerDirectTasks (long coreId) {
    // The direct producers are the OS tasks of the server operation's invoked event, kept only
    // when their partition is on coreId, in the order they are found.
    if (m_client != null) {
      final AbstractPOperationInstance<?, ?> poi = m_client.getOperationInstance().getConnectedOperationInstance();
      if (poi != null)
        return poi.getOperationInvokedEventInstance().getOsTasks().stream()
          .filter(t -> t.getPartition().getCoreId() == coreId)
          .collect(Collectors.toCollection(LinkedHashSet::new));
    }
    return Collections.emptySet();
  }
  
  @Override
  protected Set<Partition> getProducerExternalPartitions (long coreId) {
    // The com partition counts as an external producer only when a result signal exists, its main
    // function has no mapped executable, and that partition is on coreId.
    if (m_client != null) {
      final AbstractROperationInstance<?, ?, ?> roi = m_client.getOperationInstance();
      final ReceiveSignal resultSignal = roi.getResultSignal();
      if (resultSignal != null && resultSignal.getComMainFunction().getMainFunctionExecutableWithMapping() == null) {
        final Partition comPartition = roi.getComPartition();
        if (comPartition != null && comPartition.getCoreId() == coreId)
          return Collections.singleton(comPartition);
      }
    }
    return Collections.emptySet();
  }
  
  @Override
  public boolean isSpinlockAllocationRequired () {
    // A spinlock is needed only if the superclass requires one and the client polls for its
    // result.
    return super.isSpinlockAllocationRequired() && isPollingClient();
  }

  @Override
  public void calculateDataConsistency (final long coreId, DataConsistencyMechanismType channelDC) {
    // Starts from no consistency. External producers force ISR consistency. Otherwise only a
    // polling client whose server runs on the same core is examined: an unknown task context gives
    // ISR consistency, and interruptible tasks give channelDC. For example, a polling client and
    // server on core 0 whose tasks are all not interruptible keep NODATACONSISTENCY, as does any
    // non-polling client.
    DataConsistencyMechanismType dc = DataConsistencyMechanismType.NODATACONSISTENCY;
    if (hasExternalProducers(coreId)) dc = DataConsistencyMechanismType.ISRDATACONSISTENCY;
    else if (m_client != null) {
      final AbstractROperationInstance<?, ?, ?> roi = m_client.getOperationInstance();
      final AbstractPOperationInstance<?, ?> poi = roi.getConnectedOperationInstance();
      final boolean clientAndServerSameCore = roi.getPortInstance().getParent().getPartition().getCoreId() == coreId && poi != null && poi.getPortInstance().getParent().getPartition().getCoreId() == coreId;
      if (clientAndServerSameCore) if (isPollingClient()) {  // check busy-waiting clients only if client & server are on same core:         
        // if the result channel is not produced by the calling internal producer executables then the client and server should be interrupt-free for NODATACONSISTENCY:
        final TaskPreemptionInfo tpisOfAllRunnables = TaskPreemptionInfo.union(getProducerInfo(coreId),getConsumerInfo(coreId));
        if (tpisOfAllRunnables.hasUnknownTaskContext()) dc = DataConsistencyMechanismType.ISRDATACONSISTENCY;
        else if (!tpisOfAllRunnables.areAllNotInterruptible()) dc = channelDC;
      }
    }
    // The chosen mechanism replaces channelDC in the call to the superclass.
    super.calculateDataConsistency(coreId,dc);
  }
  
  private boolean isPollingClient () {
    // A client counts as polling when it is asynchronous, has no server-finished event instance
    // and its result API function is non-blocking.
    return m_client instanceof AsynchronousClient && m_client.getServerFinishedEventInstance() == null && m_client.getOperationInstance().getResultAPIFunction() instanceof ResultNonBlockingAPIFunction;
  }
  
}
