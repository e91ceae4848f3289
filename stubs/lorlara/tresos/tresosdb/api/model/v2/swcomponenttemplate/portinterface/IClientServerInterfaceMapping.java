/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.List;
import java.util.Set;

/** AUTOSAR ClientServerInterfaceMapping (ARXML element CLIENT-SERVER-INTERFACE-MAPPING). */
public interface IClientServerInterfaceMapping extends IPortInterfaceMapping {

	/** @return the error mappings */
	List<IClientServerApplicationErrorMapping> getErrorMappings();

	/** @return the operation mappings */
	Set<IClientServerOperationMapping> getOperationMappings();
}
