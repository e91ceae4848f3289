/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces;

/** AUTOSAR enumeration BswCallType. */
public enum BswCallType {
	/** Literal CALLBACK. */
	CALLBACK,
	/** Literal CALLOUT. */
	CALLOUT,
	/** Literal INTERRUPT. */
	INTERRUPT,
	/** Literal REGULAR. */
	REGULAR,
	/** Literal SCHEDULED. */
	SCHEDULED;
}
