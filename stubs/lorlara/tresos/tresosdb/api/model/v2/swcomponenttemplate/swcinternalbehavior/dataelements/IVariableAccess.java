/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;

/** AUTOSAR VariableAccess (ARXML element VARIABLE-ACCESS). */
public interface IVariableAccess extends IIdentifiable {

	/** @return the accessed variable */
	IAutosarVariableRef getAccessedVariable();

	/** @return the runnable that holds this element */
	IRunnableEntity getRunnableEntity();

	/** @return the runnable whose data write accesses hold this access, or null */
	default IRunnableEntity getRunnableEntityOfDataWriteAccess() {
		final IRunnableEntity runnable = getRunnableEntity();
		return runnable != null && runnable.getDataWriteAccesss().values().contains(this) ? runnable : null;
	}
}
