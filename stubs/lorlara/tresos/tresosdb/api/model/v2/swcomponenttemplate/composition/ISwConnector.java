/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;

/** AUTOSAR SwConnector (ARXML element SW-CONNECTOR). */
public interface ISwConnector extends IIdentifiable {

	/** @return the mapping */
	IPortInterfaceMapping getMapping();
}
