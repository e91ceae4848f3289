package lorlara.tresos.rte2.model.api.clientserver.result;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of Rte_Result: passes the INOUT and OUT arguments of the operation and registers itself as
 * the result API of the operation.
 */
public abstract class AbstractResultAPIFunction extends AbstractExplicitCSAPIFunction {

   public AbstractResultAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance roi) {
      super(swci, name, roi);
      // Registering in the constructor makes each instance the operation's Result API as soon as
      // it is built, before any subclass constructor body runs.
      roi.setResultAPIFunction(this);
   }

   @Override
   public String getAPIName() {
      return "Result";
   }

   @Override
   protected EnumSet<ArgumentDirectionType> getArgumentDirections() {
      return EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT);
   }

   @Override
   public int getDetServiceId() {
      return 0x19;
   }

   /**
    * Creates the locals receiving a server result: the sequence counter first, then one local
    * RteArg_&lt;name&gt; per argument, each mapped to the function argument it is copied to.
    */
   protected Map<CVariable, CVariable> getLocalResultVars2FunctionArgs(List<RArgumentInstance> arguments,
                                                                      CPrimitiveVariable sequenceCounter) {
      Map<CVariable, CVariable> result = new LinkedHashMap<>();
      // The sequence counter is first in the LinkedHashMap, so it keeps the first position, and it
      // maps to null because it has no function argument to be copied to.
      result.put(sequenceCounter, null);
      for (RArgumentInstance argument : arguments) {
         CVariable local = function.addLocalVariable(argument.getImplementationDataType(), "RteArg_" + argument.getName(), null);
         // Each local RteArg_<name> has the argument's implementation data type and is paired with
         // that argument's C variable, in the order of the list.
         result.put(local, getFunctionArgument(argument, function).getCVariable());
      }
      return result;
   }

   /**
    * Copies the received locals to the function arguments they are mapped to.
    */
   protected void assignLocalResultVarsToFunctionArgs(Map<CVariable, CVariable> localResultVars2FunctionArgs, IfBlock block) {
      localResultVars2FunctionArgs.forEach((local, argument) -> {
         // A null target marks the sequence counter, which is received but never copied out.
         if (argument != null) {
            block.appendsn(argument.assignValue(local));
         }
      });
   }

   /**
    * Sets the status of a received result: RTE_E_OK, updated by a soft transformer error.
    */
   protected void generateStatusAssignment(IfBlock block, XfrmErrorVariable xfrmError) {
      block.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_OK));
      // The order matters: the status is first set to RTE_E_OK and only then may the macro change
      // it from the transformer error code.
      block.appendsn(XfrmUtils.generateXfrmUpdateStatusMacro().call(xfrmError.getErrorCode(), getStatusVariable()));
   }
}
