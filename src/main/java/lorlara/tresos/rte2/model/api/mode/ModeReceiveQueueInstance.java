package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.preprocessor.ShortenedName;
import lorlara.tresos.rte2.model.datatypes.internal.AbstractQueueInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * The queue of mode switch requests of a provided mode group for one mode user partition, held in
 * the partition of the mode manager. The switch API enqueues, the mode switch dequeues; for
 * another mode user partition the requests go through a {@link ModeReceiveQueueIPChannel}.
 */
public class ModeReceiveQueueInstance extends AbstractQueueInstance {

   private final Partition m_partition;
   private final AbstractPModeDeclarationGroupInstance m_pmdgi;
   private final Partition m_modeUserPartition;
   /**
    * This is assigned only by the ModeReceiveQueueIPChannel constructor and is null otherwise.
    */
   private ModeReceiveQueueIPChannel m_modeReceiveQueueIPChannel;

   /**
    * Registers the queue at the mode group for the mode user partition.
    */
   public ModeReceiveQueueInstance(Partition partition, ModeReceiveQueueType type, ShortenedName name,
                                   AbstractPModeDeclarationGroupInstance pmdgi, Partition modeUserPartition) {
      // The shortened name is used in the C code. The original name is kept as the comment of the
      // variable.
      super(type, name.getShortenedName(), type.getZeroInitializationValue(), null, CScope.GLOBAL);
      setComment(name.getOriginalName());
      m_partition = partition;
      m_pmdgi = pmdgi;
      m_modeUserPartition = modeUserPartition;
      // The queue registers at the group on construction, keyed by the mode user partition.
      pmdgi.addModeReceiveQueue(modeUserPartition, this);
   }

   /** @return the partition holding the queue */
   public Partition getPartition() {
      return m_partition;
   }

   public AbstractPModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_pmdgi;
   }

   public Partition getModeUserPartition() {
      return m_modeUserPartition;
   }

   /** @return the channel to the mode user partition, or null within the partition */
   public ModeReceiveQueueIPChannel getModeReceiveQueueIPChannel() {
      return m_modeReceiveQueueIPChannel;
   }

   void setModeReceiveQueueIPChannel(ModeReceiveQueueIPChannel modeReceiveQueueIPChannel) {
      m_modeReceiveQueueIPChannel = modeReceiveQueueIPChannel;
   }

   /**
    * Enqueues the requested mode; a full queue sets the status (if given) to the limit code.
    */
   public void generateEnqueue(CStatements output, ICValue mode, CPrimitiveVariable status,
                               IConstantProvider constantProvider) {
      // Note that the delegate takes status before the mode, in the reverse order of this method.
      qag.generateEnqueue(output, status, constantProvider, mode);
   }
}
