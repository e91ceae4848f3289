package lorlara.tresos.rte2.cobjects;

/**
 * Base of statement objects that render themselves through toString, such as function prototypes
 * and preprocessor directives.
 */
public abstract class CStatement implements ICStatement
	{
	/**
	 * Redeclared abstract so every subclass must give its own C text instead of Object.toString.
	 */
	@Override
	public abstract String toString();
	}
