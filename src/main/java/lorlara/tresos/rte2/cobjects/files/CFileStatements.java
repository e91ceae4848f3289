/*
 * Builds the statement list for a generated C file by appending text fragments and statement
 * objects to the inherited statementList, with most helpers ending an entry with a newline.
 * Variables, functions and nested blocks go into memory-section objects, and consecutive items
 * that a section accepts share it. The field m_lastMemorySection tracks the one section that may
 * still be extended. The partition name given at construction is the fallback when callers pass
 * none, and the header and unit subclasses add extern and definition variants on top.
 */
package lorlara.tresos.rte2.cobjects.files;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ICStatement;
import lorlara.tresos.rte2.cobjects.preprocessor.CDeclareMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIncludeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CMultilineComment;
import lorlara.tresos.rte2.cobjects.preprocessor.ExternStatement;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

public class CFileStatements extends CStatements {

	/**
	 * Section most recently appended here; it is only extended while it is still the last list
	 * entry.
	 */
	private CMemorySection m_lastMemorySection;
	private final String m_partitionMemSecName;

	/**
	 * Delegates with an empty partition name, which then becomes the fallback for sections created
	 * without an explicit name.
	 */
	public CFileStatements() {
		this("");
	}

	public CFileStatements(String partitionMemSecName) {
		this.m_partitionMemSecName = partitionMemSecName;
	}

	public String getPartitionMemSecName() {
		return m_partitionMemSecName;
	}

	public void addComment(String comment) {
		// An empty comment adds nothing at all, not even the newline; a null comment throws on
		// isEmpty.
		if (!comment.isEmpty()) {
			statementList.add("/* ");
			statementList.add(comment);
			statementList.add(" */");
			appendln();
		}
	}

	public void addDoxygenComment(String comment) {
		statementList.add("/** ");
		statementList.add(comment);
		statementList.add(" */");
		appendln();
	}

	public void addComment(CMultilineComment comment) {
		statementList.add(comment);
		appendln();
	}

	/**
	 * Most helpers end an entry with this, so each declaration lands on its own line.
	 */
	@Override
	public void appendln() {
		statementList.add("\n");
	}

	/**
	 * The section goes through addDefineDirective before the include, so the include appears after
	 * it in the output.
	 */
	public void addMemorySection(String section) {
		addDefineDirective(section);
		statementList.add(new CIncludeMacro("Rte_MemMap.h"));
		appendln();
	}

	public void appendln(ICStatement statement) {
		statementList.add(statement);
		appendln();
	}

	@Deprecated
	public void appendln(CharSequence statement) {
		statementList.add(statement);
		appendln();
	}

	/**
	 * Both inserts go to index 0, so the later one ends up first: the #ifndef line comes before
	 * the newline and the existing content, and the #endif is added at the end.
	 */
	public void wrapInIfnDefEndIfMacro(String conditionalDefine) {
		statementList.add(0, "\n");
		statementList.add(0, new CIfNotDefMacro(conditionalDefine));
		addMacro(new CEndifMacro());
	}

	public void addFunctionDeclaration(CFunctionPrototype<?> func) {

		// Non-static prototypes become extern declarations; static ones are written as the
		// prototype text followed by ";".
		if (!func.isStatic()) {
			addExternalFunctionDeclaration(func);
		} else {
			statementList.add(func.toString());
			statementList.add(";");
			appendln();
		}
	}

	public void addFunctionDeclaration(CDeclareMacro macro) {
		statementList.add(macro);
		statementList.add(";");
		appendln();
	}

	/**
	 * The extern branch writes no initializer and no trailing comment; the other branch writes the
	 * initializer and appends the variable's comment after the semicolon only when it is
	 * non-empty.
	 */
	protected void addGlobalVariableDeclaration(CVariable variable, boolean isExtern) {
		if (isExtern) {
			appendsn(new ExternStatement(variable.generateVariableDeclaration()));
		} else {
			statementList.add(variable.generateVariableDeclarationWithInitialization());
			statementList.add(";");
			if (!variable.getComment().isEmpty()) {
				statementList.add(" /* ");
				statementList.add(variable.getComment());
				statementList.add(" */");
			}
			appendln();
		}
	}

	public void addExternalFunctionDeclaration(CFunctionPrototype<?> cFunctionPrototype) {
		appendsn(new ExternStatement(cFunctionPrototype));
	}

	public void addExternalVariableDeclaration(CVariable variable, String partitionMemSecName) {
		// The extern declaration goes into a memory section rather than directly into this list.
		createOrReuseLastMemorySection(variable, partitionMemSecName)
				.appendsn(new ExternStatement(variable.generateVariableDeclaration()));
	}

	public void addFunction(CFunctionPrototype<?> cFunctionPrototype, String partitionMemSecName) {
		createOrReuseLastMemorySection(cFunctionPrototype, partitionMemSecName)
				.addExternalFunctionDeclaration(cFunctionPrototype);
	}

	public void addFunction(CFunctionPrototype<?> cFunctionPrototype, String partitionMemSecName,
			CExternalDefine condition) {
		createOrReuseLastMemorySection(cFunctionPrototype, partitionMemSecName)
				.addExternalFunctionDeclaration(cFunctionPrototype, condition);
	}

	/**
	 * The #ifndef, #define and #endif around the extern declaration let the preprocessor keep it
	 * only while the name is still undefined; the block ends with two newlines.
	 */
	protected void addExternalFunctionDeclaration(CFunctionPrototype<?> cFunctionPrototype, CExternalDefine condition) {

		statementList.add(new CIfNotDefMacro(condition));
		appendln();
		statementList.add(new CDefineMacro(condition.getName()));
		appendln();
		addExternalFunctionDeclaration(cFunctionPrototype);
		statementList.add(new CEndifMacro());
		appendln();
		appendln();
	}

	public void addGlobalVariable(CVariable variable) {
		// A null partition name makes the call use this file's own partition, and the declaration
		// is not extern.
		addGlobalVariable(variable, null, false);
	}

	/**
	 * Reuses the last section only if it accepts the same item, partition and prefix. Otherwise it
	 * starts a new section and appends it here. A section is only ever reused while it is the
	 * last statement, so any interleaved statement ends the grouping.
	 */
	private CMemorySection createOrReuseLastMemorySection(IMemSection memSection, String partitionMemSecName) {
		// A fresh section starts in three cases: none exists yet, something else was appended
		// after it, or it rejects this item's partition or prefix. For example, adding a variable,
		// then a comment, then a second matching variable yields two sections.
		if (m_lastMemorySection == null
			|| statementList.get(statementList.size() - 1) != m_lastMemorySection
			|| !m_lastMemorySection.canBeReused(memSection, partitionMemSecName, memSection.getPrefix())) {
			m_lastMemorySection = new CMemorySection(memSection, partitionMemSecName, memSection.getPrefix(),
														memSection.getIncludePrefix());
			// The new section is added to the list at once, so items added to it later still print
			// at this position.
			statementList.add(m_lastMemorySection);
		}
		return m_lastMemorySection;
	}

	protected void addGlobalVariable(CVariable variable, String partitionMemSecName, boolean isExtern) {
		// A null partition name falls back to the name given at construction.
		createOrReuseLastMemorySection(variable,
										partitionMemSecName != null ? partitionMemSecName : getPartitionMemSecName())
				.addGlobalVariableDeclaration(variable, isExtern);
	}

	public void addCStatements(CStatements statements) {
		// The whole block is nested inside a section chosen with this file's partition name.
		createOrReuseLastMemorySection(statements, getPartitionMemSecName()).appendsn(statements);
	}

	public void addType(AbstractImplementationDataType dataType) {
		statementList.add(dataType.generateTypeDefinition());
		statementList.add(";");
		appendln();
	}
}
