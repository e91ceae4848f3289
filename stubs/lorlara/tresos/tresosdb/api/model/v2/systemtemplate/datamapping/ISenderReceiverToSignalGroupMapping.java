/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignalGroup;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IVariableDataPrototypeInSystemInstanceRef;

/** AUTOSAR SenderReceiverToSignalGroupMapping (ARXML element SENDER-RECEIVER-TO-SIGNAL-GROUP-MAPPING). */
public interface ISenderReceiverToSignalGroupMapping extends IDataMapping {

	/** @return the data element */
	IVariableDataPrototypeInSystemInstanceRef getDataElement();

	/** @return the signal group */
	ISystemSignalGroup getSignalGroup();

	/** @return the type mapping */
	ISenderRecRecordTypeMapping getTypeMapping();
}
