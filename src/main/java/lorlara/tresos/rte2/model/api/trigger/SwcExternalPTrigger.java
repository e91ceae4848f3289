/*
 * Models a trigger on a software component's P-port whose activation goes out through Com or LdCom
 * transmit signals. mapSignal takes a send signal from the owning partition, attaches an optional
 * transformer chain to it, and links the signal and this trigger to each other. Serialized signals
 * among those mapped also count as a connection. getMappedSwcRequiredTrigger finds the matching
 * trigger on a require port, either directly or through a trigger interface mapping.
 * generateExternalSend writes the transformed send from mergedSRChainsOfSigs as that list stands
 * at call time, then the transformer error assignment.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.TransformerChain;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.preprocessor.DataMappingsAllocator;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITriggerMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITriggerInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class SwcExternalPTrigger extends AbstractExternalPTrigger {
	/**
	 * Send signals mapped to this trigger, kept in mapping order; the LinkedHashSet holds a signal
	 * mapped twice only once.
	 */
	private final Set<SendSignal> m_sendSignals = new LinkedHashSet<>();
	
	/**
	 * Merged serializer chains that are generated when the external send of
	 * this trigger is written.
	 */
	public List<SRSerializer> mergedSRChainsOfSigs = new LinkedList<>();
	
    /**
     * Serialized by JAXB as a "trigger" element through IdentifiableAdapter; it is also the key
     * used to resolve the mapped required trigger.
     */
    @XmlJavaTypeAdapter(IdentifiableAdapter.class)
    @XmlElement(name = "trigger")
    private final ITrigger m_trigger;
	
	public SwcExternalPTrigger(ITrigger providedTrigger, SwcPPortInstance portInstance) {
		// The source queue length comes from the ECU configuration for this port instance and
		// trigger, so the IntermediateModel instance and its ECUC accessor must exist at
		// construction.
		super(providedTrigger.getShortName(), portInstance, providedTrigger.getSwImplPolicy(),
			IntermediateModel.getInstance().getEcucAccessor().rte.getRteTriggerSourceQueueLength(portInstance, providedTrigger));
		m_trigger = providedTrigger;
	}
	
	/**
	 * Finds the trigger on requirePortInstance that corresponds to this one. Without an interface
	 * mapping, the same trigger is looked up. With a trigger interface mapping, each trigger
	 * mapping is checked in both directions, and a later match overrides an earlier one: with
	 * mappings (X,Y) and (Z,Y) and this trigger being Y, the result is Z.
	 */
	public SwcExternalRTrigger getMappedSwcRequiredTrigger(IPortInterfaceMapping pim, SwcRPortInstance requirePortInstance) {
		ITrigger requiredITrigger = null;
		if(pim == null) {
			requiredITrigger = m_trigger;
		} else if(pim instanceof ITriggerInterfaceMapping) {
			ITriggerInterfaceMapping tim = (ITriggerInterfaceMapping) pim;
			for(ITriggerMapping tm : tim.getTriggerMappings()) {
				ITrigger first = tm.getFirstTrigger();
				ITrigger second = tm.getSecondTrigger();

				// Mappings with a missing side are skipped. For any other mapping type, or when no
				// mapping names this trigger, requiredITrigger stays null and null is handed to
				// the lookup.
				if((first != null) && (second != null)) {
					if(first.equals(m_trigger)) {
						requiredITrigger = second;
					} else if(second.equals(m_trigger)) {
						requiredITrigger = first;
					}
				}
			}
		}
		// TODO assume one corresponding trigger 
		return requirePortInstance.getTriggerInstance(requiredITrigger);
	}
	
	@Override
	public SwcPPortInstance getPortInstance() {
		return (SwcPPortInstance) super.getPortInstance();
	}
	
	@Override
	public boolean isConnected() {
		// A trigger with at least one serialized mapped send signal counts as connected even when
		// the inherited check reports otherwise.
		return super.isConnected() || !getTransformedSendSignals().isEmpty();
	}
	
	@Override
	public void mapSignal(SignalContainer sigCon) {
		// The send signal comes from the partition of the owning component instance, so it can be
		// shared with other triggers in that partition that map the same container.
		Partition parentP = getPortInstance().getParent().getPartition();
		SendSignal sendSignal = parentP.addOrGetSendSignal(sigCon);
		TransformerChain trafoChain = sigCon.getTransformerChain();
		
		// Only a signal with a transformer chain gets a serializer. The chain is instantiated for
		// this port and attached to the signal, and the signal is registered with the chain's
		// Com-interfacing transformer, so both ends refer to each other.
		if(trafoChain != null) {
			sendSignal.setTransformerChain(trafoChain);
			SRSerializer ch = trafoChain.createChainedTransformers(null, getPortInstance());
			sendSignal.addSRSerializer(ch);
			ch.getComInterfacingTransformer().addSendSignal(sendSignal);
		}
		addSendSignal(sendSignal);
	}
	
	private void addSendSignal(SendSignal sendSignal) {
		// connect send signal with this port. this is part of the model it-self.
		// it's a runtime set
		m_sendSignals.add(sendSignal);
		// Back-link so the signal knows which external trigger points feed it.
		sendSignal.addExternalTriggerPoint(this);
	}
	
	public Set<SendSignal> getTransformedSendSignals() {
		Stream<SendSignal> sendSigs = m_sendSignals.stream();
		
		// Keeps only serialized signals and builds a fresh LinkedHashSet on each call, preserving
		// mapping order; changing the result leaves m_sendSignals untouched.
		sendSigs = sendSigs.filter(sendSig -> sendSig.isSerialized());
		// collect to new linked HashSet to keep order.
		return sendSigs.collect(Collectors.toCollection(LinkedHashSet::new));
	}
	
	/**
	 * Generates the transformed send of the merged serializer chains and the
	 * assignment of the transformer error argument.
	 * 
	 * @param statements
	 * @param transformerError
	 */
	@Override
	public void generateExternalSend(CStatements statements, XfrmErrorVariable transformerError) {
		// The transformed send is written first, and the transformer error assignment is appended
		// after it to the same statements.
		ExternalSendGenerator
			.generateTransformedSignals(getTriggerAPI(), mergedSRChainsOfSigs, statements, null, null, null, null);
		XfrmUtils.generateTransformerErrorArgAssignment(transformerError, statements);
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public List<SignalContainer> getComAndLdComSignals(DataMappingsAllocator dma, ISystemSignal signal) {
		List<SignalContainer> signalContainers = new LinkedList<>();
		// Transmit signals only, Com ones before LdCom ones, collected into a new list on each
		// call.
		signalContainers.addAll(dma.getComTxSignalsBySystemSignal(signal));
		signalContainers.addAll(dma.getLdComTxSignalsBySystemSignal(signal));
		return signalContainers;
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

	public ITrigger getTrigger() {
		return m_trigger;
	}

}
