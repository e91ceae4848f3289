/*
 * Models a receiving port of a basic software module instance. Each of the four constructors
 * passes one kind of element to AbstractBswPortInstance: a variable data prototype, a mode
 * declaration group prototype, a trigger or a client-server entry. The protected factory overrides
 * choose which receiver-side child objects get built. The public getters take the base class
 * results and cast them down to those same receiver-side types, so the casts match what the
 * factories produce. Parameter data is not modeled for this port and always comes back as an empty
 * set.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.mode.BswRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.BswExternalRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlElement;

public class BswRPortInstance extends AbstractBswPortInstance implements IRPortInstance
{

	public BswRPortInstance(BswModuleInstance bswmi, IVariableDataPrototype vdp) throws OperationStatusException
	{
		super(bswmi, vdp);
	}

	public BswRPortInstance(BswModuleInstance bswmi, IModeDeclarationGroupPrototype mdgp) throws OperationStatusException
	{
		super(bswmi, mdgp);
	}

	public BswRPortInstance(BswModuleInstance bswmi, ITrigger trigger) throws OperationStatusException
	{
		super(bswmi, trigger);
	}

	public BswRPortInstance(BswModuleInstance parent, IBswModuleClientServerEntry csEntry)throws OperationStatusException
	{
		super(parent, csEntry);
	}

	/**
	 * Factory override that builds the receiver-side mode group object, which is the type the
	 * getModeDeclarationGroupInstance getters below cast to.
	 */
	@Override
	protected BswRModeDeclarationGroupInstance createModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdpg) throws OperationStatusException
	{
		return new BswRModeDeclarationGroupInstance(this,mdpg);
	}

	@Override
	protected BswRVariableDataInstance createVariableDataInstance(IVariableDataPrototype variableDataPrototype) throws OperationStatusException
	{
		return new BswRVariableDataInstance(this, variableDataPrototype);
	}

	@Override
	protected BswExternalRTrigger createTriggerInstance(ITrigger trigger) throws OperationStatusException
	{
		return new BswExternalRTrigger(this,trigger);
	}



	/**
	 * The declared return type is the wide AbstractOperationInstance, but this always builds a
	 * BswROperationInstance, which getOperationInstance and getOperationInstances cast back to.
	 */
	@Override
	protected AbstractOperationInstance<?,?> createOperationInstance(IBswModuleClientServerEntry csEntry) throws OperationStatusException
	{
		return new BswROperationInstance(this, csEntry);
	}

	/**
	 * Narrows the return type for callers; the XmlElement annotation sets the JAXB element name
	 * and binds the element to the receiver-side class.
	 */
	@Override
	@XmlElement(name="bswRModeDeclarationGroupInstance", type=BswRModeDeclarationGroupInstance.class)
	public BswRModeDeclarationGroupInstance getModeDeclarationGroupInstance()
	{
		return (BswRModeDeclarationGroupInstance)super.getModeDeclarationGroupInstance();
	}
	

	@Override
	public BswRModeDeclarationGroupInstance getModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp)
	{
		return (BswRModeDeclarationGroupInstance) super.getModeDeclarationGroupInstance(mdgp);
	}

	/**
	 * The raw Collection cast is unchecked: nothing is copied or checked here, so an element of
	 * another type would only fail later, when it is read as BswRVariableDataInstance.
	 */
	@Override
	public Collection<BswRVariableDataInstance> getVariableDataInstances()
	{
		return (Collection) super.getVariableDataInstances();
	}

	@Override
	public Collection<BswROperationInstance> getOperationInstances()
	{
		return (Collection) super.getOperationInstances();
	}

	@Override
	public BswRVariableDataInstance getVariableDataInstance(IVariableDataPrototype variableDataPrototype)
	{
		return (BswRVariableDataInstance) super.getVariableDataInstance(variableDataPrototype);
	}

	@Override
	public BswExternalRTrigger getTriggerInstance(ITrigger trigger)
	{
		return (BswExternalRTrigger)super.getTriggerInstance(trigger);
	}

	@Override
	public Collection<BswExternalRTrigger> getTriggerInstances()
	{
		return (Collection) super.getTriggerInstances();
	}

	@Override
	public BswROperationInstance getOperationInstance(IBswModuleClientServerEntry csEntry)
	{
		return (BswROperationInstance)super.getOperationInstance(csEntry);
	}

	/**
	 * Collections.emptySet is immutable, so callers get no parameter data and cannot add any to
	 * the result.
	 */
	@Override
	public Collection<RParameterDataInstance> getParameterDataInstances()
	{
		return Collections.emptySet();
	}


}
