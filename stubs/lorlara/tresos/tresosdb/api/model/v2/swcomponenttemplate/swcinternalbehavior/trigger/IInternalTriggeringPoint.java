/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;

/** AUTOSAR InternalTriggeringPoint (ARXML element INTERNAL-TRIGGERING-POINT). */
public interface IInternalTriggeringPoint extends IIdentifiable {

	/** @return the runnable that holds this element */
	IRunnableEntity getRunnableEntity();

	/** @return the sw impl policy */
	SwImplPolicyEnum getSwImplPolicy();
}
