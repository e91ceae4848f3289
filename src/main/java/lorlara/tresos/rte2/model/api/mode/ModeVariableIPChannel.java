package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Publishes the mode of a provided mode group to a mode user partition: the mode manager writes
 * the current mode (or the transition value while switching), the mode users read it. With the
 * enhanced mode API in the mode user partition, the channel carries current, previous and next
 * mode. It starts with the transition value, like the mode buffers.
 */
public class ModeVariableIPChannel extends AbstractModeIPChannel {

   @XmlElement(name = "modeDeclarationGroupInstanceRef")
   @XmlIDREF
   private final AbstractPModeDeclarationGroupInstance m_pmdgi;

   /**
    * Registers the channel at the mode group for the mode user partition.
    */
   public ModeVariableIPChannel(AbstractPModeDeclarationGroupInstance pmdgi, Partition modeUserPartition,
                                ShortenedName modeVariableName) {
      super(modeUserPartition);
      m_pmdgi = pmdgi;
      setName(modeVariableName.getShortenedName());
      setQueued(false);
      // The writer is the mode user partition when it has mode switch events, and the mode manager
      // partition otherwise. This matches getProducerExecutables.
      addSrcPartition(pmdgi.isModeSwitchEventDefined(modeUserPartition) ? modeUserPartition : pmdgi.getPartition());
      addDestPartition(modeUserPartition);
      // The switch acknowledgement of the mode manager's partition reads the mode of the mode users.
      if (pmdgi.isModeSwitchedAck()) {
         addDestPartition(pmdgi.getPartition());
      }
      // This needs the internal define set to be bound already. If
      // getInternalModeDeclarationDefineSet returns null, this line throws.
      final CDefine transition = pmdgi.getInternalModeDeclarationDefineSet().getModeTransitionDefine();
      // The init value must match getImplementationDataType. Both depend on isEnhanced, here
      // evaluated once at construction.
      setInitValue(isEnhanced() ? new CComplexValue(transition, transition, transition) : transition);
      // The channel registers at the group only after its init value is set.
      pmdgi.addModeVariableIPChannel(modeUserPartition, this);
   }

   @Override
   public AbstractPModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_pmdgi;
   }

   /** True if a mode user in the mode user partition uses the enhanced mode API. */
   private boolean isEnhanced() {
      // This is evaluated anew on each call from the currently connected require groups.
      return m_pmdgi.getConnectedInterPartitionModeDeclarationGroupInstances().stream()
            .anyMatch(rmdgi -> rmdgi.getPartition() == getModeUserPartition() && rmdgi.isEnhancedModeApi());
   }

   /**
    * With mode switch events in the mode user partition, its mode switch writes the transition
    * and the new mode; otherwise the switch API does.
    */
   @Override
   public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
      return m_pmdgi.isModeSwitchEventDefined(getModeUserPartition()) ? Collections.emptySet()
            : super.getProducerExecutables(coreId);
   }

   @Override
   protected Set<OsTask> getProducerDirectTasks(long coreId) {
      // The producer's direct tasks are taken to be the same as the consumer's.
      return getConsumerDirectTasks(coreId);
   }

   /**
    * @return the enhanced mode variable type if a mode user of the partition uses the enhanced mode
    *         API, otherwise the mode type
    */
   @Override
   public AbstractImplementationDataType getImplementationDataType() {
      return isEnhanced() ? m_pmdgi.getEnhancedModeVariableType() : m_pmdgi.getDatatype();
   }
}
