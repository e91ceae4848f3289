/*
 * Models the enter and exit APIs of one exclusive area of a component instance. The constructor
 * links the API to its area. For multiply instantiated components, the section entry methods add a
 * function pointer to the component data structure and initialise it. getMapping then routes calls
 * through that pointer, or straight to the target function. The body is delegated to the exclusive
 * area together with the enter/exit flag.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of Rte_Enter and Rte_Exit of an exclusive area of a software component instance. For
 * multiply instantiated components the function is reached through the component data
 * structure.
 */
public abstract class AbstractExplicitExclusiveAreaAPIFunction extends AbstractExplicitAPIFunction {

   @XmlElement(name = "exclusiveAreaRef")
   @XmlIDREF
   private final ExclusiveArea m_exclusiveArea;

   public AbstractExplicitExclusiveAreaAPIFunction(AtomicSoftwareComponentInstance swci, String name,
                                                   ExclusiveArea exclusiveArea) {
      super(swci, name);
      Assert.assertNotNull("exclusiveArea", exclusiveArea);
      m_exclusiveArea = exclusiveArea;
      // Registration happens in the constructor, so each subclass instance is known to its area as
      // soon as it is created.
      exclusiveArea.addRteExclusiveAreaApiFunction(this);
   }

   public ExclusiveArea getExclusiveArea() {
      return m_exclusiveArea;
   }

   /**
    * @return true for Rte_Enter, false for Rte_Exit
    */
   protected abstract boolean isEnter();

   @Override
   public Arguments getInternalArguments() {
      // The API takes no arguments of its own and returns void.
      return new Arguments();
   }

   @Override
   protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
      return VoidImplementationDataType.VOID;
   }

   private String getSectionEntryName() {
      return getAPIName() + "_" + m_exclusiveArea.getName();
   }

   @Override
   public void allocateSectionEntry() {
      // Only multiply instantiated components get an entry. allocateSectionEntryInit and
      // getMapping test m_cdsEntry for null to tell whether one was added.
      if (isSupportsMultipleInstantiation()) {
         m_cdsEntry = getAtomicSoftwareComponentInstance().getComponentDataStructure()
                                                          .addEaAPISectionEntry(getSectionEntryName(), this);
      }
   }

   @Override
   public void allocateSectionEntryInit() {
      if (m_cdsEntry != null) {
         // Must run after allocateSectionEntry. The instance's element for that entry is
         // initialised with the address of the internal function.
         getAtomicSoftwareComponentInstance().getComponentDataStructureInstance().getElement(m_cdsEntry.getName())
            .setInitValue(new CFunctionPointer(getInternalFunctionPrototype().getPointerDataType()).getAddress());
      }
   }

   /**
    * Multiply instantiated components call the function of their instance through the component
    * data structure.
    */
   @Override
   protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments,
                                CFunctionPrototype<ICValue> targetFunction) {
      if (usePtr2ArrayType) {
         // These APIs have no pointer-to-array mapping.
         return null;
      }
      if (m_cdsEntry != null) {
         return ((CFunctionPointer) getInstanceHandle(macroArguments).getElement(m_cdsEntry.getName())).call(macroArguments.getCVariables());
      }
      return targetFunction.call(macroArguments.getCVariables());
   }

   @Override
   protected void generateCFunctionImplementation() {
      m_exclusiveArea.generateEnterExit(function, isEnter());
   }

   @Override
   protected String getInternalFunctionName() {
      // Multiply instantiated components name the function by instance, others by component type.
      // For example, an API name Enter and an area EA1 on a single-instance type T give
      // Rte_Enter_T_EA1.
      return "Rte_" + getAPIName() + "_" + (isSupportsMultipleInstantiation() ? getSwciName() : getComponentTypeName())
               + "_" + m_exclusiveArea.getName();
   }

   @Override
   protected String getExternalFunctionName() {
      // The external name leaves out the component part, e.g. Rte_Enter_EA1.
      return "Rte_" + getAPIName() + "_" + m_exclusiveArea.getName();
   }
}
