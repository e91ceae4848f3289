/*
 * Models a trigger on a software component's R-port that arrives through Com or LdCom receive
 * signals. mapSignal takes a receive signal from the owning partition, passes the container's
 * transformer chain on to it, and links the signal and this trigger to each other. Serialized
 * signals among those mapped also count as a connection. The inverse transformer chain stays null
 * until setInvSRXfrmChainFunc stores one.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.preprocessor.DataMappingsAllocator;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SwcExternalRTrigger extends AbstractExternalRTrigger {
    /**
     * Mapped receive signals in mapping order, each held once.
     */
    private final Set<ReceiveSignal> m_receiveSignals = new LinkedHashSet<>();
    
    /**
     * Inverse transformer chain of this trigger; <code>null</code> until it
     * is set.
     */
    private InvSRXfrmChainFunc m_deserializer = null;
    
    public SwcExternalRTrigger(ITrigger trigger, SwcRPortInstance requirePortInstance) {
        super(requirePortInstance, trigger);
    }
    
    @Override
    public boolean isConnected() {
        // Connected also when any mapped receive signal is serialized, whatever the inherited
        // check says.
        return super.isConnected() || getTransformedReceiveSignals().size() > 0;
    }
    
    @Override
    public void mapSignal(SignalContainer signalContainer) {
        // The receive signal comes from the partition of the owning component instance, so other
        // triggers in that partition mapping the same container can share it.
        Partition parent = getPortInstance().getParent().getPartition();
        ReceiveSignal receiveSignal = parent.addOrGetReceiveSignal(signalContainer);
        // Unlike the provided side, the chain is passed on without a null check, so a container
        // without a chain hands null to the signal.
        receiveSignal.setTransformerChain(signalContainer.getTransformerChain());
        addReceiveSignal(receiveSignal);
    }
    
    private void addReceiveSignal(ReceiveSignal receiveSignal) {
        // connect receive signal with this port. this is part of the model it-self.
        // its a runtime set
        m_receiveSignals.add(receiveSignal);
        // Back-link so the signal knows which required triggers it feeds.
        receiveSignal.addRequiredTrigger(this);
    }
    
    public Set<ReceiveSignal> getTransformedReceiveSignals() {
        Stream<ReceiveSignal> sigs = m_receiveSignals.stream();
        // Returns a new set on each call, preserving mapping order; changing it leaves
        // m_receiveSignals untouched.
        sigs = sigs.filter(receiveSig -> receiveSig.isSerialized());
        return sigs.collect(Collectors.toCollection(LinkedHashSet::new));
    }
    
    public InvSRXfrmChainFunc getInvSRXfrmChainFunc() {
        return m_deserializer;
    }
    
    public void setInvSRXfrmChainFunc(InvSRXfrmChainFunc deserializer) {
        m_deserializer = deserializer;
    }
    
    @Override
    public List<SignalContainer> getComAndLdComSignals(DataMappingsAllocator dma, ISystemSignal signal) {
        List<SignalContainer> signalContainers = new LinkedList<>();
        // Receive signals only, Com ones before LdCom ones, in a new list on each call.
        signalContainers.addAll(dma.getComRxSignalsBySystemSignal(signal));
        signalContainers.addAll(dma.getLdComRxSignalsBySystemSignal(signal));
        return signalContainers;
    }

	@Override
	public SwcRPortInstance getPortInstance() {
		return (SwcRPortInstance) super.getPortInstance();
	}
}
