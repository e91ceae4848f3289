package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Queues the mode switch requests of a mode manager to the partition of its mode users: the
 * switch API sends the requested mode, the mode switch in the mode user partition receives it.
 */
public class ModeReceiveQueueIPChannel extends AbstractModeIPChannel {

   private final ModeReceiveQueueInstance m_modeReceiveQueue;

   /**
    * @param modeReceiveQueue the queue of the mode group for the mode user partition; it gets this
    *        channel
    * @param modeUserPartition the partition receiving the requests
    */
   public ModeReceiveQueueIPChannel(ModeReceiveQueueInstance modeReceiveQueue, Partition modeUserPartition) {
      super(modeUserPartition);
      // This must be assigned before the calls below, because getModeDeclarationGroupInstance
      // reads it.
      m_modeReceiveQueue = modeReceiveQueue;
      setName(modeReceiveQueue.getName());
      setQueued(true);
      // A configured length of 0 still gives one slot, since max(1, 0) = 1. A length of 5 stays 5.
      setQueueLength(Math.max(1L, getModeDeclarationGroupInstance().getQueueLength()));
      // The mode manager partition is the source, and the mode user partition is the destination.
      addSrcPartition(getModeDeclarationGroupInstance().getPartition());
      addDestPartition(modeUserPartition);
      // The back reference is set only after the channel is fully configured.
      modeReceiveQueue.setModeReceiveQueueIPChannel(this);
   }

   @Override
   public AbstractPModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_modeReceiveQueue.getModeDeclarationGroupInstance();
   }

   @Override
   public PrimitiveImplementationDataType getImplementationDataType() {
      return getModeDeclarationGroupInstance().getDatatype();
   }
}
