package lorlara.tresos.rte2.cobjects.values;

/**
 * A C value of structure or union kind, such as a brace initializer or a call returning a struct.
 */
public interface ICComplex extends ICValue
	{
	}
