/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import java.util.Set;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;

/** AUTOSAR ParameterSwComponentType (ARXML element PARAMETER-SW-COMPONENT-TYPE). */
public interface IParameterSwComponentType extends ISwComponentType {

	/** @return the constant mappings */
	Set<IConstantSpecificationMappingSet> getConstantMappings();

	/** @return the data type mappings */
	Set<IDataTypeMappingSet> getDataTypeMappings();
}
