/*
 * Assigns a data-consistency mechanism to each exclusive area of a partition and reserves the OS
 * resources or spinlocks that the chosen mechanism needs. Exclusive areas are collected from
 * software component instances and BSW module instances, depending on the generation phase, and
 * each gets its implementation container attached. Cooperative-runnable areas are then moved to
 * the front, and each area is resolved in turn. For component areas, an optional optimization
 * based on task preemption can replace the configured mechanism; otherwise the configured
 * mechanism is mapped directly. Overrides are reported through the shared status object.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.ExclusiveAreaImplContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractExplicitExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsResourceType;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Keeps the generation phase and status sink for the whole allocation; the ECUC accessor comes
 * from the superclass.
 */
public class EADataConsistencyAllocator
    extends AbstractAllocator
{

  /**
   * Decides which instance kinds are scanned: the BSW_SCHED_ONLY phase skips components and the
   * RTE_ONLY phase skips BSW modules.
   */
  private final GenerationPhase m_generationPhase;

  /**
   * Passed to each implementation container and receives a message whenever the optimization
   * overrules the configured mechanism.
   */
  private final APIOperationStatus m_status;

  public EADataConsistencyAllocator(IAUTOSAR autosarRoot, String ecuId,
      GenerationPhase generationPhase, APIOperationStatus status)
  {
    super(autosarRoot, ecuId);
    m_generationPhase = generationPhase;
    m_status = status;
  }

  public void allocate(Partition partition)
  {
    allocateExclusiveAreaDataConsistency(partition);
  }

  private void allocateExclusiveAreaDataConsistency(Partition partition)
  {
    // The LinkedHashSet keeps discovery order and drops an area reached twice.
    Set<ExclusiveArea> allExclusiveAreas = new LinkedHashSet<>();

    if (!GenerationPhase.BSW_SCHED_ONLY.equals(m_generationPhase)) {
      for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
        for (ExclusiveArea ea : swci.getExclusiveAreas()) {
          ExclusiveAreaImplContainer exclusiveAreaImplContainer = ExclusiveAreaImplContainer
              .newInstance(m_ecucAccessor, ea, swci, m_status);
          // The container must be attached before the ordering loop below reads its
          // eaImplMechanism.
          ea.setEaImplementation(exclusiveAreaImplContainer);
          allExclusiveAreas.add(ea);
        }
      }
    }

    if (!GenerationPhase.RTE_ONLY.equals(m_generationPhase)) {
      for (BswModuleInstance bswmi : partition.getBswModuleInstances()) {
        for (ExclusiveArea ea : bswmi.getExclusiveAreas()) {
          ExclusiveAreaImplContainer exclusiveAreaImplContainer = ExclusiveAreaImplContainer
              .newInstance(m_ecucAccessor, ea, bswmi, m_status);
          ea.setEaImplementation(exclusiveAreaImplContainer);
          allExclusiveAreas.add(ea);
        }
      }
    }

    // COOP_RUNNABLE areas are prepended and all others appended, so internal resources are
    // allocated and merged before the rest. Example: discovery order A(OS_RESOURCE),
    // B(COOP_RUNNABLE), C(COOP_RUNNABLE) gives C, B, A.
    LinkedList<ExclusiveArea> sortedEAs = new LinkedList<>();

    for (ExclusiveArea ea : allExclusiveAreas) {
      if (ea.getEaImplementation().eaImplMechanism == EcuCDataModelAccessor.EaImplMechanism.COOP_RUNNABLE) {
        sortedEAs.addFirst(ea);
      } else {
        sortedEAs.addLast(ea);
      }
    }

    for (ExclusiveArea ea : sortedEAs) {
      allocateExclusiveAreaDataConsistency(ea);
    }
  }

  private void allocateExclusiveAreaDataConsistency(ExclusiveArea ea)
  {
    final EADataConsistencyMechanismType eaDataConsistencyMechanism;

    // Optimization applies only to component areas with EA optimization enabled; BSW areas always
    // use the plain mapping below.
    if (IntermediateModel.getInstance().getEcucAccessor().rte.isEnableEAOptimization()
        && ea.getSwcBswInstance() instanceof AtomicSoftwareComponentInstance) {
      eaDataConsistencyMechanism = optimizeExclusiveAreaDataConsistency(ea);
    } else {
      eaDataConsistencyMechanism = null;
    }

    // Null means the optimization kept the configured mechanism, so the switch maps it as
    // configured.
    if (eaDataConsistencyMechanism != null) {
      ea.setDataConsistencyMechanism(eaDataConsistencyMechanism);
    } else {
      // COOP_RUNNABLE and OS_RESOURCE also allocate an internal or a standard OS resource, and
      // OS_SPINLOCK a spinlock; any value not listed, such as UNCONFIGURED, falls back to blocking
      // all interrupts.
      switch (ea.getEaImplementation().eaImplMechanism) {
        case ALL_INTERRUPT_BLOCKING:
          ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.ALLINTDATACONSISTENCY);
          break;
        case COOP_RUNNABLE:
          ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.COOPERATIVERUNNABLEPLACEMENT);
          allocateExclusiveAreaOsResource(ea, OsResourceType.INTERNAL);
          break;
        case EB_FAST_LOCK:
          ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.EBFASTLOCK);
          break;
        case OS_INTERRUPT_BLOCKING:
          ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.OSINTDATACONSISTENCY);
          break;
        case OS_RESOURCE:
          ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY);
          allocateExclusiveAreaOsResource(ea, OsResourceType.STANDARD);
          break;
        case NO_LOCK:
          ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.NODATACONSISTENCY);
          break;
        case OS_SPINLOCK:
          ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.OS_SPINLOCK);
          allocateExclusiveAreaOsSpinlock(ea);
          break;
        case USER_CALLOUT:
          ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.USERCALLOUTCONSISTENCY);
          break;
        case RTE_PLUGIN:
          ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.RTE_PLUGIN);
          break;
        default:
          ea.setDataConsistencyMechanism(EADataConsistencyMechanismType.ALLINTDATACONSISTENCY);
      }
    }

  }

  /**
   * Returns an overriding mechanism or null. The executables reachable through the area's RTE API
   * functions or running inside it determine the preemption picture of their mapped tasks.
   */
  private EADataConsistencyMechanismType optimizeExclusiveAreaDataConsistency(ExclusiveArea ea)
  {
    EcuCDataModelAccessor.EaImplMechanism implMechanism = ea.getEaImplementation().eaImplMechanism;
    Set<AbstractExecutableInstance> executableInstances = new LinkedHashSet<>();

    for (AbstractExplicitExclusiveAreaAPIFunction api : ea.getRteExclusiveAreaApiFunctions()) {
      executableInstances.addAll(api.getExecutables());
    }

    executableInstances.addAll(ea.getRunInsideExecutableInstances());
    EADataConsistencyMechanismType dataConsistencyMechanism = null;
    TaskPreemptionInfo info = TaskPreemptionInfo.ofMappedTasks(executableInstances);

    if (info.hasUnknownTaskContext()) {
      // Unknown task context => a configured OS resource is overruled by
      // blocking all interrupts
      if (EcuCDataModelAccessor.EaImplMechanism.OS_RESOURCE.equals(implMechanism)) {
        dataConsistencyMechanism = EADataConsistencyMechanismType.ALLINTDATACONSISTENCY;

        // The cast relies on the caller passing only areas owned by an
        // AtomicSoftwareComponentInstance.
        m_status
            .addStatus(RteOperationStatus.RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_OS_RESOURCE_OVERRULED(
                ea.getName(), DataModelAccess.getASPath(((AtomicSoftwareComponentInstance) ea
                    .getSwcBswInstance()).getSoftwareComponentInstance())));
      }
    } else if (info.areAllNotInterruptible()) {
      // no pre-emption-possible => we do not need any consistency-protection
      if (EcuCDataModelAccessor.EaImplMechanism.ALL_INTERRUPT_BLOCKING.equals(implMechanism)
          || EcuCDataModelAccessor.EaImplMechanism.OS_INTERRUPT_BLOCKING.equals(implMechanism)
          || EcuCDataModelAccessor.EaImplMechanism.OS_RESOURCE.equals(implMechanism)
          || EcuCDataModelAccessor.EaImplMechanism.USER_CALLOUT.equals(implMechanism)
          || EcuCDataModelAccessor.EaImplMechanism.UNCONFIGURED.equals(implMechanism)) {
        // For example, OS_RESOURCE configured while every mapped task is non-interruptible becomes
        // NODATACONSISTENCY, and no OS resource is allocated. Configured COOP_RUNNABLE,
        // EB_FAST_LOCK, OS_SPINLOCK, NO_LOCK or RTE_PLUGIN stay null here and are mapped as
        // configured.
        dataConsistencyMechanism = EADataConsistencyMechanismType.NODATACONSISTENCY;
      }
    } else {
      // pre-emption possible => a configured NO_LOCK is overruled by an OS resource
      if (EcuCDataModelAccessor.EaImplMechanism.NO_LOCK.equals(implMechanism)) {
        dataConsistencyMechanism = EADataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY;
        // The switch in the caller is skipped when a mechanism is returned, so the standard
        // resource must be allocated here.
        allocateExclusiveAreaOsResource(ea, OsResourceType.STANDARD);

        m_status
            .addStatus(RteOperationStatus.RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_NO_LOCK_OVERRULED(
                ea.getName(), DataModelAccess.getASPath(((AtomicSoftwareComponentInstance) ea
                    .getSwcBswInstance()).getSoftwareComponentInstance())));
      }
    }

    return dataConsistencyMechanism;
  }

  /**
   * Areas with no API functions and no executables running inside get no resource. Otherwise the
   * area receives a named or newly created resource, and every task accessing the area is marked
   * as using it.
   */
  private void allocateExclusiveAreaOsResource(ExclusiveArea ea, OsResourceType osResourceType)
  {
    if (ea.hasNoApiFunctionsOrExecutablesRunningInside()) {
      return;
    }

    Partition partition = ea.getSwcBswInstance().getPartition();
    OsResource res = null;
    String osResourceName = ea.getEaImplementation().getNameOfReferencedOsResourceSpinlock();

    if (osResourceName != null) {
      // A configured name is looked up or added in the partition; if there is no name or no
      // result, an unnamed resource is created.
      res = partition.addOrGetOsResource(osResourceName);
    }

    if (res == null) {
      res = partition.createOsResource();
    }

    ea.setOsResource(res);
    // The type is set after obtaining the resource, so a reused named resource takes the type of
    // this area.
    res.setType(osResourceType);

    Set<OsTask> tasks = ea.getAccessingTasks();

    // Internal resources are merged so that the accessing tasks share this single internal
    // resource. Example: task T already uses internal R1 from area X; when area Y gets R2 and T
    // accesses Y, X is moved to R2, and R1 is replaced in every task and removed.
    if (osResourceType == OsResourceType.INTERNAL) {
      // Replacements are collected first so that the tasks' resource sets are not changed while
      // they are being iterated.
      Set<OsResource> resourcesToReplace = new LinkedHashSet<>();

      for (OsTask task : tasks) {
        for (OsResource existingResource : task.getUsedOsResources()) {
          if (existingResource.getType() == OsResourceType.INTERNAL && existingResource != res) {
            for (ExclusiveArea existingEA : existingResource.getExclusiveAreas()) {
              existingEA.setOsResource(res);
            }

            resourcesToReplace.add(existingResource);
          }
        }
      }

      for (OsResource resourceToReplace : resourcesToReplace) {
        // All tasks of the partition are updated, not only the accessing ones, because other tasks
        // may also hold the replaced resource.
        for (OsTask task : partition.getOsTasks()) {
          task.replaceUsedOsResource(resourceToReplace, res);
        }

        partition.removeOsResource(resourceToReplace);
      }
    }

    // Runs after the merge, so each accessing task ends up holding res.
    for (OsTask task : tasks) {
      task.addUsedOsResource(res);
    }
  }

  /**
   * Areas with no API functions and no executables running inside get no spinlock. Otherwise the
   * spinlock is named from the configuration or created by the model. Executables running inside
   * the area and those reached through its SchM API functions are gathered.
   */
  private void allocateExclusiveAreaOsSpinlock(ExclusiveArea ea)
  {
    if (ea.hasNoApiFunctionsOrExecutablesRunningInside()) {
      return;
    }

    String osSpinlockName = ea.getEaImplementation().getNameOfReferencedOsResourceSpinlock();

    if (osSpinlockName != null) {
      ea.setOsSpinlock(new OsSpinlock(osSpinlockName));
    } else {
      ea.setOsSpinlock(IntermediateModel.getInstance().createOsSpinlock());
    }

    Set<AbstractExecutableInstance> executableInstances = new LinkedHashSet<>(
        ea.getRunInsideExecutableInstances());

    for (AbstractSchMAPIFunction schMApi : ea.getSchMExclusiveAreaAPIFunctions()) {
      executableInstances.addAll(schMApi.getExecutables());
    }

    for (AbstractExecutableInstance executableInstance : executableInstances) {
      // Only BSW module entities contribute, each adding the partitions of all tasks it is mapped
      // to as partitions accessing the spinlock.
      if (executableInstance instanceof AbstractBswModuleEntity) {
        AbstractBswModuleEntity bswModuleEntity = (AbstractBswModuleEntity) executableInstance;

        for (OsTask task : bswModuleEntity.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All)) {
          ea.getOsSpinlock().addAccessingPartition(task.getPartition());
        }
      }
    }
  }
}
