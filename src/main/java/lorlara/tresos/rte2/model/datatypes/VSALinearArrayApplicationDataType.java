/*
 * Models a variable size application array whose implementation is a structure of a count of valid
 * elements and a payload array of fixed length. The constructors and clone pass straight to the
 * array base type. The one custom step turns an array value specification into the count and a
 * padded payload, but only when the implementation type is the linear variable size type. Every
 * other case goes to the base class.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IArrayValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;

import java.util.Collection;

/**
 * A variable size application array implemented linearly: a structure of the number of valid
 * elements and the payload array of the maximum size.
 */
public class VSALinearArrayApplicationDataType extends ArrayApplicationDataType {

	public VSALinearArrayApplicationDataType(IApplicationArrayDataType datatype) throws OperationStatusException {
		super(datatype);
	}

	private VSALinearArrayApplicationDataType(VSALinearArrayApplicationDataType origin,
			Collection<CompuScaleSemantics> internalToPhysSemantics) {
		super(origin, internalToPhysSemantics);
	}

	@Override
	public VSALinearArrayApplicationDataType clone(Collection<CompuScaleSemantics> internalToPhysSemantics) {
		return new VSALinearArrayApplicationDataType(this, internalToPhysSemantics);
	}

	/**
	 * An array value with n elements gives the size indicator n and the payload with the n
	 * values, padded with zeros to the payload length.
	 */
	@Override
	protected CValue transformValueSpec(IValueSpecification valueSpec, AbstractSwcBswInstance context,
			AbstractImplementationDataType imImplDataType, APIOperationStatus status, StringBuilder errorContext) {
		if (valueSpec instanceof IArrayValueSpecification && imImplDataType instanceof VSALinearDataType) {
			final VSALinearDataType vsaType = (VSALinearDataType) imImplDataType;
			// The payload element is expected to be an array type; its length is the padded size,
			// and its next dimension type gives the fill value.
			final ArrayImplementationDataType payloadType = (ArrayImplementationDataType) vsaType.getPayloadElement().getDataType();
			final CArrayValue elements = transformArrayValueSpec((IArrayValueSpecification) valueSpec, context, payloadType, status, errorContext);
			// If the elements cannot be transformed, null is returned and no structure is built.
			if (elements == null) {
				return null;
			}
			// The count comes from the specification's element list, not from the payload length.
			final long count = ((IArrayValueSpecification) valueSpec).getElements().size();
			final CArrayValue payload = new CArrayValue();
			elements.getValues().forEach(payload::addCValue);
			// For example, 3 specified elements and a payload length of 5 add 2 zero
			// initialization values. A list already at full length gets nothing added.
			while (payload.size() < payloadType.getLengthOfCurrentDimension()) {
				payload.addCValue(payloadType.getNextDimensionType().getZeroInitializationValue());
			}
			// The values are in the structure's order: the unsigned count first, then the payload.
			return new CComplexValue(CPrimitiveValue.unsignedValue(count), payload);
		}
		return super.transformValueSpec(valueSpec, context, imImplDataType, status, errorContext);
	}
}
