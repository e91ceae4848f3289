package lorlara.tresos.rte2.cobjects;

/**
 * The "else" block closing an if/else-if chain.
 */
public class ElseBlock extends CBlock {

	protected ElseBlock(CStatements parent) {
		super(parent);
	}

	@Override
	protected void preBlockGeneration(StringBuilder out) {
		// Only the keyword with no condition, so this block can only end the if/else-if chain.
		out.append("else");
		out.append("\n");
	}
}
