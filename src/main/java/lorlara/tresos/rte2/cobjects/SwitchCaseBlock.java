/*
 * Emits a C switch header over the string form of the value and collects, as its own statements,
 * the case and default blocks added through it.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.ICValue;

public class SwitchCaseBlock extends CBlock {
	
	private final ICValue value;
	
	SwitchCaseBlock(CStatements parent, ICValue value){
		super(parent);
		this.value = value;
	}
	
	@Override
	protected void preBlockGeneration(StringBuilder out) {
		out.append("switch (");
		out.append(value);
		out.append(")");
		out.append("\n");
	}
	
	public CaseStatement addCase(ICValue constant){
		// The new case is appended to this switch but gets the switch's parent, not the switch, as
		// its parent.
		final CaseStatement c = new CaseStatement(getParent(), constant);
		append(c);
		return c;
	}
	
	public SwitchDefault addDefault(){
		final SwitchDefault c = new SwitchDefault(getParent());
		append(c);
		return c;
	}
	
}
