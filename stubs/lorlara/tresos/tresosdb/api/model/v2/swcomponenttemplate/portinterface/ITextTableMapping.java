/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR TextTableMapping (ARXML element TEXT-TABLE-MAPPING). */
public interface ITextTableMapping extends IEntity {

	/** @return the value pairs */
	List<ITextTableValuePair> getValuePairs();
}
