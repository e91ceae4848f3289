/*
 * Common read-only view of a port instance, shared by provider and receiver ports: its mode group,
 * triggers and variable data, the owning instance, and its name and unique identifier.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractTriggerInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;

import java.util.Collection;

public interface IPortInstance
{
	AbstractModeDeclarationGroupInstance getModeDeclarationGroupInstance();

	Collection<? extends AbstractTriggerInstance> getTriggerInstances();
	Collection<? extends AbstractVariableDataInstance<?>> getVariableDataInstances();

	AbstractSwcBswInstance getParent();

	String getName();

	String getUniqueIdentifier();
}
