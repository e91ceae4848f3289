/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration DataTypePolicyEnum. */
public enum DataTypePolicyEnum {
	/** Literal LEGACY. */
	LEGACY,
	/** Literal NETWORK-REPRESENTATION-FROM-COM-SPEC. */
	@Arxml("NETWORK-REPRESENTATION-FROM-COM-SPEC") NETWORKREPRESENTATIONFROMCOMSPEC,
	/** Literal OVERRIDE. */
	OVERRIDE,
	/** Literal TRANSFORMING-I-SIGNAL. */
	@Arxml("TRANSFORMING-I-SIGNAL") TRANSFORMINGISIGNAL;
}
