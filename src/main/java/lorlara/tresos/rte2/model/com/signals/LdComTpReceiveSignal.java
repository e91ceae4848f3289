/*
 * Allocates the transport-protocol (LdCom TP) reception callbacks for a received signal by
 * overriding the per-kind allocation hooks of its superclass. Each hook (sender/receiver data,
 * call signal, result signal, trigger) first picks a buffer data type and passes it to
 * allocateCommonCallbacks. That method creates the shared LdComTpSendReceiveSignal, registers its
 * control info variable and adds the start-of-reception and copy-rx-data callbacks. The hook then
 * adds an LdComTpRxIndicationCallback with its own implementation. The sendReceiveSignal field is
 * set only there, so generateCbkBufferPduInfoSduLengthAssignment depends on one of the hooks
 * having run first.
 */
package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.callbacks.com.CallSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.LdComCopyRxDataCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComStartOfReceptionCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTpRxIndicationCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTpSendReceiveSignal;
import lorlara.tresos.rte2.model.callbacks.com.ResultSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.SRTpRxIndicationCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.TriggerTpRxIndicationCallbackImpl;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComTpReceiveSignal
        extends LdComReceiveSignal
        implements LdComTpSendReceiveSignal.ILdComTpSendReceiveSignal {

    /**
     * Type name handed to LdComTpSendReceiveSignal.newInstance as the control info type of the
     * callback.
     */
    private static final String CONTROL_INFO_TYPE_NAME = "EcuC_RxControlInfoType";

    /**
     * Set only by allocateCommonCallbacks and null before any allocation hook runs.
     */
    public LdComTpSendReceiveSignal sendReceiveSignal;

    public LdComTpReceiveSignal(Partition partition, String name, LdComSignalContainer container) {
        super(partition, name, container);
    }

    /**
     * The send/receive object must be created first, because its callback control info is read
     * right after and registered in the partition before the two shared callbacks are added.
     */
    private void allocateCommonCallbacks(ArrayImplementationDataType bufferDT) {

        this.sendReceiveSignal = LdComTpSendReceiveSignal.newInstance(
                this.m_partition,
                getName(),
                CONTROL_INFO_TYPE_NAME,
                bufferDT,
                this);

        this.m_partition.addLdComTpRxCbkControlInfoVariable(sendReceiveSignal.getCbkControlInfo());

        this.m_partition.addOrGetCallback(new LdComStartOfReceptionCallback(
                this.m_partition,
                this));
        this.m_partition.addOrGetCallback(new LdComCopyRxDataCallback(
                this.m_partition,
                this));
    }

    private void allocateCommonCallbacksForCS(CSDeserializer deserializer) {
        // For call and result signals the callback buffer takes the data type of the buffer
        // variable of the deserializer's COM interfacing transformer.
        ArrayImplementationDataType bufferDT = deserializer.getComInterfacingTransformer().getBuffer().getBufferVar().getDataType();

        allocateCommonCallbacks(bufferDT);
    }

    @Override
    protected void allocateReceptionCallbacks() {

        ArrayImplementationDataType tpCbkBufferDT = null;

        // the smallest candidate data type determines the callback buffer
        if (this.isSerialized()) {
            // Serialized case: candidates are the raw data types of the inverse transformer chain
            // functions, e.g. sizes 16 and 8 give the 8-byte type; get() throws
            // NoSuchElementException when there are none.
            tpCbkBufferDT = this.getInvSRXfrmChainFuncs().stream()
                    .map(d -> d.getRawDataType())
                    .min((dt1, dt2) -> Integer.compare(dt1.getSizeOf(), dt2.getSizeOf()))
                    .get();
        }
        else {
            // Unserialized case: candidates are the payload data types of each instance's outer
            // port, cast to an array type, so a non-array payload throws ClassCastException and an
            // empty instance set makes get() throw.
            tpCbkBufferDT = (ArrayImplementationDataType) this.getVariableDataInstances().stream()
                    .map(vdi-> vdi.getDataTypesOfOuterPort().getDataType().getPayloadDataType())
                    .min((dt1, dt2) -> Integer.compare(dt1.getSizeOf(), dt2.getSizeOf()))
                    .get();
        }
        allocateCommonCallbacks(tpCbkBufferDT);

        this.m_partition.addOrGetCallback(new LdComTpRxIndicationCallback(
                this.m_partition,
                this,
                new SRTpRxIndicationCallbackImpl()));
    }

    @Override
    protected void allocateCallSignalCallback() {

        CSDeserializer cs = this.getPOperationInstance().getCallSignalDeserializer(this);
        allocateCommonCallbacksForCS(cs);

        this.m_partition.addOrGetCallback(new LdComTpRxIndicationCallback(
                this.m_partition,
                this,
                new CallSignalReceptionCallbackImpl()));
    }

    @Override
    protected void allocateResultSignalCallback() {

        // Only the first result operation instance in iteration order supplies the deserializer;
        // next() throws NoSuchElementException when the set is empty.
        ROperationInstance roi = this.getROperationInstances().iterator().next();
        CSDeserializer rs = roi.getResultSignalDeserializer();
        allocateCommonCallbacksForCS(rs);

        this.m_partition.addOrGetCallback(new LdComTpRxIndicationCallback(
                this.m_partition,
                this,
                new ResultSignalReceptionCallbackImpl()));
    }

    @Override
    protected void allocateTriggerCallback() {

        // The trigger buffer uses the raw data type of the chain function returned for a null
        // argument.
        InvSRXfrmChainFunc isr = this.getInvSRXfrmChainFunc(null);
        allocateCommonCallbacks(isr.getRawDataType());

        this.m_partition.addOrGetCallback(new LdComTpRxIndicationCallback(
                this.m_partition,
                this,
                new TriggerTpRxIndicationCallbackImpl()));
    }

    @Override
    public void generateCbkBufferPduInfoSduLengthAssignment(
            ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfo,
            CStatements statements) {

        // The PDU's SduLength becomes the size-of expression of the callback buffer, so
        // sendReceiveSignal must already be allocated or this throws NullPointerException.
        statements.appendsn(pduInfo.getSduLength().assignValue(sendReceiveSignal.getCbkBuffer().getSizeOfExpression()));
    }
}
