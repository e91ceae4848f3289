package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariable;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariableType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Mode user side of a mode declaration group: connected to at most one mode manager, in the same
 * partition or in another one.
 */
public abstract class AbstractRModeDeclarationGroupInstance extends AbstractModeDeclarationGroupInstance {

   @XmlElement(name = "intraPartitionPModeDeclarationGroupInstanceRef")
   @XmlIDREF
   private AbstractPModeDeclarationGroupInstance m_connectedIntraPartitionModeDeclarationGroupInstance = null;

   @XmlElement(name = "interPartitionPModeDeclarationGroupInstanceRef")
   @XmlIDREF
   private AbstractPModeDeclarationGroupInstance m_connectedInterPartitionModeDeclarationGroupInstance = null;

   public AbstractRModeDeclarationGroupInstance(IRPortInstance portInstance, IModeDeclarationGroupPrototype prototype)
            throws OperationStatusException {
      super(portInstance, prototype);
   }

   void setConnectedIntraPartitionModeDeclarationGroupInstance(AbstractPModeDeclarationGroupInstance pmdgi) {
      m_connectedIntraPartitionModeDeclarationGroupInstance = pmdgi;
   }

   void setConnectedInterPartitionModeDeclarationGroupInstance(AbstractPModeDeclarationGroupInstance pmdgi) {
      m_connectedInterPartitionModeDeclarationGroupInstance = pmdgi;
   }

   public AbstractPModeDeclarationGroupInstance getConnectedIntraPartitionModeDeclarationGroupInstance() {
      return m_connectedIntraPartitionModeDeclarationGroupInstance;
   }

   public AbstractPModeDeclarationGroupInstance getConnectedInterPartitionModeDeclarationGroupInstance() {
      return m_connectedInterPartitionModeDeclarationGroupInstance;
   }

   /**
    * @return the connected mode manager, or null if the group is not connected
    */
   public AbstractPModeDeclarationGroupInstance getConnectedModeDeclarationGroupInstance() {
      // If both references are set, the intra-partition manager is preferred.
      return m_connectedIntraPartitionModeDeclarationGroupInstance != null
               ? m_connectedIntraPartitionModeDeclarationGroupInstance
               : m_connectedInterPartitionModeDeclarationGroupInstance;
   }

   @Override
   public boolean isConnectedIntraPartition() {
      return m_connectedIntraPartitionModeDeclarationGroupInstance != null;
   }

   @Override
   public boolean isConnectedInterPartition() {
      return m_connectedInterPartitionModeDeclarationGroupInstance != null;
   }

   /**
    * @return the channel carrying the mode of the connected manager of another partition, or null
    */
   @Override
   public ModeVariableIPChannel getModeVariableIPChannel(Partition modeUserPartition) {
      // The channel belongs to the mode manager and is looked up by mode user partition. An
      // intra-partition connection reads the mode variable directly, so it gets null here.
      return isConnectedInterPartition()
               ? m_connectedInterPartitionModeDeclarationGroupInstance.getModeVariableIPChannel(modeUserPartition)
               : null;
   }

   /**
    * The enhanced mode variables of the user are those of its mode manager.
    */
   @Override
   public EnhancedModeVariableType getEnhancedModeVariableType() {
      AbstractPModeDeclarationGroupInstance pmdgi = getConnectedModeDeclarationGroupInstance();
      return pmdgi == null ? null : pmdgi.getEnhancedModeVariableType();
   }

   /**
    * @return true if mode switch events of the user must be mapped to a task: the mode manager
    *         switches asynchronously only if it is in the same partition and every user supports
    *         the asynchronous mode switch
    */
   public boolean isTaskRequired() {
      AbstractPModeDeclarationGroupInstance pmdgi = getConnectedModeDeclarationGroupInstance();
      // Inter-partition and unconnected users always need a task. An intra-partition user needs
      // one only when its manager does not switch asynchronously.
      return isConnectedInterPartition() || pmdgi == null || !pmdgi.isAsyncModeSwitchBehaviour();
   }

   /**
    * Generates the body of the Mode API: the current mode from the mode variable of the partition,
    * read through the channel from another partition, or the initial mode if unconnected.
    */
   public void generateMode(ICallingContext context, CFunctionBlock function) {
      if (isConnectedInterPartition()) {
         // The mode of another partition is received into this local, and the local is returned.
         CVariable currentMode = function.addLocalVariable(getDatatype(), "Rte_CurrentMode", null);
         getModeVariableIPChannel(getPartition()).generateIPReceiveRead(context, function, null, new CVariable[] { currentMode });
         function.setReturn(currentMode);
      } else if (isConnectedIntraPartition()) {
         function.setReturn(getModeVariable(getPartition()));
      } else {
         // When unconnected, the init mode define is returned, so the internal define set must
         // already be set.
         function.setReturn(getInternalModeDeclarationDefineSet().getInitModeDefine());
      }
   }

   /**
    * Generates the body of the enhanced Mode API, which also returns the previous and next mode.
    */
   public void generateEnhancedMode(ICallingContext context, CFunctionBlock function, CVariable previousMode,
                                    CVariable nextMode) {
      if (isConnected()) {
         EnhancedModeVariable modeVariable;
         if (isConnectedInterPartition()) {
            // The whole enhanced record is received into one local, so the current, previous and
            // next modes come from the same receive.
            modeVariable = getLocalEnhancedModeVariableBuffer(function, getPartition());
            getModeVariableIPChannel(getPartition()).generateIPReceiveRead(context, function, null, new CVariable[] { modeVariable });
         } else {
            modeVariable = getEnhancedModeVariable(getPartition());
         }
         function.appendsn(previousMode.assignValue(modeVariable.getPreviousMode()));
         function.appendsn(nextMode.assignValue(modeVariable.getNextMode()));
         function.setReturn(modeVariable.getCurrentMode());
      } else {
         // When unconnected, the previous, next and current modes all report the init mode.
         function.appendsn(previousMode.assignValue(getInternalModeDeclarationDefineSet().getInitModeDefine()));
         function.appendsn(nextMode.assignValue(getInternalModeDeclarationDefineSet().getInitModeDefine()));
         function.setReturn(getInternalModeDeclarationDefineSet().getInitModeDefine());
      }
   }
}
