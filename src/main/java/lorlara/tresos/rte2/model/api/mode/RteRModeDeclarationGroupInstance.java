/*
 * Models the mode user side of a component port's mode group: the constructor takes the enhanced
 * API and asynchronous switch settings from the matching mode switch receiver com spec and then
 * creates the group's internal mode defines for the owning component instance and its partition.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IModeSwitchReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;

/**
 * Required mode group of a software component port, configured from its mode switch receiver
 * com spec.
 */
public class RteRModeDeclarationGroupInstance extends AbstractRModeDeclarationGroupInstance {

   public RteRModeDeclarationGroupInstance(SwcRPortInstance port, IModeDeclarationGroupPrototype mdgp)
            throws OperationStatusException {
      super(port, mdgp);
      // Only com specs for this exact prototype count; without one the two settings stay as the
      // base class left them, and with several the last one wins.
      for (IRPortComSpec comSpec : port.getPort().getRequiredComSpecs()) {
         if (comSpec instanceof IModeSwitchReceiverComSpec && ((IModeSwitchReceiverComSpec) comSpec).getModeGroup() == mdgp) {
            setEnhancedModeApi(((IModeSwitchReceiverComSpec) comSpec).getEnhancedModeApi());
            setSupportsAsyncModeSwitch(((IModeSwitchReceiverComSpec) comSpec).getSupportsAsynchronousModeSwitch());
         }
      }
      ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance(this, port.getParent(), port.getParent().getPartition());
   }

   @Override
   public SwcRPortInstance getPortInstance() {
      return (SwcRPortInstance) super.getPortInstance();
   }

   /**
    * The user partition is ignored: the identifier is the same for every partition.
    */
   @Override
   public String getUniqueIdentifier(Partition modeUserPartition) {
      // Example: port identifier P1 and group Grp give P1_Grp for every partition.
      return getPortInstance().getUniqueIdentifier() + "_" + getName();
   }
}
