package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base of the IP channels carrying a provided mode group to one mode user partition: written by
 * the executables calling the switch API, read by the mode switch of the mode user partition, and
 * both during the initialization of the partition.
 */
public abstract class AbstractModeIPChannel extends AbstractSingleIpChannel {

   private final Partition m_modeUserPartition;

   protected AbstractModeIPChannel(Partition modeUserPartition) {
      m_modeUserPartition = modeUserPartition;
   }

   public abstract AbstractPModeDeclarationGroupInstance getModeDeclarationGroupInstance();

   public Partition getModeUserPartition() {
      return m_modeUserPartition;
   }

   /** The mode users read through their mode API or mode switch; no executable is recorded here. */
   @Override
   public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
      return Collections.emptySet();
   }

   /** The task of the mode switch event of the mode user partition reads the channel. */
   @Override
   protected Set<OsTask> getConsumerDirectTasks(long coreId) {
      final AbstractPModeDeclarationGroupInstance pmdgi = getModeDeclarationGroupInstance();
      // Only the core of the mode user partition has a consumer task, and only if a mode switch
      // event is defined for that partition.
      if (m_modeUserPartition.getCoreId() == coreId && pmdgi.isModeSwitchEventDefined(m_modeUserPartition)) {
         final OsTask task = pmdgi.getModeSwitchEventGroup(m_modeUserPartition).getOneOsTask();
         // If no task is mapped to the event group, no direct consumer is reported.
         if (task != null) {
            return Collections.singleton(task);
         }
      }
      return Collections.emptySet();
   }

   /** The executables calling the switch API on this core write the channel. */
   @Override
   public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
      // Only executables whose partition is on the requested core count as producers.
      return getModeDeclarationGroupInstance().getSwitchAPIFunction().getExecutables().stream()
            .filter(e -> e.getParent().getPartition().getCoreId() == coreId)
            .collect(Collectors.toCollection(LinkedHashSet::new));
   }

   @Override
   protected Set<OsTask> getProducerDirectTasks(long coreId) {
      // Writes come only from executables; no task and no external partition is a producer.
      return Collections.emptySet();
   }

   @Override
   protected Set<Partition> getProducerExternalPartitions(long coreId) {
      return Collections.emptySet();
   }

   /** The channel is initialized (queue emptied, initial mode written) during the start of the partition. */
   @Override
   public boolean isReadWrittenDuringStart() {
      return true;
   }
}
