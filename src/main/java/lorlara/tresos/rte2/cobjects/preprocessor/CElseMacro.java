/*
 * Emits the #else directive, followed by the text of generateComment.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

/**
 * Renders "#else".
 */
public class CElseMacro extends AbstractCMacro {

	@Override
	public String toString() {
		return "#else" + generateComment();
	}
}
