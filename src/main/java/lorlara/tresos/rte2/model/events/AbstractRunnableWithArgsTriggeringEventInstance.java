/*
 * Models an event that starts a server runnable for one or more provided client-server operation
 * instances, and builds the C statements that run it. It keeps an ordered set of provided
 * operation instances, and the connection checks, client counts, queue lengths and source
 * partitions are all derived from that set. Code generation enters through generateCall, which
 * branches on whether any operation is connected across partitions; subclasses supply the inter-
 * and intra-partition variants, the enqueue code and the IP channel. The protected helpers give
 * those variants a pre-initialised status variable, a queue-full-checked enqueue, and a runnable
 * call bracketed by DET illegal-invocation checks.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.callbacks.com.CallSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.internal.AbstractQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IArgument;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;
import lorlara.tresos.rte2.preprocessor.DataConsistencyAllocator;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractRunnableWithArgsTriggeringEventInstance extends AbstractNonTimingEventInstance 
{
  
  
  
  public AbstractRunnableWithArgsTriggeringEventInstance(EventType type, String namePrefix,
                                                         AbstractEventInstanceKey key)
  {
    // The partition and unique identifier both come from the key, and the action is fixed to
    // TRIGGER_EXECUTABLE for every subclass, so a subclass can only choose the event type and name
    // prefix.
    super(key.getPartition(), type, namePrefix, key.getUniqueIdentifier(), EventActionType.TRIGGER_EXECUTABLE);
  }
  
  public abstract void addOperationInstance(AbstractPOperationInstance<?, ?> operationInstance);
  
  public abstract void generateInterPartitionEnqueue(ICallingContext context,
                                                     TransactionHandleDataType.TransactionHandleInstance transactionHandle,
                                                     CPrimitiveVariable requestEnqueued,
                                                     XfrmErrorVariable xfrmError,
                                                     CBlock block,
                                                     CPrimitiveVariable statusVariable,
                                                     CallSignalReceptionCallbackImpl callback,
                                                     CVariable valueToBeQueued);
  
  public abstract List<ICValue> getServerRunnableArguments(Map<IArgument, CVariable> argsToLocals,
                                                           CVariable runnableReturnValue);
  
  /**
   * Allocates the IP channel for this event.
   */
  public abstract AbstractIPChannel allocateIPChannel();
  
  /**
   * Each of these operation instances belong to a port.
   */
  @XmlElementWrapper(name="pOperationInstances")
  @XmlElement(name="pOperationInstanceRef")
  @XmlIDREF
  protected Set<AbstractPOperationInstance<?, ?>> m_operationInstances = new LinkedHashSet<>();
  
  
  /**
   * The inter-partition check comes first, so an event whose operations have both inter- and
   * intra-partition connections takes the inter-partition path.
   */
  public void generateServerRunnableCall(ICallingContext context, CStatements statements,
                                         TaskEventMapping mapping) 
  {
    if (isTriggeredInterPartition()) {
      generateServerRunnableCallInterPartition(context, statements, mapping);
    } else {
      generateServerRunnableCallIntraPartition(context, statements, mapping);
    }
  }
  
  protected abstract void generateServerRunnableCallInterPartition(ICallingContext context, CStatements statements,
                                                                  TaskEventMapping mapping);

  
  public abstract void generateIntraPartitionEnqueue(TransactionHandleDataType.TransactionHandleInstance transactionHandle, 
                                                    CPrimitiveVariable requestEnqueued, 
                                                    CBlock block,
                                                    CPrimitiveVariable statusVariable, 
                                                    CallSignalReceptionCallbackImpl callback, 
                                                    CVariable valueToBeQueued);
 
  /**
   * Generate a call to the server runnable, assumes that this is intra-partition. 
   */
  protected abstract void generateServerRunnableCallIntraPartition(ICallingContext  context, CStatements statements, TaskEventMapping mapping);
  
  public abstract void allocateQueueInstance(Partition serverPartition, ShortenedName queueName);
  
  /**
   * Accessor to the {@link #m_operationInstances} attribute.
   * 
   * @return an unmodifiable view of the operation instances
   */
  public Set<? extends AbstractPOperationInstance<?,?>> getOperationInstances()
  {
    // Callers cannot add to or remove from the set through this view; changes go through the field
    // itself, whose LinkedHashSet keeps insertion order for every loop below.
    return Collections.unmodifiableSet(m_operationInstances);
  }
  
  /**
   * @return true if any of the operation instances of this event is connected
   *         to another partition
   */
  public boolean isTriggeredInterPartition()
  {
    // Stops at the first operation connected to another partition; an empty set yields false.
    for (AbstractPOperationInstance<?, ?> poi : getOperationInstances()) {
      if (poi.isConnectedInterPartition()) {
        return true;
      }
    }
    return false;
  }
  
  public boolean isTriggeredIntraPartition()
  {
    // Same scan as isTriggeredInterPartition but for intra-partition connections; an empty set
    // yields false.
    for (AbstractPOperationInstance<?, ?> poi : getOperationInstances()) {
      if (poi.isConnectedIntraPartition()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * @return true if this event is triggered intra-partition but not inter-partition
   */
  public boolean isTriggeredIntraPartitionOnly()
  {
    // True only when at least one operation is connected intra-partition and none is connected
    // inter-partition.
    return isTriggeredIntraPartition() && !isTriggeredInterPartition();
  }
  
  /**
   * @return true if any of the operation instances of this event
   *   has a connection.
   */
  public boolean isConnected()
  {
    // Stops at the first connected operation instance; an event with no operation instances counts
    // as unconnected.
    for (AbstractPOperationInstance<?, ?> poi : getOperationInstances()) {
      if (poi.isConnected()) {
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Returns the number of connected clients that call the operations associated
   * with this event.
   * 
   * @return the number of clients
   */
  public int getNumberOfClients()
  {
    // Clients of connected requester operations and call signals are summed across all operation
    // instances; for example, one operation with two connected requesters having 3 and 1 clients
    // plus 2 call signals gives 3 + 1 + 2 = 6.
    int numberOfClients = 0;
    for (AbstractPOperationInstance<?, ?> poi : getOperationInstances()) {
      for (AbstractROperationInstance<?, ?, ?> roi:poi.getConnectedOperationInstances()) {
        // add clients of the connected operations
        numberOfClients += roi.getClients().size();
      }
      // add clients calling via call signals
      numberOfClients += poi.getCallSignals().size();
    }
    return numberOfClients;
  }

  public String getUniqueIdentifier() 
  {
    // Needs at least one mapping, since iterator().next() throws NoSuchElementException on an
    // empty collection; only the first mapping's identifier is used, joined by an underscore to
    // the name derived from one OS task.
    return getMappings().iterator().next().getUniqueIdentifier() + "_" +
           getName(getOneOsTask());
  }
  
  /**
   * @return true if any of the {@link AbstractPOperationInstance}s has inter-ECU clients
   */
  public boolean isSendSignalIdRequired()
  {
    // Counts the operation instances with inter-ECU clients and compares with zero, so the result
    // is true as soon as one of them has such clients.
    return getOperationInstances().stream().filter(poi -> poi.hasInterEcuClients()).count() > 0;
  }
  
  /**
   * @return true if any of the signals in the {@link AbstractPOperationInstance}s has meta-data
   */
  public boolean isMetaDataRequired()
  {
    // Call signals of all operation instances are flattened into one stream, and the check stops
    // at the first whose Com container needs meta-data.
    return getOperationInstances().stream()
                                  .flatMap(poi -> poi.getCallSignals().stream())
                                  .anyMatch(callSig -> callSig.getComContainer().isMetaDataRequired());
  }
  
  /**
   * @return true if an activation reason is needed
   */
  public boolean isActivationReasonRequired()
  {
    // An activation reason is needed as soon as any task mapping carries one; with no mappings the
    // result is false.
    return getMappings().stream().anyMatch(mapping -> mapping.getActivationReason() != null);
  }
  
  /**
   * Allocates a queued IP channel to transport server arguments for asynchronous calls from client (requester)
   * to server (provider), if this event is triggered inter-partition.
   * <p>
   * The queue length is the configured queue length of the first operation instance or, if none is configured,
   * the number of connected operations and result signals.
   */
  public void allocateIPChannelFromClientToServer() 
  {
    // Nothing is allocated for events with no inter-partition connection, so callers must not
    // expect an IP channel afterwards.
    if (isTriggeredInterPartition()) {
      AbstractIPChannel ipChn = allocateIPChannel();
      ipChn.setQueued(true);
      // The set cannot be empty here because the inter-partition check above needs at least one
      // operation; only the first operation's configured length is consulted.
      long queueLength = getOperationInstances().iterator().next().getQueueLength();
      // no queue length configured: derive it from the connections
      if(queueLength == 0) {
        // Example: two operations, the first with 2 connected requesters and 1 result signal, the
        // second with 1 requester and none, give a length of 2 + 1 + 1 + 0 = 4.
        for(AbstractPOperationInstance<?,?> op: getOperationInstances()) {
          queueLength += op.getConnectedOperationInstances().size() + op.getResultSignals().size();
        }
      }
      ipChn.setQueueLength(queueLength);
    }
  }
  
  /**
   * Adds the partitions of all connected clients and call signals as source partitions
   * to the given IP channel.
   */
  protected void setSrcPartitions(AbstractIPChannel ipChn)
  {
    // Each connected requester contributes the partition of the component that owns its port, and
    // each call signal contributes its own partition.
    for(AbstractPOperationInstance<?,?> op : getOperationInstances()) {
      for(AbstractOperationInstance<RArgumentInstance, ?> roi : op.getConnectedOperationInstances()) {
        ipChn.addSrcPartition(roi.getPortInstance().getParent().getPartition());
      }
      op.getCallSignals().forEach(t->ipChn.addSrcPartition(t.getPartition()));
    }
  }
  
  protected List<ICValue> getResultVariables(Map<IArgument, CVariable> argsToLocals)
  {
    // Entries are taken in the map's iteration order, and IN arguments are left out, so the list
    // holds only locals the server writes back.
    List<ICValue> outInOutArgBuffers = new ArrayList<>();
    // collect arguments with direction type INOUT or OUT
    for (Map.Entry<IArgument, CVariable> entry: argsToLocals.entrySet()) {
      IArgument argument = entry.getKey();
      CVariable local = entry.getValue();
      if (argument.getDirection() == ArgumentDirectionType.INOUT ||
          argument.getDirection() == ArgumentDirectionType.OUT ) {
        outInOutArgBuffers.add(local);
      }
    }
    return outInOutArgBuffers;
  }
  
  protected CPrimitiveVariable getStatusVariable(String statusVarName)
  {
    // prepare return code variable
    CPrimitiveVariable statusVar = ImplementationDataTypes.getInstance().getStdReturnType()
        .createCVariable(statusVarName, null, CScope.LOCAL);
    // Starting at RTE_E_OK means the generated code reports success unless a later statement
    // assigns another code.
    statusVar.setInitValue(IRteErrorCodes.RTE_E_OK);
    return statusVar;
  }
  
  protected void generateEnqueueRequest(CBlock block,
                                        AbstractQueueInstance queue, 
                                        CPrimitiveVariable requestEnqueued,
                                        ICValue valueToBeQueued, 
                                        CallSignalReceptionCallbackImpl cbk) 
  {
    // The consistency mechanism decides below whether the queue access must sit inside a critical
    // section.
    DataConsistencyMechanismType dc = computeCallbackDataConsistency(cbk);
    
    // check if the buffer is full
    // if not generate enqueue of data
    CStatements queueProcessing = IntermediateModel.getInstance().getEcucAccessor().rte.isComCbkNotInterruptable() ||
                                  dc == DataConsistencyMechanismType.NODATACONSISTENCY ?
                                      block : RteAPI.criticalSectionBlock(block);
    
    // The chosen statements are turned into a block so the if/else below can be placed inside it,
    // whether or not a critical section was added.
    CBlock queueProcessingBlock = queueProcessing.blockify();
    // The full check and the enqueue sit in the same protected block, which is why the unchecked
    // enqueue in the else branch can rely on the check.
    IfBlock serverFullBlock = queueProcessingBlock.ifBlock(queue.getQueueFullCondition(queueProcessingBlock));
    serverFullBlock.comment("Server queue full, request cannot be queued.");
    // A full queue sets requestEnqueued to RTE_E_LIMIT and drops the request; the else branch sets
    // RTE_E_OK after storing the value.
    serverFullBlock.appendsn(requestEnqueued.assignValue(IRteErrorCodes.RTE_E_LIMIT));
    ElseBlock queueRequestBlock = serverFullBlock.elseBlock();
    queue.generateEnqueueNoCheck(queueRequestBlock, valueToBeQueued);
    queueRequestBlock.appendsn(requestEnqueued.assignValue(IRteErrorCodes.RTE_E_OK));
  }
  
  

  private DataConsistencyMechanismType computeCallbackDataConsistency(CallSignalReceptionCallbackImpl cbk)
  {
    // The consumer side is the set of OS tasks this event is mapped to.
    TaskPreemptionInfo consumerInfo = new TaskPreemptionInfo(getOsTasks());
    // the producer is the mapped Com main function, or an unknown task of the callback's partition
    AbstractBswModuleEntity mainFunctionExecutableWithMapping = cbk.getReceiveSignal().getComMainFunction().getMainFunctionExecutableWithMapping();
    TaskPreemptionInfo producerInfo;
    // With a mapped Com main function the producer is that executable's tasks; otherwise it is an
    // unknown task in the callback's partition.
    if (mainFunctionExecutableWithMapping != null) {
      producerInfo = TaskPreemptionInfo.ofMappedTasks(Collections.singleton(mainFunctionExecutableWithMapping));
    } else {
      producerInfo = TaskPreemptionInfo.ofExecutablesAndUnknownTasks(Collections.emptyList(), Collections.singleton(cbk.getPartition()));
    }
    
    // The configured mechanism is combined with consumer and producer preemption info to choose
    // the protection for the queued IP channel.
    DataConsistencyMechanismType queuedIpcChannelDataConsistency = DataConsistencyAllocator.getBufferQueueIPChannelDataConsistency(DataConsistencyAllocator.getConfiguredDataConsistencyMechanism(IntermediateModel.getInstance().getEcucAccessor()), 
                                                    consumerInfo, 
                                                    producerInfo, 
                                                    true,
                                                    false);
    
    return queuedIpcChannelDataConsistency;
  }
  
  /**
   * @return the server queue length
   */
  protected long getServerQueueLength()
  {
    // Needs at least one operation instance, since iterator().next() throws otherwise; only the
    // first operation's configured length is used.
    long queueLength = getOperationInstances().iterator().next().getQueueLength();
    // Unlike allocateIPChannelFromClientToServer, the fallback here is the client count from
    // getNumberOfClients; for example, a configured 0 with 6 clients gives 6.
    if(queueLength == 0)
      queueLength = getNumberOfClients();

    return queueLength;
  }

  
  protected void generateRunnableCallAndDetCheck(TaskEventMapping mapping,
                                                 List<ICValue> runnableArgs, 
                                                 CVariable runnableReturnValue, 
                                                 CStatements activateServerBlock,
                                                 ICPrimitive activationReason)
  {
    // generate DET checks: illegal invocation
    CStatements illegalInvocationResetRunnable = DetHelpers.generateIllegalInvocationPushRunnable(activateServerBlock, mapping);
    // generate runnable call ...
    mapping.getExecutableInstance().generateServerExecutableCall(activateServerBlock, mapping, runnableReturnValue, runnableArgs,activationReason);
    // .. and then reset the illegal invocation check
    activateServerBlock.appendsn(illegalInvocationResetRunnable);
    // The empty line only separates this call sequence from the code that follows in the generated
    // output.
    activateServerBlock.appendln();
  }

  public LinkedHashSet<Partition> getExternalProducersPartitions(long coreId) 
  {
    // Only call signals whose Com main function has no mapped executable are kept, and their
    // partitions are filtered to the given core; the LinkedHashSet drops duplicate partitions and
    // keeps first-seen order.
    return this.getOperationInstances().stream()
                                       .flatMap(o -> o.getCallSignals().stream())
                                       .filter(s -> s.getComMainFunction().getMainFunctionExecutableWithMapping() == null)                                    
                                       .map(t -> t.getPartition())
                                       .filter(p -> p.getCoreId() == coreId)
                                       .collect(Collectors.toCollection(LinkedHashSet::new));
  }
  
  @Override
  public void generateCall(ICallingContext context,
                           CStatements statements,
                           AbstractExecutableInstance runnable,
                           TaskEventMapping mapping,
                           boolean considerModeDisablingDependencies,
                           boolean generateImplicitIrvUpdate) 
  {
    // Code generation for this event always goes through generateServerRunnableCall, which picks
    // the inter- or intra-partition variant from the current connections.
    generateServerRunnableCall(context, statements, mapping);
  }
}
