/*
 * Groups implicit read and write API functions whose data must stay coherent, and gives all
 * receive buffers and IP channels they reach one common data consistency mechanism and shared
 * locks. Functions are registered first. allocateDataConsistency then unifies interrupt locking,
 * collects the buffers and channels, and imposes the highest mechanism found. Only after that do
 * allocateOsResource and allocateSpinlock have members to act on; allocateOsResource also depends
 * on the mechanism chosen there. getSharedLocks finally builds the lock blocks that wrap the
 * group's accesses.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.helpers.types.AbstractDataAccessRequest;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.preprocessor.DataConsistencyAllocator;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class CoherencyGroup extends AbstractUUID {

  private final DCtxt dctxt;

  public CoherencyGroup(DCtxt dctxt) {
    this.dctxt = dctxt;
  }

  /**
   * Filled only by allocateDataConsistency; until it runs these sets are empty, so
   * allocateOsResource and allocateSpinlock would act on nothing.
   */
  private final Set<ReceiveBufferInstance> rbsOfCG = new LinkedHashSet<>();
  private final Set<VariableDataIPChannel> ipChnsOfCG = new LinkedHashSet<>();
  private DataConsistencyMechanismType dataConsistency;
  private OsResource sharedResource;

  @XmlElementWrapper(name = "iWriteAPIFunctions")
  @XmlElement(name = "iWriteAPIFunctionRef" )
  @XmlIDREF
  private final Set<IWriteAPIFunction> iWriteAPIFunctions = new LinkedHashSet<>();

  @XmlElementWrapper(name = "iReadAPIFunctions")
  @XmlElement(name = "iReadAPIFunctionRef" )
  @XmlIDREF
  private final Set<IReadAPIFunction> iReadAPIFunctions = new LinkedHashSet<>();


  private Partition partition;

  /**
   * Taken from the owner of the first runnable, checking write functions before read ones, and
   * then cached; at least one API function must be registered, since get() on an empty stream
   * throws NoSuchElementException.
   */
  public Partition getPartition() {
    if (partition == null) {
      partition =
        Stream.concat(
          iWriteAPIFunctions.stream()
            .map(api -> api.getRunnable())
          ,
          iReadAPIFunctions.stream()
            .map(api -> api.getRunnable()))
          .findFirst().get()
        .getParent()
        .getPartition();
    }

    return partition;
  }

  /**
   * Links both ways, since the function also records this group for its runnable; re-adding a
   * function leaves the set unchanged but still repeats that call.
   */
  public void addIReadAPIFunction(IReadAPIFunction iReadAPIFunction) {
    iReadAPIFunctions.add(iReadAPIFunction);
    iReadAPIFunction.addCoherencyGroup(this, iReadAPIFunction.getRunnable());
  }

  public void addIWriteAPIFunction(IWriteAPIFunction iWriteAPIFunction) {
    iWriteAPIFunctions.add(iWriteAPIFunction);
    iWriteAPIFunction.addCoherencyGroup(this, iWriteAPIFunction.getRunnable());
  }

  /**
   * Runnables used by several functions appear once, ordered with the runnables of write functions
   * first.
   */
  public Set<RunnableInstance> getRunnableInstances() {
    Set<RunnableInstance> runnableInstances = new LinkedHashSet<>();
    iWriteAPIFunctions.forEach(api -> runnableInstances.add(api.getRunnable()));
    iReadAPIFunctions.forEach(api -> runnableInstances.add(api.getRunnable()));
    return runnableInstances;
  }

  public DCtxt getDCtxt() {
    return dctxt;
  }

  @Override
  public String toString() {
    return getDCtxt().getName() + ": WriteAPIs: " + iWriteAPIFunctions.toString() + System.getProperty("line.separator") + "ReadAPIs: " + iReadAPIFunctions.toString();
  }

  public static void allocateDataConsistency(Collection<CoherencyGroup> cgs) {
    cgs.forEach(cg -> cg.allocateDataConsistency());
  }

  private void allocateDataConsistency() {
    setInterruptLockingRequiredForFunctionsOfCG();

    TreeSet<DataConsistencyMechanismType> dcsOfCG = new TreeSet<>();

    final Partition cgPartition = getPartition();

    // Read functions contribute their own receiver instance, and write functions contribute every
    // receiver instance connected to them; the set keeps a receiver reached more than once only
    // once.
    for (RVariableDataInstance rvdiOfCG : Stream.concat(
      iReadAPIFunctions.stream()
        .map(api -> api.getVariableDataInstance()),
      iWriteAPIFunctions.stream()
        .flatMap(api -> api.getVariableDataInstance().getConnectedVariableDataInstances().stream()))
      .collect(Collectors.toCollection(LinkedHashSet::new))) {

      if (rvdiOfCG.getReceiveBuffer() != null) {
        dcsOfCG.add(rvdiOfCG.getReceiveBuffer().getDataConsistencyMechanism());
        rbsOfCG.add(rvdiOfCG.getReceiveBuffer());
      }

      if (rvdiOfCG.getMappedIPChannel() != null) {
        dcsOfCG.add(rvdiOfCG.getMappedIPChannel().getDataConsistencyMechanism(cgPartition.getCoreId(), false));
        ipChnsOfCG.add(rvdiOfCG.getMappedIPChannel());
      }
    }

    // The strongest mechanism needed by any member applies to the whole group
    dataConsistency = dcsOfCG.last();

    // Every buffer and channel is then forced onto that one mechanism, so a member that needed a
    // weaker one inherits the group's choice.
    rbsOfCG.forEach(rb -> rb.setDataConsistencyMechanism(dataConsistency));
    ipChnsOfCG.forEach(ipChn -> ipChn.setDataConsistencyMechanism(cgPartition.getCoreId(), dataConsistency, dataConsistency));
  }

  /**
   * Locking is unified per direction: if any write function needs interrupt locking, every write
   * function gets it, and reads are handled the same way. For example, of two writers where only
   * one needs it, both end up requiring it.
   */
  private void setInterruptLockingRequiredForFunctionsOfCG() {
    if (iWriteAPIFunctions.stream().anyMatch(api -> !api.isNoInterruptLockingRequired())) {
      iWriteAPIFunctions.forEach(api -> api.setNoInterruptLockingRequired(false));
    }

    if (iReadAPIFunctions.stream().anyMatch(api -> !api.isNoInterruptLockingRequired())) {
      iReadAPIFunctions.forEach(api -> api.setNoInterruptLockingRequired(false));
    }
  }

  /**
   * Acts only when the group settled on the OS resource mechanism. One resource allocated for the
   * partition is then shared by all buffers and channels of the group. It is added to the tasks
   * found in the given map for each buffer, and to the producer and consumer tasks on the group's
   * core for each channel.
   */
  public void allocateOsResource(Map<ReceiveBufferInstance, Set<OsTask>> rbs2accessingTasks) {

    if (dataConsistency == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY) {
      final Partition cgPartition = getPartition();

      sharedResource = DataConsistencyAllocator.allocateOsResource(cgPartition);

      for (ReceiveBufferInstance rb : rbsOfCG) {
        rb.setOsResource(sharedResource);
        DataConsistencyAllocator.addOsResourceToTasks(sharedResource, rbs2accessingTasks.get(rb));
      }

      for (VariableDataIPChannel ipChn : ipChnsOfCG) {
        ipChn.setOsResource(sharedResource);
        DataConsistencyAllocator.addOsResourceToTasks(sharedResource, ipChn.getProducerInfo(cgPartition.getCoreId()).getTasks());
        DataConsistencyAllocator.addOsResourceToTasks(sharedResource, ipChn.getConsumerInfo(cgPartition.getCoreId()).getTasks());
      }
    }
  }

  /**
   * The allocation strategy comes from the ECUC configuration; if no channel requires a spinlock,
   * none is allocated.
   */
  public void allocateSpinlock() {
    final EcuCDataModelAccessor.SpinlockAllocationStrategy strategy = IntermediateModel.getInstance().getEcucAccessor().rte.getSpinlockAllocationStrategy();
    OsSpinlock spinlock = null;

    // One spinlock is shared by all IP channels of the group that need one
    for (VariableDataIPChannel ipChn : ipChnsOfCG) {
      if (ipChn.isSpinlockAllocationRequired()) {
        if (spinlock == null) {
          spinlock = strategy.allocate(ipChn);
        }
        ipChn.setOsSpinlockAndAddAccessingPartitions(spinlock);
      }
    }
  }

  public Set<ReceiveBufferInstance> getRbsOfCG() {
    return rbsOfCG;
  }

  public Set<VariableDataIPChannel> getIpChnsOfCG() {
    return ipChnsOfCG;
  }

  /**
   * Chooses which locks guard a combined access and returns the statements to write into; this is
   * the given output unchanged when no lock is needed.
   */
  public CStatements getSharedLocks(CStatements output,
    CriticalSectionBlock criticalSection,
    List<? extends AbstractDataAccessRequest.AbstractIPAccessRequest> ipAccessReqs,
    List<? extends AbstractDataAccessRequest.AbstractReceiveBufferAccessRequest> bufAccessReqs, boolean isProducer) {
    OsSpinlock spinlock = null;
    OsResource resource = null;
    boolean intLockRequired = false;

    for (AbstractDataAccessRequest.AbstractIPAccessRequest ipAccessReq : ipAccessReqs) {
      final long coreId = this.getPartition().getCoreId();

      // If several channels require a spinlock, the spinlock of the last one is used.
      if (ipAccessReq.ipChn.isSpinlockRequired(isProducer, coreId)) {
        spinlock = ipAccessReq.ipChn.getOsSpinlock();
      }

      if (ipAccessReq.ipChn.isResourceLockRequired(dataConsistency)) {
        resource = sharedResource;
      }

      intLockRequired |= ipAccessReq.ipChn.isIntLockRequired(dataConsistency, coreId, isProducer);
    }

    // Any buffer access with a consistency mechanism needs protection: the shared resource if the
    // group uses one, otherwise interrupt locking.
    if (bufAccessReqs.stream().anyMatch(bufAccessReq -> bufAccessReq.getDataConsistency() != DataConsistencyMechanismType.NODATACONSISTENCY)) {
      if (dataConsistency == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY) {
        resource = sharedResource;
      } else {
        intLockRequired = true;
      }
    }

    CStatements cgStatements = output;

    // A resource block takes precedence over the interrupt-locking critical section, so at most
    // one of the two is chosen; the spinlock block is then built on whichever statements were
    // selected.
    if (resource != null) {
      cgStatements = OsAPI.criticalResourceBlock(cgStatements, resource);
    } else if (intLockRequired) {
      cgStatements = criticalSection;
    }

    if (spinlock != null) {
      cgStatements = OsAPI.spinlockBlock(cgStatements, spinlock);
    }

    return cgStatements;
  }
}
