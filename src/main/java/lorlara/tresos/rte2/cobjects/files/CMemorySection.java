package lorlara.tresos.rte2.cobjects.files;

import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIncludeMacro;

/**
 * Statements enclosed in the start and stop defines of one memory section, e.g.
 * "#define RTE_START_SEC_VAR_INIT_32" / "#include "Rte_MemMap.h"" ... and the matching STOP pair.
 */
public class CMemorySection extends CFileStatements {

	private final String m_memorySection;
	private final String m_interCorePrefix;
	private final String m_prefix;
	private final String m_memMapInclude;

	/**
	 * @param memSection the first item of the section; it gives the section and inter-core prefix
	 * @param partitionMemSecName partition part of the section name, e.g. "_OsApp1", or ""
	 * @param prefix module prefix of the section defines, e.g. "RTE"
	 * @param includePrefix prefix of the memory mapping header, e.g. "Rte_"
	 */
	public CMemorySection(IMemSection memSection, String partitionMemSecName, String prefix, String includePrefix) {
		// A null partition becomes "", so canBeReused and the define names can compare and append
		// it without null checks.
		super(partitionMemSecName != null ? partitionMemSecName : "");
		m_memorySection = memSection.getMemorySection();
		m_interCorePrefix = memSection.getInterCorePrefix();
		m_prefix = prefix;
		// A null include prefix falls back to the default header prefix.
		m_memMapInclude = (includePrefix != null ? includePrefix : IMemSection.DEFAULT_INCLUDE_PREFIX) + "MemMap.h";
	}

	/**
	 * @return whether an item of the given section, partition and prefix can be added to this section
	 */
	public boolean canBeReused(IMemSection memSection, String partitionMemSecName, String prefix) {
		// Reuse requires all four parts that make up the section defines to match, so merged items
		// share identical START and STOP defines.
		return m_memorySection.equals(memSection.getMemorySection())
				&& m_interCorePrefix.equals(memSection.getInterCorePrefix())
				&& getPartitionMemSecName().equals(partitionMemSecName != null ? partitionMemSecName : "")
				&& m_prefix.equals(prefix);
	}

	private String getSectionDefine(String startStop) {
		// The inter-core prefix and partition part are inserted with no separator, so they must
		// carry their own leading underscore. For example, "RTE", "", "_OsApp1" and "VAR_INIT_32"
		// give "RTE_START_SEC_OsApp1_VAR_INIT_32".
		return m_prefix + "_" + startStop + "_SEC" + m_interCorePrefix + getPartitionMemSecName() + "_" + m_memorySection;
	}

	@Override
	protected void preStatementGeneration(StringBuilder out) {
		// The mapping header is included after both the START and the STOP define, and the two
		// defines differ only in START versus STOP.
		out.append(new CDefineMacro(getSectionDefine("START"))).append("\n");
		out.append(new CIncludeMacro(m_memMapInclude)).append("\n\n");
	}

	@Override
	protected void postStatementGeneration(StringBuilder out) {
		out.append("\n");
		out.append(new CDefineMacro(getSectionDefine("STOP"))).append("\n");
		out.append(new CIncludeMacro(m_memMapInclude)).append("\n\n");
	}
}
