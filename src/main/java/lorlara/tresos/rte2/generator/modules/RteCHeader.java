package lorlara.tresos.rte2.generator.modules;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.files.CHeaderStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDeclareMacro;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

import java.io.File;
import java.util.Collection;

/**
 * A generated header file representation, which can be manipulated (add functions, statements and declarations).
 */
public class RteCHeader extends AbstractRteCFile {

	/**
	 * These sections are filled in any order and joined in a fixed order only in toStringBuilder.
	 * Field initializers run after the super constructor, so m_partitionMemSecName is already set
	 * here.
	 */
	private final CHeaderStatements m_inclusionSection = new CHeaderStatements(m_partitionMemSecName);
	protected CHeaderStatements   m_macrosSection = new CHeaderStatements(m_partitionMemSecName);
	protected CHeaderStatements    m_typeDeclSection = new CHeaderStatements(m_partitionMemSecName);	// Types
	private final CHeaderStatements   m_extConstDefSection = new CHeaderStatements(m_partitionMemSecName);	// Definition of constants with external
																		// linkage
	protected CHeaderStatements   m_extVarDefSection = new CHeaderStatements(m_partitionMemSecName);	// Definition of variables with
																	// external linkage
	private final CHeaderStatements m_extFuncDeclSection = new CHeaderStatements(m_partitionMemSecName);	// Definition of functions with
																		// external linkage
	protected CHeaderStatements    m_extSmcFuncDeclSection = new CHeaderStatements(
			m_partitionMemSecName);	// Declaration of functions with
									// external linkage
	private boolean              m_generated = false;

	private final String m_fileName;

	/**
	 * Constructor
	 * 
	 * @param relativeFolderPath
	 * @param fileName
	 * @param headerComment
	 * @param javaGenContext
	 * @param genPhase
	 *            {@link GenerationPhase} generation phase.
	 */
	public RteCHeader(final String relativeFolderPath, final String fileName,
			final String headerComment,
			final JavaGenContext javaGenContext,
			final GenerationPhase genPhase, final String partitionMemSecName) {
		// The separator is the local platform's, so the path uses '\' on Windows and '/'
		// elsewhere.
		super(relativeFolderPath+ File.separatorChar +fileName, javaGenContext, genPhase, partitionMemSecName);
		m_fileName = fileName;
		// The include guard is derived from the file name, so "Rte_Type.h" becomes "RTE_TYPE_H".
		// It is opened before the header comment and closed by the addEndIf in toStringBuilder.
		m_rootStatements.addIfndefDefineDirective(m_fileName.toUpperCase().replace('.', '_'));
		addHeaderInformation(headerComment);
	}

	/**
	 * Adds a new include directive.
	 * 
	 * @param filename
	 *            String
	 */
	public void addIncludeDirective(final String filename) {
		m_inclusionSection.addIncludeDirective(filename);
	}

	/**
	 * Adds a new type declaration
	 * 
	 * @param dataType
	 */
	public void addType(final AbstractImplementationDataType dataType) {
		m_typeDeclSection.addType(dataType);
	}

	/**
	 * Adds a new type declaration with double type definition protection.
	 * 
	 * @param dataType
	 */
	public void addTypeWithDoubleDeclProtection(final AbstractImplementationDataType dataType) {
		// new C statements include a type definition, so add the preprocessor statement here
		m_typeDeclSection.addIfndefDefineDirective("RTE_TYPE_" + dataType.getName());
		m_typeDeclSection.addType(dataType);
		m_typeDeclSection.addEndIf();
	}

	/**
	 * Adds a new type declaration.
	 * 
	 * @param typedefinition
	 *            String
	 * @deprecated
	 */
	@Deprecated
	public void addType(final String typedefinition) {
		m_typeDeclSection.appendln(typedefinition);
	}

	/**
	 * Adds a new macro to the header file.
	 * 
	 * @param macro
	 *            {@link AbstractCMacro}
	 */
	public void addMacro(final AbstractCMacro macro) {
		// Null macros are dropped, so addMacros accepts collections that hold nulls.
		if (macro != null) {
			m_macrosSection.addMacro(macro);
		}
	}

	/**
	 * Adds a new collection of macros.
	 * 
	 * @param macros
	 *            Collection&lt;? extends AbstractCMacro&gt;
	 */
	public void addMacros(final Collection<? extends AbstractCMacro> macros) {
		for (final AbstractCMacro macro : macros) {
			addMacro(macro);
		}
	}

	/**
	 * @param func
	 *            CFunctionPrototype
	 */
	public void addFunctionDeclaration(final CFunctionPrototype<?> func) {
		m_extFuncDeclSection.addFunctionDeclaration(func);
	}

	/**
	 * Adds a function declaration based on a declare macro.
	 *
	 * @param macro
	 *            CDeclareMacro
	 */
	protected void addFunctionDeclaration(final CDeclareMacro macro) {
		m_extFuncDeclSection.addFunctionDeclaration(macro);
	}

	 /**
	  * Writes the declaration of a global variable into the
	 * exported-declarations section.
	 */
	protected void addGlobalVariableDeclaration(final CVariable variable) {
		// A null memory section name is passed on to the section unchanged.
		addGlobalVariableDeclaration(variable, null);
	}
	protected void addGlobalVariableDeclaration(final CVariable variable,
			final String partitionMemSecName) {

		if (variable != null) {
			m_extVarDefSection.addGlobalVariableDeclaration(variable, partitionMemSecName);
		}
	}

	/**
	 * Returns a StringBuilder object to the generated contents.
	 * 
	 * @return StringBuilder
	 */
	@Override
	public StringBuilder toStringBuilder() {
		// merge all stored sections into one CFile object
		if (!m_generated) {

			// The extern "C" opening must come before every section and the closing after all of
			// them, so that both the declarations and the constants fall inside it.
			addPreHeaderStatements();


			// Empty sections are skipped completely, so no heading or memory-section pair appears
			// for them.
			if (!m_inclusionSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Includes"));
				m_rootStatements.appendsn(m_inclusionSection);
			}

			if (!m_macrosSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Macros"));
				m_rootStatements.appendsn(m_macrosSection);
			}
			// add types section
			if (!m_typeDeclSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Types"));
				m_rootStatements.appendsn(
						m_typeDeclSection);
			}
			if (!m_extConstDefSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of constants with external linkage"));
				// Constants are wrapped in a START/STOP pair for the partition's constant section.
				// With name "_P1" this gives "RTE_START_SEC_P1_CONST_UNSPECIFIED", so the name
				// must carry its own leading underscore.
				m_rootStatements.addMemorySection(
						"RTE_START_SEC"+m_partitionMemSecName+"_" +"CONST" + "_" + "UNSPECIFIED");
				m_rootStatements.appendsn(m_extConstDefSection);
				m_rootStatements.addMemorySection(
						"RTE_STOP_SEC"+m_partitionMemSecName+"_" +"CONST" + "_" + "UNSPECIFIED");
			}
			// add external variable definitions
			if (!m_extVarDefSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of variables with external linkage"));
				m_rootStatements.appendsn(m_extVarDefSection);
			}
			// add external function declaration
			if (!m_extFuncDeclSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of functions with external linkage"));
				// Function declarations are wrapped in the partition's CODE section pair. The SMC
				// declarations after them are not wrapped.
				m_rootStatements.addMemorySection(
						"RTE_START_SEC"+m_partitionMemSecName+"_" +"CODE");
				m_rootStatements.appendsn(m_extFuncDeclSection);
				m_rootStatements.addMemorySection(
						"RTE_STOP_SEC"+m_partitionMemSecName+"_" +"CODE");
			}
			if (!m_extSmcFuncDeclSection.isEmpty()) {
				m_rootStatements.appendln();
				m_rootStatements.addComment(sectionComment("Declaration of functions with external linkage"));
				m_rootStatements.appendsn(m_extSmcFuncDeclSection);
			}

			addPreFooterStatements();
			m_rootStatements.appendln();
			// Closes the include guard opened in the constructor. The doxygen footer follows it
			// and so lies outside the guard.
			m_rootStatements.addEndIf();
			// Add footer
			addFooter();
			m_generated = true;
		}

		return super.toStringBuilder();
	}

	/**
	 * Returns the type declaration section of this file.
	 * 
	 * @return CHeaderStatements
	 */
	protected CHeaderStatements getTypeDeclarationSection() {
		return m_typeDeclSection;
	}

	/**
	 * Returns the extern function declaration section of this file.
	 * 
	 * @return CHeaderStatements
	 */
	protected CHeaderStatements getExternFunctionDeclarationSection() {
		return m_extFuncDeclSection;
	}
}
