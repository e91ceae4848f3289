/*
 * Sends an LdCom signal through LdCom transmit with support for trigger transmit. For
 * non-serialized data the payload is copied into static global buffers inherited from
 * LdComSendSignal, and an atomic lock flag is stored around that copy. The lock variable exists
 * only after allocateTransmitBufferVariables has run, which the parent's allocateCallbacks does
 * for non-serialized signals; until then generateTriggerTransmitBufferLockState emits nothing.
 */
package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.callbacks.com.LdComTxConfirmationCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTxTriggerTransmitCallback;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.EnumSet;

public class LdComIfSendSignal extends LdComSendSignal {
    public LdComIfSendSignal(Partition partition, String name, LdComSignalContainer container) {
        super(partition, name, container);
    }

    /**
     * Static atomic lock flag for the global transmit buffer; null until
     * allocateTransmitBufferVariables runs, and so stays null for serialized signals.
     */
    private CVariable m_globalBufferLockState = null;

    @Override
    protected void allocateLdComCallbacks() {
        // A TxConfirmation callback is created only if some variable data instance needs
        // transmission status. A TriggerTransmit callback is created only when the container
        // requires no metadata. Neither object is kept by this class.
        if (getVariableDataInstances().stream().anyMatch(vdi -> vdi.isStatusRequired())) {
            new LdComTxConfirmationCallback(m_partition, this);
        }

        if (!this.getComContainer().isMetaDataRequired()) {
            new LdComTxTriggerTransmitCallback(m_partition, this);
        }
    }

    @Override
    public ICPrimitive generateCall(CVariable data, ICPrimitive dataLength) {
        // dataLength is not passed on; only the handle id and data reach the LdCom transmit call.
        return IntermediateModel.getInstance().getComAPI().ldComTransmit(getHandleId(), data);
    }

    @Override
    public Pair<CVariable, CBlock> generateSendDataPreparation(CBlock block, CVariable data, CPrimitiveVariable dataLength,
            CVariable metaDataVariable, CVariable statusVariable, CVariable feedbackBufferVariable) {
        // For non-serialized data the lock flag is stored as TRUE before the payload and its byte
        // size are copied into the global buffer and length. The parent then points the PduInfo at
        // those globals.
        if (!isSerialized()) {
            ICPrimitive byteArraySize = data.getSizeIndicator(data.getSizeOfExpression());
            generateTriggerTransmitBufferLockState(block, true);
            block.appendsn(getGlobalBuffer().assignValue(data.getPayload(), byteArraySize));
            block.appendsn(getGlobalBufferLength().assignValue(byteArraySize));
        }

        return super.generateSendDataPreparation(block, data, dataLength, metaDataVariable, statusVariable, feedbackBufferVariable);
    }

    @Override
    public void allocateTransmitBufferVariables(ArrayImplementationDataType dt, PrimitiveImplementationDataType lengthDt,
            ICPrimitive lengthInitVal) {
        super.allocateTransmitBufferVariables(dt, lengthDt, lengthInitVal);
        EnumSet<CVariable.Options> varOptions = EnumSet.of(CVariable.Options.STATIC);

        // Named "LdComTransmit_<name>_Locked", of the OS Atomic_t type, static, global scope and
        // initialized to FALSE, then registered with the partition like the buffers.
        m_globalBufferLockState = new CPrimitiveVariable(
                ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.Atomic_t),
                "LdComTransmit_" + getName() + "_Locked",
                CDefine.FALSE, varOptions, CScope.GLOBAL);
        getPartition().addTransformerVariable(m_globalBufferLockState);
    }

    @Override
    public void generateTriggerTransmitBufferLockState(CStatements body, boolean lockState) {
        // Emits nothing when the lock variable was never allocated.
        if (m_globalBufferLockState != null) {
            body.appendsn(OsAPI.AtomicsStore(m_globalBufferLockState, lockState ? CDefine.TRUE : CDefine.FALSE));
        }
    }

    public CVariable getGlobalBufferLockState() {
        return m_globalBufferLockState;
    }

}
