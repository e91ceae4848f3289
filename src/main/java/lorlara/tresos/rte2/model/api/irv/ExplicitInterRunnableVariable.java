/*
 * Keeps, for one inter-runnable variable of an atomic component instance, the explicit access API
 * functions created for it. Functions are registered through the package-private add method, and
 * readers get a read-only view of the set.
 */
package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An inter-runnable variable with explicit access (Rte_IrvRead, Rte_IrvWrite).
 */
public class ExplicitInterRunnableVariable extends AbstractInterRunnableVariable {

   /**
    * A LinkedHashSet keeps registration order and ignores a function that is added a second time.
    */
   private final Set<AbstractExplicitIrvAPIFunction> m_apiFunctions = new LinkedHashSet<>();

   public ExplicitInterRunnableVariable(AtomicSoftwareComponentInstance swci, IVariableDataPrototype prototype)
            throws OperationStatusException {
      super(swci, prototype);
   }

   void addExplicitIrvAPIFunction(AbstractExplicitIrvAPIFunction apiFunction) {
      m_apiFunctions.add(apiFunction);
   }

   public Set<AbstractExplicitIrvAPIFunction> getExplicitIrvAPIFunctions() {
      // The view is backed by the set, so it shows functions added later, but callers cannot
      // change it.
      return Collections.unmodifiableSet(m_apiFunctions);
   }
}
