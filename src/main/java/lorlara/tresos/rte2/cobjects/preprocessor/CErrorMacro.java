package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * Renders "#error "message"", which stops the compilation with the message.
 */
public class CErrorMacro extends AbstractCMacro {

	private final String m_message;

	public CErrorMacro(String message) {
		m_message = message;
	}

	@Override
	public String toString() {
		// The message is placed between double quotes unchanged.
		return "#error \"" + m_message + "\"" + generateComment();
	}
}
