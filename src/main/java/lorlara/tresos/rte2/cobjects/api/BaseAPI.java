package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

/**
 * Factory methods building the calls of the base library memory functions. Variables are passed
 * by address.
 */
public class BaseAPI
{
	/**
	 * @return TS_MemCpy(&destination, &source, size), copying size bytes
	 */
	public static ICValue TS_MemCpy(final CVariable destination, final CVariable source, final ICPrimitive size)
	{
		// The size indicator ties size to dst, so the review knows how many bytes of the
		// destination are written.
		return CFunctionPrototype.Builder.create("TS_MemCpy")
				.addArgument(new Argument(VoidImplementationDataType.VOID, "dst", ArgumentDirectionType.OUT))
				.addArgument(new Argument(VoidImplementationDataType.VOID, "src", ArgumentDirectionType.IN))
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getUint32(), "size", ArgumentDirectionType.IN))
				.setSizeIndicator("size", "dst", true).build().call(destination, source, size);
	}

	/**
	 * @return TS_MemBZero(&variable, sizeof(variable)), setting all bytes of the variable to 0
	 */
	public static ICValue TS_MemBZero(final CVariable variable)
	{
		// The size is sizeof(variable), so every byte of the variable, including any padding, is
		// zeroed.
		return CFunctionPrototype.Builder.create("TS_MemBZero")
				.addArgument(new Argument(VoidImplementationDataType.VOID, "dst", ArgumentDirectionType.OUT))
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getUint32(), "size", ArgumentDirectionType.IN))
				.setSizeIndicator("size", "dst", true).build().call(variable, variable.getSizeOfExpression());
	}

	/**
	 * @return TS_MemCmp(&left, &right, size), E_OK if the first size bytes are equal
	 */
	public static ICPrimitive TS_MemCmp(final CVariable left, final CVariable right, final ICPrimitive size)
	{
		// No size indicator here: both sources are only read, and the result is a Std_ReturnType,
		// not a C comparison value.
		return CFunctionPrototype.Builder.create("TS_MemCmp", ImplementationDataTypes.getInstance().getStdReturnType())
				.addArgument(new Argument(VoidImplementationDataType.VOID, "src1", ArgumentDirectionType.IN))
				.addArgument(new Argument(VoidImplementationDataType.VOID, "src2", ArgumentDirectionType.IN))
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getUint32(), "size", ArgumentDirectionType.IN))
				.build().call(left, right, size);
	}
}
