package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IApplicationValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantReference;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationPrimitiveDataType;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.math3.fraction.BigFraction;

import lorlara.tresos.rte2.cobjects.BigFractory;

/**
 * A primitive application data type: a physical value that its implementation data type stores
 * as internal value according to the compu method.
 */
public class PrimitiveApplicationDataType extends AbstractApplicationDataType {

	public PrimitiveApplicationDataType(IApplicationPrimitiveDataType applicationDataType) throws OperationStatusException {
		super(applicationDataType);
	}

	protected PrimitiveApplicationDataType(PrimitiveApplicationDataType origin, Collection<CompuScaleSemantics> internalToPhysSemantics) {
		// The copy shares the AUTOSAR application data type and differs only in its compu scale
		// semantics.
		super(origin.getApplicationDataType(), internalToPhysSemantics);
	}

	@Override
	public PrimitiveApplicationDataType clone(Collection<CompuScaleSemantics> internalToPhysSemantics) {
		return new PrimitiveApplicationDataType(this, internalToPhysSemantics);
	}

	/** @return the implementation data type mapped to this type by the instance's mappings, or null */
	protected AbstractImplementationDataType getMappedImplementationDataType(AbstractSwcBswInstance context) {
		// Without an instance there are no data type mappings to resolve.
		if (context == null) {
			return null;
		}
		final IImplementationDataType idt = DataTypeUtils.getImplementationDataType(getApplicationDataType(), context.getDataTypeMappings());
		return idt != null ? ImplementationDataTypes.getInstance().get(idt) : null;
	}

	/** The invalid value of the type's properties, as internal value of the mapped implementation type. */
	@Override
	public CValue getInvalidValue(AbstractSwcBswInstance context, APIOperationStatus status) {
		final ISwDataDefProps props = getApplicationDataType().getSwDataDefProps();
		final AbstractImplementationDataType implDataType = getMappedImplementationDataType(context);
		// There is no invalid value when the properties are missing, when they hold no invalid
		// value, or when no implementation type is mapped to hold it.
		if (props == null || props.getInvalidValue() == null || implDataType == null) {
			return null;
		}
		return transformValueSpec(props.getInvalidValue(), context, implDataType, status);
	}

	/**
	 * Constant references are resolved by the base class. An application value specification
	 * gives a physical value, which is converted to the internal value by the compu scale whose
	 * physical range contains it (a text value by the enumeration literal); any other
	 * specification is taken as internal value of the implementation type.
	 */
	@Override
	protected CValue transformValueSpec(IValueSpecification valueSpec, AbstractSwcBswInstance context,
			AbstractImplementationDataType imImplDataType, APIOperationStatus status, StringBuilder errorContext) {
		if (valueSpec instanceof IConstantReference) {
			return super.transformValueSpec(valueSpec, context, imImplDataType, status, errorContext);
		}
		if (valueSpec instanceof IApplicationValueSpecification) {
			final List<CValue> values = transformPhysicalValues((IApplicationValueSpecification) valueSpec, imImplDataType, status, errorContext);
			// A primitive takes exactly one physical value. None, as after a reported mismatch, or
			// several, gives null.
			return values.size() == 1 ? values.get(0) : null;
		}
		// Other specifications are already internal values, so they go straight to the
		// implementation type.
		return imImplDataType != null ? imImplDataType.transformValueSpec(valueSpec, status, errorContext) : null;
	}

	/** Converts all physical values of an application value specification to internal values. */
	protected List<CValue> transformPhysicalValues(IApplicationValueSpecification valueSpec, AbstractImplementationDataType implDataType,
			APIOperationStatus status, StringBuilder errorContext) {
		final List<CValue> result = new ArrayList<>();
		// Physical values convert only into a primitive implementation type. Otherwise the
		// mismatch is reported and the empty list signals the failure.
		if (valueSpec.getSwValueCont() == null || valueSpec.getSwValueCont().getSwValuesPhys() == null
				|| !(implDataType instanceof PrimitiveImplementationDataType)) {
			status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(getName(),
					valueSpec.getClass().getSimpleName(), "NUMERICAL-VALUE-SPECIFICATION", ((IClassEntity) valueSpec).getOrigin()));
			return result;
		}
		final PrimitiveImplementationDataType primitive = (PrimitiveImplementationDataType) implDataType;
		// All vtf entries are added before the plain values.
		valueSpec.getSwValueCont().getSwValuesPhys().getVtfs()
				.forEach(vtf -> result.add(toInternal(vtf.getVf(), primitive, errorContext)));
		for (Object value : valueSpec.getSwValueCont().getSwValuesPhys().getVs()) {
			// Plain values are cast to Numerical, and any other element type throws
			// ClassCastException.
			result.add(toInternal((Numerical) value, primitive, errorContext));
		}
		return result;
	}

	/** The internal value of a physical value, by the first compu scale whose physical range contains it. */
	private CValue toInternal(Numerical physical, PrimitiveImplementationDataType implDataType, StringBuilder errorContext) {
		// Without a matching scale, the physical value is used unchanged as the internal value.
		BigDecimal internal = physical.bigDecimalValue();
		for (CompuScaleSemantics semantics : getInternalToPhysSemantics()) {
			final CompuScaleSemantics inverse = semantics.getInverse();
			// Texttable scales map symbols rather than numbers, so they are skipped. The inverse
			// scale's interval is the physical range.
			if (!semantics.isUsedForTexttableConversion() && inverse.getInterval().containsValue(physical)) {
				// The internal value is physical * lsb + offset of the inverse scale. For example,
				// lsb 2 and offset 10 map 3 to 16.
				final BigFraction value = BigFractory.bf(physical.bigDecimalValue()).multiply(inverse.getLsb()).add(inverse.getOffset());
				// The quotient keeps 34 digits after the point, rounded half-even; the enum
				// ordinal equals the legacy BigDecimal rounding constant. Integer types round
				// again in transformNumber.
				internal = value.bigDecimalValue(MathContext.DECIMAL128.getPrecision(), MathContext.DECIMAL128.getRoundingMode().ordinal());
				// For overlapping physical ranges, the first matching scale wins.
				break;
			}
		}
		final CValue value = implDataType.transformNumber(internal);
		// A null value stays in the list, and the context records the physical value for the
		// caller's message.
		if (value == null) {
			errorContext.append(" (value ").append(physical).append(" out of range)");
		}
		return value;
	}

	@Override
	protected RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec, AbstractSwcBswInstance context,
			AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext, APIOperationStatus status) {
		return getCompositeRuleArgVals(ruleBasedValSpec, context, imImplDataType, subErrorContext, status);
	}
}
