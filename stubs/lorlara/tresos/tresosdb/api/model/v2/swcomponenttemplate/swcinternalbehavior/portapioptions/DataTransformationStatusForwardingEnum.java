/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration DataTransformationStatusForwardingEnum. */
public enum DataTransformationStatusForwardingEnum {
	/** Literal NO-TRANSFORMER-STATUS-FORWARDING. */
	@Arxml("NO-TRANSFORMER-STATUS-FORWARDING") NOTRANSFORMERSTATUSFORWARDING,
	/** Literal TRANSFORMER-STATUS-FORWARDING. */
	@Arxml("TRANSFORMER-STATUS-FORWARDING") TRANSFORMERSTATUSFORWARDING;
}
