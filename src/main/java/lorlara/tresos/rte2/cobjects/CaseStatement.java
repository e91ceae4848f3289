/*
 * Emits one case label of a C switch, using the text of the given constant. An empty case writes
 * only the label. A break follows unless fallThrough() was called.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.ICValue;

public class CaseStatement extends CBlock {

	private String constant;
	private boolean isFallThrough = false;
	
	protected CaseStatement(CStatements parent) {
		super(parent);
	}

	CaseStatement(CStatements parent, ICValue value){
		super(parent);
		constant = value.toString();
	}

	public void fallThrough() {
		isFallThrough = true;
	}
	
	@Override
	protected void preBlockGeneration(StringBuilder out){
		out.append("case ");
		out.append(constant);
		out.append(":\n");
	}

	@Override
	protected void preStatementGeneration(StringBuilder out) {
		// An empty case writes just the label, without the inherited block opening.
		// postStatementGeneration matches this by closing the brace only when the case is not
		// empty.
		if (!isEmpty())
			super.preStatementGeneration(out);
		else 
			preBlockGeneration(out);
	}

	@Override
	protected void postStatementGeneration(StringBuilder out) {
		postBlockGeneration(out);
		// the closing brace is only written if the block was opened
		if (!isEmpty()) {
			out.append("}");
			appendComment(out, getEndComment(), false);
			out.append("\n");
		}
	}
	
	@Override
	protected void postBlockGeneration(StringBuilder out) {
		// The break is written before any closing brace, so fallThrough() only drops it and
		// control runs on into the next case.
		if (!isFallThrough){
			out.append("break;\n");
		}
	}	
}
