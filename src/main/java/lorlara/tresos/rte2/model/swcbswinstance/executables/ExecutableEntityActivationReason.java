package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.rte2.cobjects.values.CDefine;

/**
 * The activation reason an event sets for the executable it activates: a define whose value has
 * the bit of the reason set.
 */
public class ExecutableEntityActivationReason extends CDefine {

	public ExecutableEntityActivationReason(String symbol, long bitPosition) {
		// The value has exactly one bit set: bit position 3 gives 8, and Java takes the shift
		// count modulo 64.
		super(symbol, 1L << bitPosition);
	}
}
