/*
 * Keeps, for one inter-runnable variable of an atomic component instance, the implicit access API
 * functions created for it. Registration goes through a package-private method, and callers
 * outside read a view they cannot change.
 */
package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An inter-runnable variable with implicit access (Rte_IrvIRead, Rte_IrvIWrite...).
 */
public class ImplicitInterRunnableVariable extends AbstractInterRunnableVariable {

   /**
    * A LinkedHashSet keeps the order of registration and drops a duplicate registration of the
    * same function.
    */
   private final Set<AbstractImplicitIrvAPIFunction> m_apiFunctions = new LinkedHashSet<>();

   public ImplicitInterRunnableVariable(AtomicSoftwareComponentInstance swci, IVariableDataPrototype prototype)
            throws OperationStatusException {
      super(swci, prototype);
   }

   void addImplicitIrvAPIFunction(AbstractImplicitIrvAPIFunction apiFunction) {
      m_apiFunctions.add(apiFunction);
   }

   public Set<AbstractImplicitIrvAPIFunction> getImplicitIrvAPIFunctions() {
      // The view is backed by the set, so functions registered later show up in it.
      return Collections.unmodifiableSet(m_apiFunctions);
   }
}
