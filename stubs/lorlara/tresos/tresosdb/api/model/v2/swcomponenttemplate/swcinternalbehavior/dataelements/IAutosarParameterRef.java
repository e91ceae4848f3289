/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IParameterInAtomicSWCTypeInstanceRef;

/** AUTOSAR AutosarParameterRef (ARXML element AUTOSAR-PARAMETER-REF). */
public interface IAutosarParameterRef extends IEntity {

	/** @return the autosar parameter */
	IParameterInAtomicSWCTypeInstanceRef getAutosarParameter();

	/** @return the local parameter */
	IParameterDataPrototype getLocalParameter();
}
