package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * An error directive placed into generated code to make the user notice a problem, e.g. user code
 * that could not be merged.
 */
public class CError extends CErrorMacro {

	public CError(String message) {
		// Adds nothing to CErrorMacro; the separate type only names the purpose of the error.
		super(message);
	}
}
