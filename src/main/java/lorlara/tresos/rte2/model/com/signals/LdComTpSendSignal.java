package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.callbacks.com.LdComCopyTxDataCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTpSendReceiveSignal;
import lorlara.tresos.rte2.model.callbacks.com.LdComTpTxConfirmationCallback;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.EnumSet;

/**
 * Send side of an LdCom signal carried over a transport protocol. The data to send is staged in
 * the TP callback buffer, from which EcuC copies it when LdCom requests it.
 */
public class LdComTpSendSignal extends LdComSendSignal implements LdComTpSendReceiveSignal.ILdComTpSendReceiveSignal {

    private static final String CONTROL_INFO_TYPE_NAME = "EcuC_TxControlInfoType";

    /** Null until the callbacks are allocated. */
    public LdComTpSendReceiveSignal sendReceiveSignal;

    /** Length of the data staged in the callback buffer; null until the callbacks are allocated. */
    private CPrimitiveVariable m_cbkBufferLength = null;

    public LdComTpSendSignal(Partition partition, String name, LdComSignalContainer container) {
        super(partition, name, container);
    }

    /**
     * The callback buffer has the type of the transmit buffer, or of the largest serialized data.
     */
    @Override
    protected void allocateLdComCallbacks() {
        // A serialized signal needs room for its largest serialized form; otherwise the transmit
        // buffer type is reused.
        ArrayImplementationDataType bufferDT = isSerialized()
                ? getRawDataTypeLargest()
                : getGlobalBuffer().getDataType();
        // The send/receive signal must exist before the control info and the callbacks below.
        sendReceiveSignal = LdComTpSendReceiveSignal.newInstance(m_partition, getName(), CONTROL_INFO_TYPE_NAME, bufferDT, this);
        // The control info variable is added to the partition once per TP send signal.
        m_partition.addLdComTpTxCbkControlInfoVariable(sendReceiveSignal.getCbkControlInfo());
        // A static global, one per signal, that holds the staged length until EcuC requests the
        // data.
        m_cbkBufferLength = new CPrimitiveVariable(ImplementationDataTypes.getInstance().getPduLengthType(),
                "LdComTpTransmitLength_" + getName(), null, EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
        // Adding the variable to the partition puts it in the partition's transformer variables.
        getPartition().addTransformerVariable(m_cbkBufferLength);

        // Both callbacks are created only after the buffer and its length exist.
        new LdComCopyTxDataCallback(m_partition, this);
        new LdComTpTxConfirmationCallback(m_partition, this);
    }

    @Override
    public ICPrimitive generateCall(CVariable data, ICPrimitive dataLength) {
        return IntermediateModel.getInstance().getComAPI().ldComTransmit(getHandleId(), data);
    }

    /**
     * Copies the data into the callback buffer and returns a PduInfo announcing it.
     */
    @Override
    public Pair<CVariable, CBlock> generateSendDataPreparation(CBlock block, CVariable data, CPrimitiveVariable dataLength,
            CVariable metaDataVariable, CVariable statusVariable, CVariable feedbackBufferVariable) {
        // Serialized data comes with its length; other data has its length taken from its size
        // indicator.
        ICPrimitive length = isSerialized() ? dataLength : data.getSizeIndicator(data.getSizeOfExpression());
        // Relies on allocateLdComCallbacks having run; before that the signal and length variable
        // are null and generation fails.
        block.appendsn(sendReceiveSignal.getCbkBuffer().assignValue(isSerialized() ? data : data.getPayload(), length));
        // The length is stored so that a later SduLength assignment uses the same value as this
        // copy.
        block.appendsn(m_cbkBufferLength.assignValue(length));
        // The PduInfo is built after the copy, so it describes the staged data.
        ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfo = sendReceiveSignal.generateCbkBufferPduInfo(block);
        // Meta data is set on the new PduInfo only when the container requires it.
        if (getComContainer().isMetaDataRequired()) {
            block.appendsn(IntermediateModel.getInstance().getEcuCAPI().ecuCSetMetaData(getComContainer().getEcucHandleId(),
                    pduInfo, metaDataVariable));
        }
        return new Pair<CVariable, CBlock>(pduInfo, block);
    }

    /**
     * The callback buffer holds the staged data, so its length is the staged length.
     */
    @Override
    public void generateCbkBufferPduInfoSduLengthAssignment(ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfo,
            CStatements statements) {
        // Uses the length stored by generateSendDataPreparation.
        statements.appendsn(pduInfo.getSduLength().assignValue(m_cbkBufferLength));
    }
}
