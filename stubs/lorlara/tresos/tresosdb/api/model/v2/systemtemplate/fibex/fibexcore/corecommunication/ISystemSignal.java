/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR SystemSignal (ARXML element SYSTEM-SIGNAL). */
public interface ISystemSignal extends IIdentifiable {

	/** @return the physical props */
	ISwDataDefProps getPhysicalProps();
}
