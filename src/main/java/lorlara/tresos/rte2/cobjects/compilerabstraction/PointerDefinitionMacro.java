package lorlara.tresos.rte2.cobjects.compilerabstraction;

import lorlara.tresos.rte2.cobjects.CScope;

/**
 * Type of a pointer declaration through the compiler abstraction: P2VAR, P2CONST, CONSTP2VAR or
 * CONSTP2CONST with target type, memory class of the pointer and memory class of the target, e.g.
 * "P2CONST(uint8, AUTOMATIC, AUTOMATIC)".
 */
public class PointerDefinitionMacro extends AbstractCompilerAbstractionMacro {

	private final boolean m_isStatic;
	private final boolean m_isConstPointer;
	private final boolean m_isTargetConst;
	private final CScope m_scope;
	private final CharSequence m_targetType;
	/**
	 * Both qualifiers are optional; when null or empty they are left out.
	 */
	private String m_additionalNativeTypeQualifier;
	private String m_targetAdditionalNativeTypeQualifier;

	public PointerDefinitionMacro(boolean isStatic, boolean isConstPointer, boolean isTargetConst, CScope scope,
			CharSequence targetType) {
		m_isStatic = isStatic;
		m_isConstPointer = isConstPointer;
		m_isTargetConst = isTargetConst;
		m_scope = scope;
		m_targetType = targetType;
	}

	/**
	 * @param qualifier native qualifier of the pointer itself (e.g. volatile), written after the macro
	 */
	public void setAdditionalNativeTypeQualifier(String qualifier) {
		m_additionalNativeTypeQualifier = qualifier;
	}

	/**
	 * @param qualifier native qualifier of the target type, written before the target type
	 */
	public void setTargetAdditionalNativeTypeQualifier(String qualifier) {
		m_targetAdditionalNativeTypeQualifier = qualifier;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		if (m_isStatic) {
			result.append("STATIC ");
		}
		if (m_isConstPointer) {
			// "CONST" joins the following token to form CONSTP2VAR or CONSTP2CONST.
			result.append("CONST");
		}
		result.append(m_isTargetConst ? "P2CONST(" : "P2VAR(");
		if (m_targetAdditionalNativeTypeQualifier != null && !m_targetAdditionalNativeTypeQualifier.isEmpty()) {
			// The target qualifier goes inside the macro before the type, e.g. "P2VAR(volatile
			// uint8, ...".
			result.append(m_targetAdditionalNativeTypeQualifier).append(" ");
		}
		result.append(m_targetType).append(", ");
		// The pointer's own memory class depends on its scope, while the target's class is always
		// AUTOMATIC. For example, a static const global pointer to const uint8 gives "STATIC
		// CONSTP2CONST(uint8, RTE_CONST, AUTOMATIC)".
		result.append(VarDefinitionMacro.getMemoryClass(m_scope, m_isConstPointer)).append(", ");
		result.append(MemoryClass.AUTOMATIC).append(")");
		if (m_additionalNativeTypeQualifier != null && !m_additionalNativeTypeQualifier.isEmpty()) {
			// The pointer's own qualifier follows the closing parenthesis.
			result.append(" ").append(m_additionalNativeTypeQualifier);
		}
		return result.toString();
	}
}
