/*
 * Links the data mappings of every system description to the Com and LdCom signal containers of
 * the ECU configuration, and hands those containers to the port-level instances of the
 * intermediate model. allocate walks each system's mappings and finds the component instance of
 * the mapped element among the partitions of the intermediate model. It picks the provide or
 * require side by the kind of the context port, then passes the matching transmit or receive
 * containers to the data element, operation or trigger instance. Containers are grouped by system
 * signal in four lazily built caches, which also attach transformer chains. Buffer variables are
 * allocated only after every mapping has been handled.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.trigger.AbstractTriggerInstance;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.TransformerChain;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.ISystemMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IClientServerToSignalMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IDataMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderRecRecordElementMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalGroupMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ITriggerToSignalMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalToIPduMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignalGroup;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IOperationInSystemInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.ITriggerInSystemInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IVariableDataPrototypeInSystemInstanceRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Allocator of the data mappings of the system descriptions: maps the data elements, operations
 * and triggers of the software component instances of this ECU to the Com and LdCom signals and
 * signal groups that carry their system signals.
 */
public class DataMappingsAllocator extends AbstractAllocator
{
    /**
     * Caches from system signal to its Com or LdCom containers, one for each direction and module.
     * Each stays null until the first lookup of its kind builds it from the ECUC accessor. It is
     * then reused for the rest of this allocator's life, so later changes to the configuration are
     * not seen.
     */
    private Map<ISystemSignal, List<SignalContainer>> m_comTxSignals = null;
    private Map<ISystemSignal, List<SignalContainer>> m_comRxSignals = null;
    private Map<ISystemSignal, List<LdComSignalContainer>> m_ldComTxSignals = null;
    private Map<ISystemSignal, List<LdComSignalContainer>> m_ldComRxSignals = null;

    public DataMappingsAllocator(IAUTOSAR autosarRoot, String ecuId)
    {
        super(autosarRoot, ecuId);
    }

    /**
     * Systems, system mappings and data mappings are handled in model order; a data mapping of any
     * kind other than the four tested below is skipped without a message.
     */
    @Override
    public void allocate(APIOperationStatus status)
    {
        for (IEntity system : DataModelAccess.getEntitiesByType(m_autosarRoot, ISystem.class))
        {
            for (ISystemMapping systemMapping : ((ISystem) system).getMappings().values())
            {
                for (IDataMapping dataMapping : systemMapping.getDataMappings())
                {
                    // Of the four handlers only the client/server one declares
                    // OperationStatusException, so only that handler can reach this catch.
                    try
                    {
                        if (dataMapping instanceof ISenderReceiverToSignalMapping)
                        {
                            mapSenderReceiverToSignal((ISenderReceiverToSignalMapping) dataMapping);
                        }
                        else if (dataMapping instanceof ISenderReceiverToSignalGroupMapping)
                        {
                            mapSenderReceiverToSignalGroup((ISenderReceiverToSignalGroupMapping) dataMapping);
                        }
                        else if (dataMapping instanceof IClientServerToSignalMapping)
                        {
                            mapClientServerToSignals((IClientServerToSignalMapping) dataMapping);
                        }
                        else if (dataMapping instanceof ITriggerToSignalMapping)
                        {
                            mapTriggerToSignal((ITriggerToSignalMapping) dataMapping);
                        }
                    }
                    catch (OperationStatusException ose)
                    {
                        // The status is recorded and the loop goes on, so one failing mapping does
                        // not stop the remaining ones.
                        status.addStatus(ose.getStatus());
                    }
                }
            }
        }
        // The (de)serializer chains of the client/server signals and the (merged) serializer chains
        // of the senders are complete once all mappings are read.
        for (Partition partition : IntermediateModel.getInstance().getPartitions())
        {
            partition.getReceiveSignals().forEach(ReceiveSignal::allocateBufferVariables);
            partition.getSendSignals().forEach(SendSignal::allocateBufferVariables);
            for (PVariableDataInstance pvdi : partition.getPVariableDataInstances())
            {
                // The four merged serializer lists are flattened into one stream, so every chain
                // of every kind gets its buffer variables in the same pass.
                Stream.of(pvdi.mergedSRChainsOfSigs, pvdi.mergedSRChainsOfIPSigs, pvdi.mergedSRChainsOfSigGroups, pvdi.mergedSRChainsOfIPSigGroups)
                        .flatMap(List::stream).forEach(SRSerializer::allocateBufferVariablesOfChain);
            }
        }
    }

    /**
     * The instance of the innermost component prototype of the context on this ECU; null when the
     * component is not instantiated here.
     */
    private static AtomicSoftwareComponentInstance getComponentInstance(List<? extends ISwComponentPrototype> contextComponents)
    {
        // Without a context there is no component to look up; the callers treat null as not
        // instantiated here and drop the mapping.
        if (contextComponents == null || contextComponents.isEmpty())
        {
            return null;
        }
        // The last context prototype is the innermost one: for a context [outer, inner] the lookup
        // is for inner, since the enclosing prototypes have no atomic instance.
        final ISwComponentPrototype prototype = contextComponents.get(contextComponents.size() - 1);
        // A linear search over all atomic instances of all partitions, where the first instance
        // with an equal prototype wins.
        for (Partition partition : IntermediateModel.getInstance().getPartitions())
        {
            for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances())
            {
                if (prototype.equals(swci.getSoftwareComponentInstance()))
                {
                    return swci;
                }
            }
        }
        return null;
    }

    /** The provide port instance of the port; null when the port is a require port. */
    private static SwcPPortInstance getProvidePortInstance(AtomicSoftwareComponentInstance swci, IPortPrototype port)
    {
        // The side is chosen by the kind of the port prototype alone. A port of neither kind
        // yields null here and in getRequirePortInstance, and the mapping then does nothing.
        return port instanceof IAbstractProvidedPortPrototype ? swci.getProvidePortInstance(port) : null;
    }

    /** The require port instance of the port; null when the port is a provide port. */
    private static SwcRPortInstance getRequirePortInstance(AtomicSoftwareComponentInstance swci, IPortPrototype port)
    {
        return port instanceof IAbstractRequiredPortPrototype ? swci.getRequirePortInstance(port) : null;
    }

    /** Data element to system signal: every Com/LdCom signal of the system signal is mapped. */
    private void mapSenderReceiverToSignal(ISenderReceiverToSignalMapping mapping)
    {
        // A missing data element, component instance or system signal ends the mapping silently.
        final IVariableDataPrototypeInSystemInstanceRef dataElement = mapping.getDataElement();
        final AtomicSoftwareComponentInstance swci = dataElement != null ? getComponentInstance(dataElement.getContextComponents()) : null;
        if (swci == null || mapping.getSystemSignal() == null)
        {
            return;
        }
        final SwcPPortInstance ppi = getProvidePortInstance(swci, dataElement.getContextPort());
        // A provided data element is sent, so it takes the transmit containers; a required one
        // takes the receive containers below. The data instance is looked up again inside the loop
        // for each container.
        if (ppi != null && ppi.getVariableDataInstance(dataElement.getTargetDataPrototype()) != null)
        {
            // Com containers come first, then LdCom ones, as getTxSignals concatenates them. Each
            // container is mapped separately, so a system signal carried by two Com signals is
            // mapped twice.
            for (SignalContainer container : getTxSignals(mapping.getSystemSignal()))
            {
                ppi.getVariableDataInstance(dataElement.getTargetDataPrototype()).mapSignal(container);
            }
        }
        final SwcRPortInstance rpi = getRequirePortInstance(swci, dataElement.getContextPort());
        if (rpi != null && rpi.getVariableDataInstance(dataElement.getTargetDataPrototype()) != null)
        {
            for (SignalContainer container : getRxSignals(mapping.getSystemSignal()))
            {
                rpi.getVariableDataInstance(dataElement.getTargetDataPrototype()).mapSignal(container);
            }
        }
    }

    /**
     * Composite data element to system signal group: the group signals carrying the system
     * signals of the record element mappings are mapped.
     */
    private void mapSenderReceiverToSignalGroup(ISenderReceiverToSignalGroupMapping mapping)
    {
        final IVariableDataPrototypeInSystemInstanceRef dataElement = mapping.getDataElement();
        final AtomicSoftwareComponentInstance swci = dataElement != null ? getComponentInstance(dataElement.getContextComponents()) : null;
        if (swci == null || mapping.getSignalGroup() == null)
        {
            return;
        }
        // Without a type mapping this list is empty; the signal group is still mapped, but with no
        // group signal names.
        final List<ISenderRecRecordElementMapping> elementMappings = mapping.getTypeMapping() != null
                ? mapping.getTypeMapping().getRecordElementMappings() : Collections.emptyList();
        final SwcPPortInstance ppi = getProvidePortInstance(swci, dataElement.getContextPort());
        if (ppi != null && ppi.getVariableDataInstance(dataElement.getTargetDataPrototype()) != null)
        {
            final PVariableDataInstance pvdi = ppi.getVariableDataInstance(dataElement.getTargetDataPrototype());
            // Only the Com signal group infos are searched: the sender side uses the transmit
            // infos here, and the receiver side uses the receive infos below.
            for (SignalGroupContainer container : getSignalGroups(m_ecucAccessor.com.getComTxSignalGroupInfos().values(), mapping.getSignalGroup()))
            {
                // Names are computed per container, because each container has its own group
                // signals.
                pvdi.mapSignalGroup(container, getGroupSignalNames(container, elementMappings, pvdi));
            }
        }
        final SwcRPortInstance rpi = getRequirePortInstance(swci, dataElement.getContextPort());
        if (rpi != null && rpi.getVariableDataInstance(dataElement.getTargetDataPrototype()) != null)
        {
            final RVariableDataInstance rvdi = rpi.getVariableDataInstance(dataElement.getTargetDataPrototype());
            for (SignalGroupContainer container : getSignalGroups(m_ecucAccessor.com.getComRxSignalGroupInfos().values(), mapping.getSignalGroup()))
            {
                rvdi.mapSignalGroup(container, getGroupSignalNames(container, elementMappings, rvdi));
            }
        }
    }

    /**
     * The signal group containers of the system signal group; a container whose ISignalGroup has a
     * COM based transformation gets its transformer chain.
     */
    private static List<SignalGroupContainer> getSignalGroups(Collection<SignalGroupContainer> containers, ISystemSignalGroup signalGroup)
    {
        // The result keeps the order of the given containers.
        final List<SignalGroupContainer> result = new LinkedList<>();
        for (SignalGroupContainer container : containers)
        {
            final IISignalToIPduMapping iPduMapping = container.getSignalToIPduMapping();
            if (iPduMapping != null && iPduMapping.getISignalGroup() != null
                    && signalGroup.equals(iPduMapping.getISignalGroup().getSystemSignalGroup()))
            {
                // A chain is created only when none is set yet, so a container found again for
                // another mapping keeps the chain it already has.
                if (container.getTransformerChain() == null && iPduMapping.getISignalGroup().getComBasedSignalGroupTransformation() != null)
                {
                    container.setTransformerChain(new TransformerChain(iPduMapping.getISignalGroup(), container));
                }
                result.add(container);
            }
        }
        return result;
    }

    /**
     * Names of the group signals of the container in the order of the record elements (depth
     * first), as the signal group mapping pairs them: for each element the group signal that
     * carries the system signal of its record element mapping.
     */
    private static List<String> getGroupSignalNames(SignalGroupContainer container, List<ISenderRecRecordElementMapping> elementMappings,
            AbstractVariableDataInstance<?> vdi)
    {
        // The data types of the outer port fix the order of the names, not the order of the
        // element mappings.
        final IDataTypePair dataTypes = vdi.getDataTypesOfOuterPort();
        final List<String> names = new ArrayList<>();
        // Example: with elements x then y, and mappings y to S2 and x to S1, the names of the
        // group signals carrying S1 come first, then those carrying S2.
        for (CVariable element : dataTypes.getDataType().getElementsInDepthFirstTraversal(dataTypes.getApplDataType()))
        {
            for (ISenderRecRecordElementMapping elementMapping : elementMappings)
            {
                // The implementation record element wins when both are set. Matching is by short
                // name only, so equally named elements at different depths each pick up the same
                // mapping.
                final IIdentifiable recordElement = elementMapping.getImplementationRecordElement() != null
                        ? elementMapping.getImplementationRecordElement() : elementMapping.getApplicationRecordElement();
                if (recordElement != null && element.getName().equals(recordElement.getShortName()))
                {
                    // Every group signal carrying that system signal is added. A system signal on
                    // two group signals contributes two names, and a matched element with no
                    // carrying group signal contributes none.
                    names.addAll(getGroupSignalNames(container, elementMapping.getSystemSignal()));
                }
            }
        }
        return names;
    }

    /** Names of the group signals of the container that carry the system signal. */
    private static List<String> getGroupSignalNames(SignalGroupContainer container, ISystemSignal systemSignal)
    {
        final List<String> names = new ArrayList<>();
        for (SignalContainer groupSignal : container.getGroupSignals())
        {
            // A null system signal, or a group signal without an ISignal, matches nothing, so such
            // cases give an empty or shorter list.
            if (groupSignal.getISignal() != null && systemSignal != null && systemSignal.equals(groupSignal.getISignal().getSystemSignal()))
            {
                names.add(groupSignal.getName());
            }
        }
        return names;
    }

    /**
     * Operation to call and return signal: a client sends the call and receives the return signal,
     * a server the other way round. Each signal pair found is mapped.
     */
    private void mapClientServerToSignals(IClientServerToSignalMapping mapping) throws OperationStatusException
    {
        final IOperationInSystemInstanceRef operation = mapping.getClientServerOperation();
        final AtomicSoftwareComponentInstance swci = operation != null ? getComponentInstance(operation.getContextComponents()) : null;
        // Both signals are required; a mapping with only a call signal or only a return signal is
        // dropped.
        if (swci == null || mapping.getCallSignal() == null || mapping.getReturnSignal() == null)
        {
            return;
        }
        final SwcRPortInstance rpi = getRequirePortInstance(swci, operation.getContextPort());
        // On the client side the call is sent and the return is received. Every call container is
        // paired with every return container, so two call containers and one return container give
        // two mapSignals calls.
        if (rpi != null && rpi.getOperationInstance(operation.getTargetOperation()) != null)
        {
            for (SignalContainer callSignal : getTxSignals(mapping.getCallSignal()))
            {
                for (SignalContainer returnSignal : getRxSignals(mapping.getReturnSignal()))
                {
                    rpi.getOperationInstance(operation.getTargetOperation()).mapSignals(callSignal, returnSignal);
                }
            }
        }
        // The server side mirrors this: the call arrives on a receive container, and the return
        // goes out on a transmit container, again as a full cross product.
        final SwcPPortInstance ppi = getProvidePortInstance(swci, operation.getContextPort());
        if (ppi != null && ppi.getOperationInstance(operation.getTargetOperation()) != null)
        {
            for (SignalContainer callSignal : getRxSignals(mapping.getCallSignal()))
            {
                for (SignalContainer returnSignal : getTxSignals(mapping.getReturnSignal()))
                {
                    ppi.getOperationInstance(operation.getTargetOperation()).mapSignals(callSignal, returnSignal);
                }
            }
        }
    }

    /** Trigger to system signal: the trigger instance takes the signals it can be sent or received with. */
    private void mapTriggerToSignal(ITriggerToSignalMapping mapping)
    {
        final ITriggerInSystemInstanceRef triggerRef = mapping.getTrigger();
        final AtomicSoftwareComponentInstance swci = triggerRef != null ? getComponentInstance(triggerRef.getContextComponents()) : null;
        if (swci == null || mapping.getSystemSignal() == null)
        {
            return;
        }
        // Trigger instances from both sides are collected first, so each of them goes through the
        // same signal handling below.
        final List<AbstractTriggerInstance> triggers = new ArrayList<>();
        final SwcPPortInstance ppi = getProvidePortInstance(swci, triggerRef.getContextPort());
        if (ppi != null && ppi.getTriggerInstance(triggerRef.getTargetTrigger()) != null)
        {
            triggers.add(ppi.getTriggerInstance(triggerRef.getTargetTrigger()));
        }
        final SwcRPortInstance rpi = getRequirePortInstance(swci, triggerRef.getContextPort());
        if (rpi != null && rpi.getTriggerInstance(triggerRef.getTargetTrigger()) != null)
        {
            triggers.add(rpi.getTriggerInstance(triggerRef.getTargetTrigger()));
        }
        for (AbstractTriggerInstance trigger : triggers)
        {
            // The trigger selects its own containers for the system signal and is given this
            // allocator to do so; each returned container is then mapped one by one.
            for (SignalContainer container : trigger.getComAndLdComSignals(this, mapping.getSystemSignal()))
            {
                trigger.mapSignal(container);
            }
        }
    }

    /**
     * A fresh list is built, so adding the LdCom containers leaves the cached Com list unchanged;
     * Com entries precede LdCom ones.
     */
    private List<SignalContainer> getTxSignals(ISystemSignal signal)
    {
        final List<SignalContainer> containers = new ArrayList<>(getComTxSignalsBySystemSignal(signal));
        containers.addAll(getLdComTxSignalsBySystemSignal(signal));
        return containers;
    }

    /**
     * The receive counterpart of getTxSignals, with the same fresh list and the same
     * Com-then-LdCom order.
     */
    private List<SignalContainer> getRxSignals(ISystemSignal signal)
    {
        final List<SignalContainer> containers = new ArrayList<>(getComRxSignalsBySystemSignal(signal));
        containers.addAll(getLdComRxSignalsBySystemSignal(signal));
        return containers;
    }

    /**
     * Groups the containers by the system signal of their ISignal; containers without an ISignal
     * are left out. A container whose ISignal has a data transformation gets its transformer chain.
     */
    private static <T extends SignalContainer> Map<ISystemSignal, List<T>> bySystemSignal(Collection<T> containers)
    {
        // The LinkedHashMap keeps system signals in order of first appearance, and each list keeps
        // the order of its containers.
        final Map<ISystemSignal, List<T>> map = new LinkedHashMap<>();
        for (T container : containers)
        {
            final IISignal iSignal = container.getISignal();
            if (iSignal != null && iSignal.getSystemSignal() != null)
            {
                // Unlike for signal groups, the chain is set here without checking for an existing
                // one. Each cache is built only once by its getter, so this runs once per
                // container for each cache that holds it.
                if (iSignal.getDataTransformation() != null)
                {
                    container.setTransformerChain(new TransformerChain(iSignal, container));
                }
                // A container whose ISignal lacks a system signal is left out, so no lookup can
                // ever find it.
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
        // The first call of this lookup builds the cache and attaches the transformer chains as a
        // side effect, so calling it earlier also sets those chains earlier.
        if (m_comTxSignals == null)
        {
            m_comTxSignals = bySystemSignal(m_ecucAccessor.com.getComTxSignalInfos().values());
        }
        // The list returned is the cached one itself. For an unknown system signal, including
        // null, it is the immutable Collections.emptyList(), which rejects changes.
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
            // The LdCom infos are passed in directly, while the Com infos are taken from the
            // values of a map.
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
