package lorlara.tresos.rte2.cobjects.compilerabstraction;

/**
 * Return type of a function declaration through the compiler abstraction, e.g.
 * "FUNC(Std_ReturnType, RTE_CODE)".
 */
public class FuncDefinitionMacro extends AbstractCompilerAbstractionMacro {

	private final CharSequence m_returnType;
	private final String m_codeSection;

	public FuncDefinitionMacro(CharSequence returnType, String codeSection) {
		m_returnType = returnType;
		m_codeSection = codeSection;
	}

	@Override
	public String toString() {
		// For example, "Std_ReturnType" and "RTE_CODE" give "FUNC(Std_ReturnType, RTE_CODE)".
		// Neither part is checked.
		return "FUNC(" + m_returnType + ", " + m_codeSection + ")";
	}
}
