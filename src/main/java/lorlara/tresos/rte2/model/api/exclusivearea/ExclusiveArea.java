package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.EbFastLockBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.ecuc.ExclusiveAreaImplContainer;
import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * An exclusive area of a software component or BSW module instance: the Enter/Exit APIs that
 * lock it, the executables running inside it, and the mechanism (interrupt lock, OS resource,
 * spinlock, user callouts...) chosen to protect it.
 */
public class ExclusiveArea extends AbstractUUID {

   private final IExclusiveArea m_exclusiveArea;

   private final AbstractSwcBswInstance m_swcBswInstance;

   /**
    * Null until the implementation configuration is assigned.
    */
   private ExclusiveAreaImplContainer m_eaImplementation = null;

   /**
    * Null until chosen. generateEnterExit then falls back to all-interrupt locking.
    */
   private EADataConsistencyMechanismType m_dataConsistencyMechanism = null;

   /**
    * Must be set when the mechanism is OSRESOURCEDATACONSISTENCY, because enter and exit pass it
    * to the OS calls.
    */
   private OsResource m_osResource = null;

   /**
    * Must be set when the mechanism is OS_SPINLOCK, for the same reason.
    */
   private OsSpinlock m_osSpinlock = null;

   /**
    * Insertion-ordered sets, so a repeated registration of the same function is stored only once.
    */
   private final Set<AbstractExplicitExclusiveAreaAPIFunction> m_rteApiFunctions = new LinkedHashSet<>();

   private final Set<AbstractSchMExclusiveAreaAPIFunction> m_schMApiFunctions = new LinkedHashSet<>();

   public ExclusiveArea(IExclusiveArea exclusiveArea, AbstractSwcBswInstance swcBswInstance) {
      Assert.assertNotNull("exclusiveArea", exclusiveArea);
      Assert.assertNotNull("swcBswInstance", swcBswInstance);
      m_exclusiveArea = exclusiveArea;
      m_swcBswInstance = swcBswInstance;
   }

   public IExclusiveArea getExclusiveArea() {
      return m_exclusiveArea;
   }

   @Override
   @XmlAttribute(name = "name")
   public String getName() {
      // The area's name is the short name of the model element.
      return m_exclusiveArea.getShortName();
   }

   public AbstractSwcBswInstance getSwcBswInstance() {
      return m_swcBswInstance;
   }

   public ExclusiveAreaImplContainer getEaImplementation() {
      return m_eaImplementation;
   }

   public void setEaImplementation(ExclusiveAreaImplContainer eaImplementation) {
      m_eaImplementation = eaImplementation;
   }

   @XmlElement(name = "dataConsistencyMechanism")
   public EADataConsistencyMechanismType getDataConsistencyMechanism() {
      return m_dataConsistencyMechanism;
   }

   public void setDataConsistencyMechanism(EADataConsistencyMechanismType dataConsistencyMechanism) {
      m_dataConsistencyMechanism = dataConsistencyMechanism;
   }

   /**
    * @return true if the area is protected by blocking (all or OS) interrupts
    */
   public boolean isInterruptLockingExclusiveArea() {
      // A mechanism that is not yet set gives false.
      return EADataConsistencyMechanismType.ALLINTDATACONSISTENCY == m_dataConsistencyMechanism
            || EADataConsistencyMechanismType.OSINTDATACONSISTENCY == m_dataConsistencyMechanism;
   }

   public OsResource getOsResource() {
      return m_osResource;
   }

   public void setOsResource(OsResource osResource) {
      m_osResource = osResource;
   }

   public OsSpinlock getOsSpinlock() {
      return m_osSpinlock;
   }

   public void setOsSpinlock(OsSpinlock osSpinlock) {
      m_osSpinlock = osSpinlock;
   }

   /**
    * Package-private: only the constructors of the Enter/Exit API functions in this package
    * register here.
    */
   void addRteExclusiveAreaApiFunction(AbstractExplicitExclusiveAreaAPIFunction apiFunction) {
      m_rteApiFunctions.add(apiFunction);
   }

   void addSchMExclusiveAreaAPIFunction(AbstractSchMExclusiveAreaAPIFunction apiFunction) {
      m_schMApiFunctions.add(apiFunction);
   }

   /**
    * @return the Rte_Enter/Rte_Exit APIs of this area
    */
   public Set<AbstractExplicitExclusiveAreaAPIFunction> getRteExclusiveAreaApiFunctions() {
      // This is a read-only view, so functions registered later still appear in it.
      return Collections.unmodifiableSet(m_rteApiFunctions);
   }

   /**
    * @return the SchM_Enter/SchM_Exit APIs of this area
    */
   public Set<AbstractSchMExclusiveAreaAPIFunction> getSchMExclusiveAreaAPIFunctions() {
      return Collections.unmodifiableSet(m_schMApiFunctions);
   }

   /**
    * @return the executables of the owning instance that run inside this area
    */
   public Set<AbstractExecutableInstance> getRunInsideExecutableInstances() {
      Collection<AbstractExecutableInstance> executables = new ArrayList<>();
      // Instances that are neither a component nor a BSW module contribute no executables, which
      // gives an empty set.
      if (m_swcBswInstance instanceof AtomicSoftwareComponentInstance) {
         executables.addAll(((AtomicSoftwareComponentInstance) m_swcBswInstance).getRunnables());
      } else if (m_swcBswInstance instanceof BswModuleInstance) {
         for (BswSchedulerNamePrefix bsnp : ((BswModuleInstance) m_swcBswInstance).getBsnps()) {
            executables.addAll(bsnp.getExecutableEntities());
         }
      }
      Set<AbstractExecutableInstance> result = new LinkedHashSet<>();
      // The set keeps the collection order and drops executables listed twice.
      executables.stream().filter(exe -> exe.isRunInsideExclusiveArea(this)).forEachOrdered(result::add);
      return result;
   }

   /**
    * @return true if no API enters the area and no executable runs inside it
    */
   public boolean hasNoApiFunctionsOrExecutablesRunningInside() {
      // The executable search runs only when both API sets are empty.
      return m_rteApiFunctions.isEmpty() && m_schMApiFunctions.isEmpty()
            && getRunInsideExecutableInstances().isEmpty();
   }

   /**
    * @return the tasks of all executables that enter the area or run inside it
    */
   public Set<OsTask> getAccessingTasks() {
      Set<AbstractExecutableInstance> executables = new LinkedHashSet<>();
      // Executables that call an Enter/Exit API come first, then those running inside. The set
      // removes duplicates.
      m_rteApiFunctions.forEach(api -> executables.addAll(api.getExecutables()));
      m_schMApiFunctions.forEach(api -> executables.addAll(api.getExecutables()));
      executables.addAll(getRunInsideExecutableInstances());
      Set<OsTask> tasks = new LinkedHashSet<>();
      // The All filter includes the tasks of every event mapping of each executable.
      executables.forEach(exe -> tasks.addAll(exe.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All)));
      return tasks;
   }

   /**
    * @return the RTE implementation plugin that provides the locks of the area, or null
    */
   public RipsContainer getRipsContainer() {
      // BSW module areas are looked up in the SchM configuration. All others are looked up in the
      // Rte configuration through the flat map instance of the area.
      if (m_swcBswInstance instanceof BswModuleInstance) {
         return IntermediateModel.getInstance().getEcucAccessor().schM
                  .getRipsContainerForExclusiveArea(m_exclusiveArea, (BswModuleInstance) m_swcBswInstance);
      }
      return IntermediateModel.getInstance().getEcucAccessor().rte.getRipsContainer(
               IntermediateModel.getInstance().getFlatMap().find(m_exclusiveArea, m_swcBswInstance));
   }

   /**
    * @return the configured user callout functions (enter, exit) of a BSW exclusive area, or null
    */
   public Pair<String, String> getUserCalloutEnterAndExitPair() {
      if (m_swcBswInstance instanceof BswModuleInstance) {
         return IntermediateModel.getInstance().getEcucAccessor().schM
                  .getSchMUserCalloutEnterExitApis(m_exclusiveArea, (BswModuleInstance) m_swcBswInstance);
      }
      // Software component areas have no user callouts.
      return null;
   }

   /**
    * @return the call of the user callout that enters the area
    */
   public ICVoid callUserCalloutEnter() {
      // Only valid for BSW module areas. For any other instance the pair is null and this throws a
      // NullPointerException.
      return CFunctionPrototype.Builder.create(getUserCalloutEnterAndExitPair().getFirst()).build().call();
   }

   /**
    * @return the call of the user callout that exits the area
    */
   public ICVoid callUserCalloutExit() {
      // The last element of the pair is the exit callout, the first is the enter callout.
      return CFunctionPrototype.Builder.create(getUserCalloutEnterAndExitPair().getLast()).build().call();
   }

   /**
    * Appends the call that enters (locks) or exits (unlocks) the area with its data consistency
    * mechanism; nothing for areas that need no protection.
    */
   public void generateEnterExit(CStatements output, boolean enter) {
      // An unset mechanism is generated as all-interrupt locking.
      EADataConsistencyMechanismType mechanism = m_dataConsistencyMechanism == null
               ? EADataConsistencyMechanismType.ALLINTDATACONSISTENCY : m_dataConsistencyMechanism;
      switch (mechanism) {
         case ALLINTDATACONSISTENCY:
            output.appendsn(enter ? OsAPI.SuspendAllInterrupts() : OsAPI.ResumeAllInterrupts());
            break;
         case OSINTDATACONSISTENCY:
            output.appendsn(enter ? OsAPI.SuspendOsInterrupts() : OsAPI.ResumeOSInterrupts());
            break;
         case OSRESOURCEDATACONSISTENCY:
            // The cast to void discards the status returned by the OS call.
            output.appendsn((enter ? OsAPI.GetResource(m_osResource) : OsAPI.ReleaseResource(m_osResource)).castToVoid());
            break;
         case OS_SPINLOCK:
            output.appendsn((enter ? OsAPI.GetSpinlock(m_osSpinlock) : OsAPI.ReleaseSpinlock(m_osSpinlock)).castToVoid());
            break;
         case EBFASTLOCK:
            // The fast lock functions are named after the partition of the owning instance, so
            // each partition uses its own lock.
            output.appendsn(CFunctionPrototype.Builder.create((enter ? EbFastLockBlock.EbFastLockApi.LOCK
                     : EbFastLockBlock.EbFastLockApi.UNLOCK).getName(m_swcBswInstance.getPartition().getName())).build().call());
            break;
         case USERCALLOUTCONSISTENCY:
            output.appendsn(enter ? callUserCalloutEnter() : callUserCalloutExit());
            break;
         default:
            // cooperative placement, RTE plugin locks or no protection: nothing to lock here
            break;
      }
   }
}
