/*
 * Renders "#ifndef" with a macro name, given directly or taken from an external define, plus the
 * optional comment; it reports no values.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

public class CIfNotDefMacro extends AbstractCConditionalMacro {

	private final String definition;

	public CIfNotDefMacro(String definition) {
		this.definition = definition;
	}
	
	/**
	 * Only the external define's name is kept.
	 */
	public CIfNotDefMacro(CExternalDefine define) {
		this.definition = define.getName();
	}

	@Override
	public String toString() {
		return "#ifndef " + definition + generateComment();
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> altTraversal)
	{
	}
}
