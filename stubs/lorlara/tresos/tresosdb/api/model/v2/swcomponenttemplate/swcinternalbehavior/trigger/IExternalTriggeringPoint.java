/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPTriggerInAtomicSwcTypeInstanceRef;

/** AUTOSAR ExternalTriggeringPoint (ARXML element EXTERNAL-TRIGGERING-POINT). */
public interface IExternalTriggeringPoint extends IEntity {

	/** @return the trigger */
	IPTriggerInAtomicSwcTypeInstanceRef getTrigger();
}
