package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.ICompositeRuleBasedValueSpecification;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Common base of application and implementation data types of the intermediate model: a named
 * type that can transform value specifications, including rule based ones, into C values.
 */
public abstract class AbstractDataType extends AbstractUUID {

	private final String m_name;

	protected AbstractDataType(String name) {
		m_name = name;
	}

	@Override
	@XmlElement(name = "name")
	public String getName() {
		return m_name;
	}

	/**
	 * @param context
	 *            the SWC or BSW instance whose mappings apply
	 * @return the invalid value of the type, or null if it has none
	 */
	public abstract CValue getInvalidValue(AbstractSwcBswInstance context, APIOperationStatus status);

	/**
	 * Transforms the arguments of a rule based value specification for elements of this type.
	 *
	 * @return the arguments and the rule, or null if the specification is not supported
	 */
	protected abstract RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec,
			AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext,
			APIOperationStatus status);

	/**
	 * Transforms the arguments (value specifications) of a composite rule based value
	 * specification into values of this type; failed arguments give null entries.
	 */
	protected abstract List<CValue> getCompositeRuleArgCValues(ICompositeRuleBasedValueSpecification compRBVS,
			AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext,
			APIOperationStatus status);

	/**
	 * Rule arguments of composite types (arrays, records, structures) come from a composite rule
	 * based value specification; any other kind is reported as not supported.
	 */
	protected RuleArgValues getCompositeRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec,
			AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext,
			APIOperationStatus status) {
		// Only composite specifications carry rule arguments. The rule, the transformed arguments
		// and the max size to fill are passed to RuleArgValues unchanged.
		if (ruleBasedValSpec instanceof ICompositeRuleBasedValueSpecification) {
			final ICompositeRuleBasedValueSpecification compRBVS = (ICompositeRuleBasedValueSpecification) ruleBasedValSpec;
			return new RuleArgValues(compRBVS.getRule(),
					getCompositeRuleArgCValues(compRBVS, context, imImplDataType, subErrorContext, status),
					compRBVS.getMaxSizeToFill());
		}
		// The status carries the specification's origin so the message points at the model
		// element. Returning null tells transformRuleBasedValueSpec that the specification is
		// unsupported.
		status.addStatus(RteOperationStatus.RULE_BASED_VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_DATATYPE(getName(),
				ruleBasedValSpec.getClass().getSimpleName(), ((IClassEntity) ruleBasedValSpec).getOrigin()));
		return null;
	}

	/**
	 * Expands a rule based value specification into the values of the remaining elements of the
	 * enclosing array, this type being the element type. An unsupported specification yields a
	 * single null value, which the caller reports.
	 *
	 * @param remainingSize
	 *            the number of array elements from the position of the specification to the end
	 */
	protected List<CValue> transformRuleBasedValueSpec(IAbstractRuleBasedValueSpecification ruleBasedValSpec,
			AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, long remainingSize,
			StringBuilder errorContext, APIOperationStatus status) {
		// The arguments are transformed with the caller's error context, so their messages add to
		// it.
		final RuleArgValues ruleArgValues = getRuleArgVals(ruleBasedValSpec, context, imImplDataType, errorContext, status);
		if (ruleArgValues == null) {
			// This is one null entry rather than an empty list, so the caller sees one failed
			// element instead of zero elements.
			return Collections.singletonList(null);
		}
		// remainingSize bounds the values the rule yields. For example, a specification at index 2
		// of an array of 10 gets 8.
		return ruleArgValues.expand(remainingSize);
	}
}
