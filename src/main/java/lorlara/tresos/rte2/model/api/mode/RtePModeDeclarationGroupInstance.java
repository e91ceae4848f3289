/*
 * Models the mode manager side of a component port's mode group: the constructor reads the port's
 * mode switch sender com spec into queue length, acknowledgement and enhanced API settings and
 * creates the group's internal mode defines, and Rte_Switch registers itself here once built. The
 * remaining overrides bind the generic mode group logic to RTE partitions, taking state variables,
 * state channels, activity checks and constants from the RTE side.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IModeSwitchSenderComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;

/**
 * Provided mode group of a software component port (mode manager), configured from its mode
 * switch sender com spec and switched through Rte_Switch.
 */
public class RtePModeDeclarationGroupInstance extends AbstractPModeDeclarationGroupInstance {

   /**
    * Stays null until an RteSwitchAPIFunction is built for this group; its constructor sets it.
    */
   private AbstractAPIFunction m_switchAPIFunction = null;

   public RtePModeDeclarationGroupInstance(SwcPPortInstance port, IModeDeclarationGroupPrototype mdgp)
            throws OperationStatusException {
      super(port, mdgp);
      // defaults without a sender com spec: queue of one, no acknowledgement
      setQueueLength(1);
      setModeSwitchedAck(false);
      // Only a sender com spec whose mode group is this very prototype (identity comparison)
      // applies; if several match, the last one in the list wins.
      for (IPPortComSpec comSpec : port.getPort().getProvidedComSpecs()) {
         if (comSpec instanceof IModeSwitchSenderComSpec && ((IModeSwitchSenderComSpec) comSpec).getModeGroup() == mdgp) {
            IModeSwitchSenderComSpec senderComSpec = (IModeSwitchSenderComSpec) comSpec;
            setEnhancedModeApi(senderComSpec.getEnhancedModeApi());
            setQueueLength(senderComSpec.getQueueLength());
            // Acknowledgement is switched on by the mere presence of a mode switched ack element,
            // whatever it contains.
            setModeSwitchedAck(senderComSpec.getModeSwitchedAck() != null);
         }
      }
      // Defines are created last, for the component instance owning the port and that instance's
      // partition.
      ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance(this, port.getParent(), port.getParent().getPartition());
   }

   @Override
   public SwcPPortInstance getPortInstance() {
      return (SwcPPortInstance) super.getPortInstance();
   }

   /**
    * Package-private so only the switch API of this package can register itself; a later call
    * replaces the earlier function.
    */
   void setSwitchAPIFunction(AbstractAPIFunction switchAPIFunction) {
      m_switchAPIFunction = switchAPIFunction;
   }

   void setSwitchAckAPIFunction(AbstractAPIFunction switchAckAPIFunction) {
      m_switchAckAPIFunction = switchAckAPIFunction;
   }

   @Override
   public AbstractAPIFunction getSwitchAPIFunction() {
      return m_switchAPIFunction;
   }

   /**
    * A mode switch interface has one mode group, so the mode group of the require port is the
    * connected one; the interface mapping maps modes, not groups.
    */
   public AbstractRModeDeclarationGroupInstance getMappedRModeDeclarationGroupInstance(IPortInterfaceMapping portInterfaceMapping,
                                                                                     SwcRPortInstance requirePortInstance) {
      return requirePortInstance.getModeDeclarationGroupInstance();
   }

   /**
    * The mode user partition is part of the identifier, so each user partition gets its own.
    */
   @Override
   public String getUniqueIdentifier(Partition modeUserPartition) {
      // Example: port identifier P1, group Grp and user partition PartA give P1_Grp_PartA; the
      // require side leaves out the partition.
      return getPortInstance().getUniqueIdentifier() + "_" + getName() + "_" + modeUserPartition.getName();
   }

   @Override
   protected IfBlock getPartitionActiveCheck(CBlock function) {
      return new RtePartitionIfActiveBlock(function, getPartition());
   }

   @Override
   protected StateIPChannel getStateIPChannel(Partition modeUserPartition) {
      // Uses the state of the mode user partition, not of the mode manager's partition, through
      // its RTE partition state channel.
      return modeUserPartition.getRtePartitionStateIPChannel();
   }

   @Override
   protected CPrimitiveVariable getStateVariable(Partition modeUserPartition) {
      return modeUserPartition.getRteStateVariable();
   }

   @Override
   protected IConstantProvider getConstantProvider() {
      return RteConstantProvider.getInstance();
   }

   /**
    * Checks the user partition's state variable, while the parameterless overloads below check
    * this group's own partition.
    */
   @Override
   protected ICBoolean checkPartitionActive(CPrimitiveVariable modeUserPartitionStateVar) {
      return RteAPI.checkRtePartitionActive(modeUserPartitionStateVar);
   }

   @Override
   protected ICBoolean checkPartitionActive() {
      return RteAPI.checkRtePartitionActive(getPartition());
   }

   @Override
   protected ICBoolean checkPartitionActiveOrStarting() {
      return RteAPI.checkRtePartitionActiveOrStarting(getPartition());
   }
}
