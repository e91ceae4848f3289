/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.ITriggerInSystemInstanceRef;

/** AUTOSAR TriggerToSignalMapping (ARXML element TRIGGER-TO-SIGNAL-MAPPING). */
public interface ITriggerToSignalMapping extends IDataMapping {

	/** @return the system signal */
	ISystemSignal getSystemSignal();

	/** @return the trigger */
	ITriggerInSystemInstanceRef getTrigger();
}
