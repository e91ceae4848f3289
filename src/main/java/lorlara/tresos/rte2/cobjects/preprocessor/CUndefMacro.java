/*
 * Emits #undef with the stored name as given, unquoted, then generateComment's text.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * Renders "#undef NAME".
 */
public class CUndefMacro extends AbstractCMacro {

	private final String m_name;

	public CUndefMacro(String name) {
		m_name = name;
	}

	@Override
	public String toString() {
		return "#undef " + m_name + generateComment();
	}
}
