/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR System (ARXML element SYSTEM). */
public interface ISystem extends IIdentifiable {

	/** @return the mappings */
	Map<String, ? extends ISystemMapping> getMappings();
}
