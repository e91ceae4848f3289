/*
 * Works out the memory-section name for one C variable. It uses the variable's SwAddrMethod, its
 * core-scope-local keyword and its alignment. With an addr method, the name is the short name,
 * plus the core-local suffix unless the short name already contains it, plus "_<alignment>" when
 * the keyword policy asks for alignment. Without an addr method, the name is the type qualifier
 * with core-scope-local plus the alignment. When neither gives a name, toString falls back to the
 * data type's memory section. The addr method and effective def props are captured once, at
 * construction.
 */
package lorlara.tresos.rte2.model.memorysection;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.MemoryAllocationKeywordPolicyType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.MemorySectionType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

public class MemorySection {

	public static final String	ALIGNMENT_UNSPECIFIED	= "UNSPECIFIED";

	public static final String	CODE			= "CODE";
	public static final String	CONST			= "CONST";
	public static final String	VAR				= "VAR";

	private final ISwAddrMethod m_swAddrMethod;
	private final ISwDataDefProps m_effectiveDefProps;

	private final CVariable m_cVariable;

	public MemorySection(final CVariable cVariable) {
		m_cVariable = cVariable;
		m_swAddrMethod = cVariable.getSwAddrMethod();
		m_effectiveDefProps = cVariable.getEffectiveSwDataDefProps();
	}

	private String getSwAddrMethodAndCoreScopeLocalAndAlignment() {
		final ISwAddrMethod swAddrMethod = this.getSwAddrMethod();
		// The core-scope-local suffix is used only when the variable has one and the section-type
		// and init-policy check allows it; otherwise it is empty.
		final String coreScopeLocal = !m_cVariable.getCoreScopeLocal().isEmpty()
				&& isCoreLocalUsedWithInitPolicyClearOrInit() ? m_cVariable.getCoreScopeLocal() : ""; //$NON-NLS-1$
		if (swAddrMethod != null) {
			String swAlignment;
			// The alignment comes from the effective SwDataDefProps when set, otherwise from the
			// data type's alignment postfix.
			if (MemoryAllocationKeywordPolicyType.ADDRMETHODSHORTNAMEANDALIGNMENT.equals(swAddrMethod.getMemoryAllocationKeywordPolicy())) {
				final String effSwAlignment = this.getSwAlignment();
				if (!effSwAlignment.isEmpty()) {
					swAlignment = "_" + effSwAlignment; //$NON-NLS-1$
				} else {
					swAlignment = "_" + m_cVariable.getDataType().getAlignmentPostfix(); //$NON-NLS-1$
				}
			} else {
				swAlignment = ""; //$NON-NLS-1$
			}
			// With short name "S", suffix "_L" and alignment "_32", the result is "S_L_32"; with
			// short name "S_L", it is "S_L_32". An empty suffix is contained in every short name,
			// so the short name is used unchanged.
			return swAlignment.isEmpty()? (swAddrMethod.getShortName().contains(coreScopeLocal)?
					swAddrMethod.getShortName() : swAddrMethod.getShortName() + coreScopeLocal) :
					(swAddrMethod.getShortName().contains(coreScopeLocal)?
					swAddrMethod.getShortName() + swAlignment : swAddrMethod.getShortName() + coreScopeLocal + swAlignment);
		}
		final String swAlignment = this.getSwAlignment();
		// Gives null when there is no alignment, which makes toString fall back.
		return !swAlignment.isEmpty() ? m_cVariable.getTypeQualifierWithCoreScopeLocal() + "_" + swAlignment : null; //$NON-NLS-1$
	}

	private boolean isCoreLocalUsedWithInitPolicyClearOrInit() {
		final ISwAddrMethod swAddrMethod = this.getSwAddrMethod();
		// The result is false only for a variable with the core-scope-local keyword whose section
		// type its init policy does not allow. Every other case, including no addr method, returns
		// true.
		if (swAddrMethod != null) {

			final boolean isSectionTypeCode = swAddrMethod.getSectionType() == MemorySectionType.CODE;
			final boolean isSectionTypeVar = swAddrMethod.getSectionType() == MemorySectionType.VAR;

			final boolean isSectionInitPolicyClear = "CLEARED".equals(swAddrMethod.getSectionInitializationPolicy());
			final boolean isSectionInitPolicyInit = "INIT".equals(swAddrMethod.getSectionInitializationPolicy());
			final String coreScopeLocalKeyword = IntermediateModel.getInstance().getEcucAccessor().rte.getRteCustomMemAllocKeywordCoreScopeLocal();
			final boolean isCoreLocal = coreScopeLocalKeyword.equals(m_cVariable.getCoreScopeLocal());

			// With the core-scope-local keyword, an unset or INIT policy allows CODE and VAR sections,
			// a CLEARED policy allows only VAR sections.
			if (isCoreLocal) {
				if (swAddrMethod.getSectionInitializationPolicy() == null || isSectionInitPolicyInit) {
					return isSectionTypeCode || isSectionTypeVar;
				}
				if (isSectionInitPolicyClear) {
					return isSectionTypeVar;
				}
			}
		}
		return true;
	}

	public ISwAddrMethod getSwAddrMethod() {
		return m_swAddrMethod;
	}

	private String getSwAlignment() {
		// Empty when the props or their alignment are missing.
		return m_effectiveDefProps != null && m_effectiveDefProps.getSwAlignment() != null? m_effectiveDefProps.getSwAlignment() : ""; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		final String swAddrMethodAndCoreScopeLocalAndAlignment = getSwAddrMethodAndCoreScopeLocalAndAlignment();
		// A null from the naming step selects the data type's memory section.
		return swAddrMethodAndCoreScopeLocalAndAlignment != null? swAddrMethodAndCoreScopeLocalAndAlignment : m_cVariable.getDataTypeMemorySection();
	}
}
