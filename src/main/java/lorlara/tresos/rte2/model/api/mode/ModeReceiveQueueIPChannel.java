package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlElement;

/**
 * Queues the mode switch requests of a mode manager to the partition of its mode users: the
 * switch API sends the requested mode, the mode switch in the mode user partition receives it.
 */
public class ModeReceiveQueueIPChannel extends AbstractSingleIpChannel {

   @XmlElement(name = "modeReceiveQueueRef")
   @XmlIDREF
   private final ModeReceiveQueueInstance m_modeReceiveQueue;

   private final Partition m_modeUserPartition;

   /**
    * @param modeReceiveQueue the queue of the mode group for the mode user partition; it gets this
    *        channel
    * @param modeUserPartition the partition receiving the requests
    */
   public ModeReceiveQueueIPChannel(ModeReceiveQueueInstance modeReceiveQueue, Partition modeUserPartition) {
      m_modeReceiveQueue = modeReceiveQueue;
      m_modeUserPartition = modeUserPartition;
      setName(modeReceiveQueue.getName());
      setQueued(true);
      setQueueLength(Math.max(1L, getModeDeclarationGroupInstance().getQueueLength()));
      addSrcPartition(getModeDeclarationGroupInstance().getPartition());
      addDestPartition(modeUserPartition);
      modeReceiveQueue.setModeReceiveQueueIPChannel(this);
   }

   private AbstractPModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_modeReceiveQueue.getModeDeclarationGroupInstance();
   }

   public ModeReceiveQueueInstance getModeReceiveQueue() {
      return m_modeReceiveQueue;
   }

   public Partition getModeUserPartition() {
      return m_modeUserPartition;
   }

   @Override
   public PrimitiveImplementationDataType getImplementationDataType() {
      return getModeDeclarationGroupInstance().getDatatype();
   }

   /** The requests are received by the task of the mode switch event of the mode user partition. */
   @Override
   public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
      return Collections.emptySet();
   }

   @Override
   protected Set<OsTask> getConsumerDirectTasks(long coreId) {
      final AbstractPModeDeclarationGroupInstance pmdgi = getModeDeclarationGroupInstance();
      if (m_modeUserPartition.getCoreId() == coreId && pmdgi.isModeSwitchEventDefined(m_modeUserPartition)) {
         final OsTask task = pmdgi.getModeSwitchEventGroup(m_modeUserPartition).getOneOsTask();
         if (task != null) {
            return Collections.singleton(task);
         }
      }
      return Collections.emptySet();
   }

   /** The requests are sent by the executables calling the switch API on this core. */
   @Override
   public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
      return getModeDeclarationGroupInstance().getSwitchAPIFunction().getExecutables().stream()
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

   /** The queue is emptied during the initialization of the partition. */
   @Override
   public boolean isReadWrittenDuringStart() {
      return true;
   }
}
