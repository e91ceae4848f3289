/*
 * Models a provided port of a software component instance and wires it to required port instances.
 * The factory overrides create provided-side operation, mode group, variable data, parameter data
 * and trigger instances. The narrowed getters cast the base class results to those types.
 * connectInterPartition and connectIntraPartition record the link on both ports, then pair each
 * element with its counterpart on the required port through the given interface mapping. The
 * constructor derives a dirty-flag section entry name from an NvDataPort service dependency, and
 * an attached NvRamBlock replaces the inherited port arguments with a single blockId argument.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.PParameterDataInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedPortAssignment;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class SwcPPortInstance extends AbstractSwcPortInstance implements IPPortInstance {
    /**
     * Required ports connected within the same partition. The LinkedHashSet keeps connection order
     * and ignores repeats, and the set is serialized as ID references under an intraPartition
     * wrapper.
     */
    @XmlElementWrapper(name="intraPartition")
    @XmlElement(name="swcRPortInstanceRef")
    @XmlIDREF
    private final Set<SwcRPortInstance> m_intraPartitionConnectedPorts = new LinkedHashSet<>();

    /**
     * Null until setNvRamBlock is called. While it is non-null, getPortArgumentValues returns the
     * blockId argument instead of the inherited ones.
     */
    private NvRamBlock m_nvRamBlock;

    /**
     * Created lazily by the first getPortArgumentValues call that finds a block, then reused on
     * later calls, even if setNvRamBlock is given a different block afterwards.
     */
    private PortArgumentValue m_blockId;

    /**
     * An empty string means the constructor found no NvDataPort assignment for this port, and
     * hasNvDataPortServiceDependency relies on that. Otherwise it holds "DF_" plus the
     * dependency's short name, so a dependency named Foo gives "DF_Foo".
     */
    private String m_dirtyFlagSectionEntryName = "";

    /** Hilfsvariable DirtyFlag zu den Provide-Port-Variablen **/
    private CPrimitiveVariable m_providePortDirtyFlag = null;

    /**
     * Each factory override is called by the base class to build one element instance and returns
     * the provided-side type. The casts in the getters below hold only because of this.
     */
    @Override
    protected POperationInstance createOperationInstance(IClientServerOperation operation) throws OperationStatusException {
        return new POperationInstance(this, operation);
    }

    @Override
    protected RtePModeDeclarationGroupInstance createModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdpg) throws OperationStatusException {
        return new RtePModeDeclarationGroupInstance(this, mdpg);
    }

    @Override
    protected PVariableDataInstance createVariableDataInstance(IVariableDataPrototype variableDataPrototype) throws OperationStatusException {
        return new PVariableDataInstance(this, variableDataPrototype);
    }

    @Override
    protected PParameterDataInstance createParameterDataInstance(IParameterDataPrototype parameter) throws OperationStatusException {
        return new PParameterDataInstance(this, parameter);
    }

    @Override
    protected SwcExternalPTrigger createTriggerInstance(ITrigger trigger) {
        return new SwcExternalPTrigger(trigger, this);
    }

    @Override
    public IAbstractProvidedPortPrototype getPort() {
        return (IAbstractProvidedPortPrototype)super.getPort();
    }

    @Override
    public Collection<POperationInstance> getOperationInstances() {
        // The detour through the raw Collection type is needed because Java does not allow a
        // direct cast between differently parameterized collections. It depends on
        // createOperationInstance producing only POperationInstance objects.
        return (Collection<POperationInstance>)(Collection)super.getOperationInstances();
    }

    @Override
    public POperationInstance getOperationInstance(IClientServerOperation operation) {
        return (POperationInstance)super.getOperationInstance(operation);
    }

    /**
     * Serializes the mode group under its own element name, with the concrete provided-side type,
     * so that JAXB writes the right fields.
     */
    @XmlElement(name="swcPModeDeclarationGroupInstance", type=RtePModeDeclarationGroupInstance.class)
    @Override
    public RtePModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
        return (RtePModeDeclarationGroupInstance)super.getModeDeclarationGroupInstance();
    }

    @Override
    public RtePModeDeclarationGroupInstance getModeDeclarationGroupInstance(
            IModeDeclarationGroupPrototype mdgp) {
        return (RtePModeDeclarationGroupInstance)super.getModeDeclarationGroupInstance(mdgp);
    }

    @Override
    public Collection<PVariableDataInstance> getVariableDataInstances() {
        return (Collection<PVariableDataInstance>)(Collection)super.getVariableDataInstances();
    }

    @Override
    public PVariableDataInstance getVariableDataInstance(
            IVariableDataPrototype variableDataPrototype) {
        return (PVariableDataInstance)super.getVariableDataInstance(variableDataPrototype);
    }

    @Override
    public Collection<PParameterDataInstance> getParameterDataInstances() {
        return (Collection<PParameterDataInstance>)(Collection)super.getParameterDataInstances();
    }

    @Override
    public PParameterDataInstance getParameterDataInstance(IParameterDataPrototype parameter) {
        return (PParameterDataInstance)super.getParameterDataInstance(parameter);
    }

    @Override
    public SwcExternalPTrigger getTriggerInstance(ITrigger trigger) {
        return (SwcExternalPTrigger)super.getTriggerInstance(trigger);
    }

    @Override
    public Collection<SwcExternalPTrigger> getTriggerInstances() {
        return (Collection<SwcExternalPTrigger>)super.getTriggerInstances();
    }

    public SwcPPortInstance(AbstractSoftwareComponentInstance<?> swci,
            IAbstractProvidedPortPrototype port) throws OperationStatusException {
        super(swci, port);
        // Only atomic components with an internal behavior are scanned. For any other component
        // the name stays empty.
        if (swci instanceof AtomicSoftwareComponentInstance && ((AtomicSoftwareComponentInstance) swci).getInternalBehavior() != null) {
            Collection<ISwcServiceDependency> ssdds = ((AtomicSoftwareComponentInstance) swci).getInternalBehavior().getServiceDependencys().values();
            /** Name des Dirty Flags aus der NvDataPort-Service-Abhaengigkeit dieses Ports ableiten **/
            for (ISwcServiceDependency ssd : ssdds) {
                // The break below leaves only this inner loop, so the scan continues over later
                // dependencies, and a later matching dependency overwrites the name. The last
                // match wins.
                for (IRoleBasedPortAssignment pa : ssd.getAssignedPorts()) {
                    // The port is compared by reference, so a match requires the assignment to
                    // hold the same prototype object that was passed to this constructor.
                    if ("NvDataPort".equals(pa.getRole()) && port == pa.getPortPrototype()) {
                        m_dirtyFlagSectionEntryName = "DF_" + ssd.getShortName();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The returned view is read-only, and only connectInterPartition adds entries.
     */
    public Set<SwcRPortInstance> getInterPartitionConnectedPorts() {
        return Collections.unmodifiableSet(m_interPartitionConnectedPorts);
    }

    /**
     * Records the link on both ports. The required side's adder does not call back, so the two
     * calls do not recurse.
     */
    private void addInterPartitionConnectedPort(SwcRPortInstance interPartitionConnectedPort) {
        m_interPartitionConnectedPorts.add(interPartitionConnectedPort);
        interPartitionConnectedPort.addInterPartitionConnectedPort(this);
    }

    /**
     * Required ports connected across a partition boundary. This set is serialized like the
     * intra-partition set, but under an interPartition wrapper.
     */
    @XmlElementWrapper(name="interPartition")
    @XmlElement(name="swcRPortInstanceRef")
    @XmlIDREF
    private final Set<SwcRPortInstance> m_interPartitionConnectedPorts = new LinkedHashSet<>();

    public Set<SwcRPortInstance> getIntraPartitionConnectedPorts() {
        return Collections.unmodifiableSet(m_intraPartitionConnectedPorts);
    }

    private void addIntraPartitionConnectedPort(SwcRPortInstance intraPartitionConnectedPort) {
        m_intraPartitionConnectedPorts.add(intraPartitionConnectedPort);
        intraPartitionConnectedPort.addIntraPartitionConnectedPort(this);
    }

    /**
     * Calling this again for a port that is already connected does nothing, so elements are never
     * linked twice. The port link is recorded first, then each variable data element, operation,
     * mode group and trigger is paired. Parameter data is not connected on this path.
     */
    public void connectInterPartition(SwcRPortInstance requirePortInstance,
            IPortInterfaceMapping portInterfaceMapping) {
        if (!getInterPartitionConnectedPorts().contains(requirePortInstance)) {
            addInterPartitionConnectedPort(requirePortInstance);

            for (PVariableDataInstance pvdi : getVariableDataInstances()) {
                // One provided data element can map to several required elements, and every one of
                // them is linked.
                Set<RVariableDataInstance> mappedRvdis = pvdi.getMappedRVariableDataInstances(portInterfaceMapping, requirePortInstance);
                for (RVariableDataInstance rvdi : mappedRvdis) {
                    pvdi.addConnectedInterPartitionVariableDataInstance(rvdi, portInterfaceMapping);
                }
            }

            for (POperationInstance poi : getOperationInstances()) {
                // A null result means the required port has no mapped operation, and the provided
                // operation is then left unconnected for this port.
                ROperationInstance roi = poi.getMappedROperationInstance(portInterfaceMapping, requirePortInstance);
                if (roi != null) {
                    poi.addConnectedInterPartitionOperationInstance(roi);
                    poi.connectArguments(roi, portInterfaceMapping);
                    // After the arguments are connected, the required-side operation applies the
                    // interface mapping to itself. The second argument is passed as null.
                    roi.processCSInterfaceMapping(portInterfaceMapping, null);
                }
            }

            RtePModeDeclarationGroupInstance pmdgi = getModeDeclarationGroupInstance();
            // A port may have no mode group, in which case this step is skipped.
            if (pmdgi != null) {
                AbstractRModeDeclarationGroupInstance rmdgi = pmdgi.getMappedRModeDeclarationGroupInstance(portInterfaceMapping, requirePortInstance);
                if (rmdgi != null) {
                    pmdgi.addConnectedInterPartitionModeDeclarationGroupInstance(rmdgi);
                }
            }

            for (SwcExternalPTrigger providedTrigger : getTriggerInstances()) {
                SwcExternalRTrigger requiredTrigger = providedTrigger.getMappedSwcRequiredTrigger(portInterfaceMapping, requirePortInstance);
                if (requiredTrigger != null) {
                    providedTrigger.addConnectedInterPartitionRequireTrigger(requiredTrigger);
                }
            }
        }
    }

    /**
     * Works like connectInterPartition, but records the links as intra-partition and also connects
     * parameter data.
     */
    public void connectIntraPartition(SwcRPortInstance requirePortInstance,
            IPortInterfaceMapping portInterfaceMapping) {
        if (!getIntraPartitionConnectedPorts().contains(requirePortInstance)) {
            addIntraPartitionConnectedPort(requirePortInstance);

            for (PVariableDataInstance pvdi : getVariableDataInstances()) {
                Set<RVariableDataInstance> mappedRvdis = pvdi.getMappedRVariableDataInstances(portInterfaceMapping, requirePortInstance);
                for (RVariableDataInstance rvdi : mappedRvdis) {
                    pvdi.addConnectedIntraPartitionVariableDataInstance(rvdi, portInterfaceMapping);
                }
            }

            for (POperationInstance poi : getOperationInstances()) {
                ROperationInstance roi = poi.getMappedROperationInstance(portInterfaceMapping, requirePortInstance);
                if (roi != null) {
                    poi.addConnectedIntraPartitionOperationInstance(roi);
                    poi.connectArguments(roi, portInterfaceMapping);
                    roi.processCSInterfaceMapping(portInterfaceMapping, null);
                }
            }

            RtePModeDeclarationGroupInstance pmdgi = getModeDeclarationGroupInstance();
            if (pmdgi != null) {
                AbstractRModeDeclarationGroupInstance rmdgi = pmdgi.getMappedRModeDeclarationGroupInstance(portInterfaceMapping, requirePortInstance);
                if (rmdgi != null) {
                    pmdgi.addConnectedIntraPartitionModeDeclarationGroupInstance(rmdgi);
                }
            }

            // For parameters, the required-side instance makes the connection itself, while the
            // provided-side instance is only passed to it.
            for (PParameterDataInstance ppdi : getParameterDataInstances()) {
                IRPortDataInstance rdi = ppdi.getMappedRParameterDataInstance(portInterfaceMapping, requirePortInstance);
                if (rdi != null) {
                    rdi.connectToPParameterDataInstance(ppdi);
                }
            }

            for (SwcExternalPTrigger providedTrigger : getTriggerInstances()) {
                SwcExternalRTrigger requiredTrigger = providedTrigger.getMappedSwcRequiredTrigger(portInterfaceMapping, requirePortInstance);
                if (requiredTrigger != null) {
                    providedTrigger.addConnectedIntraPartitionRequireTrigger(requiredTrigger);
                }
            }
        }
    }

    public void setNvRamBlock(NvRamBlock nvRamBlock) {
        m_nvRamBlock = nvRamBlock;
    }

    public NvRamBlock getNvRamBlock() {
        return m_nvRamBlock;
    }

    /**
     * With a block attached, returns a one-element immutable list. Its blockId argument carries
     * the block's NvM identifier and is typed with the NvM block id implementation type. Without a
     * block, the inherited arguments are returned.
     */
    @XmlElementWrapper(name="portDefinedArguments")
    @XmlElement(name="portDefinedArgument")
    @Override
    public List<PortArgumentValue> getPortArgumentValues() {
        NvRamBlock nvRamBlock = getNvRamBlock();
        if (nvRamBlock != null) {
            if (m_blockId == null) {
                m_blockId = new PortArgumentValue("blockId", nvRamBlock.getNvmNvramBlockIdentifier(), ImplementationDataTypes.getInstance().getNvMblockIdType(), this);
            }
            return Collections.singletonList(m_blockId);
        }

        return super.getPortArgumentValues();
    }

    public String getDFSectionEntryName() {
        return m_dirtyFlagSectionEntryName;
    }

    public boolean hasNvDataPortServiceDependency() {
        return !m_dirtyFlagSectionEntryName.isEmpty();
    }

    public CPrimitiveVariable getProvidePortDirtyFlag() {
        return m_providePortDirtyFlag;
    }

    /**
     * Only stores the variable, because this class never creates the dirty flag itself.
     */
    public void setProvidePortDirtyFlag(CPrimitiveVariable dirtyFlag) {
        m_providePortDirtyFlag = dirtyFlag;
    }

    /**
     * Gathers the dirty flags reported by each provided variable data instance, in iteration
     * order. Returns an empty set when the port has no variable data.
     */
    public Set<CPrimitiveVariable> getDirtyFlagsOfImplicitlyWrittenRamBlocks() {
        return getVariableDataInstances().stream()
                .flatMap(pvdi -> pvdi.getDirtyFlagsOfImplicitlyWrittenRamBlocks().stream())
                // collect into a set, as there could be duplicated dirty flags
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
