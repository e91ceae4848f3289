/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** A mapping of triggers (element TRIGGER-MAPPING). */
public interface ITriggerMapping extends IEntity {

	/** @return the first trigger (FIRST-TRIGGER-REF) */
	ITrigger getFirstTrigger();

	/** @return the second trigger (SECOND-TRIGGER-REF) */
	ITrigger getSecondTrigger();
}
