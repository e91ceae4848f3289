/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IOperationInSystemInstanceRef;

/** AUTOSAR ClientServerToSignalMapping (ARXML element CLIENT-SERVER-TO-SIGNAL-MAPPING). */
public interface IClientServerToSignalMapping extends IDataMapping {

	/** @return the call signal */
	ISystemSignal getCallSignal();

	/** @return the return signal */
	ISystemSignal getReturnSignal();

	/** @return the client server operation */
	IOperationInSystemInstanceRef getClientServerOperation();
}
