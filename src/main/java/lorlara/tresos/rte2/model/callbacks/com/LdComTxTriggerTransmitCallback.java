/*
 * Generates the C trigger-transmit callback for an LdCom send signal, which hands the signal's
 * buffered data to the caller through SduInfoPtr. The constructor builds the prototype (a standard
 * return type and one INOUT PduInfo argument named SduInfoPtr), registers the callback name with
 * the signal's service entry, and keeps the signal. The body emitted by
 * generateCFunctionImplementation copies the signal's global buffer under a critical section, and
 * only when the partition is active and the buffer is not locked. It returns E_OK only in that
 * case.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComIfSendSignal;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * LdComTxTriggerTransmitCallback (Callback).
 */
public class LdComTxTriggerTransmitCallback extends AbstractComCallback {

  @XmlElement(name = "sendSignalRef")
  @XmlIDREF
  private final LdComIfSendSignal m_sendSignal;
  private final PrimitiveImplementationDataType m_returnType;

  private static final String RET_VAL_NAME = "retVal";
  private static final String NAME_PREFIX = "Rte_LdComCbkTriggerTransmit_";

  public LdComTxTriggerTransmitCallback(Partition parent, LdComIfSendSignal ldComSendSignal) {
    super(parent, CFunctionPrototype.Builder.create(NAME_PREFIX + ldComSendSignal.getName(), ImplementationDataTypes.getInstance().getStdReturnType())
        .setArguments(createArguments()).build());

    // update SVC
    ldComSendSignal.getComContainer().getSvcAsEntry().setTxTriggerTransmit(getName());

    m_returnType = ImplementationDataTypes.getInstance().getStdReturnType();
    m_sendSignal = ldComSendSignal;
  }

  /**
   * Static because it is called inside the super(...) argument list, before any instance state
   * exists; the name SduInfoPtr is looked up again in the body.
   */
  private static Arguments createArguments() {
    Argument argument1 = new Argument(
        ImplementationDataTypes.getInstance().getPduInfoType(),
        "SduInfoPtr",
        ArgumentDirectionType.INOUT);
    return new Arguments(argument1);
  }

  @Override
  protected void generateCFunctionImplementation() {
    // Starts as E_NOT_OK, so every path that skips the nested blocks (partition inactive or buffer
    // locked) returns E_NOT_OK.
    CVariable retVal = addLocalVariable(m_returnType, RET_VAL_NAME, IStdErrorCodes.E_NOT_OK);

    // NOT OK / NOT INITIALIZED case
    IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, getPartition());

    CStatements criticalSectionBlock = RteAPI.criticalSectionBlock(partitionActiveBlock);

    ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfoInstance = (ImplementationDataTypes.PduInfoType.PduInfoInstance) getArguments().get("SduInfoPtr").getCVariable();
    CArray sduData = pduInfoInstance.getSduDataPtr().asCArray();

    // The block is replaced by the inner if, so the length, copy and E_OK steps below are emitted
    // only while the atomically loaded lock state is false.
    criticalSectionBlock = criticalSectionBlock.ifBlock(
      OsAPI.AtomicsLoad(m_sendSignal.getGlobalBufferLockState()).logicalNot());

    // set BufferLength from SduLength
    criticalSectionBlock.appendsn(XfrmUtils.generateTransformerBufferLengthAssignmentToSduLength(m_sendSignal.getGlobalBufferLength(), pduInfoInstance.getSduLength()));

    // copy data
    criticalSectionBlock.appendsn(sduData.assignValue(m_sendSignal.getGlobalBuffer(), pduInfoInstance.getSduLength()));

    criticalSectionBlock.appendsn(retVal.assignValue(IStdErrorCodes.E_OK));

    setReturn(retVal);
  }
  
  @Override
  public int getDetServiceId() {
    return 166;
  }
}
