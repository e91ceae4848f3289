/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

/** AUTOSAR ROperationInAtomicSwcInstanceRef (ARXML element R-OPERATION-IN-ATOMIC-SWC-INSTANCE-REF). */
public interface IROperationInAtomicSwcInstanceRef extends IEntity {

	/** @return the context r port */
	IAbstractRequiredPortPrototype getContextRPort();

	/** @return the target required operation */
	IClientServerOperation getTargetRequiredOperation();
}
