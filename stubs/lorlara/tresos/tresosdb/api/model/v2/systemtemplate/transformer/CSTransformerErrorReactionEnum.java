/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration CSTransformerErrorReactionEnum. */
public enum CSTransformerErrorReactionEnum {
	/** Literal APPLICATION-ONLY. */
	@Arxml("APPLICATION-ONLY") APPLICATIONONLY,
	/** Literal AUTONOMOUS. */
	AUTONOMOUS;
}
