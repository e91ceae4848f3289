/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITriggerMapping;

/** AUTOSAR TriggerInterfaceMapping (ARXML element TRIGGER-INTERFACE-MAPPING). */
public interface ITriggerInterfaceMapping extends IPortInterfaceMapping {

	/** @return the trigger mappings */
	List<ITriggerMapping> getTriggerMappings();
}
