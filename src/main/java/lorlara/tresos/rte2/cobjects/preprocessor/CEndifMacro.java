/*
 * Emits the #endif directive closing a conditional section, plus generateComment's text.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * Renders "#endif".
 */
public class CEndifMacro extends AbstractCMacro {

	@Override
	public String toString() {
		return "#endif" + generateComment();
	}
}
