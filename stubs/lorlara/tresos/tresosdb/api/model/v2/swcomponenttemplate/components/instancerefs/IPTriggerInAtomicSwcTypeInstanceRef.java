/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;

/** AUTOSAR PTriggerInAtomicSwcTypeInstanceRef (ARXML element P-TRIGGER-IN-ATOMIC-SWC-TYPE-INSTANCE-REF). */
public interface IPTriggerInAtomicSwcTypeInstanceRef extends IEntity {

	/** @return the context p port */
	IAbstractProvidedPortPrototype getContextPPort();

	/** @return the target trigger */
	ITrigger getTargetTrigger();
}
