/*
 * Base for LdCom send signals. allocateCallbacks first checks the data types. For non-serialized
 * signals it then allocates a static global buffer and length sized to the largest payload, and
 * last the subclass callbacks. generateSendDataPreparation declares a local PduInfo and points it
 * at the transformer output or at those globals. It adds EcuC metadata when required and returns
 * the PduInfo with the block for the transmit call.
 */
package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignal;

import java.util.EnumSet;
import java.util.List;

public abstract class LdComSendSignal extends SendSignal {

    protected LdComSendSignal(Partition partition, String name, LdComSignalContainer comContainer) {
        super(partition, null, name, comContainer);
    }

    protected abstract void allocateLdComCallbacks();

    @Override
    public LdComSignalContainer getComContainer() {
        return (LdComSignalContainer) super.getComContainer();
    }

    /**
     * Both stay null until allocateTransmitBufferVariables runs, which allocateCallbacks does only
     * for non-serialized signals.
     */
    private CArray m_globalBuffer = null;
    private CPrimitiveVariable m_globalBufferLength = null;

    public CArray getGlobalBuffer() {
        return m_globalBuffer;
    }

    public CPrimitiveVariable getGlobalBufferLength() {
        return m_globalBufferLength;
    }

    @Override
    public void allocateSvcAsRequestOperation(List<ComSignal.SignalEntry> signalEntries, APIOperationStatus status) {
        // NoOp for LdCom Signals
    }

    @Override
    public TraceHookFunction getTraceHookFunction() {
        // NoOp for LdCom Signals
        return null;
    }

    @Override
    public Pair<CVariable, CBlock> generateSendDataPreparation(CBlock block, CVariable data, CPrimitiveVariable dataLength,
            CVariable metaDataVariable, CVariable statusVariable, CVariable feedbackBufferVariable) {
        // Declares a local "pduInfo" of PduInfoType in the given block; the cast relies on that
        // type's createCVariable returning a PduInfoInstance.
        ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfo = (ImplementationDataTypes.PduInfoType.PduInfoInstance) block.addLocalVariable(
                ImplementationDataTypes.getInstance().getPduInfoType().createCVariable("pduInfo", null, CScope.LOCAL));

        // Serialized data points at the transformer buffer, with the SDU length taken from the
        // transformer length. Otherwise the globals are used, which the subclass must already have
        // filled.
        if (isSerialized()) {
            block.appendsn(pduInfo.getSduDataPtr().assignValue(data));
            block.appendsn(XfrmUtils.generateTransformerBufferLengthAssignmentToSduLength(dataLength, pduInfo.getSduLength()));
        } else {
            block.appendsn(pduInfo.getSduDataPtr().assignValue(getGlobalBuffer()));
            block.appendsn(pduInfo.getSduLength().assignValue(getGlobalBufferLength()));
        }

        // Metadata is attached through the EcuC API using the container's EcuC handle id and the
        // passed metadata variable.
        if (getComContainer().isMetaDataRequired()) {
            block.appendsn(IntermediateModel.getInstance().getEcuCAPI().ecuCSetMetaData(getComContainer().getEcucHandleId(),
                    pduInfo, metaDataVariable));
        }

        return new Pair<CVariable, CBlock>(pduInfo, block);
    }

    @Override
    public void allocateCallbacks() {
        if (LdComSignalContainer.verifySignalDataTypes(this)) {
            // The buffer is the largest payload type by size among all variable data instances,
            // cast to an array type. With no instances, get() throws NoSuchElementException.
            // Example: payloads of 8 and 16 bytes give a 16-byte buffer whose length variable
            // starts at 16.
            if (!isSerialized()) {
                // Select largest byte array
                ArrayImplementationDataType largestByteArray = (ArrayImplementationDataType) getVariableDataInstances().stream()
                        .map(vdi -> vdi.getDataTypesOfOuterPort().getDataType().getPayloadDataType())
                        .max((dt1, dt2) -> Integer.compare(dt1.getSizeOf(), dt2.getSizeOf())).get();

                // Size of array should correspond to the length of the byte array
                int arraySize = largestByteArray.getSizeOf();

                allocateTransmitBufferVariables(largestByteArray, getComContainer().getDynamicLengthDataType(),
                        CPrimitiveValue.unsignedValue(arraySize));
            }

            // Subclass callbacks are allocated after the buffers, so any state they set up can
            // rely on the globals existing.
            allocateLdComCallbacks();
        }
    }

    public void allocateTransmitBufferVariables(final ArrayImplementationDataType dt,
            final PrimitiveImplementationDataType lengthDt, final ICPrimitive lengthInitVal) {
        EnumSet<CVariable.Options> varOptions = EnumSet.of(CVariable.Options.STATIC);

        // Creates "LdComTransmit_<name>" (no initial value) and "LdComTransmitLength_<name>" as
        // static globals and registers both with the partition's transformer variables.
        m_globalBuffer = new CArray(dt, "LdComTransmit_" + getName(), null, varOptions, CScope.GLOBAL);
        m_globalBufferLength = new CPrimitiveVariable(lengthDt, "LdComTransmitLength_" + getName(), lengthInitVal, varOptions,
                CScope.GLOBAL);

        getPartition().addTransformerVariable(m_globalBuffer);
        getPartition().addTransformerVariable(m_globalBufferLength);
    }
}
