package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.rte2.cobjects.values.CValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The transformed arguments of a rule based value specification and the rule to expand them:
 * FILL_UNTIL_END repeats the last argument up to the end of the array, FILL_UNTIL_MAX_SIZE up to
 * the maximum size to fill; without a rule only the arguments are used.
 */
public class RuleArgValues {

	public static final String FILL_UNTIL_END = "FILL_UNTIL_END";
	public static final String FILL_UNTIL_MAX_SIZE = "FILL_UNTIL_MAX_SIZE";

	private final String m_rule;

	private final List<CValue> m_arguments;

	private final Long m_maxSizeToFill;

	public RuleArgValues(String rule, List<CValue> arguments, Long maxSizeToFill) {
		m_rule = rule;
		// Copied, so later changes to the caller's list do not alter the arguments.
		m_arguments = new ArrayList<>(arguments);
		m_maxSizeToFill = maxSizeToFill;
	}

	/**
	 * Expands the arguments by the rule for an array with the given number of remaining
	 * elements. A null argument (transformation failed) is kept, so callers see the failure.
	 */
	public List<CValue> expand(long remainingSize) {
		final List<CValue> result = new ArrayList<>(m_arguments);
		// With no arguments there is nothing to repeat, so every rule yields an empty list.
		if (m_arguments.isEmpty()) {
			return result;
		}
		// Without a known rule, or FILL_UNTIL_MAX_SIZE without a maximum, the arguments are
		// returned as given.
		long fillTo = result.size();
		if (FILL_UNTIL_END.equals(m_rule)) {
			fillTo = remainingSize;
		} else if (FILL_UNTIL_MAX_SIZE.equals(m_rule) && m_maxSizeToFill != null) {
			// Example: maximum 5, remaining 8, two arguments give 5 values, the last repeated 3
			// times.
			fillTo = Math.min(m_maxSizeToFill, remainingSize);
		}
		final CValue last = m_arguments.get(m_arguments.size() - 1);
		// A fillTo below the argument count adds nothing; arguments are never cut.
		while (result.size() < fillTo) {
			result.add(last);
		}
		return result;
	}
}
