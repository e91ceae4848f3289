package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.ICValue;

/**
 * Something that can be called like a C function (a function or a function-like macro).
 */
public interface ICCallable
	{
	/**
	 * @return the name used in the call
	 */
	public String getName();

	/**
	 * @return the call expression with the given argument values
	 */
	public ICValue call(ICValue... args);
	}
