/*
 * Builds the C expression for the implicit inter-runnable variable read API of one component
 * instance by overriding the mapping and return-type hooks of the implicit IRV base class.
 * getMapping reads the IRV destination variable directly. For complex types it instead yields the
 * variable's address, cast to the pointer type that getReturnType builds. When trace hooks exist,
 * their calls are placed in front with the comma operator, so the read value stays the
 * expression's result.
 */
package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

public class IrvIReadAPIFunction extends AbstractImplicitIrvAPIFunction {
	
	public IrvIReadAPIFunction(
			AtomicSoftwareComponentInstance swci, 
			String irvName, 
			ImplicitInterRunnableVariable irv) {
		super(swci, irvName, irv);
	
	}
	
	@Override
	protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {
		
		final AbstractImplementationDataType implDataType = getInterRunnableVariable().getImplementationDataType();
		// A pointer-to-array mapping only exists for array-typed IRVs; null tells the caller this
		// variant has no mapping.
		if(usePtr2ArrayType && !(implDataType instanceof ArrayImplementationDataType) ) {
			return null;
		}
		
		//Direct access
		final CVariable irv = getIrvDestination(macroArguments);
		
		ICValue result =  irv;
		
		// Complex types are handed out by reference, so the result becomes the IRV's address cast
		// to a pointer type instead of the variable itself.
		if(implDataType.isComplexType() ) {
			/* returned value is a pointer -> 
			 * we cast the address of our IRV 
			 */
			
			PointerImplementationDataType ptrType =  (PointerImplementationDataType) getReturnType();
			
			// In the pointer-to-array variant the pointer targets the whole array type, not the
			// element pointer from getReturnType; the early return above guarantees the assert
			// holds.
			if(usePtr2ArrayType) {
				Assert.assertType("type must be array", implDataType,ArrayImplementationDataType.class);
				ptrType = new PointerImplementationDataType(implDataType, true);
			}
			//return the address of our variable...
			result = irv.getAddress(usePtr2ArrayType).castTo( ptrType);
		}
		
		
		if(hasTraceHooks()) {
			//trace hooks are called before the value is yielded
			ICValue callbefore = generateTraceHookCall( getTraceHookStart(), result); 
			ICValue callAfterAPI_Call = generateTraceHookCall( getTraceHookReturn(), result);
			
			// The C comma operator evaluates the start hook, then the return hook, then the
			// result, and yields the last operand, so the expression still evaluates to the IRV or
			// its address.
			ICValue finalCall = callbefore.comma( callAfterAPI_Call);
			ICValue retValue = finalCall.comma( result );
			return retValue; 
		}
		else {
			return result;
		}
	}

	@Override
	protected AbstractImplementationDataType getReturnType() {
		AbstractImplementationDataType implDataType = getInterRunnableVariable().getImplementationDataType();

		// Complex types become a pointer; an array decays to a pointer to its base type, e.g. an
		// array of 4 uint8 gives a pointer to uint8. Scalar types are returned as they are.
		if(implDataType.isComplexType()) {
			if(implDataType instanceof ArrayImplementationDataType) {
				//get the base type...
				implDataType = ((ArrayImplementationDataType)implDataType).getBaseType();
			}
			return new PointerImplementationDataType(implDataType, true);
		}
		return implDataType;
	}

	@Override
	public void allocateTraceHooks() {
		allocateStartAndReturnHooks(hasTraceHooks());
	}

	@Override
	public String getAPIName() {
		return "IrvIRead";
	}

	@Override
	public int getDetServiceId() {
		return 38;
	}

}
