/*
 * Base for a port instantiated under a software-component or basic-software instance, holding the
 * elements reached through that port. Variable data, operations, parameter data and triggers sit
 * in insertion-ordered maps keyed by prototype short name, while at most one mode declaration
 * group instance is kept. Subclasses fill them through the protected add-or-get methods, which
 * call an abstract create method only when the name is not yet stored. Readers use the get methods
 * or the read-only collections that JAXB serializes by concrete element type. The port's unique
 * identifier and text form are built from the parent and the subclass-supplied name.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractTriggerInstance;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalRTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.PParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

public abstract class AbstractPortInstance extends AbstractUUID implements
		IPortInstance {
	private final AbstractSwcBswInstance m_swcBswInstance;

	/**
	 * Field initializers run before this body, so the maps already exist when subclass
	 * constructors call the add-or-get methods right after super returns.
	 */
	public AbstractPortInstance(AbstractSwcBswInstance parent) throws OperationStatusException {
		// A null parent is rejected here, so getParent, getUniqueIdentifier and toString can
		// dereference it without checks.
		Assert.assertNotNull("parent", parent);
		m_swcBswInstance = parent;
	}
	
	// Variable Data (Sender Receiver) Instances (Key: variableDataPrototype name)
	private final Map<String, AbstractVariableDataInstance<?>> m_variableDataInstances = new LinkedHashMap<String, AbstractVariableDataInstance<?>>();

	// Operation (Client Server) Instances (Key: operation name)
	protected Map<String, AbstractOperationInstance<?, ?>> m_operationInstances = new LinkedHashMap<>();
	
	// Mode Declaration Group Instance
	private AbstractModeDeclarationGroupInstance m_modeDeclarationGroupInstance = null;
	
	// Parameter Data Instances (Key: parameterDataPrototype name)
	private final Map<String,AbstractPortParameterDataInstance<?>> m_parameterDataInstances = 
			new LinkedHashMap<>();

	// Trigger Instances (Key: trigger name)
	private final Map<String,AbstractTriggerInstance> m_triggers = new LinkedHashMap<>();

	// Operations (Key: operation name)
	@XmlElements({ @XmlElement(name = "bswPOperationInstance", 
			type = BswPOperationInstance.class),
			@XmlElement(name = "bswROperationInstance", 
			type = BswROperationInstance.class),
			@XmlElement(name = "pOperationInstance", 
			type = POperationInstance.class),
			@XmlElement(name = "rOperationInstance", 
			type = ROperationInstance.class) })
	@XmlElementWrapper(name = "operationInstances")
	public Collection<? extends AbstractOperationInstance<?, ?>> getOperationInstances() {
		// Read-only view in insertion order; it reflects later additions rather than being a
		// snapshot.
		return Collections.unmodifiableCollection(m_operationInstances.values());
	}

	public AbstractOperationInstance<?, ?> getOperationInstance(IClientServerOperation operation) {
		// Lookup uses only the operation's short name, so any operation with a matching name finds
		// the stored instance.
		if (operation != null)
			return m_operationInstances.get(operation.getShortName());
		else
			return null;
	}
	
	@Override
	public AbstractModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
		return m_modeDeclarationGroupInstance;
	}
	
	public AbstractModeDeclarationGroupInstance getModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp ) {
		// Matches by short name against the single stored group; a different name, a null
		// prototype or no group yet all give null. Example: a stored group named Mode1 and a
		// prototype named Mode2 gives null.
		if (mdgp != null && m_modeDeclarationGroupInstance!=null && mdgp.getShortName().equals(m_modeDeclarationGroupInstance.getName()))
			return m_modeDeclarationGroupInstance;
		else
			return null;
	}
	
	/**
	 * Called only while no mode declaration group instance is stored.
	 */
	protected abstract AbstractModeDeclarationGroupInstance createModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp)
			throws OperationStatusException;

	public abstract List<PortArgumentValue> getPortArgumentValues();

	public abstract boolean isGetTransformerErrors();

	
	protected AbstractModeDeclarationGroupInstance addOrGetModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp) throws OperationStatusException {
		Assert.assertNotNull("mdgp", mdgp);
		
		// There is only one mode declaration group instance per port
		if(m_modeDeclarationGroupInstance == null){
			AbstractModeDeclarationGroupInstance mdgi = createModeDeclarationGroupInstance(mdgp);
			m_modeDeclarationGroupInstance = mdgi;
		}

		return m_modeDeclarationGroupInstance;
	}	

	
	/**
	 * Read-only view of the map values, in the order the data elements were first added.
	 */
	@Override
	@XmlElementWrapper(name = "variableDataInstances")
	@XmlElements({
			@XmlElement(name = "bswPVariableDataInstance", type = BswPVariableDataInstance.class),
			@XmlElement(name = "bswRVariableDataInstance", type = BswRVariableDataInstance.class),
			@XmlElement(name = "pVariableDataInstance", type = PVariableDataInstance.class),
			@XmlElement(name = "rVariableDataInstance", type = RVariableDataInstance.class) })
	public Collection<? extends AbstractVariableDataInstance<?>> getVariableDataInstances() {
		return Collections.unmodifiableCollection(m_variableDataInstances.values());
	}

	
	
	public AbstractVariableDataInstance<?> getVariableDataInstance(IVariableDataPrototype variableDataPrototype) {
		if (variableDataPrototype != null)
			return m_variableDataInstances.get(variableDataPrototype.getShortName());
		else
			return null;
	}

	/**
	 * Factory for subclasses, invoked only by addOrGetVariableDataInstance when the short name is
	 * not yet present.
	 */
	protected abstract AbstractVariableDataInstance<?> createVariableDataInstance(
			IVariableDataPrototype variableDataPrototype)
			throws OperationStatusException;

	protected AbstractVariableDataInstance<?> addOrGetVariableDataInstance(
			IVariableDataPrototype variableDataPrototype)
			throws OperationStatusException {
		Assert.assertNotNull("variableDataPrototype", variableDataPrototype);

		// The short name is the key, so two prototypes with equal names share one instance and the
		// factory runs only for the first.
		String name = variableDataPrototype.getShortName();
		AbstractVariableDataInstance<?> rVariableDataInstance = m_variableDataInstances.get(name);

		if (rVariableDataInstance == null) {
			rVariableDataInstance = createVariableDataInstance(variableDataPrototype);
			// Stores whatever the factory returned, so a factory result of null leaves the lookup
			// empty and the factory is called again on the next request for that name.
			m_variableDataInstances.put(name, rVariableDataInstance);
		}

		return rVariableDataInstance;
	}

	@XmlElementWrapper(name = "parameterDataInstances")
	@XmlElements({ @XmlElement(name = "rParameterDataInstance", type = RParameterDataInstance.class),
		@XmlElement(name = "pParameterDataInstance", type = PParameterDataInstance.class)})
	public Collection<? extends AbstractPortParameterDataInstance<?>> getParameterDataInstances() {
		return Collections.unmodifiableCollection(m_parameterDataInstances.values());
	}
	
	public AbstractPortParameterDataInstance<?> getParameterDataInstance(IParameterDataPrototype parameter) {
		// A null prototype or an unknown short name gives null.
		if (parameter != null)
			return m_parameterDataInstances.get(parameter.getShortName());
		else
			return null;
	}
	
	protected abstract AbstractPortParameterDataInstance<?> createParameterDataInstance(IParameterDataPrototype parameter) throws OperationStatusException;
	
	protected AbstractPortParameterDataInstance<?> addOrGetParameterDataInstance(
			IParameterDataPrototype parameter) throws OperationStatusException {
		Assert.assertNotNull("parameter", parameter);

		// Same add-or-get scheme as for variable data, keyed by the parameter's short name.
		String name = parameter.getShortName();
		AbstractPortParameterDataInstance<?> parameterDataInstance = m_parameterDataInstances.get(name);

		if (parameterDataInstance == null) {
			parameterDataInstance = createParameterDataInstance(parameter);
			m_parameterDataInstances.put(name, parameterDataInstance);
		}

		return parameterDataInstance;
	}
	
	
	public AbstractTriggerInstance getTriggerInstance(ITrigger trigger) {
		if (trigger != null)
			return m_triggers.get(trigger.getShortName());
		else
			return null;
	}

	
	@Override
	@XmlElementWrapper(name = "triggerInstances" )
	@XmlElements({@XmlElement(name = "bswExternalPTrigger", type = BswExternalPTrigger.class),
					@XmlElement(name = "bswExternalRTrigger", type = BswExternalRTrigger.class),
					@XmlElement(name = "swcExternalPTrigger", type = SwcExternalPTrigger.class),
					@XmlElement(name = "swcExternalRTrigger", type = SwcExternalRTrigger.class)})
	public Collection<? extends AbstractTriggerInstance> getTriggerInstances() {
		return Collections.unmodifiableCollection(m_triggers.values());
	}
	
	protected abstract AbstractTriggerInstance createTriggerInstance(ITrigger trigger) throws OperationStatusException;
	
	protected AbstractTriggerInstance addOrGetTriggerInstance(
			ITrigger iTrigger) throws OperationStatusException {
		// The factory runs only when no trigger with this short name is stored; otherwise the
		// earlier instance is returned.
		AbstractTriggerInstance trigger = m_triggers.get(iTrigger.getShortName());
		
		if(trigger==null) {
			trigger = createTriggerInstance(iTrigger);
			m_triggers.put(iTrigger.getShortName(), trigger);
		}
		return trigger;		
	}
	
	@Override
	public AbstractSwcBswInstance getParent() {
		// Typed as the generic instance; BSW subclasses narrow it by casting.
		return m_swcBswInstance;
	}

	@Override
	@XmlElement
	public abstract String getName();
	
	@Override
	public String getUniqueIdentifier() {
		// Example: parent identifier SwcA and port name PortX give SwcA_PortX. Two ports of one
		// parent get distinct identifiers only when their names differ.
		return getParent().getUniqueIdentifier() + "_" + getName();
	}

	
	@Override
	public String toString() {
		// Uses the parent's name, not its unique identifier, for example "PortX of SwcA".
		return getName() + " of " + getParent().getName();
	}

}
