/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationCompositeElementDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR VariableInAtomicSWCTypeInstanceRef (ARXML element VARIABLE-IN-ATOMIC-SWC-TYPE-INSTANCE-REF). */
public interface IVariableInAtomicSWCTypeInstanceRef extends IEntity {

	/** @return the port prototype */
	IPortPrototype getPortPrototype();

	/** @return the root variable data prototype */
	IVariableDataPrototype getRootVariableDataPrototype();

	/** @return the context data prototypes */
	List<IApplicationCompositeElementDataPrototype> getContextDataPrototypes();

	/** @return the target data prototype */
	IIdentifiable getTargetDataPrototype();

	/** @return the target when it is an AUTOSAR data prototype, else null */
	default IAutosarDataPrototype getAutosarDataPrototype() {
		return getTargetDataPrototype() instanceof IAutosarDataPrototype ? (IAutosarDataPrototype) getTargetDataPrototype() : null;
	}

	/** @return the target when it is an element of an application composite type, else null */
	default IApplicationCompositeElementDataPrototype getApplicationCompositeElementDataPrototype() {
		return getTargetDataPrototype() instanceof IApplicationCompositeElementDataPrototype
				? (IApplicationCompositeElementDataPrototype) getTargetDataPrototype() : null;
	}
}
