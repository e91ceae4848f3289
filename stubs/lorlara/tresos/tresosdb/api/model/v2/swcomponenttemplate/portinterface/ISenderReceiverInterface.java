/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.List;
import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR SenderReceiverInterface (ARXML element SENDER-RECEIVER-INTERFACE). */
public interface ISenderReceiverInterface extends IPortInterface {

	/** @return the invalidation policys */
	List<IInvalidationPolicy> getInvalidationPolicys();

	/** @return the data elements */
	Map<String, ? extends IVariableDataPrototype> getDataElements();
}
