/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;

/** AUTOSAR BswModuleCallPoint (ARXML element BSW-MODULE-CALL-POINT). */
public interface IBswModuleCallPoint extends IReferrable {

	/** @return the module entity that holds this call point */
	IBswModuleEntity getBswModuleEntity();
}
