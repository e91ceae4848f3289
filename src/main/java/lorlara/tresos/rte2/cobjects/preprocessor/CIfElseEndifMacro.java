/*
 * Renders a two-branch preprocessor block: the condition line with this macro's comment, the first
 * statement, #else, the second statement and #endif, each on its own line. Value traversal visits
 * only branch statements that are traversible, never the condition.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.ICStatement;
import lorlara.tresos.rte2.cobjects.ICValueTraversible;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

public class CIfElseEndifMacro extends AbstractCMacro {
	private final AbstractCConditionalMacro ifMacro;
	private final ICStatement define1;
	private final ICStatement define2;

	public CIfElseEndifMacro(AbstractCConditionalMacro ifMacro, ICStatement macro1, ICStatement macro2) {
		this.ifMacro = ifMacro;
		this.define1 = macro1;
		this.define2 = macro2;
	}

	@Override
	public String toString() {
		final StringBuilder output = new StringBuilder();
		output.append(ifMacro).append(generateComment());
		output.append("\n");
		output.append(define1);
		// Each branch appends its own suffix, so a macro branch adds nothing after its text.
		output.append(define1.getStatementSuffix());
		output.append("\n");
		output.append(new CElseMacro());
		output.append("\n");
		output.append(define2);
		output.append(define2.getStatementSuffix());
		output.append("\n");
		// No newline follows #endif, so the caller decides what comes next.
		output.append(new CEndifMacro());
		return output.toString();
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> altTraversal)
	{
		if(define1 instanceof ICValueTraversible)
		{
			((ICValueTraversible)define1).traverseCValues(cValues, altTraversal);
		}
		if(define2 instanceof ICValueTraversible)
		{
			((ICValueTraversible)define2).traverseCValues(cValues, altTraversal);
		}
	}
}
