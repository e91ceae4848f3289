/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

/** AUTOSAR ServerComSpec (ARXML element SERVER-COM-SPEC). */
public interface IServerComSpec extends IPPortComSpec {

	/** @return the operation */
	IClientServerOperation getOperation();

	/** @return the queue length */
	long getQueueLength();
}
