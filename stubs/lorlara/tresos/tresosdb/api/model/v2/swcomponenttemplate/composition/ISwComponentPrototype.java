/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;

/** AUTOSAR SwComponentPrototype (ARXML element SW-COMPONENT-PROTOTYPE). */
public interface ISwComponentPrototype extends IIdentifiable {

	/** @return the type */
	ISwComponentType getType();

	/** @param type the new type */
	void setType(ISwComponentType type);
}
