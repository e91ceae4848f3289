/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

/** AUTOSAR AutosarDataPrototype (ARXML element AUTOSAR-DATA-PROTOTYPE). */
public interface IAutosarDataPrototype extends IIdentifiable {

	/** @return the sw data def props */
	ISwDataDefProps getSwDataDefProps();

	/** @return the type */
	IAutosarDataType getType();
}
