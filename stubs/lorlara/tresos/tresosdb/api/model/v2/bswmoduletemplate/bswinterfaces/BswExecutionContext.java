/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration BswExecutionContext. */
public enum BswExecutionContext {
	/** Literal HOOK. */
	HOOK,
	/** Literal INTERRUPT-CAT-1. */
	@Arxml("INTERRUPT-CAT-1") INTERRUPTCAT1,
	/** Literal INTERRUPT-CAT-2. */
	@Arxml("INTERRUPT-CAT-2") INTERRUPTCAT2,
	/** Literal TASK. */
	TASK,
	/** Literal UNSPECIFIED. */
	UNSPECIFIED;
}
