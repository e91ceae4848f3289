/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR DataMapping (ARXML element DATA-MAPPING). */
public interface IDataMapping extends IEntity {
}
