/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration DataFilterTypeEnum. */
public enum DataFilterTypeEnum {
	/** Literal ALWAYS. */
	ALWAYS,
	/** Literal MASKED-NEW-DIFFERS-MASKED-OLD. */
	@Arxml("MASKED-NEW-DIFFERS-MASKED-OLD") MASKED_NEW_DIFFERS_MASKED_OLD,
	/** Literal MASKED-NEW-DIFFERS-X. */
	@Arxml("MASKED-NEW-DIFFERS-X") MASKED_NEW_DIFFERS_X,
	/** Literal MASKED-NEW-EQUALS-X. */
	@Arxml("MASKED-NEW-EQUALS-X") MASKED_NEW_EQUALS_X,
	/** Literal NEVER. */
	NEVER,
	/** Literal NEW-IS-DIFFERENT. */
	@Arxml("NEW-IS-DIFFERENT") NEW_IS_DIFFERENT,
	/** Literal NEW-IS-EQUAL. */
	@Arxml("NEW-IS-EQUAL") NEW_IS_EQUAL,
	/** Literal NEW-IS-OUTSIDE. */
	@Arxml("NEW-IS-OUTSIDE") NEW_IS_OUTSIDE,
	/** Literal NEW-IS-WITHIN. */
	@Arxml("NEW-IS-WITHIN") NEW_IS_WITHIN,
	/** Literal ONE-EVERY-N. */
	@Arxml("ONE-EVERY-N") ONE_EVERY_N;
}
