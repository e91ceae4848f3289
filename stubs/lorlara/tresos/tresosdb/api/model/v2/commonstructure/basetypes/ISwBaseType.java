/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** A base type (element SW-BASE-TYPE). */
public interface ISwBaseType extends IIdentifiable {

	/** @return the encoding (e.g. "2C", "IEEE754") */
	String getBaseTypeEncoding();

	/** @return the size in bits */
	Long getBaseTypeSize();

	/** @return the native C declaration */
	String getNativeDeclaration();
}
