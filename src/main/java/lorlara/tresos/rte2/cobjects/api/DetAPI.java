/*
 * Builds a fresh Det_ReportError prototype on each call, with a uint16 module id and three uint8
 * ids, returning Std_ReturnType. It then applies the prototype to the four given values to produce
 * the call expression.
 */
package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;

/**
 * Factory methods building the calls of the development error tracer (Det) API.
 */
public class DetAPI
{
	/**
	 * @return Det_ReportError(moduleId, instanceId, apiId, errorId), returning Std_ReturnType
	 */
	public static ICPrimitive callDetReportError(final ICValue moduleId, final ICValue instanceId,
			final ICValue apiId, final ICValue errorId)
	{
		final ImplementationDataTypes types = ImplementationDataTypes.getInstance();
		// The values are bound to the arguments by position, so they must come in the order
		// moduleId, instanceId, apiId, errorId. For example, IRteDefines.RTE_MODULE_ID (2) goes
		// first, as ModuleId.
		return CFunctionPrototype.Builder.create("Det_ReportError", types.getStdReturnType())
				.addArgument(new Argument(types.getUint16(), "ModuleId", ArgumentDirectionType.IN))
				.addArgument(new Argument(types.getUint8(), "InstanceId", ArgumentDirectionType.IN))
				.addArgument(new Argument(types.getUint8(), "ApiId", ArgumentDirectionType.IN))
				.addArgument(new Argument(types.getUint8(), "ErrorId", ArgumentDirectionType.IN)).build()
				.call(moduleId, instanceId, apiId, errorId);
	}
}
