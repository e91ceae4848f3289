/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;

/** AUTOSAR BswSynchronousServerCallPoint (ARXML element BSW-SYNCHRONOUS-SERVER-CALL-POINT). */
public interface IBswSynchronousServerCallPoint extends IBswModuleCallPoint {

	/** @return the called entry */
	IBswModuleClientServerEntry getCalledEntry();
}
