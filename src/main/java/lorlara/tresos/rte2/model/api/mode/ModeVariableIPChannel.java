package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Publishes the mode of a provided mode group to a mode user partition: the mode manager writes
 * the current mode (or the transition value while switching), the mode users read it. With the
 * enhanced mode API in the mode user partition, the channel carries current, previous and next
 * mode. It starts with the transition value, like the mode buffers.
 */
public class ModeVariableIPChannel extends AbstractSingleIpChannel {

   @XmlElement(name = "modeDeclarationGroupInstanceRef")
   @XmlIDREF
   private final AbstractPModeDeclarationGroupInstance m_pmdgi;

   private final Partition m_modeUserPartition;

   /**
    * Registers the channel at the mode group for the mode user partition.
    */
   public ModeVariableIPChannel(AbstractPModeDeclarationGroupInstance pmdgi, Partition modeUserPartition,
                                ShortenedName modeVariableName) {
      m_pmdgi = pmdgi;
      m_modeUserPartition = modeUserPartition;
      setName(modeVariableName.getShortenedName());
      setQueued(false);
      addSrcPartition(pmdgi.getPartition());
      addDestPartition(modeUserPartition);
      final CDefine transition = pmdgi.getInternalModeDeclarationDefineSet().getModeTransitionDefine();
      setInitValue(isEnhanced() ? new CComplexValue(transition, transition, transition) : transition);
      pmdgi.addModeVariableIPChannel(modeUserPartition, this);
   }

   public AbstractPModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_pmdgi;
   }

   public Partition getModeUserPartition() {
      return m_modeUserPartition;
   }

   /** True if a mode user in the mode user partition uses the enhanced mode API. */
   private boolean isEnhanced() {
      return m_pmdgi.getConnectedInterPartitionModeDeclarationGroupInstances().stream()
            .anyMatch(rmdgi -> rmdgi.getPartition() == m_modeUserPartition && rmdgi.isEnhancedModeApi());
   }

   /**
    * @return the enhanced mode variable type if a mode user of the partition uses the enhanced mode
    *         API, otherwise the mode type
    */
   @Override
   public AbstractImplementationDataType getImplementationDataType() {
      return isEnhanced() ? m_pmdgi.getEnhancedModeVariableType() : m_pmdgi.getDatatype();
   }

   /** The mode is read by the mode users through their mode API; no executable is recorded here. */
   @Override
   public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
      return Collections.emptySet();
   }

   /** The mode switch of the mode user partition reads the current mode. */
   @Override
   protected Set<OsTask> getConsumerDirectTasks(long coreId) {
      if (m_modeUserPartition.getCoreId() == coreId && m_pmdgi.isModeSwitchEventDefined(m_modeUserPartition)) {
         final OsTask task = m_pmdgi.getModeSwitchEventGroup(m_modeUserPartition).getOneOsTask();
         if (task != null) {
            return Collections.singleton(task);
         }
      }
      return Collections.emptySet();
   }

   /** The executables calling the switch API on this core write the mode. */
   @Override
   public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
      return m_pmdgi.getSwitchAPIFunction().getExecutables().stream()
            .filter(e -> e.getParent().getPartition().getCoreId() == coreId)
            .collect(Collectors.toCollection(LinkedHashSet::new));
   }

   @Override
   protected Set<OsTask> getProducerDirectTasks(long coreId) {
      return Collections.emptySet();
   }

   @Override
   protected Set<Partition> getProducerExternalPartitions(long coreId) {
      return Collections.emptySet();
   }

   /** The initial mode is written during the initialization of the partition. */
   @Override
   public boolean isReadWrittenDuringStart() {
      return true;
   }
}
