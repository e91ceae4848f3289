/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** AUTOSAR enumeration ArraySizeHandlingEnum. */
public enum ArraySizeHandlingEnum {
	/** Literal ALL-INDICES-DIFFERENT-ARRAY-SIZE. */
	@Arxml("ALL-INDICES-DIFFERENT-ARRAY-SIZE") ALLINDICESDIFFERENTARRAYSIZE,
	/** Literal ALL-INDICES-SAME-ARRAY-SIZE. */
	@Arxml("ALL-INDICES-SAME-ARRAY-SIZE") ALLINDICESSAMEARRAYSIZE,
	/** Literal INHERITED-FROM-ARRAY-ELEMENT-TYPE-SIZE. */
	@Arxml("INHERITED-FROM-ARRAY-ELEMENT-TYPE-SIZE") INHERITEDFROMARRAYELEMENTTYPESIZE;
}
