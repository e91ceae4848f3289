package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import javax.xml.bind.annotation.XmlElement;

/**
 * Base of the explicit Rte_ APIs, which a runnable may call any number of times.
 */
public abstract class AbstractExplicitAPIFunction extends AbstractRteAPIFunction {

   public AbstractExplicitAPIFunction(AtomicSoftwareComponentInstance swci, String name) {
      super(swci, name);
   }

   /**
    * Explicit APIs are elided whenever function elision is active for the component instance.
    */
   @Override
   protected boolean isElided() {
      return isFunctionElisionActive();
   }

   @Override
   protected String getCodeSection() {
      return MemoryClass.RTE_CODE.toString();
   }

   /**
    * @return who provides the implementation of the API
    */
   @XmlElement
   public APIDefinedByType getDefinedBy() {
      return APIDefinedByType.RTE;
   }

   /**
    * Declares the internal function unless the API is elided or reached through the component
    * data structure.
    */
   @Override
   public CStatement getAPIDeclaration() {
      // Multiply instantiated components call the API through the function pointer in their
      // component data structure, so no declaration macro is emitted for them; elided APIs need
      // none either. Both cases return null.
      if (isSupportsMultipleInstantiation() || isElided()) {
         return null;
      }
      CFunctionPrototype<ICValue> common = getInternalFunctionPrototype();
      CFunctionPrototype<ICValue> ptr2ArrayType = null;
      // Only with an array argument is a second prototype built, from the true variants of
      // arguments and return type; otherwise ptr2ArrayType stays null and only the common
      // prototype is passed.
      if (getInternalArguments(false).hasArrayArgument()) {
         ptr2ArrayType = CFunctionPrototype.Builder.createGeneric(getInternalFunctionName(), getReturnType(true))
                                                   .setArguments(getInternalArguments(true))
                                                   .setCodeSection(getCodeSection()).build();
      }
      return createDefineMacroForDeclaration(common, ptr2ArrayType);
   }
}
