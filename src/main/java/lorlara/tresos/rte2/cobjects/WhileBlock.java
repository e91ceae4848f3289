/*
 * Emits a C while loop header with a plain-string condition before the body; the closing comes
 * from the inherited block generation.
 */
package lorlara.tresos.rte2.cobjects;

public class WhileBlock extends CBlock {
	private final String condition;
	
	WhileBlock(CStatements parent, String condition){
		super(parent);
		this.condition = condition;
	}

	@Override
	protected void preBlockGeneration(StringBuilder out) {
		out.append("while(");
		out.append(condition);
		out.append(")");
		out.append("\n");
	}
}
