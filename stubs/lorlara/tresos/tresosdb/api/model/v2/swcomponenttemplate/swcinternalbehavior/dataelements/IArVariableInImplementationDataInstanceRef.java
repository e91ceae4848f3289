/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IImplementationDataTypeSubElementRef;

/** AUTOSAR ArVariableInImplementationDataInstanceRef (ARXML element AR-VARIABLE-IN-IMPLEMENTATION-DATA-INSTANCE-REF). */
public interface IArVariableInImplementationDataInstanceRef extends IEntity {

	/** @return the context data prototypes */
	List<IImplementationDataTypeElement> getContextDataPrototypes();

	/** @return the sub-element reference that holds this instance reference */
	IImplementationDataTypeSubElementRef getImplementationDataTypeSubElementRef();

	/** @return the root variable data prototype */
	IVariableDataPrototype getRootVariableDataPrototype();

	/** @return the target data prototype */
	IImplementationDataTypeElement getTargetDataPrototype();
}
