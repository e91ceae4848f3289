/*
 * Reads the LdCom IPdus of the LdCom module configuration and wraps each one in an
 * LdComSignalContainer, split by direction into a received and a sent list. Each getter builds its
 * list on its first call through processIPdus and then returns the cached list. getLdComSignals
 * joins both lists, received first. Without LdCom configured, both lists are empty. With
 * XmlAccessType.NONE, JAXB maps only the two annotated getters.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Reads the LdCom module configuration: one signal container per LdComIPdu.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class LdComEcuCAccessor
{
    /**
     * Only this exact direction value counts as sent; any other value, or no direction at all,
     * puts the IPdu into the received list.
     */
    private static final String DIRECTION_SEND = "LDCOM_SEND";

    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;
    /**
     * Null until the matching getter first builds the list.
     */
    private List<LdComSignalContainer> m_rxSignalInfos = null;
    private List<LdComSignalContainer> m_txSignalInfos = null;

    public LdComEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor)
    {
        m_ecuCDataModelAccessor = ecuCDataModelAccessor;
    }

    /**
     * Containers of the received LdCom PDUs; built once, empty without LdCom.
     */
    @XmlElementWrapper(name = "ldComRxSignalInfos")
    @XmlElement(name = "ldComSignalContainer")
    public List<LdComSignalContainer> getLdComRxSignalInfos()
    {
        if (m_rxSignalInfos == null)
        {
            m_rxSignalInfos = processIPdus(false);
        }
        return m_rxSignalInfos;
    }

    /**
     * Containers of the sent LdCom PDUs; built once, empty without LdCom.
     */
    @XmlElementWrapper(name = "ldComTxSignalInfos")
    @XmlElement(name = "ldComSignalContainer")
    public List<LdComSignalContainer> getLdComTxSignalInfos()
    {
        if (m_txSignalInfos == null)
        {
            m_txSignalInfos = processIPdus(true);
        }
        return m_txSignalInfos;
    }

    /**
     * Received then sent containers, read-only.
     */
    public Set<LdComSignalContainer> getLdComSignals()
    {
        final Set<LdComSignalContainer> all = new LinkedHashSet<>(getLdComRxSignalInfos());
        // The LinkedHashSet keeps the order received then sent and stores an equal container only
        // once.
        all.addAll(getLdComTxSignalInfos());
        return Collections.unmodifiableSet(all);
    }

    private List<LdComSignalContainer> processIPdus(boolean send)
    {
        if (!m_ecuCDataModelAccessor.isLdComConfigured())
        {
            return Collections.emptyList();
        }
        final List<LdComSignalContainer> result = new ArrayList<>();
        // getAll can give null when no IPdu exists, hence the check below.
        final Collection<DCtxt> iPdus = m_ecuCDataModelAccessor.getLdComConfigurationNode().xpath.getAll("LdComConfig/LdComIPdu/*");
        if (iPdus != null)
        {
            for (DCtxt iPdu : iPdus)
            {
                final DCtxt directionNode = iPdu.get("LdComIPduDirection");
                final String direction = directionNode != null ? directionNode.var.getValue() : null;
                // The booleans are compared, so send=true picks only LDCOM_SEND, while send=false
                // picks every other IPdu, for example LDCOM_RECEIVE or a null direction.
                if (DIRECTION_SEND.equals(direction) == send)
                {
                    final DCtxt apiType = iPdu.get("LdComApiType");
                    // A missing LdComApiType falls back to LDCOM_IF.
                    result.add(new LdComSignalContainer(iPdu,
                            iPdu.get("LdComHandleId").var.getInt(),
                            iPdu.get("LdComSystemTemplateSignalRef"),
                            direction,
                            apiType != null ? apiType.var.getValue() : "LDCOM_IF",
                            getEcucPdu(iPdu)));
                }
            }
        }
        return result;
    }

    /**
     * The EcuC PDU the LdComPduRef refers to; null when missing.
     */
    private DCtxt getEcucPdu(DCtxt iPdu)
    {
        final DCtxt pduRef = iPdu.get("LdComPduRef");
        return pduRef != null ? pduRef.ref.getRef() : null;
    }
}
