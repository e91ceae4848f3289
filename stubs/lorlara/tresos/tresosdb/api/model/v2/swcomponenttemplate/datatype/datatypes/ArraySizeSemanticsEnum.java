/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration ArraySizeSemanticsEnum. */
public enum ArraySizeSemanticsEnum {
	/** Literal FIXED-SIZE. */
	@Arxml("FIXED-SIZE") FIXEDSIZE,
	/** Literal VARIABLE-SIZE. */
	@Arxml("VARIABLE-SIZE") VARIABLESIZE;
}
