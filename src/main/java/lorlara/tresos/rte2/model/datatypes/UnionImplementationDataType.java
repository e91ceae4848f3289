/*
 * Models a C union for code generation: the superclass builds the elements from AUTOSAR
 * sub-elements, and this class derives size, alignment and values from those elements. A union
 * declared by an AUTOSAR implementation data type is an alias of an anonymous union built over its
 * sub-elements, so the layout lives in that anonymous type. The size is the largest element size,
 * rounded up to a multiple of the largest element alignment. Zero values and constant values go
 * only through the first element that getElements() yields.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CUnion;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IRecordValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.Map;

/**
 * A union implementation data type: all elements share the same storage, so its size is the
 * largest element size rounded up to the largest alignment, and it is initialized through its
 * first element.
 */
public class UnionImplementationDataType extends AbstractStructureUnionImplementationDataType {

	/** A union declared by an AUTOSAR implementation data type, referring to its anonymous layout. */
	public UnionImplementationDataType(IImplementationDataType dataType, DataTypesAllocator dta) throws OperationStatusException {
		// The anonymous union over the sub-elements is built first, then wrapped as the referenced
		// type of the declared union through the private alias constructor.
		this(dataType, new UnionImplementationDataType(dataType.getSubElements(), dta));
	}

	/** The anonymous union of an implementation data type element. */
	public UnionImplementationDataType(IImplementationDataTypeElement dataTypeElement, DataTypesAllocator dta) throws OperationStatusException {
		// Only the element's sub-elements are passed on, so this union gets no name of its own.
		this(dataTypeElement.getSubElements(), dta);
	}

	private UnionImplementationDataType(Map<String, ? extends IImplementationDataTypeElement> subElements, DataTypesAllocator dta)
			throws OperationStatusException {
		// The sub-elements and allocator go to the superclass, which creates the element variables
		// this class iterates over.
		super(subElements, AbstractImplementationDataType.TYPE.UNION, dta);
	}

	private UnionImplementationDataType(IImplementationDataType typeRef, UnionImplementationDataType referencedType) {
		super(typeRef, referencedType);
	}

	private UnionImplementationDataType(String typeName, UnionImplementationDataType referencedType, boolean createTypeDefinition) {
		super(typeName, referencedType, createTypeDefinition);
	}

	@Override
	public UnionImplementationDataType createTypeReference(IImplementationDataType typeRef) {
		// The alias shares this union's elements and layout through the referenced-type link.
		return new UnionImplementationDataType(typeRef, this);
	}

	@Override
	public AbstractImplementationDataType createTypeReference(String name) {
		return new UnionImplementationDataType(name, this, true);
	}

	@Override
	public CUnion createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
		return new CUnion(this, name, null, options, scope);
	}

	@Override
	public CUnion createPrototype(Comparator<CVariable> comparator) {
		return new CUnion(this, comparator);
	}

	/** A union is zero initialized through its first element. */
	@Override
	public CComplexValue getZeroInitializationValue() {
		final CComplexValue value = new CComplexValue();
		// An empty union yields an empty complex value that is still flagged as zero
		// initialization.
		if (!getElements().isEmpty()) {
			// Only the first element is initialized, because all elements share the same storage.
			value.addCValue(getElements().iterator().next().getDataType().getZeroInitializationValue());
		}
		value.setZeroInitValue(Boolean.TRUE);
		return value;
	}

	@Override
	public UnionImplementationDataType getReferencedType() {
		return (UnionImplementationDataType) super.getReferencedType();
	}

	/** The largest element, padded to the largest element alignment. */
	@Override
	public int getSizeOfBits() {
		int size = 0;
		for (CVariable element : getElements()) {
			// Example: elements of 8 and 24 bits give a size of 24 before rounding.
			size = Math.max(size, element.getDataType().getSizeOfBits());
		}
		final int alignment = getAlignment();
		// With a largest alignment of 16, 24 % 16 = 8, so the size becomes 16 * (24 / 16 + 1) =
		// 32. An alignment of 0 (no elements) skips rounding and avoids dividing by zero.
		if (alignment > 0 && size % alignment != 0) {
			size = alignment * (size / alignment + 1);
		}
		return size;
	}

	@Override
	public int getSizeOfBitsWithoutPadding() {
		int size = 0;
		for (CVariable element : getElements()) {
			// Same maximum over the elements but with their unpadded sizes, and no rounding to the
			// alignment.
			size = Math.max(size, element.getDataType().getSizeOfBitsWithoutPadding());
		}
		return size;
	}

	@Override
	public int getAlignment() {
		// Stays 0 when there are no elements, which getSizeOfBits relies on to skip rounding.
		int alignment = 0;
		for (CVariable element : getElements()) {
			alignment = Math.max(alignment, element.getDataType().getAlignment());
		}
		return alignment;
	}

	/**
	 * A union value is given as a record value with one field, which initializes the first
	 * element.
	 */
	@Override
	protected CComplexValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status, StringBuilder errorContext) {
		final IValueSpecification resolved = DataTypeUtils.resolveValueSpecification(valueSpec);
		// An empty union falls through to the type-mismatch status even when given a record.
		if (resolved instanceof IRecordValueSpecification && !getElements().isEmpty()) {
			final IRecordValueSpecification record = (IRecordValueSpecification) resolved;
			// A record with, say, two fields is reported as "2" against the expected "1" and
			// yields null.
			if (record.getFields().size() != 1) {
				status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(getName(),
						Integer.toString(record.getFields().size()), "1", ((IClassEntity) resolved).getOrigin(), "[constr_1272]"));
				return null;
			}
			final CVariable first = getElements().iterator().next();
			// A fresh context collects the element's own error detail so it can be prefixed with
			// the element name.
			final StringBuilder subErrorContext = new StringBuilder();
			final CValue value = first.getDataType().transformValueSpec(record.getFields().iterator().next(), status, subErrorContext);
			if (value == null) {
				// Builds a path such as ".first" followed by the nested detail, pointing at the
				// failing element.
				errorContext.append(".").append(first.getName()).append(subErrorContext);
				return null;
			}
			return new CComplexValue(value);
		}
		status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(getName(),
				resolved != null ? resolved.getClass().getSimpleName() : "", "RECORD-VALUE-SPECIFICATION",
				resolved != null ? ((IClassEntity) resolved).getOrigin() : ""));
		return null;
	}
}
