package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;

import java.util.List;

/**
 * Reads the EcuC module configuration: the global PDUs (EcucPduCollection) and their partitions.
 */
public class EcuCEcuCAccessor
{
    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;

    public EcuCEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor)
    {
        m_ecuCDataModelAccessor = ecuCDataModelAccessor;
    }

    /**
     * The EcucPduDedicatedPartitionRef of the PDU for the given BSW module configuration; null when
     * the PDU has no partition dedicated to that module.
     */
    public DCtxt getDedicatedEcucPartition(DCtxt ecucPdu, DCtxt bswModuleConfigurationNode)
    {
        // The first dedicated partition whose BswModuleRef equals the module node wins; later
        // matches are ignored.
        final List<DCtxt> dedicatedPartitions = ecucPdu.xpath.getAll("EcucPduDedicatedPartition/*");
        // A null module node also gives null, never the default partition.
        if (dedicatedPartitions != null && bswModuleConfigurationNode != null)
        {
            for (DCtxt dedicatedPartition : dedicatedPartitions)
            {
                if (bswModuleConfigurationNode.equals(dedicatedPartition.ref.getRef("EcucPduDedicatedPartitionBswModuleRef")))
                {
                    return dedicatedPartition.ref.getRef("EcucPduDedicatedPartitionRef");
                }
            }
        }
        return null;
    }

    /**
     * The EcucPduDefaultPartitionRef of the PDU; null when not set.
     */
    public DCtxt getDefaultEcucPartition(DCtxt ecucPdu)
    {
        return ecucPdu.ref.getRef("EcucPduDefaultPartitionRef");
    }

    /**
     * PduLengthTypeEnum of the EcucPduCollection (UINT8, UINT16, UINT32); null when not set.
     */
    public String getPduLengthType()
    {
        final DCtxt ecuc = m_ecuCDataModelAccessor.getEcuCConfigurationNode();
        if (ecuc != null)
        {
            final DCtxt lengthType = ecuc.xpath.get("EcucConfigSet/*/EcucPduCollection/PduLengthTypeEnum");
            if (lengthType != null)
            {
                return lengthType.var.getValue();
            }
        }
        return null;
    }

    /**
     * True when the meta data type of the PDU (MetaDataTypeRef) has a socket connection id item.
     */
    public boolean hasMetaDataItemWithSocketConnectionID(DCtxt ecucPdu)
    {
        // A null PDU or a PDU without a meta data type gives false.
        final DCtxt metaDataType = ecucPdu != null ? ecucPdu.ref.getRef("MetaDataTypeRef") : null;
        if (metaDataType != null)
        {
            final List<DCtxt> items = metaDataType.xpath.getAll("MetaDataItem/*");
            if (items != null)
            {
                for (DCtxt item : items)
                {
                    final String itemType = item.var.getValue("MetaDataItemType");
                    // Prefix match, so any item type starting with SOCKET_CONNECTION_ID counts.
                    if (itemType != null && itemType.startsWith("SOCKET_CONNECTION_ID"))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * PduId of the PDU; 0 when not set.
     */
    public long getPduID(DCtxt ecucPdu)
    {
        // Read through the shared accessor, which gives 0 for a missing PduId.
        return m_ecuCDataModelAccessor.getInt(ecucPdu, "PduId");
    }

    public String getPduName(DCtxt ecucPdu)
    {
        return ecucPdu.getName();
    }

    /**
     * PduLength in bytes; 0 when not set.
     */
    public long getPduLength(DCtxt ecucPdu)
    {
        return m_ecuCDataModelAccessor.getInt(ecucPdu, "PduLength");
    }
}
