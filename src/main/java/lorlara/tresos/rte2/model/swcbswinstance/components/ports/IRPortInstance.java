/*
 * Receiver-side port view that narrows the mode group and trigger getters of IPortInstance to
 * receiver types. It also adds access to the port's client-server operation instances and
 * parameter data instances.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;

import java.util.Collection;

public interface IRPortInstance extends IPortInstance
{
	@Override
	AbstractRModeDeclarationGroupInstance getModeDeclarationGroupInstance();

	@Override
	Collection<? extends AbstractRTrigger> getTriggerInstances();

	Collection<? extends AbstractROperationInstance<?,?,?>> getOperationInstances();
	
	Collection<RParameterDataInstance> getParameterDataInstances();

}
