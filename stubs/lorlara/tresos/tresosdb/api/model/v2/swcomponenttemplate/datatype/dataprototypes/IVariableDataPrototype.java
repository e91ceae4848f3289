/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

/** AUTOSAR VariableDataPrototype (ARXML element VARIABLE-DATA-PROTOTYPE). */
public interface IVariableDataPrototype extends IAutosarDataPrototype {

	/** @return the init value */
	IValueSpecification getInitValue();

	/** @return the internal behavior that holds this element */
	ISwcInternalBehavior getSwcInternalBehavior();

	/** @return the internal behavior that holds this variable as typed per-instance memory, or null */
	default ISwcInternalBehavior getSwcInternalBehaviorOfArTypedPerInstanceMemory() {
		final ISwcInternalBehavior behavior = getSwcInternalBehavior();
		return behavior != null && behavior.getArTypedPerInstanceMemorys().values().contains(this) ? behavior : null;
	}

	/** @return the internal behavior that holds this variable as explicit inter-runnable variable, or null */
	default ISwcInternalBehavior getSwcInternalBehaviorOfExplicitInterRunnableVariable() {
		final ISwcInternalBehavior behavior = getSwcInternalBehavior();
		return behavior != null && behavior.getExplicitInterRunnableVariables().values().contains(this) ? behavior : null;
	}

	/** @return the internal behavior that holds this variable as implicit inter-runnable variable, or null */
	default ISwcInternalBehavior getSwcInternalBehaviorOfImplicitInterRunnableVariable() {
		final ISwcInternalBehavior behavior = getSwcInternalBehavior();
		return behavior != null && behavior.getImplicitInterRunnableVariables().values().contains(this) ? behavior : null;
	}
}
