/*
 * Builds Rte_Mode for groups with the enhanced mode API: it adds two output arguments to the base
 * function's empty argument list and lets the mode group generate the body that fills them.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * Rte_Mode with the enhanced mode API: returns the current mode and, through its arguments, the
 * previous and the next mode.
 */
public class RteEnhancedModeAPIFunction extends RteModeAPIFunction {

   /**
    * These argument names also serve as lookup keys: getInternalArguments creates the arguments
    * under them and generateCFunctionImplementation fetches their C variables by the same names,
    * so both places must use equal strings.
    */
   private static final String ARGUMENT_PREVIOUS_MODE = "previousMode";

   private static final String ARGUMENT_NEXT_MODE = "nextMode";

   public RteEnhancedModeAPIFunction(AtomicSoftwareComponentInstance swci, String name, AbstractModeDeclarationGroupInstance mdgi) {
      super(swci, name, mdgi);
   }

   @Override
   public Arguments getInternalArguments() {
      return new Arguments(
               new Argument(getModeDeclarationGroupInstance().getDatatype(), ARGUMENT_PREVIOUS_MODE, ArgumentDirectionType.OUT),
               new Argument(getModeDeclarationGroupInstance().getDatatype(), ARGUMENT_NEXT_MODE, ArgumentDirectionType.OUT));
   }

   @Override
   protected void generateCFunctionImplementation() {
      getModeDeclarationGroupInstance().generateEnhancedMode(this, function,
               function.getArguments().get(ARGUMENT_PREVIOUS_MODE).getCVariable(),
               function.getArguments().get(ARGUMENT_NEXT_MODE).getCVariable());
   }
}
