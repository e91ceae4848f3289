/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR InvalidationPolicy (ARXML element INVALIDATION-POLICY). */
public interface IInvalidationPolicy extends IEntity {

	/** @return the data element */
	IVariableDataPrototype getDataElement();

	/** @return the handle invalid */
	HandleInvalidEnum getHandleInvalid();
}
