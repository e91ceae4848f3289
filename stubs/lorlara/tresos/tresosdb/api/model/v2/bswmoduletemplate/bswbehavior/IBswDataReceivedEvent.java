/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR BswDataReceivedEvent (ARXML element BSW-DATA-RECEIVED-EVENT). */
public interface IBswDataReceivedEvent extends IBswEvent {

	/** @return the data */
	IVariableDataPrototype getData();
}
