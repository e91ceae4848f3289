/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.List;
import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR ClientServerOperation (ARXML element CLIENT-SERVER-OPERATION). */
public interface IClientServerOperation extends IIdentifiable {

	/** @return the arguments */
	Map<String, ? extends IArgumentDataPrototype> getArguments();

	/** @return the interface that holds this operation */
	IClientServerInterface getClientServerInterface();

	/** @return the possible errors */
	List<IApplicationError> getPossibleErrors();
}
