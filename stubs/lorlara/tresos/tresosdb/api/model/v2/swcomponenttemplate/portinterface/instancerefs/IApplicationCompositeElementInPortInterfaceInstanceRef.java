/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.instancerefs;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationCompositeElementDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

/** AUTOSAR ApplicationCompositeElementInPortInterfaceInstanceRef (ARXML element APPLICATION-COMPOSITE-ELEMENT-IN-PORT-INTERFACE-INSTANCE-REF). */
public interface IApplicationCompositeElementInPortInterfaceInstanceRef extends IEntity {

	/** @return the context data prototypes */
	List<IApplicationCompositeElementDataPrototype> getContextDataPrototypes();

	/** @return the root data prototype */
	IAutosarDataPrototype getRootDataPrototype();

	/** @return the target data prototype */
	IApplicationCompositeElementDataPrototype getTargetDataPrototype();
}
