/*
 * Implements the IFeedback implicit API for a provided data element. It yields the data handle's
 * status variable, preferring the sender status over the plain status, either inline in a macro or
 * as the return value of the generated function. The constructor registers the API with its
 * variable data instance.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

public class IFeedbackAPIFunction extends AbstractImplicitSRAPIFunction
{

	public IFeedbackAPIFunction(AtomicSoftwareComponentInstance swci,
	                            String name,
	                            PVariableDataInstance pvdi)
	{
		super(swci, name, pvdi);
		pvdi.addIFeedbackAPI(this);
	}

	@Override
	public void allocateOsObjects()
	{
		// not needed
	}

	@Override
	protected String getTraceHookPrefix()
	{
		return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" +
		       getPortInstance().getName() + "_" + getVariableDataOperationName();
	}

	@Override
	protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments)
	{
		// No pointer-to-array variant exists for this API, so null is returned.
		if (usePtr2ArrayType)
			return null;
		
		CVariable dataHandleStatus = getStatus(getDataHandleVariableInstance(macroArguments));
		if (hasTraceHooks())
		{
			// With trace hooks, the start and return hooks run first through the comma operator,
			// so the expression still evaluates to the status.
			ICValue traceHooks = generateTraceHookCall(getTraceHookStart(), null).comma(
			                     generateTraceHookCall(getTraceHookReturn(), null));
			return traceHooks.comma(dataHandleStatus);
		}
		else
		{
			return dataHandleStatus;
		}
	}

	@Override
	protected void generateImplicitCFunctionImplementation()
	{
		function.setReturn(getStatus(getDataHandleVariableInstance(function.getArguments())));
	}

	private CPrimitiveVariable getStatus(DataHandleVariable dataHandleVariable)
	{
		// Prefers the sender status; falls back to the plain status if there is none.
		return dataHandleVariable.getSenderStatus() != null ? dataHandleVariable.getSenderStatus() : dataHandleVariable.getStatus();
	}

	@Override
	public void allocateTraceHooks()
	{
		allocateStartAndReturnHooks(hasTraceHooks());
	}

	@Override
	public String getAPIName()
	{
		return "IFeedback";
	}

	@Override
	protected AbstractImplementationDataType getReturnType()
	{
		return ImplementationDataTypes.getInstance().getStdReturnType();
	}

	@Override
	public int getDetServiceId()
	{
		return 0x2F;
	}

	@Override
	public RunnableInstance getRunnable()
	{
		// Takes the first executable. An empty collection makes next() throw
		// NoSuchElementException.
		return getExecutables().iterator().next();
	}

}
