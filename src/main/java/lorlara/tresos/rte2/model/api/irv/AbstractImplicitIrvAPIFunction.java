package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.api.AbstractImplicitAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of the implicit inter-runnable variable APIs. They access the IRV handle buffer of their
 * runnable, directly or through the component data structure.
 */
public abstract class AbstractImplicitIrvAPIFunction extends AbstractImplicitAPIFunction {

   @XmlElement(name = "interRunnableVariableRef")
   @XmlIDREF
   private final ImplicitInterRunnableVariable m_irv;

   /**
    * Null until set. Without it the API takes no part in the implicit update and gets no component
    * data structure entry.
    */
   private CVariable m_irvHandleBuffer = null;

   public AbstractImplicitIrvAPIFunction(AtomicSoftwareComponentInstance swci, String name,
                                         ImplicitInterRunnableVariable irv) {
      super(swci, name);
      Assert.assertNotNull("irv", irv);
      m_irv = irv;
      // Registration lets the inter-runnable variable know every implicit API that accesses it.
      irv.addImplicitIrvAPIFunction(this);
   }

   public ImplicitInterRunnableVariable getInterRunnableVariable() {
      return m_irv;
   }

   public void setIrvHandleBuffer(CVariable irvHandleBuffer) {
      m_irvHandleBuffer = irvHandleBuffer;
   }

   /**
    * Implicit semantics around a call of the executable: before it, the IRV buffers are copied
    * into the handles it reads; after it (afterCall), the handles it writes into the IRV buffers.
    */
   public static void generateImplicitIrvUpdate(AbstractExecutableInstance executable, CStatements statements, boolean afterCall) {
      final Map<CVariable, AbstractImplicitIrvAPIFunction> apiByTarget = new LinkedHashMap<>();
      for (AbstractImplicitIrvAPIFunction api : executable.collectAPIsForCallingContext(AbstractImplicitIrvAPIFunction.class).keySet()) {
         // Before the call, only read APIs take part. After the call, only the others do. The !=
         // works as an exclusive or.
         if (api.m_irvHandleBuffer != null && (api instanceof IrvIReadAPIFunction) != afterCall) {
            // The key is the copy target: the handle buffer before the call, the IRV buffer after
            // it. putIfAbsent makes the first API for a target decide its source and lock, so each
            // target is assigned once.
            apiByTarget.putIfAbsent(afterCall ? api.m_irv.getInterRunnableVariableBuffer().getVariable() : api.m_irvHandleBuffer, api);
         }
      }
      // Each copy gets its own lock block, so the lock is held for one assignment only.
      apiByTarget.forEach((target, api) -> api.lock(statements).appendsn(target.assignValue(
            afterCall ? api.m_irvHandleBuffer : api.m_irv.getInterRunnableVariableBuffer().getVariable())));
   }

   /**
    * @return the statements a copy goes to, wrapped into the lock of the IRV buffer's data
    *         consistency mechanism if it needs one
    */
   private CStatements lock(CStatements output) {
      final InterRunnableVariableBuffer buffer = m_irv.getInterRunnableVariableBuffer();
      // This follows the same rule as the explicit APIs: the resource mechanism without a
      // resource, or the ISR mechanism when interrupt locking is not required, copies unlocked.
      if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(buffer.getDataConsistencyMechanism())
            && buffer.getOsResource() != null) {
         return OsAPI.criticalResourceBlock(output, buffer.getOsResource());
      }
      if (DataConsistencyMechanismType.ISRDATACONSISTENCY.equals(buffer.getDataConsistencyMechanism())
            && !isNoInterruptLockingRequired()) {
         return RteAPI.criticalSectionBlock(output);
      }
      return output;
   }

   private String getSectionEntryName() {
      return getAPIName() + "_" + getName();
   }

   @Override
   public void allocateSectionEntry() {
      // An entry needs both a required entry and a handle buffer, so setIrvHandleBuffer must be
      // called before this.
      if (isCdsEntryRequired() && m_irvHandleBuffer != null) {
         ComponentDataStructure cds = getAtomicSoftwareComponentInstance().getComponentDataStructure();
         m_cdsEntry = cds.addIrvHandlesSectionEntry(getSectionEntryName(), m_irvHandleBuffer);
      }
   }

   @Override
   public void allocateSectionEntryInit() {
      if (m_cdsEntry != null) {
         getAtomicSoftwareComponentInstance().getComponentDataStructureInstance().getElement(m_cdsEntry.getName())
                                             .setInitValue(m_irvHandleBuffer.getAddress());
      }
   }

   /**
    * @return the IRV handle buffer the API accesses: through the component data structure entry
    *         if there is one, else directly
    */
   protected CVariable getIrvDestination(Arguments arguments) {
      if (m_cdsEntry != null) {
         // Follows the pointer stored in the caller's instance of the component data structure to
         // reach that instance's handle buffer.
         return ((CPointer) getInstanceHandle(arguments).getElement(m_cdsEntry.getName())).followRef();
      }
      return m_irvHandleBuffer;
   }
}
