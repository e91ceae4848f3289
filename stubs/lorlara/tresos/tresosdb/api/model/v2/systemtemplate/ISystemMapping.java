/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IDataMapping;

/** AUTOSAR SystemMapping (ARXML element SYSTEM-MAPPING). */
public interface ISystemMapping extends IIdentifiable {

	/** @return the data mappings */
	List<IDataMapping> getDataMappings();
}
