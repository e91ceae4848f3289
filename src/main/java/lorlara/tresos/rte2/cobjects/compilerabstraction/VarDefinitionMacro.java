package lorlara.tresos.rte2.cobjects.compilerabstraction;

import lorlara.tresos.rte2.cobjects.CScope;

/**
 * Type of a variable declaration through the compiler abstraction, e.g. "VAR(uint8, RTE_VAR)" or
 * "STATIC CONST(uint8, RTE_CONST)".
 */
public class VarDefinitionMacro extends AbstractCompilerAbstractionMacro {

	private final boolean m_isStatic;
	private final boolean m_isConst;
	private final CScope m_scope;
	private final CharSequence m_type;

	public VarDefinitionMacro(boolean isStatic, boolean isConst, CScope scope, CharSequence type) {
		m_isStatic = isStatic;
		m_isConst = isConst;
		m_scope = scope;
		m_type = type;
	}

	/**
	 * @return the memory class of an object of the given scope: RTE_VAR or RTE_CONST for globals,
	 *         TYPEDEF for type members and AUTOMATIC for locals
	 */
	static MemoryClass getMemoryClass(CScope scope, boolean isConst) {
		// Only globals distinguish const from non-const. Any scope other than GLOBAL or TYPEDEF,
		// including null, gives AUTOMATIC.
		if (CScope.GLOBAL.equals(scope)) {
			return isConst ? MemoryClass.RTE_CONST : MemoryClass.RTE_VAR;
		}
		return CScope.TYPEDEF.equals(scope) ? MemoryClass.TYPEDEF : MemoryClass.AUTOMATIC;
	}

	@Override
	public String toString() {
		// For example, a static const local uint8 gives "STATIC CONST(uint8, AUTOMATIC)", and a
		// non-static global gives "VAR(uint8, RTE_VAR)".
		return (m_isStatic ? "STATIC " : "") + (m_isConst ? "CONST" : "VAR") + "(" + m_type + ", "
				+ getMemoryClass(m_scope, m_isConst) + ")";
	}
}
