/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration ServerArgumentImplPolicyEnum. */
public enum ServerArgumentImplPolicyEnum {
	/** Literal USE-ARGUMENT-TYPE. */
	@Arxml("USE-ARGUMENT-TYPE") USEARGUMENTTYPE,
	/** Literal USE-ARRAY-BASE-TYPE. */
	@Arxml("USE-ARRAY-BASE-TYPE") USEARRAYBASETYPE,
	/** Literal USE-VOID. */
	@Arxml("USE-VOID") USEVOID;
}
