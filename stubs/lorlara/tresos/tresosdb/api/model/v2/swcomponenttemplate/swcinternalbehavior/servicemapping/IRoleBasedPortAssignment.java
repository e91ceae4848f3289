/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;

/** AUTOSAR RoleBasedPortAssignment (ARXML element ROLE-BASED-PORT-ASSIGNMENT). */
public interface IRoleBasedPortAssignment extends IEntity {

	/** @return the port prototype */
	IPortPrototype getPortPrototype();

	/** @return the role */
	String getRole();
}
