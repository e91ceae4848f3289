/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR ClientServerOperationMapping (ARXML element CLIENT-SERVER-OPERATION-MAPPING). */
public interface IClientServerOperationMapping extends IEntity {

	/** @return the argument mappings */
	List<IDataPrototypeMapping> getArgumentMappings();

	/** @return the first operation */
	IClientServerOperation getFirstOperation();

	/** @return the second operation */
	IClientServerOperation getSecondOperation();
}
