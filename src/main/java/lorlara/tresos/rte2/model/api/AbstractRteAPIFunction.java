package lorlara.tresos.rte2.model.api;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of the Rte_ API functions of one atomic software component instance; the executables of
 * such an API are runnables of that instance.
 */
public abstract class AbstractRteAPIFunction extends AbstractAPIFunction {

   /**
    * Serialized as an ID reference to the component instance, not as a nested copy of it.
    */
   @XmlElement(name = "swciRef")
   @XmlIDREF
   private final AtomicSoftwareComponentInstance m_swci;

   /**
    * @param swci component instance the API belongs to
    * @param name raw API name without the Rte_ prefix and API name
    */
   public AbstractRteAPIFunction(AtomicSoftwareComponentInstance swci, String name) {
      super(name);
      // Checked before assignment, because every getter below dereferences m_swci.
      Assert.assertNotNull("swci", swci);
      m_swci = swci;
   }

   public AtomicSoftwareComponentInstance getAtomicSoftwareComponentInstance() {
      return m_swci;
   }

   public String getComponentTypeName() {
      return m_swci.getComponentTypeName();
   }

   public String getSwciName() {
      return m_swci.getName();
   }

   @Override
   public Partition getPartition() {
      return m_swci.getPartition();
   }

   public boolean isSupportsMultipleInstantiation() {
      return m_swci.isSupportsMultipleInstantiation();
   }

   public boolean isFunctionElisionActive() {
      return m_swci.isFunctionElisionActive();
   }

   /**
    * @return true if the API is reached through the component data structure entries
    */
   public boolean isCdsEntryRequired() {
      return m_swci.isCdsEntryRequired();
   }

   /**
    * An internal API has one function per component instance, called through the component data
    * structure; this is the case for multiply instantiated components.
    */
   public boolean isInternal() {
      // Same condition as isSupportsMultipleInstantiation; changing one without the other splits
      // internal functions from instance arguments.
      return isSupportsMultipleInstantiation();
   }

   @SuppressWarnings("unchecked")
   @Override
   public Set<RunnableInstance> getExecutables() {
      // The cast is unchecked, so an element that is not a RunnableInstance fails only when read
      // as one.
      return (Set<RunnableInstance>) super.getExecutables();
   }

   @Override
   protected String getPrefix() {
      return "Rte";
   }

   @Override
   protected String getInternalFunctionName() {
      // With API "Read", component type "Swc1" and name "x" this gives "Rte_Read_Swc1_x".
      return "Rte_" + getAPIName() + "_" + getComponentTypeName() + "_" + getName();
   }

   @Override
   protected String getTraceHookPrefix() {
      return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" + getName();
   }

   @Override
   protected TraceHookFunction getTraceHook(String name) {
      TraceHookFunction hook = super.getTraceHook(name);
      // Hook names are built from the component type, so the type rather than the instance is
      // attached.
      hook.setComponentType(m_swci.getComponentType());
      return hook;
   }

   @Override
   protected boolean isInstanceArgumentRequired() {
      // Only multiply instantiated components pass an instance argument, a pointer to their
      // component data structure.
      return isSupportsMultipleInstantiation();
   }

   @Override
   protected Argument createInstanceArgument() {
      return new Argument(new PointerImplementationDataType(m_swci.getComponentDataStructure(), true),
               INSTANCE_ARGUMENT_NAME, ArgumentDirectionType.IN);
   }

   /**
    * @param arguments function or macro arguments holding the instance handle, if any
    * @return the component data structure instance the API works on: the one the instance
    *         argument points to for multiply instantiated components, else the global one
    */
   protected CStructure getInstanceHandle(Arguments arguments) {
      if (isSupportsMultipleInstantiation()) {
         Argument instance = arguments.get(INSTANCE_ARGUMENT_NAME);
         // Expects the instance argument to be present and its variable to be a pointer to the
         // component data structure instance.
         return (CStructure) ((CPointer) instance.getCVariable()).followRef();
      }
      return m_swci.getComponentDataStructureInstance();
   }
}
