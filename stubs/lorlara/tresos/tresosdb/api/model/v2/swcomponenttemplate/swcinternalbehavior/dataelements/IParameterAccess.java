/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR ParameterAccess (ARXML element PARAMETER-ACCESS). */
public interface IParameterAccess extends IIdentifiable {

	/** @return the accessed parameter */
	IAutosarParameterRef getAccessedParameter();
}
