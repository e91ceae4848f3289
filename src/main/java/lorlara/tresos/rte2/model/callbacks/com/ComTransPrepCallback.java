/*
 * Generates the Com transmit-preparation callback for one Com main function, named
 * Rte_COMCbkTxPrep_ followed by that main function's name. A ComTxPreparationHandler builds the
 * body. The main function is looked up in the partition once, in the constructor, and generation,
 * the sanity check and the start hook all reuse it.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ComTxPreparationHandler;
import lorlara.tresos.rte2.model.com.mainfunctions.AbstractComMainFunction;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class ComTransPrepCallback extends AbstractComCallback {
  private final AbstractComMainFunction comMainFunctionTx;

  public ComTransPrepCallback(final Partition parent, final String mainFunctionName) {
    super(parent, CFunctionPrototype.Builder.create("Rte_COMCbkTxPrep_" + mainFunctionName).build());
    // Looked up after super(), which sets the partition that getPartition() returns.
    comMainFunctionTx = getPartition().getComMainFunction(mainFunctionName);
  }

  public AbstractComMainFunction getComMainFunction() {
    return comMainFunctionTx;
  }

  @Override
  protected void generateCFunctionImplementation() {
    final ComTxPreparationHandler comPrep = new ComTxPreparationHandler(this, comMainFunctionTx.getMainFunctionName());
    
    // Signal handling and signal-group handling are each emitted only when the handler reports
    // matching channels; with neither, the body stays empty.
    if (comPrep.hasVdIPChnsForSendSigs()) {
      comPrep.generateSigsHandling(this);
    }
    
    if (comPrep.hasVdIPChnsForSendSigGrps()) {
      comPrep.generateSigGrpsHandling(this);
    }
  }

  /**
   * Registers the tasks of the Com main function as consumer tasks.
   * @param ipChannel
   * @param read                     ipChannel read port
   * @param runtimeExecutionHistory  collector
   */
  @Override
  public void sanityCheck(final AbstractIPChannel ipChannel, final boolean read,
      final AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionHistory) {
    runtimeExecutionHistory.addConsumerTasks(getComMainFunction().getMainFunctionTasks());
  }
  
  @Override
  public ICVoid getFunctionHookStart() {
    // Builds a HOOK-type prototype named Rte_ComHookTPrep_ plus the main function name on each
    // call and returns a call expression to it.
    return CFunctionPrototype.Builder.create("Rte_ComHookTPrep_" 
        + comMainFunctionTx.getMainFunctionName()).setType(CFunctionPrototype.FunctionType.HOOK).build().call();
  }	  

  @Override
  public int getDetServiceId() {
    return 0xA8;
  }
}
