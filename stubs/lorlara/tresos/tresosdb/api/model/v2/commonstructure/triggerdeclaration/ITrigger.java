/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** A trigger (element TRIGGER). */
public interface ITrigger extends IIdentifiable {

	/** @return the implementation policy, or null */
	SwImplPolicyEnum getSwImplPolicy();
}
