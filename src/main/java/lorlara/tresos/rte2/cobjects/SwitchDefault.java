package lorlara.tresos.rte2.cobjects;

/**
 * The "default:" label of a switch, with its statements; like a case it ends with a break unless
 * it falls through.
 */
public class SwitchDefault extends CaseStatement {

	/**
	 * Package-private; the default label is created from within this package only.
	 */
	SwitchDefault(CStatements parent) {
		super(parent);
	}

	@Override
	protected void preBlockGeneration(StringBuilder out) {
		// No value and no "case"; the break or fall-through is handled as for a case.
		out.append("default:\n");
	}
}
