package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

/**
 * The C type void, e.g. the return type of functions without result or the target of void
 * pointers. It has no values and no size.
 */
public class VoidImplementationDataType extends PrimitiveImplementationDataType {

	/** The one void type. */
	public static final VoidImplementationDataType VOID = new VoidImplementationDataType();

	private VoidImplementationDataType() {
		// Named "void"; the type carries no values.
		super("void", false, false, AbstractImplementationDataType.TYPE.INTEGER);
	}

	private VoidImplementationDataType(IImplementationDataType typeRef) {
		// Every type reference to void refers to the single VOID instance.
		super(typeRef, VOID);
	}

	private VoidImplementationDataType(String typeName) {
		super(typeName, VOID, true);
	}

	/** void has no value. */
	@Override
	public CPrimitiveValue getZeroInitializationValue() {
		// null means no initializer; callers must handle a missing value.
		return null;
	}

	@Override
	public VoidImplementationDataType createTypeReference(IImplementationDataType typeRef) {
		return new VoidImplementationDataType(typeRef);
	}

	@Override
	public VoidImplementationDataType createTypeReference(String typeName) {
		return new VoidImplementationDataType(typeName);
	}

	/** No value specification can be a value of void. */
	@Override
	protected CPrimitiveValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status, StringBuilder rteStatusCtx) {
		// Always fails; the context marks the target as void in the reported error.
		rteStatusCtx.append(" (void)");
		return null;
	}

	@Override
	protected RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec, AbstractSwcBswInstance context,
			AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext, APIOperationStatus status) {
		// Rule based values fail the same way, with the same context marker.
		subErrorContext.append(" (void)");
		return null;
	}
}
