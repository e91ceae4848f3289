/*
 * Base for preprocessor statements: it holds an optional trailing comment and returns an empty
 * statement suffix, since directives take no semicolon, and by default reports no C values.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.ICValueTraversible;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

abstract public class AbstractCMacro extends CStatement implements ICValueTraversible {

	private String macroComment = null;
	
	public void setComment(String comment) {
		this.macroComment = comment;
	}
	
	protected String generateComment() {
		// A null comment yields an empty string, so subclasses can append the result
		// unconditionally.
		return (macroComment != null) ? String.format(" /* %s */", macroComment) : "";
	}
	
	@Override
	public String getStatementSuffix() {
		return "";
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> altTraversal) {
	}
}
