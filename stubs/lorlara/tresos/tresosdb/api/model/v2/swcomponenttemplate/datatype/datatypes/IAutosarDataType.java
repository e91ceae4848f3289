/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR AutosarDataType (ARXML element AUTOSAR-DATA-TYPE). */
public interface IAutosarDataType extends IIdentifiable {

	/** @return the sw data def props */
	ISwDataDefProps getSwDataDefProps();
}
