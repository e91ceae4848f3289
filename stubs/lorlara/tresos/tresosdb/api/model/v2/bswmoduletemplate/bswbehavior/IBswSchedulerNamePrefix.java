/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;

/** AUTOSAR BswSchedulerNamePrefix (ARXML element BSW-SCHEDULER-NAME-PREFIX). */
public interface IBswSchedulerNamePrefix extends IReferrable {

	/** @return the symbol */
	String getSymbol();
}
