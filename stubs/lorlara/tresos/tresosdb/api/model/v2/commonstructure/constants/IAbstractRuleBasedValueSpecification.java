/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

/** A rule based value specification (element ABSTRACT-RULE-BASED-VALUE-SPECIFICATION). */
public interface IAbstractRuleBasedValueSpecification extends IValueSpecification {
}
