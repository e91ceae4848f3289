/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

/** AUTOSAR POperationInAtomicSwcInstanceRef (ARXML element P-OPERATION-IN-ATOMIC-SWC-INSTANCE-REF). */
public interface IPOperationInAtomicSwcInstanceRef extends IEntity {

	/** @return the context p port */
	IAbstractProvidedPortPrototype getContextPPort();

	/** @return the target provided operation */
	IClientServerOperation getTargetProvidedOperation();
}
