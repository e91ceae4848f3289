/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR BswVariableAccess (ARXML element BSW-VARIABLE-ACCESS). */
public interface IBswVariableAccess extends IReferrable {

	/** @return the accessed variable */
	IVariableDataPrototype getAccessedVariable();
}
