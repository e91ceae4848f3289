/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Map;

/** AUTOSAR ClientServerInterface (ARXML element CLIENT-SERVER-INTERFACE). */
public interface IClientServerInterface extends IPortInterface {

	/** @return the operations */
	Map<String, ? extends IClientServerOperation> getOperations();

	/** @return the possible errors */
	Map<String, ? extends IApplicationError> getPossibleErrors();
}
