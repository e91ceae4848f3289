/*
 * Builds the implicit IRV write-by-reference API, whose mapping is the address of the IRV
 * destination variable, so the caller writes through the returned pointer. The return type is a
 * pointer to the IRV type, or to the element base type when the IRV is an array. getMapping adds
 * no trace-hook calls, and it offers no pointer-to-array variant.
 */
package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

public class IrvIWriteRefAPIFunction extends AbstractImplicitIrvAPIFunction {

	/**
	 * Return a pointer to a IRV 
	 * @param instance
	 * @param irvName
	 * @param irv
	 */
	public IrvIWriteRefAPIFunction(
			AtomicSoftwareComponentInstance instance, 
			String irvName,
			ImplicitInterRunnableVariable irv) {
		
		super(instance, irvName, irv);
	}

	@Override
	public String getAPIName() {
		return "IrvIWriteRef";
	}

	@Override
	protected AbstractImplementationDataType getReturnType() {
		final AbstractImplementationDataType implDataType = getInterRunnableVariable().getImplementationDataType();
		AbstractImplementationDataType targetType = implDataType;
		
		// An array yields a pointer to its element type, e.g. an array of uint16 gives a pointer
		// to uint16. The pointer flag is false here, whereas the read API passes true.
		if(implDataType instanceof ArrayImplementationDataType) {
			//get the base type...
			targetType = ((ArrayImplementationDataType)implDataType).getBaseType();
		}
		return new PointerImplementationDataType(targetType , false);
	}

	@Override
	protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments,CFunctionPrototype<ICValue> expectedFunction ) {
		// This API never has a pointer-to-array mapping, so that variant always returns null.
		if(usePtr2ArrayType) {
			return null;
		}
		
		
		final CVariable irv = getIrvDestination(macroArguments);
		// The plain address of the destination variable is returned, with no cast and no trace
		// hooks.
		return irv.getAddress();	
	}

	@Override
	public int getDetServiceId() {
		return 49;
	}

}
