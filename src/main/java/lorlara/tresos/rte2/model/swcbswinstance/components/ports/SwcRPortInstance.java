/*
 * Required-side counterpart of SwcPPortInstance: the factory overrides create required-side
 * element instances, and the narrowed getters cast the base class results to them. Two sets record
 * the provided ports connected within and across partitions. SwcPPortInstance fills both sets
 * through package-private adders that do not link back. The constructor takes only atomic
 * component instances, and getParent narrows its result to that type.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractTriggerInstance;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class SwcRPortInstance extends AbstractSwcPortInstance implements IRPortInstance {
    /**
     * Provided ports connected within the same partition, kept in connection order without
     * repeats. The set is serialized as ID references under an intraPartition wrapper.
     */
    @XmlElementWrapper(name="intraPartition")
    @XmlElement(name="swcPPortInstanceRef")
    @XmlIDREF
    private final Set<SwcPPortInstance> m_intraPartitionConnectedPorts = new LinkedHashSet<>();

    /**
     * Each factory override returns the required-side type, and the narrowed getters below depend
     * on that for their casts.
     */
    @Override
    protected AbstractOperationInstance<?, ?> createOperationInstance(
            IClientServerOperation operation) throws OperationStatusException {
        return new ROperationInstance(this, operation);
    }

    @Override
    protected AbstractModeDeclarationGroupInstance createModeDeclarationGroupInstance(
            IModeDeclarationGroupPrototype mdpg) throws OperationStatusException {
        return new RteRModeDeclarationGroupInstance(this, mdpg);
    }

    @Override
    protected AbstractVariableDataInstance<?> createVariableDataInstance(
            IVariableDataPrototype variableDataPrototype) throws OperationStatusException {
        return new RVariableDataInstance(this, variableDataPrototype);
    }

    @Override
    protected AbstractPortParameterDataInstance<?> createParameterDataInstance(
            IParameterDataPrototype parameter) throws OperationStatusException {
        return new RParameterDataInstance(this, parameter);
    }

    @Override
    protected AbstractTriggerInstance createTriggerInstance(ITrigger trigger) throws OperationStatusException {
        return new SwcExternalRTrigger(trigger, this);
    }

    @Override
    public IAbstractRequiredPortPrototype getPort() {
        return (IAbstractRequiredPortPrototype)super.getPort();
    }

    @Override
    public Collection<ROperationInstance> getOperationInstances() {
        // The detour through the raw Collection type is needed because Java does not allow a
        // direct cast between differently parameterized collections. The cast holds only while
        // createOperationInstance yields ROperationInstance objects.
        return (Collection<ROperationInstance>)(Collection)super.getOperationInstances();
    }

    @Override
    public ROperationInstance getOperationInstance(IClientServerOperation operation) {
        return (ROperationInstance)super.getOperationInstance(operation);
    }

    /**
     * Serializes the mode group under its own element name, with the concrete required-side type.
     */
    @XmlElement(name="swcRModeDeclarationGroupInstance", type=RteRModeDeclarationGroupInstance.class)
    @Override
    public RteRModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
        return (RteRModeDeclarationGroupInstance)super.getModeDeclarationGroupInstance();
    }

    @Override
    public RteRModeDeclarationGroupInstance getModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp) {
        return (RteRModeDeclarationGroupInstance)super.getModeDeclarationGroupInstance(mdgp);
    }

    @Override
    public Collection<RVariableDataInstance> getVariableDataInstances() {
        return (Collection<RVariableDataInstance>)(Collection)super.getVariableDataInstances();
    }

    @Override
    public RVariableDataInstance getVariableDataInstance(IVariableDataPrototype variableDataPrototype) {
        return (RVariableDataInstance)super.getVariableDataInstance(variableDataPrototype);
    }

    @Override
    public Collection<RParameterDataInstance> getParameterDataInstances() {
        return (Collection<RParameterDataInstance>)(Collection)super.getParameterDataInstances();
    }

    @Override
    public RParameterDataInstance getParameterDataInstance(IParameterDataPrototype parameter) {
        return (RParameterDataInstance)super.getParameterDataInstance(parameter);
    }

    @Override
    public SwcExternalRTrigger getTriggerInstance(ITrigger trigger) {
        return (SwcExternalRTrigger)super.getTriggerInstance(trigger);
    }

    @Override
    public Collection<SwcExternalRTrigger> getTriggerInstances() {
        return (Collection<SwcExternalRTrigger>)super.getTriggerInstances();
    }

    /**
     * Unlike the provided port, this constructor takes only an atomic component instance and does
     * no further setup after the base constructor.
     */
    public SwcRPortInstance(AtomicSoftwareComponentInstance swci, 
            IAbstractRequiredPortPrototype port) throws OperationStatusException {
        super(swci, port);
    }

    /**
     * The returned view is read-only. Entries are added only through the package-private adder
     * below.
     */
    public Set<SwcPPortInstance> getIntraPartitionConnectedPorts() {
        return Collections.unmodifiableSet(m_intraPartitionConnectedPorts);
    }

    /**
     * Called from SwcPPortInstance when it records an intra-partition link. It does not call back,
     * which keeps the two-sided registration from looping, and the set ignores a port added twice.
     */
    void addIntraPartitionConnectedPort(SwcPPortInstance intraPartitionConnectedPort) {
        m_intraPartitionConnectedPorts.add(intraPartitionConnectedPort);
    }

    /**
     * Provided ports connected across a partition boundary. This set is serialized like the
     * intra-partition set, but under an interPartition wrapper.
     */
    @XmlElementWrapper(name="interPartition")
    @XmlElement(name="swcPPortInstanceRef")
    @XmlIDREF
    private final Set<SwcPPortInstance> m_interPartitionConnectedPorts = new LinkedHashSet<>();

    public Set<SwcPPortInstance> getInterPartitionConnectedPorts() {
        return Collections.unmodifiableSet(m_interPartitionConnectedPorts);
    }

    /**
     * Called from SwcPPortInstance.connectInterPartition through its private adder. It does not
     * call back, and a repeated port is ignored by the set.
     */
    void addInterPartitionConnectedPort(SwcPPortInstance interPartitionConnectedPort) {
        m_interPartitionConnectedPorts.add(interPartitionConnectedPort);
    }

    /**
     * Narrows the parent to the component type the constructor accepts.
     */
    @Override
    public AtomicSoftwareComponentInstance getParent() {
        return (AtomicSoftwareComponentInstance)super.getParent();
    }
}
