/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;

/** AUTOSAR AutosarVariableRef (ARXML element AUTOSAR-VARIABLE-REF). */
public interface IAutosarVariableRef extends IEntity {

	/** @return the port of the referenced AUTOSAR variable, or null */
	default IPortPrototype getPortPrototype() {
		final IVariableInAtomicSWCTypeInstanceRef variable = getAutosarVariable();
		return variable != null ? variable.getPortPrototype() : null;
	}

	/** @return the target data prototype of the referenced AUTOSAR variable, or null */
	default IIdentifiable getTargetDataPrototype() {
		final IVariableInAtomicSWCTypeInstanceRef variable = getAutosarVariable();
		return variable != null ? variable.getTargetDataPrototype() : null;
	}

	/** @return the autosar variable */
	IVariableInAtomicSWCTypeInstanceRef getAutosarVariable();

	/** @return the local variable */
	IVariableDataPrototype getLocalVariable();
}
