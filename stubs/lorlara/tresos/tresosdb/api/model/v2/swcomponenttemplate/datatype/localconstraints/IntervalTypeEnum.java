/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.localconstraints;

/** AUTOSAR enumeration IntervalTypeEnum. */
public enum IntervalTypeEnum {
	/** Literal CLOSED. */
	CLOSED,
	/** Literal INFINITE. */
	INFINITE,
	/** Literal OPEN. */
	OPEN;
}
