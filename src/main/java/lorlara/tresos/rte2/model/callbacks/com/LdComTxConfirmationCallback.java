/*
 * Generates the C callback run when an LdCom send signal's transmission is confirmed. The
 * constructor names it from the fixed prefix plus the signal name and registers that name with the
 * signal's service entry. The body reports RTE_E_TRANSMIT_ACK as send feedback, but only while the
 * partition is active.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * LdComTxConfirmationCallback (Callback).
 */
public class LdComTxConfirmationCallback extends AbstractSendSignalCallback {
  private static final String NAME_PREFIX = "Rte_LdComCbkTxConfirmation_";

  public LdComTxConfirmationCallback(Partition parent, LdComSendSignal sendSignal) {
    super(parent, NAME_PREFIX + sendSignal.getName(), sendSignal);

    sendSignal.getComContainer().getSvcAsEntry().setTxConfirmation(getName());
  }

  @Override
  protected void generateCFunctionImplementation() {
    generateFeedbackImplementation(new RtePartitionIfActiveBlock(this, getPartition()),IRteErrorCodes.RTE_E_TRANSMIT_ACK);
  }
  
  @Override
  public int getDetServiceId() {
    return 167;
  }
}
