/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR ISignalToIPduMapping (ARXML element I-SIGNAL-TO-I-PDU-MAPPING). */
public interface IISignalToIPduMapping extends IIdentifiable {

	/** @return the i signal group */
	IISignalGroup getISignalGroup();

	/** @return the i signal */
	IISignal getISignal();
}
