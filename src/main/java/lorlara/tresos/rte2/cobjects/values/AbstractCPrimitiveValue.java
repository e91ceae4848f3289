package lorlara.tresos.rte2.cobjects.values;

/**
 * Base of values of primitive (arithmetic) type: literals, defines, arithmetic and logical
 * operations and calls returning a primitive.
 */
public abstract class AbstractCPrimitiveValue extends CValue implements ICPrimitive
	{
	}
