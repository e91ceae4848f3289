/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;

/** AUTOSAR ParameterInAtomicSWCTypeInstanceRef (ARXML element PARAMETER-IN-ATOMIC-SWC-TYPE-INSTANCE-REF). */
public interface IParameterInAtomicSWCTypeInstanceRef extends IEntity {

	/** @return the port prototype */
	IPortPrototype getPortPrototype();

	/** @return the target data prototype */
	IIdentifiable getTargetDataPrototype();
}
