/*
 * Models one inter-partition communication channel for C code generation. It keeps the channel's
 * source and destination partitions, queue settings, init value and a data consistency mechanism
 * per core and role, and emits statements or macros for write/send, read/receive, re-init and
 * empty-queue accesses. Subclasses supply producers, consumers, smc data variables, macros and the
 * queue generator through abstract methods. Lock decisions read the stored mechanisms, OS resource
 * and spinlock, so these must be set before accesses are generated. Smc channels get inline code
 * on shared variables wrapped in IPChannelLockInfo lock blocks, other channels get a call to an
 * Rte_IP_ function, and a per-core RuntimeExecutionHistory is later checked against the declared
 * producers and consumers.
 */
package lorlara.tresos.rte2.model.ipchannel;

import static lorlara.tresos.lib2.api.internal.Assert.assertEquals;
import static lorlara.tresos.lib2.api.internal.Assert.assertFalse;
import static lorlara.tresos.rte2.model.ArgumentDirectionType.IN;
import static lorlara.tresos.rte2.model.ArgumentDirectionType.OUT;
import static lorlara.tresos.rte2.model.DataConsistencyMechanismType.ISRDATACONSISTENCY;
import static lorlara.tresos.rte2.model.DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY;
import static lorlara.tresos.rte2.model.datatypes.internal.AbstractQueueType.getHeadTailType;
import static eb.tresos.swcutils.helpers.GeneralHelpers.appendIf;
import static eb.tresos.swcutils.helpers.GeneralHelpers.nullFilteredList;
import static eb.tresos.swcutils.helpers.GeneralHelpers.nullSafeAdd;
import static eb.tresos.swcutils.helpers.GeneralHelpers.nullSafeEquals;
import static eb.tresos.swcutils.helpers.GeneralHelpers.unionSet;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.comparators.PartitionComparator;
import lorlara.tresos.rte2.helpers.generators.QueueAccessGenerator;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.DataConsistencyAllocator;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Superclass that provides a common API for all IP communication channels This
 * class also implements most functionality, so that sub-classes only change/add
 * what is special about them.
 * 
 */
public abstract class AbstractIPChannel extends AbstractUUID {

   /**
    * Lock kinds an access can need. The declaration order NO_LOCK, RESOURCE_LOCK, INT_LOCK,
    * SPIN_LOCK is the ordinal order by which IPChannelLockInfo.compareTo ranks them.
    */
   private static enum IPChannelDataConsistencyMechanism {
      NO_LOCK, RESOURCE_LOCK, INT_LOCK, SPIN_LOCK;
   }

   /**
    * 
    * This object describes the data consistency mechanism to apply to an IPChannel
    * Communication
    *
    */
   public class IPChannelLockInfo implements Comparable<IPChannelLockInfo> {

      /**
       * Resolves the lock for one access from the stored mechanism of the caller's core and role.
       * Resource and interrupt lock exclude each other, and resource wins. A required spinlock is
       * added on top and overrides the reported mechanism, but the earlier flag or resource stays
       * set, so generate nests both. Example: ISR consistency, no COM-callback exemption, OS
       * without spinlock lock method, spinlock required: intLock is true and mechanism ends as
       * SPIN_LOCK.
       */
      private IPChannelLockInfo(ICallingContext callingContext, boolean isProducer) {
         long coreId = callingContext.getPartition().getCoreId();
         // Null when no mechanism was stored for this core and role; both lock checks below then
         // return false, leaving NO_LOCK unless a spinlock is required.
         DataConsistencyMechanismType dc = getDataConsistencyMechanism(coreId, isProducer);
         if (isResourceLockRequired(dc)) {
            resource = getOsResource();
            mechanism = IPChannelDataConsistencyMechanism.RESOURCE_LOCK;
         } else if (isIntLockRequired(dc, coreId, isProducer)) {
            intLock = true;
            mechanism = IPChannelDataConsistencyMechanism.INT_LOCK;
         }
         if (isSpinlockRequired(isProducer, coreId)) {
            spinLock = getOsSpinlock();
            mechanism = IPChannelDataConsistencyMechanism.SPIN_LOCK;
         }
         if (Objects.isNull(mechanism)) {
            mechanism = IPChannelDataConsistencyMechanism.NO_LOCK;
         }
      }

      /**
       * Set only in the interrupt lock branch; generate then wraps the statements in an RTE
       * critical section.
       */
      private boolean intLock = false;

      /**
       * Non-null only when resource locking applies; taken from the channel at construction, so a
       * resource set on the channel later is not seen by this object.
       */
      private OsResource resource;

      private OsSpinlock spinLock;

      /**
       * Never null once the constructor ends, which compareTo relies on.
       */
      private IPChannelDataConsistencyMechanism mechanism;

      /**
       * Wraps the given statements into the required lock blocks.
       * 
       * @param statements
       *           the statements to protect
       * @return the statements inside the innermost lock block
       */
      public CStatements generate(CStatements statements) {
         // Each wrapper returns the body of the block it creates, and the next wrapper goes inside
         // that body. With all three present, the resource block is outermost, the interrupt lock
         // inside it and the spinlock innermost. The caller must append its access code to the
         // returned statements, not to the ones it passed in.
         if (resource != null) {
            statements = OsAPI.criticalResourceBlock(statements, resource);
         }
         if (intLock) {
            statements = RteAPI.criticalSectionBlock(statements);
         }
         if (spinLock != null) {
            statements = OsAPI.spinlockBlock(statements, spinLock);
         }
         return statements;
      }

      /**
       * Orders first by mechanism ordinal. When the mechanisms are equal, the result is 0 only if
       * resource and spinlock are equal by nullSafeEquals, and 1 otherwise.
       */
      @Override
      public int compareTo(IPChannelLockInfo other) {
         int mechanismComparison = mechanism.compareTo(other.mechanism);

         if (mechanismComparison == 0) {
            return nullSafeEquals(resource, other.resource) && nullSafeEquals(spinLock, other.spinLock) ? 0 : 1;
         } else {
            return mechanismComparison;
         }
      }

   }

   protected List<CVariable> m_cVariables = null;

   // the smc variables of the IP channels get prefixed with this string for generation in C-Code
   public static final String NAME_PREFIX = "Rte_Smc_";

   // suffixes of smc queue intermediate variables

   private static final String TAIL = "_tail", HEAD = "_head";

   // custom initialization variable for the smc data.
   // If set, this is the variable used for initialization,
   // otherwise the initValue is used for C-Code Generation.

   private CVariable m_smcInitVar;

   /**
    * Created lazily by getSmcQueueHead and getSmcQueueTail; they stay null for unqueued or non-smc
    * channels.
    */
   private CPrimitiveVariable m_smcQueueHead, m_smcQueueTail;

   // actual smc data
   protected List<CVariable> m_smcDatas = null;

   // whether a spinlock should be allocated for this IP channel
   private boolean m_spinlockAllocationRequired = false;

   // data consistency mechanism per core and role (producer: true, consumer: false)
   private final Map<Pair<Long, Boolean>, DataConsistencyMechanismType> m_coreDataConsistencyMechanism = new LinkedHashMap<>();

   // if null, the zero initialization value of the data type is used
   private ICValue m_initValue;

   protected String m_name;

   protected boolean m_queued;

   // effective queue length, at least 1 once set
   private long m_queueLength;

   // queue length as configured, may be 0
   protected long m_configuredQueueLength;

   // optional
   private ISwDataDefProps m_swDataDefProps;

   // All RTE source Partition(tasks) that are emitting this IP channel
   protected Set<Partition> m_srcPartitions = new LinkedHashSet<>();

   // runtime execution data
   public class RuntimeExecutionHistory {
      /**
       * Executables and tasks that generated an access on this core, filled through the add
       * methods and compared with the declared producers and consumers in
       * checkRuntimeExecutionHistory.
       */
      private final Collection<AbstractExecutableInstance> m_visitiedConsumerExecutables = new LinkedHashSet<>();

      private final Collection<AbstractExecutableInstance> m_visitiedProducerExecutables = new LinkedHashSet<>();

      /**
       * Partitions in which the channel was initialized. Any entry makes
       * checkRuntimeExecutionHistory demand isReadWrittenDuringStart, and these partitions count
       * as expected source partitions.
       */
      private final Collection<Partition> m_initializedInPartition = new LinkedHashSet<>();

      private final Collection<OsTask> m_visitiedProducerTasks = new LinkedHashSet<>();

      private final Collection<OsTask> m_visitiedConsumerTasks = new LinkedHashSet<>();

      /**
       * Set only through the explicit sanityCheck entry point. checkRuntimeExecutionHistory reads
       * them over all cores when the force flags are set.
       */
      private boolean sanityReadCalled = false;

      private boolean sanityWriteCalled = false;

      public void addConsumerExecutables(Collection<? extends AbstractExecutableInstance> exectuables) {
         m_visitiedConsumerExecutables.addAll(exectuables);
      }

      public void addProducerExecutables(Collection<? extends AbstractExecutableInstance> exectuables) {
         m_visitiedProducerExecutables.addAll(exectuables);
      }

      public void addConsumerTasks(Collection<OsTask> tasks) {
         m_visitiedConsumerTasks.addAll(tasks);
      }

      public void addProducerTasks(Collection<OsTask> tasks) {
         m_visitiedProducerTasks.addAll(tasks);
      }

      public void sanityReadCalled() {
         sanityReadCalled = true;

      }

      public void sanityWriteCalled() {
         sanityWriteCalled = true;

      }

      public void initialized(Partition partition) {
         m_initializedInPartition.add(partition);
      }

   }

   /**
    * One history per core id, created on demand by computeIfAbsent in sanityCheck,
    * sanityCheckInternal and checkRuntimeExecutionHistory.
    */
   private final Map<Long, RuntimeExecutionHistory> m_runtimeExecutionHistory = new LinkedHashMap<>();

   /**
    * When true, checkRuntimeExecutionHistory throws unless sanityCheck with read set to true ran
    * on some core; the write flag works the same way for writes.
    */
   private boolean forceExplicitSanityCheckRead = false;

   private boolean forceExplicitSanityCheckWrite = false;

   /**
    * Derives and stores the producer and consumer mechanisms for one core from the given base
    * mechanism. The spinlock override runs first and turns any input into ISR, so the start-up
    * rule below then finds no resource mechanism. Example: OSRESOURCE input, no spinlock, read
    * during start, queued, all producer tasks non-interruptible: the producer gets
    * NODATACONSISTENCY and the consumer ISRDATACONSISTENCY, unless its tasks are non-interruptible
    * too.
    */
   public void calculateDataConsistency(long coreId, DataConsistencyMechanismType dataConsistencyMechanism) {

      // set ISR lock if another core needs to simultaneously access the data
      if (isSpinlockAllocationRequired()) {
         dataConsistencyMechanism = DataConsistencyMechanismType.ISRDATACONSISTENCY;
      }

      // if the IP is read written during ECUM start, a custom synchronization method
      // must be applied
      if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY == dataConsistencyMechanism && isReadWrittenDuringStart()) {
         dataConsistencyMechanism = DataConsistencyMechanismType.ISRDATACONSISTENCY;
      }

      DataConsistencyMechanismType producerDc = dataConsistencyMechanism, consumerDc = dataConsistencyMechanism;

      if (isQueued()) {
         // no locking in queued case if all tasks are cooperative
         if (getProducerInfo().areAllNotInterruptible()) {
            producerDc = DataConsistencyMechanismType.NODATACONSISTENCY;
         }
         if (getConsumerInfo().areAllNotInterruptible()) {
            consumerDc = DataConsistencyMechanismType.NODATACONSISTENCY;
         }
      }
      setDataConsistencyMechanism(coreId, producerDc, consumerDc);
   }

   /**
    * Overwrites any earlier values for this core. Both roles are always stored, so afterwards
    * getDataConsistencyMechanism returns the passed values for this core, null only if null was
    * passed.
    */
   public void setDataConsistencyMechanism(long coreId, DataConsistencyMechanismType producerDc,
         DataConsistencyMechanismType consumerDc) {
      // note that IPs have only one producer, no producer index
      m_coreDataConsistencyMechanism.put(new Pair<Long, Boolean>(coreId, true), producerDc);
      m_coreDataConsistencyMechanism.put(new Pair<Long, Boolean>(coreId, false), consumerDc);
   }

   // allocates an OS resource if a producer or consumer task requires resource data consistency
   public void allocateOsResourceAndAddToTasks() {
      // do this only once for one core, so take the first from a set
      Partition oneSrcPartition = m_srcPartitions.iterator().next();
      // Requires at least one source partition; next() on an empty set throws
      // NoSuchElementException. Only the mechanisms and tasks of the first source partition's core
      // are used, and the resource is allocated for that partition.
      long coreId = oneSrcPartition.getCoreId();
      DataConsistencyMechanismType producerDC, consumerDC;
      producerDC = getDataConsistencyMechanism(coreId, true);
      consumerDC = getDataConsistencyMechanism(coreId, false);
      Set<OsTask> producerTasks = getProducerInfo(coreId).getTasks();
      Set<OsTask> consumerTasks = getConsumerInfo(coreId).getTasks();
      // A resource is allocated only if some role both uses resource consistency and has tasks on
      // this core. Example: OSRESOURCE producer with tasks and an ISR consumer: the resource is
      // allocated and added to the producer tasks only.
      if ((producerDC == OSRESOURCEDATACONSISTENCY && producerTasks.size() > 0)
            || (consumerDC == OSRESOURCEDATACONSISTENCY && consumerTasks.size() > 0)) {
         OsResource res = DataConsistencyAllocator.allocateOsResource(oneSrcPartition);
         setOsResource(res);
         addOsResourceToTasks(res, producerTasks, producerDC);
         addOsResourceToTasks(res, consumerTasks, consumerDC);
      }
   }

   /**
    * Filters on the role's mechanism, so tasks of a role that uses another mechanism are not bound
    * to the resource.
    */
   private void addOsResourceToTasks(OsResource res, Set<OsTask> osTasks, DataConsistencyMechanismType roleDc) {
      if (roleDc == OSRESOURCEDATACONSISTENCY) {
         DataConsistencyAllocator.addOsResourceToTasks(res, osTasks);
      }
   }

   /**
    * Determines it there are any external producer for this IP channel (i.e.
    * producer from another partition)
    * 
    * @return {@code true} if there is any producer from another partition,
    *         {@code false} otherwise
    */
   public boolean hasExternalProducers(long coreId) {
      return getProducerExternalPartitions(coreId).size() > 0;
   }

   public abstract List<CVariable> getSrcSmcVariables();

   /**
    * Consumer-side variables are only the queue head. The head is null for unqueued or non-smc
    * channels, and then the list is empty.
    */
   public List<CVariable> getDestSmcVariables() {
      List<CVariable> ret = new LinkedList<CVariable>();
      nullSafeAdd(ret, getSmcQueueHead());
      return ret;
   }

   public abstract Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId);

   protected abstract Set<OsTask> getConsumerDirectTasks(long coreId);

   public abstract Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId);

   protected abstract Set<OsTask> getProducerDirectTasks(long coreId);

   protected abstract Set<Partition> getProducerExternalPartitions(long coreId);

   /**
    * Retrieves the Consumer TaskPreemptiion info.
    * 
    * TODO This is only the preemption info for one core. Consider hooks
    * that synchronize to another core.
    * 
    * 
    * @return the preemption information of this IP's consumers on the given core.
    */
   public TaskPreemptionInfo getConsumerInfo(long coreId) {
      // Built anew on every call from the subclass's executables and direct tasks for that core;
      // nothing is cached.
      return TaskPreemptionInfo.ofExecutablesAndAccessingTasks(getConsumerExecutables(coreId),
            getConsumerDirectTasks(coreId));
   }

   /**
    * Retrieves the Producer TaskPreemptiion info.
    * 
    * TODO This is only the preemption info for one core. Consider hooks
    * that synchronize to another core.
    * 
    * 
    * @return the preemption information of this IP's producers on the given core.
    */
   public TaskPreemptionInfo getProducerInfo(long coreId) {
      // Unlike the consumer side, the external producer partitions of the core are also passed to
      // the factory.
      return TaskPreemptionInfo.ofExecutablesAndAccessingAndUnknownTasks(getProducerExecutables(coreId),
            getProducerDirectTasks(coreId), getProducerExternalPartitions(coreId));
   }

   @XmlElement(name = "consumerInfo")
   public TaskPreemptionInfo getConsumerInfo() {
      // Starts from EMPTY and unions the per-core info over getAccessedCores, so every core with
      // any partition is queried. With no partitions the result stays EMPTY.
      TaskPreemptionInfo result = TaskPreemptionInfo.EMPTY;
      for (Long coreId : getAccessedCores()) {
         result = TaskPreemptionInfo.union(result, getConsumerInfo(coreId));
      }
      return result;
   }

   @XmlElement(name = "producerInfo")
   public TaskPreemptionInfo getProducerInfo() {
      TaskPreemptionInfo result = TaskPreemptionInfo.EMPTY;
      for (Long coreId : getAccessedCores()) {
         result = TaskPreemptionInfo.union(result, getProducerInfo(coreId));
      }
      return result;
   }

   /**
    * 
    * @return the data consistency mechanism for this IP package
    */
   public DataConsistencyMechanismType getDataConsistencyMechanism(long core, boolean isProducer) {
      // A new Pair is built as lookup key, so Pair's equals and hashCode must compare by value for
      // stored mechanisms to be found. Returns null for a core and role that were never set.
      return m_coreDataConsistencyMechanism.get(new Pair<Long, Boolean>(core, isProducer));
   }

   /**
    * Serialization view of one map entry. Field access makes JAXB write the private final fields,
    * and it also records whether a spinlock is needed for that core and role.
    */
   @XmlAccessorType(XmlAccessType.FIELD)
   private static class DCPerCorePerProducer {

      private final long coreId;
      private final boolean isProducer;
      private final DataConsistencyMechanismType dataConsistencyMechanismType;
      private final boolean isSpinlockRequired;

      public DCPerCorePerProducer(long coreId, boolean isProducer, DataConsistencyMechanismType dataConsistencyMechanismType,
            boolean isSpinlockRequired) {
         super();
         this.coreId = coreId;
         this.isProducer = isProducer;
         this.dataConsistencyMechanismType = dataConsistencyMechanismType;
         this.isSpinlockRequired = isSpinlockRequired;
      }
   }

   @XmlElementWrapper(name = "coreDataConsistencyMechanisms")
   @XmlElement(name = "coreDataConsistencyMechanism")
   public List<DCPerCorePerProducer> getDataConsistencyMechanisms() {
      // The spinlock need is recomputed for each entry, so the result reflects the spinlock and
      // producer cores present at the time of the call.
      List<DCPerCorePerProducer> dcPerCorePerProducer = new ArrayList<>(m_coreDataConsistencyMechanism.size());
      for (Entry<Pair<Long, Boolean>, DataConsistencyMechanismType> dcEntry : m_coreDataConsistencyMechanism.entrySet()) {
         long coreId = dcEntry.getKey().getFirst();
         boolean isProducer = dcEntry.getKey().getLast();
         dcPerCorePerProducer.add(
               new DCPerCorePerProducer(coreId, isProducer, dcEntry.getValue(), isSpinlockRequired(isProducer, coreId)));
      }

      return dcPerCorePerProducer;
   }

   /**
    * Sets the initial value of the IP Package
    * 
    * @param initValue
    *           the initial value of the IP package.
    */
   public void setInitValue(ICValue initValue) {
      m_initValue = initValue;
   }

   /**
    * Returns the initial value of the IP package
    * 
    * @return the initialization value
    */
   public ICValue getInitValue() {
      // A null stored value selects the data type's zero value, fetched from
      // getImplementationDataType on every call.
      if (m_initValue == null) {
         return getImplementationDataType().getZeroInitializationValue();
      }
      return m_initValue;
   }

   /**
    * Sets the IpChannel name
    * 
    * @param name
    *           the name of this IpChannel
    */
   public void setName(String name) {
      m_name = name;
   }

   /**
    * Retrieves the IP package's name
    * 
    * @return the IP package name
    */
   @Override
   @XmlElement
   public String getName() {
      return m_name;
   }

   /**
    * Sets the queuing behavior for this {@link AbstractIPChannel}.
    * 
    * @param queued
    *           {@code true} if the queuing behavior shall be enabled, {@code false}
    *           otherwise
    */
   public void setQueued(boolean queued) {
      m_queued = queued;
   }

   /**
    * Retrieves the queuing behavior of this {@link AbstractIPChannel}.
    * 
    * @return {@code true} if the queuing behavior of this {@link AbstractIPChannel}
    *         is enabled, {@code false} otherwise.
    */
   @XmlElement(name = "queued")
   public boolean isQueued() {
      return m_queued;
   }

   /**
    * Sets the size of the {@link AbstractIPChannel}'s buffer.
    * 
    * A configured length of 0 results in an effective length of 1.
    * 
    * @param queueLength
    */
   public void setQueueLength(long queueLength) {
      m_configuredQueueLength = queueLength;
      // Example: setQueueLength(5) stores 5 in both fields. The effective value also chooses the
      // head/tail index type, so it must be set before those variables are first requested.
      m_queueLength = queueLength == 0 ? 1 : queueLength;
   }

   /**
    * Retrieves the size of the {@link AbstractIPChannel}'s buffer.
    * 
    * @return the size of the buffer.
    */
   public long getQueueLength() {
      return m_queueLength;
   }

   /**
    * This method sets the corresponding swDataDefProps of the <code>IPChannel</code>.
    * 
    * @param swDataDefProps
    */
   public void setEffectiveSwDataDefProps(ISwDataDefProps swDataDefProps) {
      m_swDataDefProps = swDataDefProps;
   }

   public ISwDataDefProps getEffectiveSwDataDefProps() {
      return m_swDataDefProps;
   }

   /**
    * Sets some properties to the vars.
    * 
    * @param cVariables
    *           list of CVariables, marked as inter-core ("_SHARED") for inter-core
    *           channels, otherwise as core scope local
    */
   protected void updateInterCorePrefix(List<CVariable> cVariables) {
      // Inter-core means the partitions span more than one core. Such variables get the _SHARED
      // prefix; others get the core-local keyword from the configuration. The choice is made when
      // this method runs, so partitions added later do not change it.
      if (isInterCoreChannel()) {
         for (CVariable cVariable : cVariables) {
            cVariable.setInterCorePrefix("_SHARED");
         }
      } else {
         for (CVariable cVariable : cVariables) {
            cVariable.setCoreScopeLocal(
                  IntermediateModel.getInstance().getEcucAccessor().rte.getRteCustomMemAllocKeywordCoreScopeLocal());
         }
      }
   }

   public Set<Partition> getSrcPartitions() {
      // Read-only view; changes go through addSrcPartition.
      return Collections.unmodifiableSet(m_srcPartitions);
   }

   public Set<Long> getSrcPartitionCoreIds() {
      // Keeps first-seen order and drops duplicates, e.g. partitions on cores 1, 0, 1 give {1, 0}.
      return getSrcPartitions()
            .stream()
            .map(p -> p.getCoreId())
            .collect(Collectors.toCollection(LinkedHashSet::new));
   }

   public void addSrcPartition(Partition srcPartition) {
      nullSafeAdd(m_srcPartitions, srcPartition);
   }

   /**
    * All RTE destination Partition(tasks) that are consuming this IP channel
    */
   private final Set<Partition> m_destPartitions = new LinkedHashSet<>();

   public Set<Partition> getDestPartitions() {
      return Collections.unmodifiableSet(m_destPartitions);
   }

   public Set<Partition> getAllPartitions() {
      return unionSet(m_srcPartitions, m_destPartitions);
   }

   public void addDestPartition(Partition destPartition) {
      nullSafeAdd(m_destPartitions, destPartition);
   }

   protected String getDestPartitionSuffix(Partition partition) {
      // Zero or one destination partitions give an empty suffix. The source suffix and the source
      // and destination ids below follow the same rule.
      return m_destPartitions.size() > 1 ? partition.getPartitionSuffix() : "";
   }

   private OsResource m_osResource = null;

   private OsSpinlock m_osSpinlock = null;

   public void setOsResource(OsResource osResource) {
      m_osResource = osResource;
   }

   public OsResource getOsResource() {
      return m_osResource;
   }

   public OsSpinlock getOsSpinlock() {
      return m_osSpinlock;
   }

   /**
    * Registers only the partitions known at this moment, so all source and destination partitions
    * must be added first. Setting a spinlock is also what lets isSpinlockRequired return true.
    */
   public void setOsSpinlockAndAddAccessingPartitions(OsSpinlock osSpinlock) {
      m_osSpinlock = osSpinlock;
      for (Partition partition : getAllPartitions()) {
         osSpinlock.addAccessingPartition(partition);
      }
   }

   /**
    * @return the intermediateModel
    */
   public IntermediateModel getIntermediateModel() {
      return IntermediateModel.getInstance();
   }

   public boolean isArrayType() {
      return getImplementationDataType().isArrayType();
   }

   public boolean isComplexType() {
      return getImplementationDataType().isComplexType();
   }

   public String getDataTypeName() {
      return getImplementationDataType().getName();
   }

   public abstract AbstractImplementationDataType getImplementationDataType();

   public String getSrcPartitionIds() {
      String srcPartitionIds = "";
      // Sorted with PartitionComparator, so the string does not depend on insertion order. Each id
      // gets a leading underscore, e.g. ids 2 and 5 in comparator order give "_2_5", and no
      // partitions give an empty string.
      SortedSet<Partition> sortedPartitions = new TreeSet<>(new PartitionComparator());
      sortedPartitions.addAll(getSrcPartitions());
      for (Partition partition : sortedPartitions) {
         srcPartitionIds += ("_" + partition.getId());
      }
      return srcPartitionIds;
   }

   /**
    * Names are concatenated without separator in comparator order; an empty set gives an empty
    * string.
    */
   private String getSortedPartitionNames(Set<Partition> partitions) {
      String partitionNames = "";
      SortedSet<Partition> sortedPartitions = new TreeSet<>(new PartitionComparator());
      sortedPartitions.addAll(partitions);
      for (Partition partition : sortedPartitions) {
         partitionNames += partition.getName();
      }
      return partitionNames;
   }

   public String getSrcPartitionNames() {
      return getSortedPartitionNames(getSrcPartitions());
   }

   public String getDestPartitionNames() {
      return getSortedPartitionNames(getDestPartitions());
   }

   // external writers need no lock if COM callbacks are not interruptable and no producer task exists
   private boolean canDisableDataConsistency(boolean writer, long coreId) {
      // Only the writer role with producers from other partitions can qualify; readers and writers
      // without external producers always return false.
      if (writer && hasExternalProducers(coreId)) {
         return getIntermediateModel().getEcucAccessor().rte.isComCbkNotInterruptable()
               && getProducerInfo(coreId).getTasks().isEmpty();
      }
      return false;
   }

   public boolean isSpinlockRequired(boolean isProducer, long coreId) {
      // Without an allocated spinlock the answer is false. Queued channels use the queue rule.
      // Otherwise the producer always locks, and a consumer locks when producers are on several
      // cores or none is on its own core. Example: producer cores {0}: a consumer on core 1 needs
      // it, one on core 0 does not. Producer cores {0, 1}: every consumer needs it.
      if (getOsSpinlock() == null) {
         return false;
      }
      if (isQueued()) {
         return isSpinlockForQueueAccessRequired(isProducer);
      }
      Set<Long> producerCores = getProducerCores();
      return isProducer || producerCores.size() > 1 || !producerCores.contains(coreId);
   }

   public boolean isSpinlockForQueueAccessRequired(boolean isProducer) {
      TaskPreemptionInfo tpi = isProducer ? getProducerInfo() : getConsumerInfo();
      // Needs this role's accessors on more than one core and at least one interruptible accessor.
      // Example: two cores with only non-interruptible tasks gives false.
      return tpi.getCoreIds().size() > 1 && !tpi.areAllNotInterruptible();
   }

   public IPChannelLockInfo getLockInfo(ICallingContext callingContext, boolean isProducer) {
      // A new object on each call, built from the channel's state at that moment.
      return new IPChannelLockInfo(callingContext, isProducer);
   }

   public boolean isResourceLockRequired(DataConsistencyMechanismType dc) {
      // A resource mechanism without an allocated resource gives no lock, e.g. when
      // allocateOsResourceAndAddToTasks found no tasks for either role.
      return dc == OSRESOURCEDATACONSISTENCY && getOsResource() != null;
   }

   public boolean isIntLockRequired(DataConsistencyMechanismType dc, long coreId, boolean isProducer) {
      // ISR consistency asks for an interrupt lock unless the COM-callback exemption holds. It is
      // dropped only when the OS supports the spinlock lock method and a spinlock is both present
      // and required, so IPChannelLockInfo then uses the spinlock alone.
      return dc == ISRDATACONSISTENCY && !canDisableDataConsistency(isProducer, coreId)
            && (!getIntermediateModel().getEcucAccessor().rte.isOsSupportsSpinlockLockMethod()
                  || !isSpinlockRequired(isProducer, coreId)
                  || getOsSpinlock() == null);
   }

   public boolean isAnyLockRequired(long coreId, boolean isProducer) {
      // Applies the same three checks as the IPChannelLockInfo constructor, but without creating
      // one.
      DataConsistencyMechanismType dc = getDataConsistencyMechanism(coreId, isProducer);
      return isResourceLockRequired(dc) || isIntLockRequired(dc, coreId, isProducer)
            || isSpinlockRequired(isProducer, coreId);
   }

   public abstract Set<CDefineMacro> getMacros();

   protected abstract CDefineMacro getWriteMacro(Partition partition);

   /**
    * Example: channel X with one source partition gives "Rte_IP_ReInit_X Ioc_ReInit_X". With
    * several source partitions, the left name gets the partition suffix and the Ioc side gets "_"
    * plus the partition id.
    */
   public CDefineMacro getReInitMacro(Partition partition) {
      String partitionSuffix = getSrcPartitionSuffix(partition);
      String partitionId = getSrcPartitionId(partition);
      return generateMappingMacro("ReInit", partitionSuffix, partitionId);
   }

   protected abstract CDefineMacro getSendMacro(Partition partition);

   protected abstract CDefineMacro getReceiveMacro();

   /**
    * EmptyQueue never gets a Group part on either side, because of the apiName checks in the name
    * builders.
    */
   public CDefineMacro getEmptyQueueMacro() {
      return generateMappingMacro("EmptyQueue", "", "");
   }

   protected abstract CDefineMacro getReadMacro(Partition partition);

   protected String getSrcPartitionSuffix(Partition partition) {
      return m_srcPartitions.size() > 1 ? partition.getPartitionSuffix() : "";
   }

   protected String getSrcPartitionId(Partition partition) {
      return m_srcPartitions.size() > 1 ? "_" + partition.getId() : "";
   }

   protected String getDestPartitionId(Partition partition) {
      return m_destPartitions.size() > 1 ? "_" + partition.getId() : "";
   }

   /**
    * Example: apiName "Send", isIpGroup true, channel X, suffix "_P" gives
    * "Rte_IP_Send_Group_X_P".
    */
   protected String generateRteIpMacroName(String apiName, String partitionSuffix) {
      StringBuilder result = new StringBuilder("Rte_IP_");
      result.append(apiName).append("_");
      if (isIpGroup() && !apiName.equals("EmptyQueue")) {
         result.append("Group_");
      }
      result.append(getName()).append(partitionSuffix);
      return result.toString();
   }

   protected CDefineMacro generateMappingMacro(String apiName, String partitionSuffix, String partitionId) {
      // Macros exist only for non-smc channels; the assertion rejects smc channels.
      assertFalse("macros shall not be generated for smc channels", isSmcChannel());
      // Example: "Write", no groups, channel X, empty suffix, id "_2" gives "Rte_IP_Write_X
      // Ioc_Write_X_2".
      StringBuilder result = new StringBuilder(generateRteIpMacroName(apiName, partitionSuffix));
      result.append(" Ioc_");
      result.append(apiName);
      // The Ioc side asks isDestChannelGroup while the left name asks isIpGroup, so the two Group
      // parts are decided independently.
      if (isDestChannelGroup() && !apiName.equals("EmptyQueue")) {
         result.append("_Group");
      }
      result.append("_");
      result.append(getName()).append(partitionId);
      CDefineMacro cDefineResult = new CDefineMacro(result.toString());
      return cDefineResult;
   }

   public Arguments getWriteSendArguments() {
      return getArguments(IN);
   }

   public Arguments getReadReceiveArguments() {
      return getArguments(OUT);
   }

   protected Arguments getArguments(ArgumentDirectionType dir) {
      // Array types are passed as a void-typed argument named data, others by their own
      // implementation data type. The direction is IN for write/send and OUT for read/receive.
      return new Arguments(
            new Argument(getImplementationDataType().isArrayType() ? VoidImplementationDataType.VOID
                  : getImplementationDataType(), "data", dir));
   }

   /**
    * Generates the send/write access of this IP channel into the given output.
    */
   public void generateIPSendWrite(ICallingContext callingContext, CStatements output, CPrimitiveVariable status,
         boolean generateLock, ICValue... values) {
      // The debug sanity check runs first, as a write. Smc channels get inline buffer code; others
      // get a call to Rte_IP_Send or Rte_IP_Write with the values as arguments.
      sanityCheckInternal(callingContext, false);
      if (isSmcChannel()) {
         generateSmcBufferWriteAccess(callingContext, output, status, generateLock, values);
      } else {
         ICValue ipCall = getCall(getProducerApiPrefix(), getWriteSendArguments(), getSrcPartitions(),
               callingContext.getPartition(),
               values);
         // status may be null, then the result of the call is not assigned
         ICValue addToOutput = (status == null) ? ipCall : status.assignValue(ipCall);
         output.appendsn(addToOutput);
      }
   }

   public void generateIPSendWrite(ICallingContext callingContext, CStatements output, CPrimitiveVariable status,
         ICValue... values) {
      // Overload that always generates the lock for smc channels.
      generateIPSendWrite(callingContext, output, status, true, values);
   }

   private String getProducerApiPrefix() {
      return isQueued() ? "Send" : "Write";
   }

   private String getConsumerApiPrefix() {
      return isQueued() ? "Receive" : "Read";
   }

   /**
    * Returns the call of the Rte IP API in the given calling context.
    * 
    * @param api
    *           either "Send", "Receive", "Write" or "Read"
    * @param arguments
    * @param partitions
    * @param callingContextPartition
    * @return the function call
    */
   private ICValue getCall(String api, Arguments arguments, Set<Partition> partitions, Partition callingContextPartition,
         ICValue... args) {
      // Example: api "Write", no group, channel X, two source partitions: "Rte_IP_Write_X" plus
      // the calling partition's suffix. With one partition there is no suffix. The prototype
      // returns the standard return type.
      StringBuilder name = new StringBuilder("Rte_IP_").append(api);
      if (isIpGroup()) {
         name.append("_Group");
      }
      name.append("_").append(getName());
      appendIf(name, partitions.size() > 1, callingContextPartition.getPartitionSuffix());
      return CFunctionPrototype.Builder.create(name.toString(), ImplementationDataTypes.getInstance().getStdReturnType())
            .setArguments(arguments).build().call(args);
   }

   /**
    * Generates the send/write logic into an IOC through sharedMemory.
    * 
    * 
    * Is only valid if isSmcChannel() is true.
    */
   private void generateSmcBufferWriteAccess(ICallingContext callingContext, CStatements output,
         CPrimitiveVariable status, boolean generateLock, ICValue... values) {
      // Output is replaced by the innermost lock block, so the enqueue or assignment is generated
      // inside the lock. With generateLock false, the code is emitted unprotected.
      if (generateLock) {
         output = getLockInfo(callingContext, true).generate(output);
      }
      if (isQueued()) {
         // Queued writes delegate to the subclass's queue generator, which gets status. The
         // unqueued path does not touch status.
         getQueueAccessGenerator().generateEnqueue(output, status, callingContext.getConstantProvider(), values);
      } else {
         generateUnqueuedSmcBufferWriteAccess(output, values);
      }
   }

   protected void generateUnqueuedSmcBufferWriteAccess(CStatements output, ICValue... values) {
      // skip the NULL entries in the values used for composite data types.
      List<ICValue> nullFilteredValues = nullFilteredList(values);
      // Null values are dropped first, so callers may pass nulls for composite parts. The rest
      // must match the smc data variables in number and are assigned pairwise in order, e.g. three
      // non-null values for three variables.
      assertEquals(this.getName() + " caller values <-> args mismatch: ", nullFilteredValues.size(), getSmcDatas().size());
      for (int i = 0; i < getSmcDatas().size(); i++) {
         CVariable.generateAssignValueNullSafe(output, getSmcDatas().get(i), nullFilteredValues.get(i));
      }
   }

   /**
    * Generates the re-initialization of an IP channel.
    * 
    * @param output
    */
   public void generateIPReInit(Partition srcPartition, CStatements output, RteInitializationStrategy strategy) {
      // Smc channels re-initialize only the first data variable: from the custom init variable if
      // set, else by callMemBZero when the strategy allows it for the init value, else by
      // assigning the init value. Non-smc channels call Rte_IP_ReInit_ with the channel name, plus
      // srcPartition's suffix when there are several source partitions.
      if (isSmcChannel()) {
         if (m_smcInitVar != null) {
            output.appendsn(getSmcDatas().get(0).assignValue(m_smcInitVar));
         } else if (strategy.isEligibleForMemoryOptimizationByMemBZero(getInitValue())) {
            output.appendsn(getSmcDatas().get(0).callMemBZero());
         } else {
            generateSmcDataInitValAssignment(output);
         }
      } else {
         StringBuilder name = new StringBuilder("Rte_IP_ReInit_").append(getName());
         appendIf(name, getSrcPartitions().size() > 1, srcPartition.getPartitionSuffix());
         output.appendsn(
               CFunctionPrototype.Builder.create(name.toString(),
                     ImplementationDataTypes.getInstance().getStdReturnType()).build().call());
      }
   }

   // assigns the init value to the smc data, may be overridden by sub-classes
   protected void generateSmcDataInitValAssignment(CStatements output) {
      // Only the first smc data variable receives the init value here.
      output.appendsn(getSmcDatas().get(0).assignValue(getInitValue()));
   }

   /**
    * Produces empty queue call/macro of an IP channel.
    * 
    * @param output
    */
   public void generateEmptyQueue(CStatements output) {
      // The smc branch delegates to the queue generator without checking isQueued. Non-smc
      // channels call Rte_IP_EmptyQueue_ with the channel name and no partition suffix.
      if (isSmcChannel()) {
         getQueueAccessGenerator().generateEmptyQueue(output);
      } else {
         output.appendsn(CFunctionPrototype.Builder.create("Rte_IP_EmptyQueue_" + getName(),
               ImplementationDataTypes.getInstance().getStdReturnType()).build().call());
      }
   }

   public void generateIPReceiveRead(ICallingContext callingContext, CStatements output, CPrimitiveVariable status,
         boolean generateLock, CVariable... dests) {
      // Same flow as the write side, but checked as a read, with destination variables. The
      // destination partitions decide whether a suffix is added to the call name.
      sanityCheckInternal(callingContext, true);
      if (isSmcChannel()) {
         generateSmcBufferReadAccess(callingContext, output, status, generateLock, dests);
      } else {
         ICValue ipCall = getCall(getConsumerApiPrefix(), getReadReceiveArguments(), getDestPartitions(),
               callingContext.getPartition(), dests);
         // status may be null, then the result of the call is not assigned
         ICValue addToOutput = (status == null) ? ipCall : status.assignValue(ipCall);
         output.appendsn(addToOutput);
      }
   }

   public void generateIPReceiveRead(ICallingContext callingContext, CStatements output, CPrimitiveVariable status,
         CVariable... dests) {
      generateIPReceiveRead(callingContext, output, status, true, dests);
   }

   /** Is only valid if isSmcChannel() is true. */
   private void generateSmcBufferReadAccess(ICallingContext callingContext, CStatements output, CPrimitiveVariable status,
         boolean generateLock, CVariable... dests) {
      if (generateLock) {
         output = getLockInfo(callingContext, false).generate(output);
      }
      if (isQueued()) {
         getQueueAccessGenerator().generateDequeue(output, status, callingContext.getConstantProvider(), true, dests);
      } else {
         // Unqueued reads set status to the E_OK constant from the calling context before copying;
         // queued reads leave status to the dequeue generator.
         CVariable.generateAssignValueNullSafe(output, status, callingContext.getConstantProvider().getEOk());
         generateUnqueuedSmcBufferReadAccess(output, dests);
      }
   }

   protected void generateUnqueuedSmcBufferReadAccess(CStatements output, CVariable... dests) {
      // skip the NULL entries in the dests used for composite data types.
      List<CVariable> nullFilteredDests = nullFilteredList(dests);
      // Each smc data variable is copied into the matching non-null destination, in order; the
      // counts must match, as on the write side.
      assertEquals(this.getName() + " caller values <-> args mismatch: ", nullFilteredDests.size(), getSmcDatas().size());
      for (int i = 0; i < getSmcDatas().size(); i++) {
         output.appendsn(nullFilteredDests.get(i).assignValue(getSmcDatas().get(i)));
      }
   }

   /**
    * Expression form. No lock is generated, even for smc channels. Only the first data variable is
    * copied, and the comma operator makes E_OK the value of the expression.
    */
   public ICValue generateIPReceiveRead(ICallingContext callingContext, CVariable dest) {
      sanityCheckInternal(callingContext, true);
      return isSmcChannel()
            ? dest.assignValue(getSmcDatas().get(0)).comma(callingContext.getConstantProvider().getEOk())
            : getCall(getConsumerApiPrefix(), getReadReceiveArguments(), getDestPartitions(),
                  callingContext.getPartition(), dest);
   }

   /**
    * Records that an explicit read or write check ran on this core, then runs the debug check.
    * checkRuntimeExecutionHistory looks for this record when the force flags are set.
    */
   public void sanityCheck(ICallingContext callingContext, boolean read) {
      Long coreId = callingContext.getPartition().getCoreId();
      if (read) {
         m_runtimeExecutionHistory.computeIfAbsent(coreId, x -> new RuntimeExecutionHistory()).sanityReadCalled();
      } else {
         m_runtimeExecutionHistory.computeIfAbsent(coreId, x -> new RuntimeExecutionHistory()).sanityWriteCalled();
      }
      sanityCheckInternal(callingContext, read);
   }

   /**
    * Looks up getImplementationDataType on the runtime class. A subclass whose override declares
    * PrimitiveImplementationDataType or a subtype as return type gives false, which skips the
    * sanity checks. A declared AbstractImplementationDataType or a reflection failure gives true.
    */
   protected boolean isNonAtomicDatatypePossible() {
      try {
         Method idt;
         idt = getClass().getMethod("getImplementationDataType");
         return !PrimitiveImplementationDataType.class.isAssignableFrom(idt.getReturnType());
      } catch (NoSuchMethodException ex) {
         ex.printStackTrace();
      } catch (SecurityException ex) {
         ex.printStackTrace();
      }
      return true;
   }

   private void sanityCheckInternal(ICallingContext callingContext, boolean read) {
      // Runs only in RTE debug mode and for non-primitive data types. The core's history is
      // created if needed and handed to the calling context.
      if (IntermediateModel.isRteDebug() && isNonAtomicDatatypePossible()) {
         Long coreId = callingContext.getPartition().getCoreId();
         callingContext.sanityCheck(this, read,
               m_runtimeExecutionHistory.computeIfAbsent(coreId, x -> new RuntimeExecutionHistory()));
      }
   }

   /**
    * A TreeSet, so cores come in ascending order and duplicates collapse, e.g. partitions on cores
    * 2, 0, 2 give [0, 2].
    */
   public Set<Long> getAccessedCores() {
      Set<Long> cores = new TreeSet<>();
      for (Partition partition : getAllPartitions()) {
         cores.add(partition.getCoreId());
      }
      return cores;
   }

   public boolean isInterCoreChannel() {
      return getAccessedCores().size() > 1;
   }

   public boolean isSmcChannel() {
      // The configured inter-partition communication mode decides: Disabled and Ioc never use smc,
      // SharedMemory always does, Mixed only when all partitions are on one core, and any other
      // value falls back to smc.
      switch (getIntermediateModel().getEcucAccessor().rte.getInterPartitionCommunication()) {
         case Disabled:
            return false;
         case Ioc:
            return false;
         case SharedMemory:
            // all channels are SMC channels
            return true;
         case Mixed:
            // intra core is SMC, inter core is IOC
            return !isInterCoreChannel();
         default: // all channels via SMC
            return true;
      }
   }

   public Set<Long> getProducerCores() {
      // Cores of all producers, taken from the producer info unioned over every accessed core.
      return getProducerInfo().getCoreIds();
   }

   /**
    * Determines if accesses to this IP channel are atomic on one core.
    */
   public abstract boolean isAtomicAccessAssured();

   @Override
   public String toString() {
      return getName();
   }

   /**
    * @return true if the IP channel is read/written during start.
    */
   public abstract boolean isReadWrittenDuringStart();

   public void setForceExplicitSanityCheckRead(boolean forceExplicitSanityCheckRead) {
      this.forceExplicitSanityCheckRead = forceExplicitSanityCheckRead;
   }

   public void setForceExplicitSanityCheckWrite(boolean forceExplicitSanityCheckWrite) {
      this.forceExplicitSanityCheckWrite = forceExplicitSanityCheckWrite;
   }

   /**
    * Post-generation consistency check for one core; the first mismatch throws
    * IllegalStateException. Channels with primitive data types skip every check.
    */
   public void checkRuntimeExecutionHistory(long coreId) {
      if (isNonAtomicDatatypePossible()) {

         // The explicit-check flags are combined over all cores, so a check on any core satisfies
         // them.
         boolean sanityReadCalled = m_runtimeExecutionHistory.values().stream().anyMatch(x -> x.sanityReadCalled);
         boolean sanityWriteCalled = m_runtimeExecutionHistory.values().stream().anyMatch(x -> x.sanityWriteCalled);
         if ((forceExplicitSanityCheckRead && !sanityReadCalled)
               || (forceExplicitSanityCheckWrite && !sanityWriteCalled)) {
            throw new IllegalStateException(
                  "The method generateIPRead()/generateIPWrite() was called with a DeclarationContext but it was forgotten to explicitly call the sanity check from the method where the function or macro calls this IP channel "
                        + getName());
         }

         // Creating an empty history here means that a core which generated nothing fails below as
         // soon as it has declared producers or consumers.
         RuntimeExecutionHistory runtimeExecutionHistory = m_runtimeExecutionHistory.computeIfAbsent(coreId,
               x -> new RuntimeExecutionHistory());

         Collection<? extends AbstractExecutableInstance> producerExecutables = getProducerExecutables(coreId);
         Collection<? extends AbstractExecutableInstance> consumerExecutables = getConsumerExecutables(coreId);

         Set<OsTask> producerTasks = getProducerInfo(coreId).getTasks();
         Set<OsTask> consumerTasks = getConsumerInfo(coreId).getTasks();

         // The copies are reduced by the visited sets; anything left was declared but never
         // generated an access. Example: producers {A, B}, visited {A} leaves {B}, and the method
         // throws.
         Set<AbstractExecutableInstance> producerExecutablesUntouched = new LinkedHashSet<>(producerExecutables);
         Set<AbstractExecutableInstance> consumerExecutablesUntouched = new LinkedHashSet<>(consumerExecutables);

         Set<OsTask> producerTasksUntouched = new LinkedHashSet<>(producerTasks);
         Set<OsTask> consumerTasksUntouched = new LinkedHashSet<>(consumerTasks);

         producerExecutablesUntouched.removeAll(runtimeExecutionHistory.m_visitiedProducerExecutables);
         consumerExecutablesUntouched.removeAll(runtimeExecutionHistory.m_visitiedConsumerExecutables);
         producerTasksUntouched.removeAll(runtimeExecutionHistory.m_visitiedProducerTasks);
         consumerTasksUntouched.removeAll(runtimeExecutionHistory.m_visitiedConsumerTasks);

         if (!producerExecutablesUntouched.isEmpty()) {
            throw new IllegalStateException(getClass().getSimpleName() + " " + getName() + ".getProducerExecutables("
                  + coreId + ")" +
                  " returns the following executables: " + producerExecutables +
                  " but the following executables never called generateIPWrite(): " + producerExecutablesUntouched);
         }
         if (!consumerExecutablesUntouched.isEmpty()) {
            throw new IllegalStateException(getClass().getSimpleName() + " " + getName() + ".getConsumerExecutables("
                  + coreId + ")" +
                  " returns the following executables: " + consumerExecutables +
                  " but the following executables never called generateIPRead(): " + consumerExecutablesUntouched);
         }

         if (!producerTasksUntouched.isEmpty()) {
            throw new IllegalStateException(getClass().getSimpleName() + " " + getName() + ".getProducerTasks("
                  + coreId + ")" +
                  " returns the following tasks: " + producerTasks +
                  " but the following tasks never called generateIPWrite(): " + producerTasksUntouched);
         }
         if (!consumerTasksUntouched.isEmpty()) {
            throw new IllegalStateException(getClass().getSimpleName() + " " + getName() + ".getConsumerTasks("
                  + coreId + ")" +
                  " returns the following tasks: " + consumerTasks +
                  " but the following tasks never called generateIPRead(): " + consumerTasksUntouched);
         }

         Set<Partition> srcPartitionsOfCoreCalculated = new LinkedHashSet<>();
         Set<Partition> destPartitionsOfCoreCalculated = new LinkedHashSet<>();
         Set<Partition> srcPartitionsOfCore = new LinkedHashSet<>();
         Set<Partition> destPartitionsOfCore = new LinkedHashSet<>();

         // Expected source partitions come from producer tasks, external producer partitions and
         // partitions that initialized the channel. Each must be among the configured source
         // partitions on this core, which may hold more.
         for (OsTask t : producerTasks) {
            srcPartitionsOfCoreCalculated.add(t.getPartition());
         }
         srcPartitionsOfCoreCalculated.addAll(getProducerExternalPartitions(coreId));
         srcPartitionsOfCoreCalculated.addAll(runtimeExecutionHistory.m_initializedInPartition);

         for (Partition p : getSrcPartitions()) {
            if (p.getCoreId() == coreId) {
               srcPartitionsOfCore.add(p);
            }
         }
         for (Partition p : getDestPartitions()) {
            if (p.getCoreId() == coreId) {
               destPartitionsOfCore.add(p);
            }
         }

         // Expected destination partitions come from consumer tasks only, and each must be
         // configured on this core.
         for (OsTask t : consumerTasks) {
            destPartitionsOfCoreCalculated.add(t.getPartition());
         }

         if (!srcPartitionsOfCore.containsAll(srcPartitionsOfCoreCalculated)) {
            throw new IllegalStateException(
                  "The source partitions are not correctly configured. " + srcPartitionsOfCoreCalculated + " vs. "
                        + srcPartitionsOfCore);
         }

         if (!destPartitionsOfCore.containsAll(destPartitionsOfCoreCalculated)) {
            throw new IllegalStateException(
                  "The destination partitions are not correctly configured. " + destPartitionsOfCoreCalculated + " vs. "
                        + destPartitionsOfCore);
         }

         // An initialization recorded on any core counts, and then isReadWrittenDuringStart must
         // return true.
         boolean wasReadWrittenDuringStart = m_runtimeExecutionHistory.values().stream()
               .anyMatch(x -> !x.m_initializedInPartition.isEmpty());
         if (wasReadWrittenDuringStart && !isReadWrittenDuringStart()) {
            throw new IllegalStateException(getClass().getSimpleName() + " " + getName()
                  + ".isReadWrittenDuringStart() returns false although the IP channel was read/written during start");
         }
      }
   }

   /**
    * Defaults for the name builders. Subclasses can return true to insert the Group part into
    * generated names.
    */
   protected boolean isIpGroup() {
      return false;
   }

   protected boolean isDestChannelGroup() {
      return false;
   }

   /**
    * @return the smcInitVar
    */
   public CVariable getSmcInitVar() {
      return m_smcInitVar;
   }

   /**
    * @param smcInitVar
    *           the smcInitVar to set
    */
   public void setSmcInitVar(CVariable smcInitVar) {
      m_smcInitVar = smcInitVar;
   }

   protected abstract QueueAccessGenerator getQueueAccessGenerator();

   protected abstract List<CVariable> getSmcDatas();

   /**
    * Created on the first call. For unqueued or non-smc channels nothing is cached and null comes
    * back on every call.
    */
   protected CPrimitiveVariable getSmcQueueTail() {
      if (m_smcQueueTail == null) {
         m_smcQueueTail = createSmcQueueHeadTail(TAIL);
      }
      return m_smcQueueTail;
   }

   protected CPrimitiveVariable getSmcQueueHead() {
      if (m_smcQueueHead == null) {
         m_smcQueueHead = createSmcQueueHeadTail(HEAD);
      }
      return m_smcQueueHead;
   }

   private CPrimitiveVariable createSmcQueueHeadTail(String nameSuffix) {
      CPrimitiveVariable ret = null;
      if (isSmcChannel() && isQueued()) {
         // Both indices are volatile globals. Their type comes from getHeadTailType for the
         // effective queue length, and they get the same inter-core prefix or core-local keyword
         // as the data.
         ret = new CPrimitiveVariable(
               getHeadTailType(getQueueLength()), NAME_PREFIX + getName() + nameSuffix,
               // head/tail variables are always zero-initialized
               getHeadTailType(getQueueLength()).getZeroInitializationValue(), EnumSet.of(CVariable.Options.VOLATILE),
               CScope.GLOBAL);
         updateInterCorePrefix(Collections.singletonList(ret));
      }
      return ret;
   }

   /**
    * @return the spinlockAllocationRequired
    */
   public boolean isSpinlockAllocationRequired() {
      // Read by calculateDataConsistency, which then forces ISR consistency for whichever core it
      // is called with.
      return m_spinlockAllocationRequired;
   }

   /**
    * Marks that a spinlock must be allocated for this IP channel.
    */
   public void setSpinlockAllocationRequired() {
      // The flag can only be set; no method clears it.
      m_spinlockAllocationRequired = true;
   }

}
