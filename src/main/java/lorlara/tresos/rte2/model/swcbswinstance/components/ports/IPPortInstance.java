/*
 * Provider-side port view that narrows the mode group and trigger getters of IPortInstance to
 * their provider-side abstract types.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger;

import java.util.Collection;

public interface IPPortInstance extends IPortInstance
{

	@Override
	AbstractPModeDeclarationGroupInstance getModeDeclarationGroupInstance();

	@Override
	Collection<? extends AbstractPTrigger> getTriggerInstances();

}
