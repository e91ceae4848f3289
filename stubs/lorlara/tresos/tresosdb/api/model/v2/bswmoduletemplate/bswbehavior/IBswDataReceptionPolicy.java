/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR BswDataReceptionPolicy (ARXML element BSW-DATA-RECEPTION-POLICY). */
public interface IBswDataReceptionPolicy extends IEntity {

	/** @return the received data */
	IVariableDataPrototype getReceivedData();
}
