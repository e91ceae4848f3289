/*
 * Renders "#ifdef NAME" with the optional comment; it holds just the name and reports no values
 * for traversal.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

public class CIfdefMacro extends AbstractCConditionalMacro {

	private final String definition;

	public CIfdefMacro(String definition) {
		this.definition = definition;
	}

	@Override
	public String toString() {
		return "#ifdef " + definition + generateComment();
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> altTraversal)
	{
	}
}
