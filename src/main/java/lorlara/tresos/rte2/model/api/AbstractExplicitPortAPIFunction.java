package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;

/**
 * Base of the explicit APIs that access one element (data, operation, trigger...) of a port; their
 * names are built from the port and element names.
 */
public abstract class AbstractExplicitPortAPIFunction extends AbstractExplicitAPIFunction {

   public AbstractExplicitPortAPIFunction(AtomicSoftwareComponentInstance swci, String name) {
      super(swci, name);
   }

   /**
    * @return the port instance the accessed element belongs to
    */
   protected abstract AbstractSwcPortInstance getPortInstance();

   /**
    * @return the name of the accessed data element, operation or trigger
    */
   public abstract String getVariableOperationName();

   @Override
   protected String getExternalFunctionName() {
      return "Rte_" + getAPIName() + "_" + getPortInstance().getName() + "_" + getVariableOperationName();
   }

   @Override
   protected String getInternalFunctionName() {
      return "Rte_" + getAPIName() + "_" + getComponentTypeName() + "_" + getPortInstance().getName() + "_"
               + getVariableOperationName();
   }

   @Override
   protected String getTraceHookPrefix() {
      return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" + getPortInstance().getName() + "_"
               + getVariableOperationName();
   }

   /**
    * @return the local variable of the function receiving the events a wait point was left with
    */
   public static CPrimitiveVariable getCurrentEventVariable(CFunctionBlock function) {
      return (CPrimitiveVariable) function.addLocalVariable(
               ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType),
               "Rte_CurrentEvent", null);
   }
}
