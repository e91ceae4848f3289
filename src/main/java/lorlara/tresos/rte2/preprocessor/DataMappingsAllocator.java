package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Allocator of the data mappings between the software components and the communication stack:
 * finds the Com and LdCom signals that carry a system signal.
 */
public class DataMappingsAllocator extends AbstractAllocator
{
    private Map<ISystemSignal, List<SignalContainer>> m_comTxSignals = null;
    private Map<ISystemSignal, List<SignalContainer>> m_comRxSignals = null;
    private Map<ISystemSignal, List<LdComSignalContainer>> m_ldComTxSignals = null;
    private Map<ISystemSignal, List<LdComSignalContainer>> m_ldComRxSignals = null;

    public DataMappingsAllocator(IAUTOSAR autosarRoot, String ecuId)
    {
        super(autosarRoot, ecuId);
    }

    /**
     * Groups the containers by the system signal of their ISignal; containers without an ISignal
     * are left out.
     */
    private static <T extends SignalContainer> Map<ISystemSignal, List<T>> bySystemSignal(Collection<T> containers)
    {
        final Map<ISystemSignal, List<T>> map = new LinkedHashMap<>();
        for (T container : containers)
        {
            final IISignal iSignal = container.getISignal();
            if (iSignal != null && iSignal.getSystemSignal() != null)
            {
                map.computeIfAbsent(iSignal.getSystemSignal(), k -> new LinkedList<>()).add(container);
            }
        }
        return map;
    }

    /**
     * The sent Com signals of the system signal; empty when none.
     */
    public List<SignalContainer> getComTxSignalsBySystemSignal(ISystemSignal signal)
    {
        if (m_comTxSignals == null)
        {
            m_comTxSignals = bySystemSignal(m_ecucAccessor.com.getComTxSignalInfos().values());
        }
        return m_comTxSignals.getOrDefault(signal, Collections.emptyList());
    }

    /**
     * The received Com signals of the system signal; empty when none.
     */
    public List<SignalContainer> getComRxSignalsBySystemSignal(ISystemSignal signal)
    {
        if (m_comRxSignals == null)
        {
            m_comRxSignals = bySystemSignal(m_ecucAccessor.com.getComRxSignalInfos().values());
        }
        return m_comRxSignals.getOrDefault(signal, Collections.emptyList());
    }

    /**
     * The sent LdCom PDUs of the system signal; empty when none.
     */
    public List<LdComSignalContainer> getLdComTxSignalsBySystemSignal(ISystemSignal signal)
    {
        if (m_ldComTxSignals == null)
        {
            m_ldComTxSignals = bySystemSignal(m_ecucAccessor.ldcom.getLdComTxSignalInfos());
        }
        return m_ldComTxSignals.getOrDefault(signal, Collections.emptyList());
    }

    /**
     * The received LdCom PDUs of the system signal; empty when none.
     */
    public List<LdComSignalContainer> getLdComRxSignalsBySystemSignal(ISystemSignal signal)
    {
        if (m_ldComRxSignals == null)
        {
            m_ldComRxSignals = bySystemSignal(m_ecucAccessor.ldcom.getLdComRxSignalInfos());
        }
        return m_ldComRxSignals.getOrDefault(signal, Collections.emptyList());
    }
}
