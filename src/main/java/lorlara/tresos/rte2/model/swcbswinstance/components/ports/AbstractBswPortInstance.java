/*
 * Models a port of a basic-software module instance that carries exactly one element, chosen by
 * which constructor is used: a variable data element, a mode declaration group, a released trigger
 * or a client-server entry. Each constructor hands the element to an add-or-get helper that stores
 * the created instance under its short name in the base class's maps. Client-server entries go
 * through the subclass factory createOperationInstance. Later lookups use the same short-name key.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collections;
import java.util.List;

public abstract class AbstractBswPortInstance extends
		AbstractPortInstance {

	public AbstractBswPortInstance(BswModuleInstance bswmi, IVariableDataPrototype vdp)
			throws OperationStatusException {
		// super runs first so the base class's maps exist before the element is registered. The
		// factory called below runs before any subclass constructor body, so subclass fields are
		// not yet set at that point.
		super(bswmi);
		addOrGetVariableDataInstance(vdp);
	}
	
	public AbstractBswPortInstance(BswModuleInstance bswmi, IModeDeclarationGroupPrototype mdgp)
			throws OperationStatusException {
		super(bswmi);
		addOrGetModeDeclarationGroupInstance(mdgp);
	}
	
	public AbstractBswPortInstance(BswModuleInstance bswmi, ITrigger releasedTrigger)
			throws OperationStatusException {
		super(bswmi);
		addOrGetTriggerInstance(releasedTrigger);
	}
	
	public AbstractBswPortInstance(BswModuleInstance bswmi, IBswModuleClientServerEntry csEntry)
			throws OperationStatusException {
		super(bswmi);
		addOrGetOperationInstance(csEntry);
	}
	
	@Override
	protected AbstractPortParameterDataInstance<?> createParameterDataInstance(
			IParameterDataPrototype parameter)
			throws OperationStatusException {
		return null;
	}
	
	@Override
	public String getName() {
		return "";
	}

	@Override
	public List<PortArgumentValue> getPortArgumentValues() {
		return Collections.emptyList();
	}
	
	@Override
	public boolean isGetTransformerErrors() {
		return false;
	}
	
	
	 
	protected abstract AbstractOperationInstance<?, ?> createOperationInstance(
			IBswModuleClientServerEntry csEntry) throws OperationStatusException;
	
	
	/**
	 * Returns the stored instance when an entry with the same short name was already added, so the
	 * factory runs only for the first entry of each name.
	 */
	private AbstractOperationInstance<?, ?> addOrGetOperationInstance(
			IBswModuleClientServerEntry csEntry) throws OperationStatusException {
		Assert.assertNotNull("csEntry", csEntry);
		
		String name = csEntry.getShortName();
		AbstractOperationInstance<?,?> oi = m_operationInstances.get(name);
		if (oi == null) {
			oi = createOperationInstance(csEntry);
			m_operationInstances.put(name, oi);
		}
		return oi;
	}
	
	@Override
	public BswModuleInstance getParent() {
		// The cast holds because every constructor passes a BswModuleInstance as parent.
		return (BswModuleInstance) super.getParent();
	}
	
	public AbstractOperationInstance<?, ?> getOperationInstance(IBswModuleClientServerEntry csEntry) {
		// A null entry gives null; otherwise the result is null only when no operation with that
		// short name was registered.
		return csEntry != null ? m_operationInstances.get(csEntry.getShortName()) : null;
	}
}
