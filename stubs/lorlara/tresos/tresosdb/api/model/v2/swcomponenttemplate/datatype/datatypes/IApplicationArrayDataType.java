/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationArrayElement;

/** AUTOSAR ApplicationArrayDataType (ARXML element APPLICATION-ARRAY-DATA-TYPE). */
public interface IApplicationArrayDataType extends IApplicationDataType {

	/** @return the element */
	IApplicationArrayElement getElement();
}
