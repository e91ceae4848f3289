/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration HandleInvalidEnum. */
public enum HandleInvalidEnum {
	/** Literal DONT-INVALIDATE. */
	@Arxml("DONT-INVALIDATE") DONTINVALIDATE,
	/** Literal EXTERNAL-REPLACEMENT. */
	@Arxml("EXTERNAL-REPLACEMENT") EXTERNALREPLACEMENT,
	/** Literal KEEP. */
	KEEP,
	/** Literal REPLACE. */
	REPLACE;
}
