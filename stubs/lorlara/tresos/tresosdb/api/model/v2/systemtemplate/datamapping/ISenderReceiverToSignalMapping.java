/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IVariableDataPrototypeInSystemInstanceRef;

/** AUTOSAR SenderReceiverToSignalMapping (ARXML element SENDER-RECEIVER-TO-SIGNAL-MAPPING). */
public interface ISenderReceiverToSignalMapping extends IDataMapping {

	/** @return the data element */
	IVariableDataPrototypeInSystemInstanceRef getDataElement();

	/** @return the system signal */
	ISystemSignal getSystemSignal();
}
