package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * Builder for a multi-line comment in the C header or implementation files.
 */
public class CMultilineComment
{
	/** Internal representation of our multi-line comment. */
	private final StringBuilder m_lines = new StringBuilder();

	/** Whether we prepend for every line an asterisk '*'. */
	private final boolean m_asteriskEveryLine;
	
	/**
	 * Creates a new multi-line comment object. The first line will automatically be started
	 * with <tt>'/*'</tt> or <tt>'/**'</tt>; the closing token is added by {@link #toString()}.
	 * 
	 * @param doxygenStyle <code>true</code> if Doxygen formatting should be applied.
	 * @param asteriskEveryLine <code>true</code> if we must prepend for every line an asterisk.
	 */
	public CMultilineComment(boolean doxygenStyle, boolean asteriskEveryLine)
	{
		// The opening token is followed by a line break, so appended lines start on the next line.
		m_lines.append(doxygenStyle ? "/**" : "/*");
		m_lines.append("\n");
		m_asteriskEveryLine = asteriskEveryLine;
	}

	/** Appends a new line to the multi-line comment. */
	public CMultilineComment appendln()
	{
		return appendln("");
	}

	/** Appends a new line to the multi-line comment. */
	public CMultilineComment appendln(String comment)
	{
		// Without asterisks, two spaces keep the text aligned with the " * " prefix.
		m_lines.append(m_asteriskEveryLine ? " * " : "  ");
		m_lines.append(comment).append("\n");
		return this;
	}

	/** Formats the internal string representation accordingly for the use in the actual C file. */
	@Override
	public String toString()
	{
		// The closing token is appended only here, so it is never stored. Calling toString()
		// repeatedly and appending more lines afterwards both still work.
		return m_lines.toString() + " */";
	}

}
