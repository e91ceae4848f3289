/*
 * Emits a C do-while loop: "do" goes before the body and "while(condition);" after it, with the
 * condition given as a plain string.
 */
package lorlara.tresos.rte2.cobjects;

public class DoWhileBlock extends CBlock {
	
	private final String condition;
	
	DoWhileBlock(CStatements parent, String condition){
		super(parent);
		this.condition = condition;
	}
	
	@Override
	protected void postStatementGeneration(StringBuilder out){
		out.append("} ");
		postBlockGeneration(out);
	}

	@Override
	protected void preBlockGeneration(StringBuilder out){
		out.append("do");
		out.append("\n");
	}

	@Override
	protected void postBlockGeneration(StringBuilder out) {
		out.append("while(");
		out.append(condition);
		out.append(");");
		out.append("\n");
	}
}
