/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR SubElementRef (ARXML element SUB-ELEMENT-REF). */
public interface ISubElementRef extends IEntity {
}
