package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of the explicit inter-runnable variable APIs (Rte_IrvRead, Rte_IrvWrite).
 */
public abstract class AbstractExplicitIrvAPIFunction extends AbstractExplicitAPIFunction {

   @XmlElement(name = "interRunnableVariableRef")
   @XmlIDREF
   private final ExplicitInterRunnableVariable m_irv;

   public AbstractExplicitIrvAPIFunction(AtomicSoftwareComponentInstance swci, String name,
                                         ExplicitInterRunnableVariable irv) {
      super(swci, name);
      Assert.assertNotNull("irv", irv);
      m_irv = irv;
      // Registration lets the inter-runnable variable know every explicit API that accesses it.
      irv.addExplicitIrvAPIFunction(this);
   }

   public ExplicitInterRunnableVariable getInterRunnableVariable() {
      return m_irv;
   }

   /**
    * @return the variable of the buffer holding the value of the inter-runnable variable
    */
   protected CVariable getIrvBufferVariable() {
      return m_irv.getInterRunnableVariableBuffer().getVariable();
   }

   /**
    * @return true if the buffer accesses need a lock: an OS resource, or an interrupt lock the
    *         API cannot do without
    */
   protected boolean isLockRequired() {
      final InterRunnableVariableBuffer buffer = m_irv.getInterRunnableVariableBuffer();
      // && binds tighter than ||. A lock is needed for the OS resource mechanism with a resource
      // set, or for the ISR mechanism when interrupt locking is required. The resource mechanism
      // with no resource gives no lock.
      return DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(buffer.getDataConsistencyMechanism())
               && buffer.getOsResource() != null
            || DataConsistencyMechanismType.ISRDATACONSISTENCY.equals(buffer.getDataConsistencyMechanism())
               && !isNoInterruptLockingRequired();
   }

   /**
    * @return the statements the buffer accesses go to, wrapped into the lock of the buffer's data
    *         consistency mechanism
    */
   protected CStatements lock(CStatements output) {
      final InterRunnableVariableBuffer buffer = m_irv.getInterRunnableVariableBuffer();
      if (!isLockRequired()) {
         // Without a lock, the accesses go straight into output.
         return output;
      }
      if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(buffer.getDataConsistencyMechanism())) {
         // The OS resource mechanism uses a resource block. The only other locked case, the ISR
         // mechanism, uses the RTE critical section.
         return OsAPI.criticalResourceBlock(output, buffer.getOsResource());
      }
      return RteAPI.criticalSectionBlock(output);
   }

   /**
    * Elided, the API is replaced by the plain buffer access: only for single instances of the
    * component, without trace hooks and without lock.
    */
   @Override
   protected boolean isElided() {
      // Elision needs every condition at once. One multiple instantiation, trace hook or lock
      // keeps the real function.
      return super.isElided() && !isSupportsMultipleInstantiation() && !hasTraceHooks() && !isLockRequired();
   }

   @Override
   protected String getInternalFunctionName() {
      // Example: API "IrvRead", component type "Ctrl", variable "X" gives "Rte_IrvRead_Ctrl_X".
      // Multiply instantiated components use the instance name instead.
      return "Rte_" + getAPIName() + "_" + (isSupportsMultipleInstantiation() ? getSwciName() : getComponentTypeName())
               + "_" + getName();
   }

   private String getSectionEntryName() {
      // Example: "IrvRead_X". Unlike the function name, it has no prefix and no instance or type
      // name.
      return getAPIName() + "_" + getName();
   }

   /**
    * Multiply instantiated components reach the function of their instance through the IRV API
    * section of the component data structure.
    */
   @Override
   public void allocateSectionEntry() {
      if (isSupportsMultipleInstantiation()) {
         // Only multiply instantiated components get a function pointer entry. Otherwise
         // m_cdsEntry is not set here.
         m_cdsEntry = getAtomicSoftwareComponentInstance().getComponentDataStructure()
                                                          .addIrvAPISectionEntry(this, getSectionEntryName());
      }
   }

   @Override
   public void allocateSectionEntryInit() {
      if (m_cdsEntry != null) {
         // Requires allocateSectionEntry to have run. The entry is initialised with the address of
         // the internal function.
         getAtomicSoftwareComponentInstance().getComponentDataStructureInstance().getElement(m_cdsEntry.getName())
            .setInitValue(new CFunctionPointer(getInternalFunctionPrototype().getPointerDataType()).getAddress());
      }
   }

   @Override
   protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments,
                                CFunctionPrototype<ICValue> targetFunction) {
      // This is checked before usePtr2ArrayType, so APIs without an entry or elided APIs still get
      // the parent's pointer-to-array mapping.
      if (m_cdsEntry == null || isElided()) {
         return super.getMapping(usePtr2ArrayType, macroArguments, targetFunction);
      }
      if (usePtr2ArrayType) {
         // Calls through the function pointer have no pointer-to-array variant.
         return null;
      }
      return ((CFunctionPointer) getInstanceHandle(macroArguments).getElement(m_cdsEntry.getName()))
         .call(macroArguments.getCVariables());
   }
}
