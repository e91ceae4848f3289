/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** How a service is implemented. */
public enum SwServiceImplPolicyEnum {
	/** ARXML INLINE */
	INLINE,
	/** ARXML INLINE-CONDITIONAL */
	@Arxml("INLINE-CONDITIONAL")
	INLINECONDITIONAL,
	/** ARXML MACRO */
	MACRO,
	/** ARXML STANDARD */
	STANDARD
}
