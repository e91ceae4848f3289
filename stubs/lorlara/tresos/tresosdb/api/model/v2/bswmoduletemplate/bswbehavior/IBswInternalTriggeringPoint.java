/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR BswInternalTriggeringPoint (ARXML element BSW-INTERNAL-TRIGGERING-POINT). */
public interface IBswInternalTriggeringPoint extends IIdentifiable {

	/** @return the sw impl policy */
	SwImplPolicyEnum getSwImplPolicy();
}
