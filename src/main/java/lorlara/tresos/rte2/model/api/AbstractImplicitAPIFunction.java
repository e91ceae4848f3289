package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

/**
 * Base of the implicit Rte_ APIs; each belongs to exactly one runnable, its only executable.
 */
public abstract class AbstractImplicitAPIFunction extends AbstractRteAPIFunction {

   public AbstractImplicitAPIFunction(AtomicSoftwareComponentInstance swci, String name) {
      super(swci, name);
   }

   /**
    * @return the runnable using the API, or null before it has been added
    */
   public RunnableInstance getRunnable() {
      // Takes the first executable, which is unambiguous only while the set holds at most one
      // runnable.
      return getExecutables().isEmpty() ? null : getExecutables().iterator().next();
   }

   /**
    * @return no arguments besides the instance handle, unless overridden
    */
   @Override
   public Arguments getInternalArguments() {
      return new Arguments();
   }

   public String getRunnableName() {
      // Throws a NullPointerException while no runnable has been added.
      return getRunnable().getName();
   }
}
