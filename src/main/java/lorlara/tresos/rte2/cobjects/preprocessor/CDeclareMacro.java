/*
 * Renders a macro invocation of the form NAME(value) with an optional trailing comment, and passes
 * value traversal on to its single argument.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

public class CDeclareMacro extends AbstractCMacro {

	private final String m_name;
	private final ICValue m_value;

	public CDeclareMacro(String name, ICValue value) {
		m_name = name;
		m_value = value;
	}
	
	@Override
	public String toString() {
		return new StringBuilder(m_name)
				.append("(")
				.append(m_value)
				.append(")")
				.append(generateComment())
				.toString();
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> altTraversal)
	{
		// A null value makes this throw, although toString prints it as "null".
		m_value.traverseCValues(cValues, altTraversal);
	}
	
}
