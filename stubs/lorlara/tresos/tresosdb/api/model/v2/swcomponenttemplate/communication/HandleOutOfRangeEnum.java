/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration HandleOutOfRangeEnum. */
public enum HandleOutOfRangeEnum {
	/** Literal DEFAULT. */
	DEFAULT,
	/** Literal EXTERNAL-REPLACEMENT. */
	@Arxml("EXTERNAL-REPLACEMENT") EXTERNALREPLACEMENT,
	/** Literal IGNORE. */
	IGNORE,
	/** Literal INVALID. */
	INVALID,
	/** Literal NONE. */
	NONE,
	/** Literal SATURATE. */
	SATURATE;
}
