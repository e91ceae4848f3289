/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration HandleTimeoutEnum. */
public enum HandleTimeoutEnum {
	/** Literal NONE. */
	NONE,
	/** Literal REPLACE. */
	REPLACE,
	/** Literal REPLACE-BY-TIMEOUT-SUBSTITUTION-VALUE. */
	@Arxml("REPLACE-BY-TIMEOUT-SUBSTITUTION-VALUE") REPLACEBYTIMEOUTSUBSTITUTIONVALUE;
}
