/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR SwComponentType (ARXML element SW-COMPONENT-TYPE). */
public interface ISwComponentType extends IIdentifiable {

	/** @return the ports */
	Map<String, ? extends IPortPrototype> getPorts();
}
