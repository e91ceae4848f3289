package lorlara.tresos.rte2.cobjects;

/**
 * A piece of C text that can be written as a statement; CStatements puts the prefix before and the
 * suffix after it.
 */
public interface ICStatement
	{
	/**
	 * @return text written before the statement, empty by default
	 */
	default public String getStatementPrefix()
		{
		// Empty, so nothing is written before the statement unless a subclass overrides this.
		return "";
		}

	/**
	 * @return text terminating the statement, ";" by default
	 */
	default public String getStatementSuffix()
		{
		// Override this for text that must not end with ';'.
		return ";";
		}
	}
