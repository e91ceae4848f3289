/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR RPortComSpec (ARXML element R-PORT-COM-SPEC). */
public interface IRPortComSpec extends IEntity {
}
