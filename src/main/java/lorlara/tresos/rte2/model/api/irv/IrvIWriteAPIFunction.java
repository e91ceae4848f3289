/*
 * Builds the C expression for the implicit IRV write API, which assigns the "data" argument
 * declared by getInternalArguments to the IRV destination variable and returns void. With trace
 * hooks, the start-hook call, the assignment and the return-hook call are chained in that order
 * with the comma operator.
 */
package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

public class IrvIWriteAPIFunction extends AbstractImplicitIrvAPIFunction {
	
	public IrvIWriteAPIFunction(
			AtomicSoftwareComponentInstance swci, 
			String irvName, 
			ImplicitInterRunnableVariable irv) {
		super(swci, irvName, irv);
	}
	
	@Override
	protected ICValue getMapping(
			boolean usePtr2ArrayType, 
			Arguments macroArguments,
			CFunctionPrototype<ICValue> targetFunction) {
		
	
		// The pointer-to-array variant is only offered for array-typed IRVs; for any other type
		// null means no mapping.
		if(usePtr2ArrayType && !getInterRunnableVariable().getImplementationDataType().isArrayType() ) {
			return null;
		}
		// The name must match the one declared in getInternalArguments, because the argument is
		// looked up by that name.
		CVariable dataArg =  macroArguments.get("data").getCVariable();
		
		//Direct access
		ICValue assignment =  getIrvDestination(macroArguments).assignValue(dataArg);
				
		if(hasTraceHooks()) {
			ICVoid callbefore = generateTraceHookCall(getTraceHookStart(), dataArg);
			
			// The start hook runs before the assignment and the return hook after it; both hooks
			// receive the data argument.
			ICValue assignAndCallAfter =  assignment.comma(generateTraceHookCall(getTraceHookReturn(), dataArg));
			
			return callbefore.comma(assignAndCallAfter);
		}
		else {
			return assignment;
		}
	}

	@Override
	protected AbstractImplementationDataType getReturnType() {
		return VoidImplementationDataType.VOID;
	}

	@Override
	public void allocateTraceHooks() {
		allocateStartAndReturnHooks(hasTraceHooks());
	}

	@Override
	public String getAPIName() {
		return "IrvIWrite";
	}

	@Override
	public Arguments getInternalArguments() {
		Arguments arguments = new Arguments();
		// The API has a single IN argument, typed like the IRV's implementation data type, and
		// named "data" to match the lookup in getMapping.
		arguments.add(
				new Argument(
						getInterRunnableVariable().getImplementationDataType(), 
						"data", 
						ArgumentDirectionType.IN));
		return arguments;
	}
	@Override
	public int getDetServiceId() {
		return 39;
	}
}
