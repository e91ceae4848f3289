/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR ClientServerApplicationErrorMapping (ARXML element CLIENT-SERVER-APPLICATION-ERROR-MAPPING). */
public interface IClientServerApplicationErrorMapping extends IEntity {

	/** @return the first application error */
	IApplicationError getFirstApplicationError();

	/** @return the second application error */
	IApplicationError getSecondApplicationError();
}
