/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;

/** AUTOSAR BswAsynchronousServerCallPoint (ARXML element BSW-ASYNCHRONOUS-SERVER-CALL-POINT). */
public interface IBswAsynchronousServerCallPoint extends IBswModuleCallPoint {

	/** @return the called entry */
	IBswModuleClientServerEntry getCalledEntry();
}
