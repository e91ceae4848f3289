package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IApplicationValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationPrimitiveDataType;

import java.util.Collection;
import java.util.List;

/**
 * A primitive application data type of a compound category (e.g. curve, map, axis, string): one
 * application value holds several physical values, which the implementation stores as array.
 */
public class CompoundPrimitiveApplicationDataType extends PrimitiveApplicationDataType {

	public CompoundPrimitiveApplicationDataType(IApplicationPrimitiveDataType applicationDataType) throws OperationStatusException {
		super(applicationDataType);
	}

	private CompoundPrimitiveApplicationDataType(CompoundPrimitiveApplicationDataType origin,
			Collection<CompuScaleSemantics> internalToPhysSemantics) {
		super(origin, internalToPhysSemantics);
	}

	@Override
	public CompoundPrimitiveApplicationDataType clone(Collection<CompuScaleSemantics> internalToPhysSemantics) {
		return new CompoundPrimitiveApplicationDataType(this, internalToPhysSemantics);
	}

	/**
	 * An application value of an array implementation gives one element per physical value,
	 * converted by the element type; other specifications are handled as for primitives.
	 */
	@Override
	protected CValue transformValueSpec(IValueSpecification valueSpec, AbstractSwcBswInstance context,
			AbstractImplementationDataType imImplDataType, APIOperationStatus status, StringBuilder errorContext) {
		// Only an application value with an array implementation is expanded here. An application
		// value for a non-array implementation goes to the primitive handling, which takes exactly
		// one physical value.
		if (valueSpec instanceof IApplicationValueSpecification && imImplDataType instanceof ArrayImplementationDataType) {
			final ArrayImplementationDataType arrayType = (ArrayImplementationDataType) imImplDataType;
			final List<CValue> values = transformPhysicalValues((IApplicationValueSpecification) valueSpec, arrayType.getBaseType(),
					status, errorContext);
			// One value that failed to convert, or more values than the array holds, fails the
			// whole array.
			if (values.contains(null) || values.size() > arrayType.getLengthOfAllDimensions()) {
				return null;
			}
			final CArrayValue result = new CArrayValue();
			values.forEach(result::addCValue);
			// When there are fewer values than elements, the rest is padded with the element
			// type's zero value. For example, 3 values for an array of 5 get 2 zeros.
			while (result.size() < arrayType.getLengthOfAllDimensions()) {
				result.addCValue(arrayType.getBaseType().getZeroInitializationValue());
			}
			return result;
		}
		return super.transformValueSpec(valueSpec, context, imImplDataType, status, errorContext);
	}
}
