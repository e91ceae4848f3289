/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR PortInterfaceMapping (ARXML element PORT-INTERFACE-MAPPING). */
public interface IPortInterfaceMapping extends IIdentifiable {
}
