/*
 * Models a received I-PDU by its configuration context and holds the receive signals and signal
 * groups mapped to it, keyed by name. Adding a signal or group also registers this PDU on it, so
 * the link runs both ways. JAXB writes the PDU's name and refers to its signals and groups by ID.
 * Two queries use these maps: one finds the mapped items that lack an update bit, the other finds
 * the smallest timeout among the PDU's other containers.
 */
package lorlara.tresos.rte2.model.com;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.ecuc.ComContainer;
import lorlara.tresos.rte2.ecuc.ComEcuCAccessor;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class ReceiveIPdu extends AbstractUUID {

	/**
	 * Insertion order is kept for iteration and serialization; a later entry with the same name
	 * replaces the earlier one.
	 */
	private final Map<String, ReceiveSignal> m_receiveSignals = new LinkedHashMap<>();
	
	private final Map<String, ReceiveSignalGroup> m_receiveSignalGroups = new LinkedHashMap<>();
	
	private final DCtxt m_ipdu;
	
	public ReceiveIPdu(final DCtxt ipdu) {
		m_ipdu = ipdu;
	}
	
	@Override
	@XmlElement(name = "name")
	public String getName() {
		return m_ipdu.getShortName();
	}
	
	@XmlElementWrapper(name = "receiveSignals")
	@XmlElement(name = "receiveSignalRef")
	@XmlIDREF	
	public Collection<ReceiveSignal> getReceiveSignals() {
		return m_receiveSignals.values();
	}
	
	@XmlElementWrapper(name = "receiveSignalGroups")
	@XmlElement(name = "receiveSignalGroupRef")
	@XmlIDREF	
	public Collection<ReceiveSignalGroup> getReceiveSignalGroups() {
		return m_receiveSignalGroups.values();
	}
	
	public void addReceiveSignal(final ReceiveSignal receiveSignal) {
		receiveSignal.addReceiveIPdu(this);
		m_receiveSignals.put(receiveSignal.getName(), receiveSignal);
	}
	
	public void addReceiveSignalGroups(final ReceiveSignalGroup receiveSignalGroup) {
		receiveSignalGroup.addReceiveIPdu(this);
		m_receiveSignalGroups.put(receiveSignalGroup.getName(), receiveSignalGroup);
	}	
	
	/**
	 * Signals are collected before groups, and the temporary set drops duplicates before the
	 * update-bit filter is applied.
	 */
	public Set<IReceiveTransformable> getReceiveTransformablesWithoutUpdateBitPosition() {
		final Set<IReceiveTransformable> receiveTransformablesWithoutUpdateBitPos = new LinkedHashSet<IReceiveTransformable>();
		final Set<IReceiveTransformable> receiveTransformables = new LinkedHashSet<IReceiveTransformable>();
		receiveTransformables.addAll(m_receiveSignals.values());
		receiveTransformables.addAll(m_receiveSignalGroups.values());
		for (final IReceiveTransformable receiveTransformable : receiveTransformables) {
			if (receiveTransformable.getComContainer().hasUpdateBitPosition()) continue;
			receiveTransformablesWithoutUpdateBitPos.add(receiveTransformable);
		}
		return receiveTransformablesWithoutUpdateBitPos;
	}
	
	
	
	/**
	 * Returns Double.MAX_VALUE when no container qualifies, so callers must test for it. Example:
	 * three unmapped containers without update bits and timeouts 0, 0.5 and 0.2 give 0.2, because
	 * zero is ignored.
	 */
	public double getSmallestNonZeroComTimeoutOfUnconnectedSignalsAndSignalGroups() {
		final Set<ComContainer> comContainers = new LinkedHashSet<>();
		
		final ComEcuCAccessor comEcucAccessor = IntermediateModel.getInstance().getEcucAccessor().com;
		comContainers.addAll(comEcucAccessor.getSignalContainersOfIPdu(m_ipdu, false));
		comContainers.addAll(comEcucAccessor.getSignalGroupContainersOfIPdu(m_ipdu, false));
		double comTimeout = Double.MAX_VALUE;
		
		for (ComContainer container :  comContainers) {
			// Containers are matched to the mapped signals and groups by name; mapped ones and
			// ones with an update bit are skipped.
			if (m_receiveSignals.containsKey(container.getName()) || m_receiveSignalGroups.containsKey(container.getName()) || container.hasUpdateBitPosition()) continue;	
			
			if (container.getTimeout() > 0) comTimeout = Math.min(comTimeout, container.getTimeout());
			
		}
		
		return comTimeout;		
	}
	
}
