/*
 * Renders an extern declaration by wrapping either a variable declaration expression or a function
 * prototype and prefixing that object's own text with "extern ".
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;

/**
 * An extern declaration of a variable or function: "extern declaration".
 */
public class ExternStatement extends CStatement {

	/**
	 * Holds whichever constructor argument was given; only its toString is used.
	 */
	private final Object m_declaration;

	public ExternStatement(CVariable.CVariableTypeDeclarationExpression variableDeclaration) {
		m_declaration = variableDeclaration;
	}

	public ExternStatement(CFunctionPrototype<?> functionPrototype) {
		m_declaration = functionPrototype;
	}

	@Override
	public String toString() {
		return "extern " + m_declaration;
	}
}
