package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * The transmission status of a sender whose signals are sent on other partitions: the sender
 * partition resets it to RTE_E_NO_DATA on each write and reads it in its feedback APIs, the COM
 * notifications on the signal partitions read it and store the acknowledgement or error. Both
 * sides therefore write and read it. It starts with RTE_E_NO_DATA.
 */
public class FeedbackIPChannel extends AbstractSingleIpChannel {

   @XmlElement(name = "variableDataInstanceRef")
   @XmlIDREF
   private final PVariableDataInstance m_pvdi;

   /**
    * Registers the channel at the sender.
    */
   public FeedbackIPChannel(SwcPPortInstance providePort, PVariableDataInstance pvdi) {
      // The field is set first because getAccessingPartitions reads it while the constructor is
      // still running.
      m_pvdi = pvdi;
      setName(VariableDataIPChannel.createName(pvdi, "_Feedback"));
      setQueued(false);
      setInitValue(IRteErrorCodes.RTE_E_NO_DATA);
      // Every accessing partition both writes and reads the status, so each one is added as both
      // source and destination.
      for (final Partition partition : getAccessingPartitions(providePort.getParent().getPartition())) {
         addSrcPartition(partition);
         addDestPartition(partition);
      }
      // The sender is registered last, once the name, init value and partitions are set. The
      // feedback API then reads through this channel rather than through a buffer.
      pvdi.setMappedFeedbackIPChannel(this);
   }

   /** The partition of the sender and the partitions of its signals and signal groups. */
   private Set<Partition> getAccessingPartitions(Partition senderPartition) {
      // The sender partition comes first. The LinkedHashSet drops repeated partitions and keeps
      // the order in which they were first seen. For example, two signals on partition B plus a
      // signal group on B give the set {sender, B}.
      return Stream.concat(Stream.of(senderPartition),
            Stream.concat(m_pvdi.getInterPartitionSendSignals().stream().map(s -> s.getPartition()),
                  m_pvdi.getInterPartitionSendSignalGroupMappings().stream().map(m -> m.getSignalGroup().getPartition())))
            .collect(Collectors.toCollection(LinkedHashSet::new));
   }

   public PVariableDataInstance getVariableDataInstance() {
      return m_pvdi;
   }

   @Override
   public PrimitiveImplementationDataType getImplementationDataType() {
      return ImplementationDataTypes.getInstance().getStdReturnType();
   }

   /** The feedback API of the sender reads the status. */
   @Override
   public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
      // If the sender has no feedback API, nobody reads the status. Only the core of the sender's
      // partition has consumers.
      if (m_pvdi.getFeedbackAPI() == null || m_pvdi.getPortInstance().getParent().getPartition().getCoreId() != coreId) {
         return Collections.emptySet();
      }
      return m_pvdi.getFeedbackAPI().getExecutables();
   }

   @Override
   protected Set<OsTask> getConsumerDirectTasks(long coreId) {
      return Collections.emptySet();
   }

   /** The writers of the sender reset the status. */
   @Override
   public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
      // Only the core of the sender's partition resets the status.
      if (m_pvdi.getPortInstance().getParent().getPartition().getCoreId() != coreId) {
         return Collections.emptySet();
      }
      return m_pvdi.getSendWriteExecutables();
   }

   @Override
   protected Set<OsTask> getProducerDirectTasks(long coreId) {
      return Collections.emptySet();
   }

   /** The COM notifications of the signal partitions on this core store the status. */
   @Override
   protected Set<Partition> getProducerExternalPartitions(long coreId) {
      final Partition senderPartition = m_pvdi.getPortInstance().getParent().getPartition();
      // The sender partition is left out because its writes are already counted as producer
      // executables.
      return getAccessingPartitions(senderPartition).stream()
            .filter(p -> p != senderPartition && p.getCoreId() == coreId)
            .collect(Collectors.toCollection(LinkedHashSet::new));
   }

   @Override
   public boolean isReadWrittenDuringStart() {
      return false;
   }
}
