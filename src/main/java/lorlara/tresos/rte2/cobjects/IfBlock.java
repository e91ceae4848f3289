/*
 * Emits an if or else-if block that owns at most one following block, an else or another else-if,
 * and prints it right after its own body. A chain is built by calling elseIfBlock or elseBlock on
 * the previous link. The condition text is fixed at construction. A chain ending in an else-if
 * gets an else holding a MISRA comment during generation.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import eb.tresos.swcutils.helpers.GeneralHelpers;

public class IfBlock extends CBlock {

	private final String m_condition;
	private final boolean m_elseIfBlock;
	private CBlock m_nextBlock = null;
	private String m_finalBlockComment = null;
	
	protected IfBlock(CStatements parent, ICValue condition, boolean elseIfBlock){
		super(parent);
		m_elseIfBlock = elseIfBlock;
		m_condition = condition.toString();
	}

	@Override
	protected void preBlockGeneration(StringBuilder out) {
		GeneralHelpers.appendIf(out, m_elseIfBlock, "else ");
		out.append("if (");
		out.append(m_condition);
		out.append(")");
		out.append("\n");
	}

	@Override
	protected void postBlockGeneration(StringBuilder out) {
		// Only an else-if link with no successor gets the extra else; a plain if without a
		// successor ends with no else. Because the else is created here, the next check prints it
		// at once.
		if (m_elseIfBlock && m_nextBlock==null) {
			ElseBlock elseBlock = elseBlock();
			elseBlock.comment("no action required (see MISRA rule 14.10)");
			if (m_finalBlockComment != null) {
				elseBlock.comment(m_finalBlockComment);
			}
		}
		if (m_nextBlock!=null)
			out.append(m_nextBlock.toStringBuilder());
	}

	public ElseBlock getOrCreateElseBlock(){
		// Reuses an existing else; if the next link is an else-if, elseBlock's assertion fails.
		return (m_nextBlock instanceof ElseBlock) ? (ElseBlock)m_nextBlock : elseBlock();
	}
	
	public ElseBlock elseBlock(){
		Assert.assertTrue("next block already exists", m_nextBlock==null);
		ElseBlock nextBlock = new ElseBlock(getParent());
		m_nextBlock = nextBlock;
		return nextBlock;
	}

	public IfBlock elseIfBlock(ICValue condition){
		Assert.assertTrue("next block already exists", m_nextBlock==null);
		IfBlock nextBlock = new IfBlock(getParent(), condition, true);
		m_nextBlock = nextBlock;
		return nextBlock;
	}

	public String getCondition() {
		return m_condition;
	}

	@Override
	public boolean isEmpty() {
		// An if counts as empty only when its own body and every following link are empty.
		return super.isEmpty() && (m_nextBlock == null || m_nextBlock.isEmpty());
	}

	public void setFinalBlockComment(String comment) {
		m_finalBlockComment = comment;
	}
}
