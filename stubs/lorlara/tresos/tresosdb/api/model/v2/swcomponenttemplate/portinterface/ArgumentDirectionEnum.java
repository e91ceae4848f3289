/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

/** AUTOSAR enumeration ArgumentDirectionEnum. */
public enum ArgumentDirectionEnum {
	/** Literal IN. */
	IN,
	/** Literal INOUT. */
	INOUT,
	/** Literal OUT. */
	OUT;
}
