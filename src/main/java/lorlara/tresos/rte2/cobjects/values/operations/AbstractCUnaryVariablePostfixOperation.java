/*
 * Base for postfix operators applied to a primitive variable. The variable's text comes first and
 * the subclass symbol follows, giving forms such as x++. The variable is the only child that
 * traversal visits.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Set;
import java.util.function.Predicate;

public abstract class AbstractCUnaryVariablePostfixOperation extends
		AbstractCPrimitiveValue {
	protected final CPrimitiveVariable variable;
	
	public AbstractCUnaryVariablePostfixOperation(CPrimitiveVariable variable) {
		this.variable = variable;
	}

	public abstract String getSymbol();

	/**
	 * @return a string of the form variableName++, variableName-- , 
	 * (variableName)++, (variableName)--
	 */
	@Override
	public String toString() {
		// Brackets are used only when the variable's precedence number is larger than this
		// operation's, meaning the variable expression binds more loosely.
		boolean brackets = this.variable.getPrecedence() > getPrecedence();
		
		StringBuilder s = new StringBuilder();

		// appendIf returns the builder, which lets the append calls chain. Appending the variable
		// uses its toString.
		GeneralHelpers.appendIf( s, brackets, "(" ).append( this.variable );
		GeneralHelpers.appendIf( s, brackets, ")" ).append( getSymbol() );
		
		return s.toString();
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
		this.variable.traverseCValues(cValues, predicate);

	}
}
