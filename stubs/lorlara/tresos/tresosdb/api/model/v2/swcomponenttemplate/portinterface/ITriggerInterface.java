/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

/** AUTOSAR TriggerInterface (ARXML element TRIGGER-INTERFACE). */
public interface ITriggerInterface extends IPortInterface {

	/** @return the triggers */
	Map<String, ? extends ITrigger> getTriggers();
}
