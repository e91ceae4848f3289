/*
 * Models the provided side of an internal triggering point of an atomic software component
 * instance. The queue length comes from the ECU configuration. addOrGetConnectedRequireTrigger
 * creates the required trigger for the same triggering point and instance when none is connected,
 * and registers it as an intra-partition connection. Hooks for code generation supply the
 * partition-active check and the RTE constant provider.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class SwcInternalPTrigger extends AbstractInternalPTrigger {
    
    /**
     * Serialized by JAXB as a "triggerPoint" element through IdentifiableAdapter; it is also used
     * to build the connected required trigger.
     */
    @XmlJavaTypeAdapter(IdentifiableAdapter.class)
    @XmlElement(name = "triggerPoint")
    private final IInternalTriggeringPoint m_triggerPoint;
    
    public SwcInternalPTrigger(IInternalTriggeringPoint triggerPoint, AtomicSoftwareComponentInstance swci) {
        // The queue length is looked up per component instance and triggering point, so the
        // IntermediateModel instance must be set up before construction.
        super(triggerPoint.getShortName(), swci, triggerPoint.getSwImplPolicy(),
            IntermediateModel.getInstance().getEcucAccessor().rte.getRteTriggerSourceQueueLength(swci, triggerPoint));
        m_triggerPoint = triggerPoint;
    }
    
    public IRunnableEntity getRunnableEntity() {
        return m_triggerPoint.getRunnableEntity();
    }
    
    @Override
    protected IfBlock getPartitionActiveBlock(CBlock parent) {
        // Wraps generated code in a check that the partition of the owning instance is active.
        return new RtePartitionIfActiveBlock(parent, getSwcBswInstance().getPartition());
    }
    
    @Override
    protected IConstantProvider getConstantProvider() {
        return RteConstantProvider.getInstance();
    }
    
    @Override
    @XmlElement(name = "swcInternalRTrigger")
    public SwcInternalRTrigger getConnectedRequireTrigger() {
        // Narrows the inherited result; the cast holds only while every connected require trigger
        // is a SwcInternalRTrigger, as the one created below is.
        return (SwcInternalRTrigger) super.getConnectedRequireTrigger();
    }
    
    @Override
    public SwcInternalRTrigger addOrGetConnectedRequireTrigger() {
        SwcInternalRTrigger connectedRequireTrigger = getConnectedRequireTrigger();
        // A new required trigger is built only when none is connected yet; otherwise the existing
        // one is returned.
        if(connectedRequireTrigger == null) {
            // The partner uses the same triggering point; the cast expects the owning instance to
            // be the atomic component instance given to the constructor.
            connectedRequireTrigger = new SwcInternalRTrigger(m_triggerPoint, (AtomicSoftwareComponentInstance) getSwcBswInstance());
            // Registered as an intra-partition require trigger of this provided trigger.
            addConnectedIntraPartitionRequireTrigger(connectedRequireTrigger);
        }
        return connectedRequireTrigger;
    }
    
    
}
