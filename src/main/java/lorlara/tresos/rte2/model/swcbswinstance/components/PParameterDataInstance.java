/*
 * Models a parameter that a provide port of a component instance offers, and the require-side
 * elements wired to it. The constructor builds the name from the port name and the parameter short
 * name, takes an init value from the port's matching parameter provide com spec, and then adds the
 * instance to its group. Require-side parameter instances register themselves through
 * addConnectedParameterDataInstance when they connect. The connection and access status is then
 * derived from the two connection sets. getMappedRParameterDataInstance finds which element on a
 * given require port corresponds to this parameter.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IParameterProvideComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IVariableAndParameterInterfaceMapping;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class PParameterDataInstance extends AbstractPortParameterDataInstance<SwcPPortInstance>{

	/**
	 * The name joins port and parameter, so port "PpCal" with parameter "Gain" gives "PpCal_Gain".
	 * Every provide com spec is scanned, so if several parameter com specs match with an init
	 * value, the last one's value is the one that stays set.
	 */
	public PParameterDataInstance(SwcPPortInstance port,
			IParameterDataPrototype parameter) throws OperationStatusException {
		super(port, parameter, port.getName() + "_"
				+ parameter.getShortName());

		final AbstractSoftwareComponentInstance<?> swci = port.getParent();

		for (final IPPortComSpec comSpec : port.getPort().getProvidedComSpecs()) {

			if (comSpec instanceof IParameterProvideComSpec) {

				final IParameterProvideComSpec ppcs = (IParameterProvideComSpec) comSpec;

				if (parameter.equals(ppcs.getParameter()) && ppcs.getInitValue() != null) {

					setInitValue(
							swci.getImplInitValueOfDataPrototype(
									ppcs.getInitValue(), 
									parameter, 
									getApplicationDataType(), 
									getImplementationDataType()));
				}
			}
		}
		
		// Runs only after the init value, if any, has been resolved.
		addParameterInstanceToGroup();
	}

	
	/////////////////////////////////////////////////////////////////////////////////
	/////////
	/////////     JAXB RELEVANT FIELDS START
	/////////
	/////////////////////////////////////////////////////////////////////////////////

	@XmlElementWrapper(name="intraPartition")
	@XmlElement(name="rParameterDataInstanceRef")
	@XmlIDREF
	private final Set<RParameterDataInstance> m_connectedParameterDataInstances = new LinkedHashSet<RParameterDataInstance>();

	/**
	 * A LinkedHashSet keeps connection order and ignores repeated adds. With XmlIDREF, these
	 * elements are written as ID references to sender-receiver require elements rather than as
	 * nested copies.
	 */
	@XmlElementWrapper(name="intraPartitionSR")
	@XmlElement(name="rVariableDataInstanceRef")
	@XmlIDREF
	private final Set<RVariableDataInstance> m_connectedVariableDataInstances = new LinkedHashSet<RVariableDataInstance>();
	
	/////////////////////////////////////////////////////////////////////////////////
	/////////
	/////////     JAXB RELEVANT FIELDS END
	/////////
	/////////////////////////////////////////////////////////////////////////////////

	

	@Override
	public Set<RParameterDataInstance> getConnectedParameterDataInstances(){
		// The caller gets a read-only view, so connections can only change through the add
		// methods.
		return Collections.unmodifiableSet(
				m_connectedParameterDataInstances);
	}
	
	public Set<RVariableDataInstance> getConnectedVariableDataInstances(){
		return Collections.unmodifiableSet(
				m_connectedVariableDataInstances);
	}
	
	public void addConnectedParameterDataInstance(
			RParameterDataInstance connectedParameterDataInstance){
		// The set uses RParameterDataInstance.equals, which compares element name, implementation
		// type name and port name. Two distinct objects that agree on all three are therefore
		// stored once.
		m_connectedParameterDataInstances.add(connectedParameterDataInstance);
	}
	
	public void addConnectedVariableDataInstance(
			RVariableDataInstance connectedVariableDataInstance){
		m_connectedVariableDataInstances.add(connectedVariableDataInstance);
	}

	@Override
	public boolean isConnected(){
		// True as soon as either set has an entry, for example 0 parameter links plus 1 variable
		// link.
		return ( getConnectedParameterDataInstances().size()
				+ getConnectedVariableDataInstances().size() ) > 0;
	}
	
	/**
	 * Parameter instances of the require port come first in the candidate set, followed by its
	 * variable instances, and the first match in that order is returned. With a
	 * variable-and-parameter interface mapping, a candidate matches if the mapping holds its data
	 * prototype paired with this one. Without such a mapping, the short names must be equal. If
	 * nothing matches, the port's plain parameter instance for this prototype is returned.
	 */
	public IRPortDataInstance getMappedRParameterDataInstance(
			IPortInterfaceMapping portInterfaceMapping, 
			SwcRPortInstance requirePortInstance){
		final IParameterDataPrototype pParameterDataPrototype = getParameterDataPrototype();
		
		final LinkedHashSet<IRPortDataInstance> collectedRPortDataInstances = 
				Stream.concat(requirePortInstance.getParameterDataInstances().stream(), 
								requirePortInstance.getVariableDataInstances().stream())
							.collect(Collectors.toCollection(LinkedHashSet::new));
		
		if(portInterfaceMapping instanceof IVariableAndParameterInterfaceMapping) {
			final Map<Pair<IAutosarDataPrototype, IAutosarDataPrototype>, IDataPrototypeMapping> portIfDataMappings;
			
			portIfDataMappings = PVariableDataInstance.createDataMapping(
					(IVariableAndParameterInterfaceMapping)portInterfaceMapping); 
							
			for(IRPortDataInstance rpdi : collectedRPortDataInstances) {
				final IAutosarDataPrototype rDataPrototype = rpdi.getDataPrototype();
				
				// Both key orders are tried, so a mapping matches whichever side it lists first.
				if(	portIfDataMappings.containsKey(
						new Pair<IAutosarDataPrototype, IAutosarDataPrototype>(
								pParameterDataPrototype, rDataPrototype)) || 	
					portIfDataMappings.containsKey(
						new Pair<IAutosarDataPrototype, IAutosarDataPrototype>(
								rDataPrototype, pParameterDataPrototype)) ) {
					
					return rpdi;
					
				}
			}
		}else {
			for(IRPortDataInstance rpdi : collectedRPortDataInstances) {
								
				final IAutosarDataPrototype rDataPrototype = rpdi.getDataPrototype();
				
				// Without a data-level mapping, elements are paired purely by short name.
				if(GeneralHelpers.nullSafeEquals(rDataPrototype.getShortName(),
						pParameterDataPrototype.getShortName())) {
					
					return rpdi;
				}
			}
		}
		//If there was no mapping present, then return the regular data instance.
		return requirePortInstance.getParameterDataInstance(pParameterDataPrototype);
	}


	@Override
	public boolean isAccessed() {
		// Variable links are checked before parameter links, and the first accessed one ends the
		// search. With no links at all, the result is false.
		for(RVariableDataInstance rvdi : getConnectedVariableDataInstances()){
			if(rvdi.isAccessed()){
				return true;
			}
		}
		
		for(RParameterDataInstance rpdi : getConnectedParameterDataInstances()){
			if(rpdi.isAccessed()){
				return true;
			}
		}
		return false;
	}

}
