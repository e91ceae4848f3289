/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

/** AUTOSAR ParameterDataPrototype (ARXML element PARAMETER-DATA-PROTOTYPE). */
public interface IParameterDataPrototype extends IAutosarDataPrototype {

	/** @return the init value */
	IValueSpecification getInitValue();

	/** @return the internal behavior that holds this element */
	ISwcInternalBehavior getSwcInternalBehavior();

	/** @return the internal behavior that holds this parameter as shared parameter, or null */
	default ISwcInternalBehavior getSwcInternalBehaviorOfSharedParameter() {
		final ISwcInternalBehavior behavior = getSwcInternalBehavior();
		return behavior != null && behavior.getSharedParameters().values().contains(this) ? behavior : null;
	}
}
