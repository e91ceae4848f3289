package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.Endianness;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.signals.LdComIfReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.LdComIfSendSignal;
import lorlara.tresos.rte2.model.com.signals.LdComTpReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.LdComTpSendSignal;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import eb.tresos.ldcom.svcneeds.LdComPdu;

/**
 * Signal information for signals belonging to Ldcom Pdus
 */
public class LdComSignalContainer extends SignalContainer
{
    /**
     * Any apiType other than this value is treated as LDCOM_TP by the signal factories.
     */
    private static final String API_TYPE_IF = "LDCOM_IF";

    /** Indicate if the interface is using LdcomIf or LdcomTp API */
    private final String apiType;

    /** Service needs entry for this signal's PDU */
    private final LdComPdu.PduEntry svcAsEntry;

    private final long m_pduId;
    private final String m_pduName;
    private final long m_pduLength;

    public LdComSignalContainer(DCtxt ldComIPdu, long id, DCtxt systemTemplateSignalRef, String ldComIPduDirection, String apiType,
        DCtxt ecucPdu)
    {
        // LdCom signals are always handled as dynamic-length uint8 data; the direction string
        // decides the send flag, and anything other than "LDCOM_SEND" counts as receive.
        super(ldComIPdu, id, SignalContainer.SignalType.UINT8_DYN, null, null, null, systemTemplateSignalRef,
                "LDCOM_SEND".equals(ldComIPduDirection),
                false, 0, null, false, 0, null,
                IntermediateModel.getInstance().getEcucAccessor().ecuc.hasMetaDataItemWithSocketConnectionID(ecucPdu),
                ecucPdu,
                IntermediateModel.getInstance().getEcucAccessor().getLdComConfigurationNode(),
                ldComIPdu,
                Endianness.getDefault()
        );

        this.apiType = apiType;
        // Uses getName(), which is only available once the super constructor has run.
        this.svcAsEntry = new LdComPdu.PduEntry(this.getName());

        EcuCEcuCAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor().ecuc;
        // PDU id, name and length are read once here and cached, so later changes to the ECUC
        // model are not seen.
        m_pduId = ecucAccessor.getPduID(ecucPdu);
        m_pduName = ecucAccessor.getPduName(ecucPdu);
        m_pduLength = ecucAccessor.getPduLength(ecucPdu);
    }

    /**
     * @return the svcAsEntry
     */
    public LdComPdu.PduEntry getSvcAsEntry()
    {
        return svcAsEntry;
    }

    @Override
    public CDefine getHandleId()
    {
        // The handle value is this container's id, not the ECUC PDU id; getEcucHandleId supplies
        // that one.
        return new CDefine(AbstractComSignal.getLdComSignalHandleId(this.getName()), this.getId());
    }

    @Override
    public SendSignal createSendSignal(Partition partition)
    {
        if (this.apiType.equals(API_TYPE_IF))
        {
            return new LdComIfSendSignal(partition, this.getName(), this);
        }
        // API type LDCOM_TP
        return new LdComTpSendSignal(partition, this.getName(), this);
    }

    @Override
    public ReceiveSignal createReceiveSignal(Partition partition)
    {
        if (this.apiType.equals(API_TYPE_IF))
        {
            return new LdComIfReceiveSignal(partition, this.getName(), this);
        }
        // API type LDCOM_TP
        return new LdComTpReceiveSignal(partition, this.getName(), this);
    }

    /**
     * @return the ECUC ID of the Pdu the Signal is attached to
     */
    public long getPduId()
    {
        return m_pduId;
    }

    /**
     * @return the name of the Pdu the signal is attached to
     */
    public String getPduName()
    {
        return m_pduName;
    }

    @Override
    public CDefine getEcucHandleId()
    {
        return new CDefine (AbstractComSignal.getEcuCPduId(getPduName()), getPduId());
    }


    /**
     * Verifies the data types of a non-serialized LdCom signal.
     * @param sendOrReceiveSig signal to verify data types for
     * @return <code>true</code> if LdCom signal has a supported data type
     */
    public static boolean verifySignalDataTypes(Transformable sendOrReceiveSig)
    {
        if (!sendOrReceiveSig.isSerialized())
        {
            for (AbstractVariableDataInstance<?> vdi : sendOrReceiveSig.getVariableDataInstances())
            {
                AbstractImplementationDataType idt = vdi.getDataTypesOfOuterPort().getDataType();
                // Serialized signals skip this check because the transformer produces the byte
                // array; otherwise every data instance must be a uint8 array, and the first
                // mismatch returns false.
                if (!idt.isByteArrayType()) // array of uint8
                {
                    // Unsupported Data Type for signal (only array of uint8 supported)
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public long getSizeInBits()
    {
        // The PDU length is in bytes; for example, 8 bytes give 64 bits.
        return 1* m_pduLength * 8;
    }

    @Override
    public PrimitiveImplementationDataType getDynamicLengthDataType()
    {
        return ImplementationDataTypes.getInstance().getPduLengthType();
    }
}
