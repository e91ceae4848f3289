package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilterAlgorithm;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * The update flag of one receiver whose data comes through a {@link VariableDataIPChannel}: the
 * writers of the data channel set it to TRUE, the receiver's read clears it and its IsUpdated API
 * reads it. It starts with FALSE. The flag carries no data of the element, so no data filter
 * applies to its writes (its filter is NEVER).
 */
public class IsUpdatedIPChannel extends VariableDataIPChannel {

   /**
    * This one instance is shared by all flags, since no flag ever filters its writes.
    */
   private static final DataFilter NEVER = new DataFilter(DataFilterAlgorithm.NEVER);

   @XmlElement(name = "destRVariableDataInstanceRef")
   @XmlIDREF
   private RVariableDataInstance m_destRVariableDataInstance;

   @XmlElement(name = "variableDataIpChannelRef")
   @XmlIDREF
   private VariableDataIPChannel m_variableDataIPChannel;

   public IsUpdatedIPChannel(String name) {
      // The type is always boolean, whatever the data type of the data channel is.
      super(ImplementationDataTypes.getInstance().getBoolean());
      setName(name);
      setQueued(false);
      setInitValue(CDefine.FALSE);
   }

   public RVariableDataInstance getDestRVariableDataInstance() {
      return m_destRVariableDataInstance;
   }

   /**
    * Sets the receiver of the flag, which then knows this channel as its update flag.
    */
   public void setDestRVariableDataInstance(RVariableDataInstance rvdi) {
      m_destRVariableDataInstance = rvdi;
      // The link is made in both directions, so the receiver must be set through this method.
      rvdi.setMappedIsUpdatedIPChannel(this);
   }

   /**
    * Sets the channel carrying the data; its writes set this flag.
    */
   public void setVariableDataIPChannel(VariableDataIPChannel variableDataIPChannel) {
      m_variableDataIPChannel = variableDataIPChannel;
      // The data channel learns of this flag, so its writes also set it.
      variableDataIPChannel.addIsUpdatedIPChannel(this);
   }

   @Override
   public DataFilter getDataFilter() {
      return NEVER;
   }

   /** The receiver's read (which clears the flag) and its IsUpdated API read the flag. */
   @Override
   public Collection<AbstractExecutableInstance> getConsumerExecutables(long coreId) {
      final Set<AbstractExecutableInstance> consumers = new LinkedHashSet<>();
      // Before a receiver is set, or on any other core, the result is empty.
      if (m_destRVariableDataInstance != null
            && m_destRVariableDataInstance.getPortInstance().getParent().getPartition().getCoreId() == coreId) {
         // The receiver's reads are consumers because they read the flag before clearing it.
         consumers.addAll(m_destRVariableDataInstance.getReadReceiveExecutables());
         if (m_destRVariableDataInstance.getIsUpdatedApi() != null) {
            consumers.addAll(m_destRVariableDataInstance.getIsUpdatedApi().getExecutables());
         }
      }
      return consumers;
   }

   /** The writers of the data channel and the clearing read of the receiver write the flag. */
   @Override
   public Collection<AbstractExecutableInstance> getProducerExecutables(long coreId) {
      final Set<AbstractExecutableInstance> producers = new LinkedHashSet<>();
      if (m_variableDataIPChannel != null) {
         // The data channel's producers are taken for the same core, since their writes set the
         // flag.
         producers.addAll(m_variableDataIPChannel.getProducerExecutables(coreId));
      }
      if (m_destRVariableDataInstance != null
            && m_destRVariableDataInstance.getPortInstance().getParent().getPartition().getCoreId() == coreId) {
         // The receiver's reads are producers as well, because they clear the flag.
         producers.addAll(m_destRVariableDataInstance.getReadReceiveExecutables());
      }
      return producers;
   }

   @Override
   public boolean isAtomicAccessAssured() {
      // Atomicity depends only on the boolean type.
      return getImplementationDataType().isAtomicAccess();
   }

   /** Like its data channel, the flag is only reset when a partition restarts. */
   @Override
   public boolean isReadWrittenDuringStart() {
      return false;
   }
}
