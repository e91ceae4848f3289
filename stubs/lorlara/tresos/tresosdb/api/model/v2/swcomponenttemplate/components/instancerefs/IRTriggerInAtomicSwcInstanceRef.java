/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;

/** AUTOSAR RTriggerInAtomicSwcInstanceRef (ARXML element R-TRIGGER-IN-ATOMIC-SWC-INSTANCE-REF). */
public interface IRTriggerInAtomicSwcInstanceRef extends IEntity {

	/** @return the context r port */
	IAbstractRequiredPortPrototype getContextRPort();

	/** @return the target trigger */
	ITrigger getTargetTrigger();
}
