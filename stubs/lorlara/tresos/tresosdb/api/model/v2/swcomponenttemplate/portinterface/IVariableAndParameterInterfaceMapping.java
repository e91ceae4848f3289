/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.List;

/** AUTOSAR VariableAndParameterInterfaceMapping (ARXML element VARIABLE-AND-PARAMETER-INTERFACE-MAPPING). */
public interface IVariableAndParameterInterfaceMapping extends IPortInterfaceMapping {

	/** @return the data mappings */
	List<IDataPrototypeMapping> getDataMappings();
}
