package lorlara.tresos.rte2.cobjects.compilerabstraction;

/**
 * Declarator of a function pointer through the compiler abstraction, e.g.
 * "P2FUNC(void, RTE_APPL_CODE, name) (uint8 a)" or, for a const pointer, CONSTP2FUNC.
 */
public class FuncPointerDefinitionMacro extends AbstractCompilerAbstractionMacro {

	private final boolean m_isConst;
	private final CharSequence m_returnType;
	private final String m_argumentList;
	private final String m_name;

	public FuncPointerDefinitionMacro(boolean isConst, CharSequence returnType, String argumentList, String name) {
		m_isConst = isConst;
		m_returnType = returnType;
		m_argumentList = argumentList;
		m_name = name;
	}

	@Override
	public String toString() {
		// The code memory class is always RTE_APPL_CODE. The argument list is placed unchanged in
		// the trailing parentheses, so an empty list gives "()".
		return (m_isConst ? "CONSTP2FUNC(" : "P2FUNC(") + m_returnType + ", " + MemoryClass.RTE_APPL_CODE + ", "
				+ m_name + ") (" + m_argumentList + ")";
	}
}
