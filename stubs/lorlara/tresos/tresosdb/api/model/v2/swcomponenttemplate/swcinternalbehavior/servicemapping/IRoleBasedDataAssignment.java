/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarParameterRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;

/** AUTOSAR RoleBasedDataAssignment (ARXML element ROLE-BASED-DATA-ASSIGNMENT). */
public interface IRoleBasedDataAssignment extends IEntity {

	/** @return the role */
	String getRole();

	/** @return the used data element */
	IAutosarVariableRef getUsedDataElement();

	/** @return the used parameter element */
	IAutosarParameterRef getUsedParameterElement();

	/** @return the used pim */
	IPerInstanceMemory getUsedPim();
}
