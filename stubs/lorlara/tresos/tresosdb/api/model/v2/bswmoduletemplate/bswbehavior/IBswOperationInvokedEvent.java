/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;

/** AUTOSAR BswOperationInvokedEvent (ARXML element BSW-OPERATION-INVOKED-EVENT). */
public interface IBswOperationInvokedEvent extends IBswEvent {

	/** @return the entry */
	IBswModuleClientServerEntry getEntry();
}
