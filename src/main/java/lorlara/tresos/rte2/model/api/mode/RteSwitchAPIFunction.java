/*
 * Models Rte_Switch: construction registers the function at its provided mode group, and
 * generation lets that group write the switch code, which fills a status variable that becomes the
 * return value.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * Rte_Switch of a provided mode group of a software component: requests a mode switch.
 */
public class RteSwitchAPIFunction extends AbstractRteSwitchAPIFunction {

   private static final String ARGUMENT_MODE = "mode";

   public RteSwitchAPIFunction(AtomicSoftwareComponentInstance swci, String name, RtePModeDeclarationGroupInstance mdgi) {
      super(swci, name, mdgi);
      // Registration lets the group's getSwitchAPIFunction return this function; building a second
      // one for the same group replaces it.
      mdgi.setSwitchAPIFunction(this);
   }

   @Override
   public String getAPIName() {
      return "Switch";
   }

   @Override
   public Arguments getInternalArguments() {
      return new Arguments(new Argument(getModeDeclarationGroupInstance().getDatatype(), ARGUMENT_MODE, ArgumentDirectionType.IN));
   }

   /**
    * The switch always needs its function: it writes queues and mode variables.
    */
   @Override
   protected boolean isElided() {
      return false;
   }

   @Override
   protected void generateCFunctionImplementation() {
      // The status is fetched before generation so that the group's switch code and the return
      // statement use the same variable.
      CPrimitiveVariable status = getStatusVariable();
      getModeDeclarationGroupInstance().generateSwitch(this, function, function.getArguments().get(ARGUMENT_MODE), status);
      function.setReturn(status);
   }

   @Override
   public int getDetServiceId() {
      return 0x1B;
   }
}
