/*
 * Emits an #include directive with the file name as given in double quotes, then generateComment's
 * text.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * Renders "#include "file"".
 */
public class CIncludeMacro extends AbstractCMacro {

	private final String m_fileName;

	public CIncludeMacro(String fileName) {
		m_fileName = fileName;
	}

	@Override
	public String toString() {
		return "#include \"" + m_fileName + "\"" + generateComment();
	}
}
