/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;

/** AUTOSAR ApplicationCompositeElementDataPrototype (ARXML element APPLICATION-COMPOSITE-ELEMENT-DATA-PROTOTYPE). */
public interface IApplicationCompositeElementDataPrototype extends IIdentifiable {

	/** @return the type */
	IApplicationDataType getType();
}
