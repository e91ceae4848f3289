/*
 * Brackets its statements with RIPS exclusive-area calls that RIPSApi builds from the exclusive
 * area and event mapping. The string "Enter" is passed before the statements and "Exit" after.
 * Unlike the OS blocks, these calls are not cast to void.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.events.AbstractEventMapping;

public class RteRipsEnterExitBlock extends CStatements
{

	private final ExclusiveArea m_exclusiveArea;
	private final AbstractEventMapping m_eventMapping;

	public RteRipsEnterExitBlock(
			final CStatements parent,
			final ExclusiveArea exclusiveArea,
			final AbstractEventMapping mapping)
	{
		super(parent);
		this.m_exclusiveArea = exclusiveArea;
		this.m_eventMapping = mapping;
		setGenerateIfEmpty(false);
	}

	@Override
	protected void preStatementGeneration(StringBuilder out)
	{
		// The two hooks differ only in the string passed and share the same area and mapping
		// fields.
		out.append(RIPSApi.callRteRipsExclusiveAreaEnterExit(this.m_exclusiveArea, this.m_eventMapping, "Enter"));
		out.append(";");
		out.append("\n");
	}

	@Override
	protected void postStatementGeneration(StringBuilder out)
	{
		out.append(RIPSApi.callRteRipsExclusiveAreaEnterExit(this.m_exclusiveArea, this.m_eventMapping, "Exit"));
		out.append(";");
		out.append("\n");
	}
}
