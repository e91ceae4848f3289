package lorlara.tresos.rte2.model.callbacks.nvm;

import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * The C function Rte_NvMNotifyJobFinished_&lt;component instance&gt;_&lt;block descriptor&gt; the NvM
 * calls when a job on the RAM block has finished: a successful job means the block is stored, so
 * the dirty flag of the block is cleared.
 */
public class NvMNotifyJobFinishedCallBack extends AbstractCallback {

   private static final String ARGUMENT_SERVICE_ID = "ServiceId";
   private static final String ARGUMENT_JOB_RESULT = "JobResult";

   /** NvM_RequestResultType value of a successfully finished job. */
   private static final CDefine NVM_REQ_OK = new CDefine("NVM_REQ_OK", 0L);

   private final NvRamBlock m_ramBlock;

   public NvMNotifyJobFinishedCallBack(Partition parent, NvRamBlock ramBlock) {
      // The name suffix comes from the RAM block, so each block gets its own callback.
      super(parent, CFunctionPrototype.Builder
               .create("Rte_NvMNotifyJobFinished_" + ramBlock.getMirrorCallbackNameSuffix(),
                        ImplementationDataTypes.getInstance().getStdReturnType())
               .addArgument(new Argument(ImplementationDataTypes.getInstance().getUint8(), ARGUMENT_SERVICE_ID,
                        ArgumentDirectionType.IN))
               .addArgument(new Argument(ImplementationDataTypes.getInstance().getNvMRequestResultType(),
                        ARGUMENT_JOB_RESULT, ArgumentDirectionType.IN))
               .build());
      m_ramBlock = ramBlock;
   }

   /**
    * Only while the partition of the NV block component is active, and only for a successful job,
    * the dirty flag is cleared; the service id is not evaluated. Always returns E_OK.
    */
   @Override
   protected void generateCFunctionImplementation() {
      // The status is never changed, so the function always returns E_OK.
      final CVariable status = addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status",
               IStdErrorCodes.E_OK);
      // The service id is never read; it is marked unused for every block.
      addUnusedArgument(getArguments().get(ARGUMENT_SERVICE_ID).getRawCVariable());
      final CPrimitiveVariable jobResult = (CPrimitiveVariable) getArguments().get(ARGUMENT_JOB_RESULT).getCVariable();
      final CPrimitiveVariable dirtyFlag = m_ramBlock.getDirtyFlag();
      // Without a dirty flag there is nothing to clear, and the job result is marked unused as
      // well.
      if (dirtyFlag != null) {
         // The partition checked is that of the NV block component, not the partition the callback
         // belongs to.
         final IfBlock partitionActiveBlock = ifBlock(RteAPI.checkRtePartitionActive(
                  m_ramBlock.getNvSoftwareComponentInstance().getPartition()));
         // Only NVM_REQ_OK clears the flag; any other result leaves the block marked dirty. The
         // flag is written inside a critical section.
         RteAPI.criticalSectionBlock(partitionActiveBlock.ifBlock(jobResult.isEqualTo(NVM_REQ_OK)))
                  .appendsn(dirtyFlag.assignValue(CDefine.FALSE));
      } else {
         addUnusedArgument(jobResult);
      }
      setReturn(status);
   }

   @Override
   public int getDetServiceId() {
      return 0x9d;
   }
}
