package lorlara.tresos.rte2.model.callbacks;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Base of the C callback functions the RTE provides to other modules (COM, LdCom, NvM). A
 * callback is a function block of its partition; its body is generated when it is written.
 */
public abstract class AbstractCallback extends CFunctionBlock implements ICallingContext {

   private final Partition m_partition;

   public AbstractCallback(Partition partition, CFunctionPrototype<?> functionPrototype) {
      super(functionPrototype);
      // Checked before registering with the partition, so a null partition fails here rather than
      // in addOrGetCallback.
      Assert.assertNotNull("partition", partition);
      m_partition = partition;
      // callbacks of the same name are generated once per partition
      partition.addOrGetCallback(this);
   }

   /**
    * Fills this function block with the body of the callback.
    */
   @Override
   protected abstract void generateCFunctionImplementation();

   /**
    * @return the service id reported to the Det for this callback
    */
   public abstract int getDetServiceId();

   @Override
   public Partition getPartition() {
      return m_partition;
   }

   @Override
   public IConstantProvider getConstantProvider() {
      // All callbacks share the one RTE constant provider instance.
      return RteConstantProvider.getInstance();
   }

   /**
    * Callbacks run outside of any RTE task, so the accessing partition is recorded only.
    */
   @Override
   public void sanityCheck(AbstractIPChannel ipChannel, boolean read,
                           AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionHistory) {
      // Only the partition is recorded; the channel and read flag are not checked for callbacks.
      runtimeExecutionHistory.initialized(m_partition);
   }
}
