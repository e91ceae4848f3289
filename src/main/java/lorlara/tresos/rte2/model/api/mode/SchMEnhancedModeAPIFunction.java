/*
 * Extends the plain SchM mode API with two OUT arguments, previous and next mode, both typed like
 * the mode group. The constructor adds them after the superclass constructor has run. Body
 * generation then looks them up by name and passes their C variables, with the function, to the
 * group instance. The inherited single-argument generator is bypassed.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

/**
 * SchM_Mode with the enhanced mode API: returns the current mode and, through its arguments, the
 * previous and the next mode.
 */
public class SchMEnhancedModeAPIFunction extends SchMModeAPIFunction {

   /**
    * The same constant adds the argument in the constructor and finds it again in
    * generateCFunctionImplementation, so both stay in step on a rename.
    */
   private static final String ARGUMENT_PREVIOUS_MODE = "previousMode";

   private static final String ARGUMENT_NEXT_MODE = "nextMode";

   public SchMEnhancedModeAPIFunction(BswSchedulerNamePrefix bsnp, String name, AbstractModeDeclarationGroupInstance mdgi,
                                      AbstractBswModuleEntity entity) {
      super(bsnp, name, mdgi, entity);
      intArgs.add(new Argument(mdgi.getDatatype(), ARGUMENT_PREVIOUS_MODE, ArgumentDirectionType.OUT));
      intArgs.add(new Argument(mdgi.getDatatype(), ARGUMENT_NEXT_MODE, ArgumentDirectionType.OUT));
   }

   @Override
   protected void generateCFunctionImplementation() {
      getModeDeclarationGroupInstance().generateEnhancedMode(this, function,
               function.getArguments().get(ARGUMENT_PREVIOUS_MODE).getCVariable(),
               function.getArguments().get(ARGUMENT_NEXT_MODE).getCVariable());
   }
}
