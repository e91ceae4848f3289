/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPTriggerInAtomicSwcTypeInstanceRef;

/** A pair of synchronized triggers (element SWC-BSW-SYNCHRONIZED-TRIGGER). */
public interface ISwcBswSynchronizedTrigger extends IEntity {

	/** @return the basic software trigger (BSW-TRIGGER-REF) */
	ITrigger getBswTrigger();

	/** @return the component trigger (SWC-TRIGGER-IREF) */
	IPTriggerInAtomicSwcTypeInstanceRef getSwcTrigger();
}
