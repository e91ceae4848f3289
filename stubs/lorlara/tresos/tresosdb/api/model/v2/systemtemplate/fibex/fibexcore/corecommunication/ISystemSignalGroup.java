/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR SystemSignalGroup (ARXML element SYSTEM-SIGNAL-GROUP). */
public interface ISystemSignalGroup extends IIdentifiable {
}
