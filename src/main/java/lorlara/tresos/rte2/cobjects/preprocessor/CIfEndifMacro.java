/*
 * Wraps a group of statements between a condition line and #endif. The statements go into a
 * private CFileStatements with an empty partition name, so added types and extern declarations
 * take that class's formatting and memory-section grouping. appendsn returns this for chaining,
 * and the block reports no values for traversal.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ICStatement;
import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

public class CIfEndifMacro extends AbstractCMacro {
	private final CFileStatements statements = new CFileStatements();
	private final AbstractCConditionalMacro ifMacro;

	public CIfEndifMacro(AbstractCConditionalMacro ifMacro, AbstractCMacro macro) {
		this.ifMacro = ifMacro;
		this.statements.appendsn(macro);
	}

	public CIfEndifMacro(AbstractCConditionalMacro ifMacro) {
		this.ifMacro = ifMacro;
	}

	public CIfEndifMacro appendsn(ICStatement statement) {
		statements.appendsn(statement);
		return this;
	}

	public void addType(AbstractImplementationDataType type) {
		statements.addType(type);
	}
	
	public void addExternalFunctionDeclaration(CFunctionPrototype<?> cFunctionPrototype) {
		statements.addExternalFunctionDeclaration(cFunctionPrototype);
	}

	public void addExternalVariableDeclaration(CVariable variable, String partitionMemSecName) {
		statements.addExternalVariableDeclaration(variable, partitionMemSecName);
	}
	
	/**
	 * Empty means no statement has been added, yet toString still prints the condition and #endif.
	 */
	public boolean isEmpty() {
		return statements.isEmpty();
	}
	
	@Override
	public String toString() {
		final StringBuilder output = new StringBuilder();
		output.append(ifMacro).append(generateComment());
		output.append("\n");
		// No newline is inserted before #endif, so the output relies on the body's helpers ending
		// with one.
		output.append(statements.toStringBuilder());
		output.append(new CEndifMacro());
		return output.toString();
	}
}
