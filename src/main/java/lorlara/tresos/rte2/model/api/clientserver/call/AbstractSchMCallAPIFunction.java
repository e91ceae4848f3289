/*
 * Supplies what all SchM call APIs share: the name fragment "Call", the DET service id, and the
 * link from the required BSW operation instance back to the API. Argument setup and body
 * generation are left to subclasses.
 */
package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

/**
 * Base of SchM_Call: registers itself as the call API of the required operation instance.
 */
public abstract class AbstractSchMCallAPIFunction extends AbstractSchMCSAPIFunction {

	public AbstractSchMCallAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswROperationInstance roi,
			AbstractBswModuleEntity entity) {
		super(bsnp, name, roi, entity);
		roi.setCallAPIFunction(this);
	}

	@Override
	public String getAPIName() {
		return "Call";
	}

	@Override
	public int getDetServiceId() {
		return 12;
	}
}
