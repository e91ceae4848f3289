package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.ISchMErrorCodes;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import java.util.EnumSet;

/**
 * Asynchronous SchM_Call: passes the IN and INOUT arguments to the server and returns; the result
 * is fetched with SchM_Result.
 */
public class SchMCallAsynchronousAPIFunction extends AbstractSchMCallAPIFunction {

	public SchMCallAsynchronousAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswROperationInstance roi,
			AbstractBswModuleEntity entity) {
		super(bsnp, name, roi, entity);
		// The return value argument is allocated before the operation arguments are added.
		allocateRetValArg();
		// Only IN and INOUT arguments are passed, because the result is fetched with SchM_Result.
		intArgs.putAll(roi.getArguments(EnumSet.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT), null));
	}

	@Override
	protected void generateCFunctionImplementation() {
		// The operation instance sets the return value of a connected call.
		if (!isForceUnconnected() && roi.isCallConnected()) {
			roi.generateCallAsynchronous(this, function);
		} else {
			function.setReturn(ISchMErrorCodes.SCHM_E_OK);
		}
	}

	/**
	 * @return the BSW client operation whose result is fetched by a separate result API
	 */
	public BswROperationInstance getBswOperationInstance() {
		return roi;
	}
}
