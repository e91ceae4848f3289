/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import java.util.List;

/** A composite rule based value specification (element COMPOSITE-RULE-BASED-VALUE-SPECIFICATION). */
public interface ICompositeRuleBasedValueSpecification extends IAbstractRuleBasedValueSpecification {

	/** @return the argument values, in order */
	List<IValueSpecification> getArguments();

	/** @return the number of elements the rule fills, or null */
	Long getMaxSizeToFill();

	/** @return the name of the rule */
	String getRule();
}
