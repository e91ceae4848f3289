/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration DataTransformationErrorHandlingEnum. */
public enum DataTransformationErrorHandlingEnum {
	/** Literal NO-TRANSFORMER-ERROR-HANDLING. */
	@Arxml("NO-TRANSFORMER-ERROR-HANDLING") NOTRANSFORMERERRORHANDLING,
	/** Literal TRANSFORMER-ERROR-HANDLING. */
	@Arxml("TRANSFORMER-ERROR-HANDLING") TRANSFORMERERRORHANDLING;
}
