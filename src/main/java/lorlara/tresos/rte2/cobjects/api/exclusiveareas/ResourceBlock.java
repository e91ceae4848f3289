/*
 * Brackets its statements with GetResource before and ReleaseResource after on the held
 * OsResource. Each call is cast to void so its returned status is discarded.
 */
package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.model.os.OsResource;

/**
 *
 * Statement of use of Os Resource block.
 *
 */
public class ResourceBlock extends CStatements
{

	private final OsResource resource;

	public ResourceBlock(final CStatements parent, final OsResource resource)
	{
		super(parent);
		this.resource = resource;
		// Generation is turned off for an empty block, so no get/release pair is written around
		// nothing.
		setGenerateIfEmpty(false);
	}

	@Override
	protected void preStatementGeneration(StringBuilder out)
	{
		out.append("(void) ");
		out.append(OsAPI.GetResource(this.resource));
		out.append(";");
		out.append("\n");
	}

	@Override
	protected void postStatementGeneration(StringBuilder out)
	{
		out.append("(void) ");
		out.append(OsAPI.ReleaseResource(this.resource));
		out.append(";");
		out.append("\n");
	}
}
