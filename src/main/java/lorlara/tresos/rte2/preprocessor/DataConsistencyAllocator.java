package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.irv.AbstractExplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.irv.AbstractImplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeBuffer;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.WriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsResourceType;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This class allocates the data consistency in respect to an ISR or to and OS
 * resource to all intermediate model elements implementing a communication port
 * of type receiver (R) or sender-receiver (PR) if such a communication varies
 * in time. Additionally the OS resource allocation for those elements in respect
 * to the communication tasks is performed.
 */
public class DataConsistencyAllocator extends AbstractAllocator
{
  public final Map<ReceiveBufferInstance, Set<OsTask>> rbs2accessingTasks = 
    new LinkedHashMap<>();
  
  public DataConsistencyAllocator(IAUTOSAR autosarRoot, String ecuId)
  {
    super(autosarRoot, ecuId);
  }

  /** Allocate everything which is inside the given partition. */
  public void allocate(Partition partition)
  {
    allocateReceiveBufferDataConsistency(partition);
    allocateReceiveQueueDataConsistency(partition);
    allocateIrvDataConsistency(partition);
    allocateSendSignalDataConsistency(partition);
    allocateSendSignalGroupDataConsistency(partition);
    allocateReceiveSignalDataConsistency(partition);
    allocateReceiveSignalGroupDataConsistency(partition);
    allocateModeSwitchDataConsistency(partition);
  }
  
  /**
   * - if there is a dependency between P/RModeDeclarationGroupInstance and its 
   *   switchAPIFunction but there is no MSE available: allocation of an OS resource
   *   
   * - if a PModeDeclarationGroupInstance is used by different cores: 
   *   allocate spinlock if more than one Partition mapped  
   */
  private void allocateModeSwitchDataConsistency(Partition partition)
  {
    // loop over all modeVars of current partition and allocate an OS resource 
    // if necessary
    for (ModeBuffer modeVar : partition.getSimpleModeBuffers())
    {
      AbstractPModeDeclarationGroupInstance pMdgi = modeVar.getPModeDeclarationGroupInstance();
      for (AbstractRModeDeclarationGroupInstance rmdgi : pMdgi.getConnectedInterPartitionModeDeclarationGroupInstances())
      {
        // An OS resource is allocated at most once per provider. Once it is set, other connected
        // partitions do not allocate again.
        if (!pMdgi.isModeSwitchEventDefined(rmdgi.getPartition()) && 
            pMdgi.getDataConsistencyResource() == null)
        {
          // add OsResource if there are mode disabling dependencies
          if (pMdgi.hasModeDisablingDependencies(rmdgi.getPartition()))
          { 
            pMdgi.setDataConsistencyResource(allocateOsResourceAndAddToTasks(partition, 
              TaskPreemptionInfo.collectMappedTasks(pMdgi.getSwitchAPIFunction().getExecutables(), false)));
          }
        }
      }
    }
    // loop over all P/RModeDeclarationGroupInstances of current partition:
    // check whether synchronization is needed and if so allocate spinlock
    for (AbstractSwcBswInstance swcBswInstance : partition.getSwcBswInstances())
    {
      for (IPPortInstance providePort : swcBswInstance.getProvidePortInstances())
      {
        AbstractPModeDeclarationGroupInstance pMdgi = providePort.getModeDeclarationGroupInstance();
        if (pMdgi != null && pMdgi.isSynchronizationNeeded())
        {
          Set<Partition> modeUserPartitions = pMdgi.getAllModeUserPartitionsWithMSEs();
          if (modeUserPartitions.stream().map(p -> p.getCoreId()).distinct().count() > 1)
          {
            // create a spinlock which covers the whole switch & synchronization operation
            // if ModeUsers are mapped to different cores
            OsSpinlock spinlock = IntermediateModel.getInstance().createOsSpinlock();
            // The spinlock is made accessible from every mode user partition that has mode switch
            // events. It is created only when those partitions span more than one core.
            modeUserPartitions.forEach(p -> spinlock.addAccessingPartition(p));
            pMdgi.setSwitchSynchSpinlock(spinlock);
          }
        }
      }
    }
  }
  
  /**
   * Find the consistency mechanism for RBs.
   */
  private void allocateReceiveBufferDataConsistency(Partition partition)
  {
    // iterate over all receiver buffers
    for (ReceiveBufferInstance rb : partition.getReceiveBuffers())
    {
      // get proposed data consistency mechanism during creation of the RBI. If not set
      // then the mechanism is derived from the consumer and producer task contexts
      // and the accessing tasks are recorded.
      DataConsistencyMechanismType dataConsistencyMechanism = rb.getProposedDataConsistencyMechanism();
      // A proposed mechanism set when the buffer was created is used as it stands. In that case no
      // accessing tasks are recorded in rbs2accessingTasks and no API is marked as free of
      // interrupt locking.
      if (dataConsistencyMechanism == null)
      {
        // previously calculated values of the highest priority function
        TaskPreemptionInfo accumulatedBufferTPI = null;  
        Set<AbstractAPIFunction> notInterruptibleAPIs = new LinkedHashSet<>();
        
        // calculate consumer context and consistency requirements
        Set<RunnableInstance> consumerRunnables = new LinkedHashSet<>();
        TaskPreemptionInfo consumerInfo = TaskPreemptionInfo.EMPTY;
        for (RVariableDataInstance rvdi : rb.getVariableDataInstances())
        {
          consumerInfo = TaskPreemptionInfo.union(consumerInfo, rvdi.getConsumerInfo());
          
          // Read APIs
          if (rvdi.getReadReceiveAPI() instanceof ReadAPIFunction)
          {
            Collection<RunnableInstance> readExecutables = rvdi.getReadReceiveExecutables();
            consumerRunnables.addAll(readExecutables);
            accumulatedBufferTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs,
              rvdi.getReadReceiveAPI(), TaskPreemptionInfo.ofExecutables(readExecutables), accumulatedBufferTPI);
          }
          
          // IRead APIs of RB at receiver side
          for (IReadAPIFunction iRead : rvdi.getIReadAPIs())
          {
            Set<RunnableInstance> iReadExecutables = iRead.getExecutables();
            consumerRunnables.addAll(iReadExecutables);
            accumulatedBufferTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs, 
              iRead, TaskPreemptionInfo.ofMappedTasks(iReadExecutables), accumulatedBufferTPI);
          }
          
          // IWrite APIs of RB at sender side
          for (PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances())
          {
            for (IWriteAPIFunction iWrite : pvdi.getIWriteAPIs())
            {
              // On the consumer side only IWrites that need DHB initialization are accumulated.
              // The producer loop below accumulates every IWrite anyway, so such an IWrite is
              // analysed twice.
              if (iWrite.isDHBInitializationRequired())
              {
                accumulatedBufferTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs,
                  iWrite, TaskPreemptionInfo.ofMappedTasks(iWrite.getExecutables()), accumulatedBufferTPI);
              }
            }
          } 
        }
        
        // calculate producer context and consistency requirements
        TaskPreemptionInfo producerInfo = TaskPreemptionInfo.EMPTY;
        Set<Partition> externalProducerPartitions = new LinkedHashSet<>();
        Set<AbstractBswModuleEntity> producerExecs = new LinkedHashSet<>();
        for (RVariableDataInstance rvdi : rb.getVariableDataInstances())
        {
          for (PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances())
          {
            producerInfo = TaskPreemptionInfo.union(producerInfo, pvdi.getProducerInfo());
            // current write API
            if (pvdi.getSendWriteAPI() instanceof WriteAPIFunction)
            {
              accumulatedBufferTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs,
                pvdi.getSendWriteAPI(), TaskPreemptionInfo.ofExecutables(pvdi.getSendWriteExecutables()), 
                accumulatedBufferTPI);
            }
            // IWrite APIs of RB at sender side
            for (IWriteAPIFunction iWrite : pvdi.getIWriteAPIs())
            {
              accumulatedBufferTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs, 
                iWrite, TaskPreemptionInfo.ofMappedTasks(iWrite.getExecutables()), accumulatedBufferTPI);
            }
          }
          // Inter-ECU producers are collected per receiver instance into shared sets. This lets
          // one combined dummy producer info cover all of them.
          getInterECUProducerContexts(rvdi, externalProducerPartitions, producerExecs);
        }
        // create dummy TPI for all external producer Partitions
        if (externalProducerPartitions.size() > 0 || producerExecs.size() > 0)
        {
          TaskPreemptionInfo unknownProducerTasks = 
            TaskPreemptionInfo.ofExecutablesAndUnknownTasks(producerExecs, externalProducerPartitions);
          producerInfo = TaskPreemptionInfo.union(producerInfo, unknownProducerTasks);
        }
        
        dataConsistencyMechanism = getBufferQueueIPChannelDataConsistency(
          getConfiguredDataConsistencyMechanism(),
          consumerInfo, producerInfo, false, 
          isConsumerTriggeredByOneDataReceivedEvent(consumerRunnables, rb.getVariableDataInstances()));
        
        // Consumer and producer tasks are recorded in a LinkedHashSet, so a task that both reads
        // and writes appears only once and insertion order is kept. Only buffers without a
        // proposed mechanism get an entry.
        rbs2accessingTasks.put(rb, Stream.concat(
            consumerInfo.getTasks().stream(),
            producerInfo.getTasks().stream())
          .collect(Collectors.toCollection(LinkedHashSet::new)));
        // When external producer partitions exist, no API is relieved of interrupt locking,
        // because an external writer may interrupt the local accesses.
        setNotRequiredInterruptLockFlag(notInterruptibleAPIs, externalProducerPartitions.size() > 0);
      }
      
      rb.setDataConsistencyMechanism(dataConsistencyMechanism);
    }
  }
  
  /**
   * Atomically accessed IRVs need no data consistency. Otherwise unknown task
   * contexts lead to ISR data consistency, tasks which are all not interruptible
   * need no data consistency, and all other cases use the configured mechanism.
   */
  private void allocateIrvDataConsistency(Partition partition)
  {
    for (InterRunnableVariableBuffer irvBuffer : partition.getInterRunnableVariableBuffers())
    {
      AbstractImplementationDataType datatype = irvBuffer.getImplementationDataType();
      DataConsistencyMechanismType dataConsistencyMechanism;
      // get data consistency settings
      if (datatype.isAtomicAccess())
      {
        // no data consistency mechanism required
        dataConsistencyMechanism = DataConsistencyMechanismType.NODATACONSISTENCY;
      }
      else
      {
        // previously calculated values of the highest priority function
        
        TaskPreemptionInfo accumulatedBufferTPI = null;
        Set<AbstractAPIFunction> notInterruptibleAPIs = new LinkedHashSet<>();
        TaskPreemptionInfo irvTPI = TaskPreemptionInfo.EMPTY;
        
        // gather task information of explicit API functions
        if (irvBuffer.getInterRunnableVariable() instanceof ExplicitInterRunnableVariable)
        {
          for (AbstractExplicitIrvAPIFunction api : 
            ((ExplicitInterRunnableVariable)irvBuffer.getInterRunnableVariable()).getExplicitIrvAPIFunctions())
          {
            TaskPreemptionInfo explicitTPI = TaskPreemptionInfo.ofExecutables(api.getExecutables());
            irvTPI = TaskPreemptionInfo.union(irvTPI, explicitTPI);
            accumulatedBufferTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs, api, 
              explicitTPI, accumulatedBufferTPI);
          }
        }
        // gather task information of implicit API functions
        if (irvBuffer.getInterRunnableVariable() instanceof ImplicitInterRunnableVariable)
        {
          for (AbstractImplicitIrvAPIFunction api : ((ImplicitInterRunnableVariable)
            irvBuffer.getInterRunnableVariable()).getImplicitIrvAPIFunctions())
          {
            TaskPreemptionInfo implicitTPI = TaskPreemptionInfo.ofMappedTasks(api.getExecutables());
            irvTPI = TaskPreemptionInfo.union(irvTPI, implicitTPI);
            accumulatedBufferTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs, api,
              implicitTPI, accumulatedBufferTPI);
          }
        }
        
        // An IRV accessed from an unknown task context is forced to ISR locking even if OS
        // resources are configured.
        if (irvTPI.hasUnknownTaskContext())
        {
          dataConsistencyMechanism = DataConsistencyMechanismType.ISRDATACONSISTENCY;
        }
        else
        {
          // If every accessing task is non-interruptible, no protection is needed at all.
          // Otherwise the configured mechanism from the EcuC RTE settings is used.
          dataConsistencyMechanism = irvTPI.areAllNotInterruptible() ?
            DataConsistencyMechanismType.NODATACONSISTENCY :
            getConfiguredDataConsistencyMechanism();
        }
        // allocate OS resource if necessary
        if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(dataConsistencyMechanism))
        {
          irvBuffer.setOsResource(allocateOsResourceAndAddToTasks(partition, irvTPI.getTasks()));
        }
        setNotRequiredInterruptLockFlag(notInterruptibleAPIs, false);
      }
      irvBuffer.setDataConsistencyMechanism(dataConsistencyMechanism);
    }
  }
  
  public static OsResource allocateOsResource(Partition partition)
  {
    OsResource res = partition.createOsResource();
    res.setType(OsResourceType.STANDARD);
    return res;
  }
  
  /**
   * This creates a STANDARD resource in the partition and registers it with every given task. An
   * empty task set still creates the resource.
   */
  public static OsResource allocateOsResourceAndAddToTasks(Partition partition, Set<OsTask> osTasks)
  {
    OsResource res = allocateOsResource(partition);
    addOsResourceToTasks(res, osTasks);
    return res;
  }
  
  public static void addOsResourceToTasks(OsResource res, Set<OsTask> osTasks)
  {
    osTasks.forEach(task -> task.addUsedOsResource(res));
  }
  
  /**
   * Find consistency mechanism for RQs.
   */
  private void allocateReceiveQueueDataConsistency(Partition partition)
  {
    // iterate over all receiver queue
    for (ReceiveQueueInstance rq : partition.getReceiveQueueInstances())
    {
      DataConsistencyMechanismType dataConsistencyMechanism = null;
      // get data consistency settings
      dataConsistencyMechanism = getQueueDataConsistencyMechanism(rq);
      rq.setDataConsistencyMechanism(dataConsistencyMechanism);
    }
  }

  /**
   * Determine the data consistency for a buffer or queue or IP channel or IP channel group.
   * <p>
   * <strong>Note:</strong> The given accessing tasks considered for data consistency
   * are consumer and producer component task within the current SMC.
   * <p>
   * Evaluation is done as follows:
   * <ul>
   * <li>If there is one consumer or one producer which is interruptible by unknown context
   * switches, report that we need data consistency by temporary disabling
   * interrupts.</li>
   * <li>For queued communication: if all involved tasks (consumers and producers) are not
   * interruptible, report that there is no data consistency needed.</li>
   * <li>Otherwise: if the consumer can never interrupt the producer, all producers are not
   * interruptible and the consumer cannot be interrupted by the producer, report that there
   * is no data consistency needed.</li>
   * <li>In all other cases the configured data consistency mechanism is returned.</li>
   *</ul>
   */
  public static DataConsistencyMechanismType getBufferQueueIPChannelDataConsistency(
    DataConsistencyMechanismType configuredDC,
    TaskPreemptionInfo consumerInfo, TaskPreemptionInfo producerInfo,
    boolean isQueued, boolean consumerNeverInterruptsProducer)
  {
    DataConsistencyMechanismType dc = configuredDC;
    // check for unknown consumer or producer tasks, e.g. switch to ISR-based
    if (consumerInfo.hasUnknownTaskContext() || producerInfo.hasUnknownTaskContext())
    {
      dc = DataConsistencyMechanismType.ISRDATACONSISTENCY;
    }
    else
    {
      // Queued communication ignores consumerNeverInterruptsProducer. It only drops to
      // NODATACONSISTENCY when every consumer and every producer task is not interruptible.
      if (isQueued)
      {
        // if the consumers and producers can never be interrupted --> NODATACONSISTENCY
        if (consumerInfo.areAllNotInterruptible() && producerInfo.areAllNotInterruptible())
        {
          dc = DataConsistencyMechanismType.NODATACONSISTENCY;
        }
      }
      else
      {
        // compile some additional flags
        consumerNeverInterruptsProducer |= producerInfo.isNotInterruptibleBy(consumerInfo);
        
        // if the consumer can never interrupt the producer and neither can be interrupted
        // don't switch to the configured data consistency mechanism
        if (consumerNeverInterruptsProducer && producerInfo.areAllNotInterruptible()
          && consumerInfo.isNotInterruptibleBy(producerInfo))
        {
          dc = DataConsistencyMechanismType.NODATACONSISTENCY;
        }
      }
    }
    return dc;
  }
  
  /*
   * Accumulates the task contexts of the analyzed APIs and collects the APIs
   * which might not need interrupt locking.
   */
  private TaskPreemptionInfo dismissOrAddAPIToNotInterruptibleAPISet(Set<AbstractAPIFunction> notInterruptibleAPIs,
      AbstractAPIFunction apiToAnalyze, TaskPreemptionInfo current, TaskPreemptionInfo given)
  {
    // An API running in an unknown context discards every candidate gathered so far. The returned
    // info then carries the unknown context, so line 434 makes every later call return early and
    // no further API becomes a candidate.
    if (current.hasUnknownTaskContext())
    {
      // unknown tasks are present --> drop all candidates
      notInterruptibleAPIs.clear();
      return current;
    }
    else
    {
      // On the first call the accumulated info is null and becomes the current info. The current
      // API is then compared against itself.
      if (given == null)
      {
        // set given to current
        given = current;
      }
      else
      {
        if (given.hasUnknownTaskContext())
        {
          return given;
        }
      }
      // If anything accumulated so far, including the current API, can be interrupted by the
      // current tasks, the earlier candidates lose their status. Locking is needed against a task
      // that was already seen.
      if (!given.isNotInterruptibleBy(current))
      {
        // there is at least one thread that is the current one or before
        // this API turned up could preempt the accumulated result -> clear the
        // interrupt lock candidate set no matter whether the current turned up
        // fulfills the requirements since the data consistency will be needed
        // in any case to an already seen task
        notInterruptibleAPIs.clear();
      }
      // the current Thread is not interruptible --> make it to a candidate
      if (current.areAllNotInterruptible() && current.isNotInterruptibleBy(given))
      {
        // set up the could be no interrupt locking set
        notInterruptibleAPIs.add(apiToAnalyze);
      }
      // The union is returned so the caller must feed it back as the next "given" argument. The
      // order in which APIs are analysed therefore decides which ones remain candidates.
      return TaskPreemptionInfo.union(given, current);
    }
  }
  
  private DataConsistencyMechanismType getQueueDataConsistencyMechanism(ReceiveQueueInstance receiveQueue)
  {
    // get data consistency settings
    DataConsistencyMechanismType dataConsistencyMechanism;
    
    // RIPS queue has always to map to RIPS data consistency
    if (receiveQueue.getVariableDataInstance().getRipsContainer() != null)
    {
      dataConsistencyMechanism = DataConsistencyMechanismType.RIPSDATACONSISTENCY;
    }
    else
    {
      // previously calculated values of the highest priority function
      TaskPreemptionInfo accumulatedQueueTPI = null;
      Set<AbstractAPIFunction> notInterruptibleAPIs = new LinkedHashSet<>();
      
      AbstractRVariableDataInstance<?> rvdi = receiveQueue.getVariableDataInstance();
      TaskPreemptionInfo consumerInfo = TaskPreemptionInfo.EMPTY;
      Collection<? extends AbstractExecutableInstance> consumerRunnables = Collections.emptyList();
      // Without a read/receive API the consumer info stays EMPTY and the consumer list stays
      // empty. The one-event check then sees no event and yields false.
      if (rvdi.getReadReceiveAPI() != null)
      {
        // calculate consumer consistency requirements and accumulate
        consumerRunnables = rvdi.getReadReceiveExecutables();
        consumerInfo = TaskPreemptionInfo.ofExecutables(consumerRunnables);
        accumulatedQueueTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs, 
          rvdi.getReadReceiveAPI(), consumerInfo, accumulatedQueueTPI);
      }
      // calculate producer context and consistency requirements
      TaskPreemptionInfo producerInfo = TaskPreemptionInfo.EMPTY;
      // Only intra-partition producers are analysed here. Inter-ECU producers are handled below
      // through the COM main functions or as unknown partitions.
      for (AbstractPVariableDataInstance<?> pvdi : rvdi.getConnectedIntraPartitionVariableDataInstances())
      {
        if (pvdi.getSendWriteAPI() != null)
        {
          TaskPreemptionInfo sendTPI = TaskPreemptionInfo.ofExecutables(pvdi.getSendWriteExecutables());
          producerInfo = TaskPreemptionInfo.union(producerInfo, sendTPI);
          accumulatedQueueTPI = dismissOrAddAPIToNotInterruptibleAPISet(notInterruptibleAPIs, 
            pvdi.getSendWriteAPI(), sendTPI, accumulatedQueueTPI);
        }
      }
      // if the Queues are connected via an inter ECU data connection
      Set<Partition> externalProducerPartitions = new LinkedHashSet<>();
      Set<AbstractBswModuleEntity> producerExecs = new LinkedHashSet<>();
      getInterECUProducerContexts(rvdi, externalProducerPartitions, producerExecs);
      // dummy TPI for all external producer Partitions
      if (externalProducerPartitions.size() > 0 || producerExecs.size() > 0)
      {
        TaskPreemptionInfo unknownProducerTasks = 
          TaskPreemptionInfo.ofExecutablesAndUnknownTasks(producerExecs, externalProducerPartitions);
        producerInfo = TaskPreemptionInfo.union(producerInfo, unknownProducerTasks);
      }
      dataConsistencyMechanism
        = getBufferQueueIPChannelDataConsistency(getConfiguredDataConsistencyMechanism(),
          consumerInfo, producerInfo, true, 
          isConsumerTriggeredByOneDataReceivedEvent(consumerRunnables, Collections.singleton(rvdi)));

      if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(dataConsistencyMechanism))
      {
        // allocated consistency is OS resource: add receiver queue
        Set<OsTask> tasks = GeneralHelpers.unionSet(consumerInfo.getTasks(), producerInfo.getTasks());
        // allocate the OS resource
        receiveQueue.setOsResource(allocateOsResourceAndAddToTasks(receiveQueue.getPartition(), tasks));
      }
      setNotRequiredInterruptLockFlag(notInterruptibleAPIs, externalProducerPartitions.size() > 0);
    }
    return dataConsistencyMechanism;
  }

  /**
   * Mark the given APIs as not requiring interrupt locking, unless a user defined
   * interrupt blocking function with interrupt blocking data consistency is
   * configured or there are external producers.
   */
  private void setNotRequiredInterruptLockFlag(Set<AbstractAPIFunction> highestPriorityAPIs,
    boolean hasExternalProducers)
  {
    // no reduction if a user defined interrupt blocking function is used
    // together with interrupt blocking data consistency
    if (EcuCDataModelAccessor.InterruptBlockingFunctionType.USER_DEFINED
      .equals(m_ecucAccessor.rte.getInterruptBlockingFunction())
      && EcuCDataModelAccessor.RteEcuCDataConsistencyMechanismType.INTERRUPT_BLOCKING.equals(
        m_ecucAccessor.rte.getDataConsistencyMechanism()))
    {
      return;
    }
    
    // an internal reception might only be protected by locking mechanisms if the producers
    // nor the consumers can interrupt each other --> if an external Partition writes into our
    // vars, the interrupt locking is kept
    if (hasExternalProducers)
    {
      return;
    }

    for (AbstractAPIFunction api : highestPriorityAPIs)
    {
      api.setNoInterruptLockingRequired(true);
    }
  }
  
  /**
   * Allocate data consistency for all send signals of the given partition.
   */
  private void allocateSendSignalDataConsistency(Partition partition)
  {
    for (SendSignal s : partition.getSendSignals())
    {
      allocateSendTransformableDataConsistency(partition, s, 
        s.getInterPartitionVariableDataInstances(), s.getIntraPartitionVariableDataInstances());
    }
  }

  private void allocateReceiveSignalDataConsistency(Partition partition)
  {
    for (ReceiveSignal signal : partition.getReceiveSignals())
    {
      OsResource res = getOsResourceForReceiveSignal(partition, signal.getIntraPartitionVariableDataInstances());
      signal.setOsResource(res);
    }
  }

  private void allocateSendSignalGroupDataConsistency(Partition partition)
  {
    for (SendSignalGroup sg : partition.getSendSignalGroups())
    {
      allocateSendTransformableDataConsistency(partition, sg, 
        sg.getInterPartitionVariableDataInstances(), sg.getIntraPartitionVariableDataInstances());
    }
  }
  
  private void allocateSendTransformableDataConsistency(Partition partition, Transformable t,
    Set<PVariableDataInstance> interPartitionPvdis, Set<PVariableDataInstance> intraPartitionPvdis)
  {
    // consider the destination tasks only if interPartitionPvdis are present
    Set<OsTask> accessingComTasks = interPartitionPvdis.size() > 0 ? t.getDestinationTasks() : Collections.emptySet();
    t.setOsResource(getOsResourceForSendSignal(partition, intraPartitionPvdis, accessingComTasks));
  }
  
  private void allocateReceiveSignalGroupDataConsistency(Partition partition)
  {
    for (ReceiveSignalGroup signalGroup : partition.getReceiveSignalGroups())
    {
      Set<RVariableDataInstance> rVarDataInstances = new LinkedHashSet<>();
      for (ReceiveSignalGroupMapping receiveSignalGroupMapping : signalGroup.getReceiveSignalGroupMappings())
      {
        if (receiveSignalGroupMapping.isIntraPartition())
        {
          rVarDataInstances.add(receiveSignalGroupMapping.getVariableDataInstance());
        }
      }
      OsResource res = getOsResourceForReceiveSignal(partition, rVarDataInstances);
      signalGroup.setOsResource(res);
    }
  }
  
  private OsResource getOsResourceForSendSignal(Partition partition, 
    Collection<PVariableDataInstance> pVarDataInstances, Set<OsTask> accessingComTasks)
  {
    TaskPreemptionInfo producerInfo = new TaskPreemptionInfo(accessingComTasks);
    for (PVariableDataInstance de : pVarDataInstances)
    {
      producerInfo = TaskPreemptionInfo.union(producerInfo, de.getProducerInfo());
    }
    return getOsResourceForSignal(partition, producerInfo);
  }
  
  private OsResource getOsResourceForReceiveSignal(
    Partition partition, Collection<RVariableDataInstance> rVarDataInstances)
  {
    TaskPreemptionInfo consumerInfo = TaskPreemptionInfo.EMPTY;
    // collect all consumer tasks
    for (RVariableDataInstance de : rVarDataInstances)
    {
      // Only receivers that read directly from COM add their consumer tasks to the info used for
      // the signal's OS resource.
      if (de.isDirectlyReadFromCom())
      {
        consumerInfo = TaskPreemptionInfo.union(consumerInfo, de.getConsumerInfo());
      }
    }
    return getOsResourceForSignal(partition, consumerInfo);
  }
  
  private OsResource getOsResourceForSignal(Partition partition, TaskPreemptionInfo info)
  {
    // If the task context is unknown, no resource is created and null is returned. Null is also
    // returned when all tasks are non-interruptible.
    if (info.hasUnknownTaskContext())
    {
      return null;
    }
    if (!info.areAllNotInterruptible())
    {
      OsResource res = partition.createOsResource();
      res.setType(OsResourceType.STANDARD);
      for (OsTask task : info.getTasks())
      {
        task.addUsedOsResource(res);
      }
      return res;
    }
    return null;
  }

  public static void allocateIPChannelDataConsistency()
  {
    DataConsistencyMechanismType configuredDC = getConfiguredDataConsistencyMechanism(
      IntermediateModel.getInstance().getEcucAccessor());
    
    // first compute all spinlock that may be required for queued communication
    for (AbstractIPChannel smcChannel : IntermediateModel.getInstance().getSmcIpChannelsAndGroups())
    {
      if (smcChannel.isInterCoreChannel())
      {
        // Inter-core channels with assured atomic access never need a spinlock. Intra-core
        // channels are not handled in this first pass.
        if (smcChannel.isAtomicAccessAssured())
        {
          continue;
        }
        
        boolean isQueued = smcChannel.isQueued();
        if (isQueued == false)
        {
          TaskPreemptionInfo consumerInfo = TaskPreemptionInfo.EMPTY;
          TaskPreemptionInfo producerInfo = TaskPreemptionInfo.EMPTY;
          
          Set<Long> producerCores = smcChannel.getProducerCores();
          // use illegal core id if there is no local executed producer at all
          // or if the local producers are distributed over multiple cores
          long producerCore = producerCores.size() == 1 ? producerCores.iterator().next() : Long.MIN_VALUE;
          
          for (long coreId : smcChannel.getAccessedCores())
          {
            if (coreId != producerCore)
            {
              consumerInfo = TaskPreemptionInfo.union(consumerInfo, smcChannel.getConsumerInfo(coreId));
            }
            producerInfo = TaskPreemptionInfo.union(producerInfo, smcChannel.getProducerInfo(coreId));
          }

          // The spinlock flag depends only on whether the result is NODATACONSISTENCY. Whether it
          // came out as ISR or OS resource does not matter here.
          if (DataConsistencyMechanismType.NODATACONSISTENCY
            != getBufferQueueIPChannelDataConsistency(configuredDC, consumerInfo, producerInfo, isQueued, false))
          {
            smcChannel.setSpinlockAllocationRequired();
          }
        }
        else
        {
          // For queued inter-core channels the spinlock is decided by the channel itself, checked
          // for both values of the boolean flag.
          if (smcChannel.isSpinlockForQueueAccessRequired(true) || 
            smcChannel.isSpinlockForQueueAccessRequired(false))
          {
            smcChannel.setSpinlockAllocationRequired();
          }
        }
      }
    }
    
    // calculate data consistency regarding spinlocks
    for (AbstractSingleIpChannel ipChannel : IntermediateModel.getInstance().getSmcIpChannels().values())
    {
      for (long coreId : ipChannel.getAccessedCores())
      {
        // This second pass runs after every spinlock requirement has been set in the first pass,
        // and it runs per accessed core. Atomic access gives NODATACONSISTENCY directly, and only
        // variable data channels supply the one-event flag.
        ipChannel.calculateDataConsistency(coreId, 
          ipChannel.isAtomicAccessAssured() ? 
            DataConsistencyMechanismType.NODATACONSISTENCY :
            getBufferQueueIPChannelDataConsistency(configuredDC, 
              ipChannel.getConsumerInfo(coreId), 
              ipChannel.getProducerInfo(coreId), 
              ipChannel.isQueued(),
              ipChannel instanceof VariableDataIPChannel ? 
                isConsumerTriggeredByOneDataReceivedEvent((VariableDataIPChannel)ipChannel, coreId) : false));
      }
    }
    for (IPChannelGroup csChannelGroup : IntermediateModel.getInstance().getSmcIpChannelGroups().values())
    {
      for (long coreId : csChannelGroup.getAccessedCores())
      {
        csChannelGroup.calculateDataConsistency(coreId, 
          getBufferQueueIPChannelDataConsistency(configuredDC, 
            csChannelGroup.getConsumerInfo(), 
            csChannelGroup.getProducerInfo(), 
            csChannelGroup.isQueued(),
            false));
      }
    }
  }
  
  public DataConsistencyMechanismType getConfiguredDataConsistencyMechanism()
  {
    return getConfiguredDataConsistencyMechanism(m_ecucAccessor);
  }
  
  /**
   * Only an OS_RESOURCE setting maps to OS resource consistency. Any other value, including
   * interrupt blocking, maps to ISRDATACONSISTENCY.
   */
  public static DataConsistencyMechanismType getConfiguredDataConsistencyMechanism(EcuCDataModelAccessor ecucAccessor)
  {
    DataConsistencyMechanismType dataConsistencyMechanism;
    // get current data consistency settings
    if (EcuCDataModelAccessor.RteEcuCDataConsistencyMechanismType.OS_RESOURCE
      .equals(ecucAccessor.rte.getDataConsistencyMechanism()))
    {
      dataConsistencyMechanism = DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY;
    }
    else
    {
      dataConsistencyMechanism = DataConsistencyMechanismType.ISRDATACONSISTENCY;
    }
    return dataConsistencyMechanism;
  }

  private static boolean isConsumerTriggeredByOneDataReceivedEvent(
    Collection<? extends AbstractExecutableInstance> consumerExecutables,
    Set<? extends AbstractRVariableDataInstance<?>> set)
  {
    int noOfDataReceivedEvents = 0;
    int noOfOtherEvents = 0;
    for (AbstractExecutableInstance runnable : consumerExecutables)
    {
      if (runnable.isMappedToTask(AbstractExecutableInstance.EventMappingFilter.All))
      {
        for (AbstractEventInstance eventInstance : runnable.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.All))
        {
          // A data received event counts only if all of its variable data instances lie within the
          // given set. Any other event a consumer is triggered by counts as another event.
          if (eventInstance instanceof DataReceivedEventInstance
            // worst case: all used data elements are read and for all the same 
            // received event exists
            && set.containsAll(((DataReceivedEventInstance)eventInstance).getVariableDataInstances()))
          {
            noOfDataReceivedEvents++;
          }
          else
          {
            noOfOtherEvents++;
          }
        }
      }
    }
    // The result is true only if exactly one qualifying data received event exists across all
    // task-mapped consumers and there are no other events. For example, two consumers each
    // triggered by a qualifying event give a count of 2 and the result is false. Consumers not
    // mapped to a task are ignored.
    return noOfDataReceivedEvents == 1 && noOfOtherEvents == 0;
  }
  
  private static boolean isConsumerTriggeredByOneDataReceivedEvent(VariableDataIPChannel vdIpChannel, long coreId)
  {
    Set<AbstractExecutableInstance> consumerRunnables = new LinkedHashSet<>();
    for (AbstractRVariableDataInstance<?> rvdi : vdIpChannel.getDestRVariableDataInstances())
    {
      // Only receivers whose partition runs on the given core contribute consumers. The
      // containment check still uses all destination receivers of the channel.
      if (coreId == rvdi.getPortInstance().getParent().getPartition().getCoreId())
      {
        consumerRunnables.addAll(rvdi.getReadReceiveExecutables());
        
        if (rvdi instanceof RVariableDataInstance)
        {
          for (IReadAPIFunction iRead : ((RVariableDataInstance)rvdi).getIReadAPIs())
          {
            consumerRunnables.addAll(iRead.getExecutables());
          }
        }
      }
    }
    return isConsumerTriggeredByOneDataReceivedEvent(consumerRunnables, vdIpChannel.getDestRVariableDataInstances());
  }

  private static void getInterECUProducerContexts(AbstractRVariableDataInstance<?> rvdi,
    Set<Partition> externalProducerPartitions, Set<AbstractBswModuleEntity> producerExecs)
  {
    // if the Queues are connected via an inter ECU data connection a producer context has to be 
    // added. If the local tasks are responsible for receiving the data, the considered tasks
    // were the associated ISRs or the BSW main functions 
    // --> return the local producer for the RQs and an unknown partition for container ports
    for (Transformable transformable : rvdi.getTransformables())
    {
      // A COM main function that has a task mapping becomes a known producer executable. Otherwise
      // its partition is recorded as an unknown producing partition.
      AbstractBswModuleEntity mainFunctionExecutable = transformable.getComMainFunction().getMainFunctionExecutableWithMapping();
      if (mainFunctionExecutable != null)
      {
        producerExecs.add(mainFunctionExecutable);
      }
      else
      {
        // cannot detect producer task any more because it is mapped to a non ECUC RTE 
        // partition --> take it as an unknown producing partition
        externalProducerPartitions.add(transformable.getPartition());
      }
    }
  }
}
