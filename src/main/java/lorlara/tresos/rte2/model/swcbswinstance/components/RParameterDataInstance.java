/*
 * Models a parameter read through a require port. The name is the bare parameter short name, and
 * the init value comes from the port's matching parameter require com spec.
 * connectToPParameterDataInstance links the instance to a provide-side PParameterDataInstance in
 * both directions, and only the first link is kept on this side. The instance counts as accessed
 * once a PrmAPIFunction is assigned. Equality uses the element name, implementation type name and
 * port name. The buffer name gets a suffix derived from hashCode.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.rte2.model.api.prm.PrmAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IParameterRequireComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class RParameterDataInstance
		extends AbstractPortParameterDataInstance<SwcRPortInstance>
		implements IRPortDataInstance {

	/**
	 * The last matching require com spec with an init value decides the init value, because every
	 * com spec is scanned.
	 */
	public RParameterDataInstance(SwcRPortInstance port,
			IParameterDataPrototype parameter) throws OperationStatusException {
		super(port, parameter, parameter.getShortName());

		final AbstractSoftwareComponentInstance<?> swci = port.getParent();

		for (final IRPortComSpec comSpec : port.getPort().getRequiredComSpecs()) {

			if (comSpec instanceof IParameterRequireComSpec) {

				final IParameterRequireComSpec prcs = (IParameterRequireComSpec) comSpec;

				if (parameter.equals(prcs.getParameter()) && prcs.getInitValue() != null) {

					setInitValue(
							swci.getImplInitValueOfDataPrototype(
									prcs.getInitValue(), parameter, getApplicationDataType(), 
									getImplementationDataType()));
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	/////////
	/////////     JAXB RELEVANT FIELDS START
	/////////
	/////////////////////////////////////////////////////////////////////////////////

	private PrmAPIFunction m_prmAPIFunction = null;

	/**
	 * Holds the provide element this parameter reads from, and is null until
	 * connectToPParameterDataInstance runs.
	 */
	@XmlElement(name = "intraPartitionPParameterDataInstanceRef")
	@XmlIDREF
	private PParameterDataInstance m_connectedIntraPartitionParameterDataInstance = null;

	/////////////////////////////////////////////////////////////////////////////////
	/////////
	/////////     JAXB RELEVANT FIELDS END
	/////////
	/////////////////////////////////////////////////////////////////////////////////

	public PrmAPIFunction getPrmAPIFunction(){
		return m_prmAPIFunction;
	}

	public void setPrmAPIFunction(PrmAPIFunction prmAPIFunction){
		m_prmAPIFunction = prmAPIFunction;
	}

	public PParameterDataInstance getConnectedIntraPartitionParameterDataInstance() {
		return m_connectedIntraPartitionParameterDataInstance;
	}

	private void setConnectedIntraPartitionParameterDataInstance(
			PParameterDataInstance connectedIntraPartitionParameterDataInstance) {
		// The first connection wins. A later connect call leaves this field unchanged, although
		// that provide element still adds this instance to its own set.
		if(m_connectedIntraPartitionParameterDataInstance == null) {
			m_connectedIntraPartitionParameterDataInstance = connectedIntraPartitionParameterDataInstance;
		}
	}

	public PParameterDataInstance getConnectedParameterDataInstance(){
		return getConnectedIntraPartitionParameterDataInstance();
	}


	@Override
	public String getBufferName() {
		// The suffix is the MD5-based name of the decimal hashCode text. Changing the fields used
		// in hashCode therefore changes every generated buffer name.
		return super.getBufferName()
				+ "_" + GeneralHelpers.toMd5Name(Integer.toString(this.hashCode()));

	}
	/**
	 * The hash mixes name, implementation type and port with the usual 31 multiplier. Because the
	 * port is included, same-named elements on different ports usually get different buffer
	 * suffixes.
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + getName().hashCode();
		result = prime * result + getImplementationDataType().hashCode();
		result = prime * result + getPortInstance().hashCode();
		return Math.abs(result);
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj==null || obj.getClass() != this.getClass()){
			return false;
		}
		
		final RParameterDataInstance rPrmInstance = (RParameterDataInstance)obj;
		
		// Only the other object is checked for missing parts; if any of its three parts is null,
		// the objects are unequal.
		if( rPrmInstance.getPortInstance() == null ||
			rPrmInstance.getImplementationDataType() == null ||
			rPrmInstance.getName() == null ) {
			return false;
		}
		
		// Names are compared as strings rather than by identity, so two separate objects with the
		// same element, type and port names are equal.
		if( rPrmInstance.getName().contentEquals(getName()) &&
				rPrmInstance.getImplementationDataType().getName().contentEquals(getImplementationDataType().getName()) &&
				rPrmInstance.getPortInstance().getName().contentEquals(getPortInstance().getName()) ) {
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	public boolean isConnected() {
		// Connected exactly when a provide element has been recorded.
		return getConnectedParameterDataInstance() != null;
	}

	@Override
	public boolean isAccessed() {
		// Access is tied to a PrmAPIFunction: setting one with setPrmAPIFunction makes this true.
		return m_prmAPIFunction != null;
	}

	@Override
	public Set<? extends AbstractPortParameterDataInstance<?>> getConnectedParameterDataInstances() {
		PParameterDataInstance connectedParameterDataInstance = getConnectedParameterDataInstance();
		
		// The result holds zero or one element, matching the single stored link.
		return connectedParameterDataInstance != null ? 
				Collections.singleton(connectedParameterDataInstance) :
				Collections.emptySet();
	}
	
	@Override
	public void connectToPParameterDataInstance(
			PParameterDataInstance pdi) {
		// The provide side records this instance even when the link on this side was already set.
		pdi.addConnectedParameterDataInstance(this);
		setConnectedIntraPartitionParameterDataInstance(pdi);
	}
	
	@Override
	public IAutosarDataPrototype getDataPrototype() {
		// The provide side calls this when it pairs elements through an interface mapping.
		return getParameterDataPrototype();
	}
}
