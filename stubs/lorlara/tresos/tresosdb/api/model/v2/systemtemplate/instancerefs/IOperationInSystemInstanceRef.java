/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

/** AUTOSAR OperationInSystemInstanceRef (ARXML element OPERATION-IN-SYSTEM-INSTANCE-REF). */
public interface IOperationInSystemInstanceRef extends IEntity {

	/** @return the context components */
	List<ISwComponentPrototype> getContextComponents();

	/** @return the context port */
	IPortPrototype getContextPort();

	/** @return the target operation */
	IClientServerOperation getTargetOperation();
}
