/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

/** AUTOSAR BswTriggerDirectImplementation (ARXML element BSW-TRIGGER-DIRECT-IMPLEMENTATION). */
public interface IBswTriggerDirectImplementation extends IEntity {

	/** @return the mastered trigger */
	ITrigger getMasteredTrigger();

	/** @return the task */
	String getTask();
}
