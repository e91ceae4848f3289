/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR RVariableInAtomicSwcInstanceRef (ARXML element R-VARIABLE-IN-ATOMIC-SWC-INSTANCE-REF). */
public interface IRVariableInAtomicSwcInstanceRef extends IEntity {

	/** @return the context r port */
	IAbstractRequiredPortPrototype getContextRPort();

	/** @return the target data element */
	IVariableDataPrototype getTargetDataElement();
}
