/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR TextTableValuePair (ARXML element TEXT-TABLE-VALUE-PAIR). */
public interface ITextTableValuePair extends IEntity {

	/** @return the first value */
	String getFirstValue();

	/** @return the second value */
	String getSecondValue();
}
