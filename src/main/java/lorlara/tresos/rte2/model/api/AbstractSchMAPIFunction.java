package lorlara.tresos.rte2.model.api;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of the SchM_ API functions of one BSW scheduler name prefix; their executables are BSW
 * module entities and their names are SchM_&lt;API&gt;_&lt;prefix&gt;_&lt;name&gt;.
 */
public abstract class AbstractSchMAPIFunction extends AbstractAPIFunction {

   @XmlElement(name = "bsnpRef")
   @XmlIDREF
   private final BswSchedulerNamePrefix m_bsnp;

   /**
    * @param bsnp prefix owning the API function
    * @param name AUTOSAR API name suffix of the function
    * @param entity BSW module entity using the API; may be null
    */
   public AbstractSchMAPIFunction(BswSchedulerNamePrefix bsnp, String name, AbstractBswModuleEntity entity) {
      super(name);
      // Checked before assignment, since partition, names and trace hooks all dereference m_bsnp.
      Assert.assertNotNull("bsnp", bsnp);
      m_bsnp = bsnp;
      // A null entity leaves the executables empty so they can be added later.
      if (entity != null) {
         addExecutable(entity);
      }
   }

   public BswSchedulerNamePrefix getBswSchedulerNamePrefix() {
      return m_bsnp;
   }

   @Override
   public Partition getPartition() {
      return m_bsnp.getBswModuleInstance().getPartition();
   }

   @SuppressWarnings("unchecked")
   @Override
   public Set<AbstractBswModuleEntity> getExecutables() {
      return (Set<AbstractBswModuleEntity>) super.getExecutables();
   }

   /**
    * @return true if one function serves the module in all partitions
    */
   public boolean isSharedAcrossPartitions() {
      // By default the function is generated per partition; subclasses override this to share it.
      return false;
   }

   @Override
   protected String getPrefix() {
      return "SchM";
   }

   @Override
   protected String getInternalFunctionName() {
      // SchM functions have no per-instance variant, so the internal name equals the external one.
      return getExternalFunctionName();
   }

   @Override
   protected String getExternalFunctionName() {
      // With API "Enter", prefix "Can" and name "EA_0" this gives "SchM_Enter_Can_EA_0".
      return "SchM_" + getAPIName() + "_" + m_bsnp.getName() + "_" + getName();
   }

   @Override
   protected String getTraceHookPrefix() {
      return "SchM_" + getAPIName() + "Hook_" + m_bsnp.getName() + "_" + getName();
   }

   @Override
   protected TraceHookFunction getTraceHook(String name) {
      TraceHookFunction hook = super.getTraceHook(name);
      hook.setBswModuleBsnp(m_bsnp);
      return hook;
   }

   /**
    * @return the arguments collected in {@link #intArgs}, without the status return value
    */
   @Override
   public Arguments getInternalArguments() {
      Arguments arguments = new Arguments();
      // The status return argument is dropped by identity, not by equality; all other values keep
      // the order in which intArgs yields them.
      intArgs.values().stream().filter(arg -> arg != retValArg).forEachOrdered(arguments::add);
      return arguments;
   }

   @Override
   public IConstantProvider getConstantProvider() {
      // SchM APIs take their constants from the SchM provider instead of the Rte one.
      return SchMConstantProvider.getInstance();
   }
}
