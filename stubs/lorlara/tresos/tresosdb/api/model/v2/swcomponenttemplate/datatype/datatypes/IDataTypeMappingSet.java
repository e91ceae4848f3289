/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR DataTypeMappingSet (ARXML element DATA-TYPE-MAPPING-SET). */
public interface IDataTypeMappingSet extends IIdentifiable {

	/** @return the mode request type maps */
	List<IModeRequestTypeMap> getModeRequestTypeMaps();

	/** @return the data type maps */
	List<IDataTypeMap> getDataTypeMaps();
}
