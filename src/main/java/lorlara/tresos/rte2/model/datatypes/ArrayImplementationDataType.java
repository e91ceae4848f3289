/*
 * Models an implementation-level C array type, possibly multi-dimensional, and converts value
 * specifications into C array values. A dimension either holds its own length and an underlying
 * type, which for nested arrays is another ArrayImplementationDataType, or is a type reference. A
 * reference has a null m_underlyingType and delegates length, base type and next dimension to the
 * referenced array. Size, bit width, zero initializers and the synthetic name are derived by
 * walking this chain down to the innermost non-array base type. The invalid value is set only from
 * constructors, taken from the source model's data definition properties or else from the
 * referenced type.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IArrayValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.ITextValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeHandlingEnum;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.EnumSet;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

// ---------------------------------------------------------------------------------------------------------------------------------

public class ArrayImplementationDataType extends AbstractImplementationDataType {

    /**
     * Public sentinel length, distinct from UNUSED_LENGTH.
     */
    public static final long                     UNKNOWN_LENGTH = -1L;

    /**
     * Length stored by type references; getLengthOfCurrentDimension delegates whenever a
     * referenced type is present.
     */
    private static final long                    UNUSED_LENGTH  = -2L;

    @XmlElement(name = "underlyingTypeRef")
    @XmlIDREF
    private final AbstractImplementationDataType m_underlyingType;

    /**
     * True when m_underlyingType is a nested array dimension. It decides whether
     * getNextDimensionType stays local and whether getRawSubArrayType returns anything.
     */
    private final boolean                        m_hasSubArrayType;

    @XmlElement(name = "length")
    private final long                           m_length;

    /**
     * Not final because initInvalidValue fills it after the other fields are set; it stays null
     * when no invalid value applies.
     */
    private CValue                               m_invalidValue;

    @Override
    public String getNameNotNull() {
        // Unnamed arrays get a name built from the base type and the flattened length: a 3 by 4
        // array of a type named uint8 becomes "uint8[12]".
        return super.getName() == null ? this.getBaseType().getName() + "[" + this.getLengthOfAllDimensions() + "]" : super.getName();
    }

    // -----------------------------------------------------------------------------------------------------------------------------------

    public ArrayImplementationDataType(final IImplementationDataType dataType, final DataTypesAllocator dta, final IImplementationDataTypeElement subElement)
            throws OperationStatusException {
        // Builds the anonymous structure from the sub-element first, then wraps it in a type
        // reference for dataType.
        this(dataType, new ArrayImplementationDataType(subElement, dta));
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    private ArrayImplementationDataType(final IImplementationDataType typeRef, final ArrayImplementationDataType referencedType) {
        super(typeRef, referencedType);
        // References own no structure, so everything is read through the referenced type;
        // initInvalidValue runs after super so its fallback can reach that type.
        this.m_underlyingType = null;
        this.m_hasSubArrayType = false;
        this.m_length = UNUSED_LENGTH;
        initInvalidValue(typeRef);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    public ArrayImplementationDataType(final String typeName, final ArrayImplementationDataType referencedType, final boolean createTypeDefinition) {
        super(typeName, referencedType, createTypeDefinition);
        this.m_underlyingType = null;
        this.m_hasSubArrayType = false;
        this.m_length = UNUSED_LENGTH;
        // Without a model source, only the fallback to the referenced type's invalid value can
        // apply.
        initInvalidValue(null);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    public ArrayImplementationDataType(final IImplementationDataTypeElement arrayType, final DataTypesAllocator dta) throws OperationStatusException {
        super(null, false, false, TYPE.ARRAY);

        // Stays 0 when neither inheritance from the element nor an explicit size gives a length.
        long calculatedLength = 0L;

        if ("ARRAY".equals(DataTypeUtils.getCategoryOfImplementationDataType(arrayType))) {
            this.m_hasSubArrayType = true;
            // Nested dimension: only the first sub-element is used, built recursively with the
            // same allocator. This branch never calls initInvalidValue, so m_invalidValue stays
            // null here.
            this.m_underlyingType = new ArrayImplementationDataType((IImplementationDataTypeElement) arrayType.getSubElements().values().iterator().next(), dta);
            if (arrayType.getArraySizeHandling() == ArraySizeHandlingEnum.INHERITEDFROMARRAYELEMENTTYPESIZE) {
                // Reads the sub-array's own m_length directly, for example inheriting 4 from an
                // inner dimension of length 4.
                calculatedLength = ((ArrayImplementationDataType) this.m_underlyingType).m_length;
            }
        } else {
            // Must be assigned before initInvalidValue, which reaches this element type through
            // getBaseType.
            this.m_underlyingType = dta.processImplementationDataTypeElement(arrayType);
            this.m_hasSubArrayType = false;
            initInvalidValue(arrayType);
        }

        // A non-null explicit array size overrides both the inherited and the default length.
        final Long arraySize = arrayType.getArraySize();
        if (arraySize != null) {
            calculatedLength = arraySize.longValue();
        }

        this.m_length = calculatedLength;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------

    public ArrayImplementationDataType(final String name, final AbstractImplementationDataType baseType, final long length) {
        // Creates an anonymous dimension over baseType and exposes it through a named reference
        // that requests a type definition.
        this(name, new ArrayImplementationDataType(baseType, length), true);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    public ArrayImplementationDataType(final AbstractImplementationDataType baseType, final long length) {
        super(null, false, false, TYPE.ARRAY);
        this.m_underlyingType = baseType;
        // Nesting is inferred from the base type, so passing an array type builds a
        // multi-dimensional array; no invalid value is computed on this path.
        this.m_hasSubArrayType = baseType instanceof ArrayImplementationDataType;
        this.m_length = length;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    @XmlElement
    public long getLengthOfAllDimensions() {
        // Example: for int[3][4] the outer dimension returns 3 * 4 = 12, and references return
        // their target's product.
        if (this.getReferencedType() != null) {
            return this.getReferencedType().getLengthOfAllDimensions();
        } else if (this.m_underlyingType instanceof ArrayImplementationDataType) {
            return this.getLengthOfCurrentDimension() * ((ArrayImplementationDataType) this.m_underlyingType).getLengthOfAllDimensions();
        }
        return this.getLengthOfCurrentDimension();
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    @XmlElement
    public long getLengthOfCurrentDimension() {
        // References report their target's length; otherwise m_length is used, which is 0 when the
        // model gave neither size nor inheritance.
        return this.getReferencedType() != null ? this.getReferencedType().getLengthOfCurrentDimension() : this.m_length;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    @XmlElement(name = "baseType")
    @XmlIDREF
    public AbstractImplementationDataType getBaseType() {
        // Descends through references and nested dimensions to the innermost non-array type; for
        // int[3][4] that is int.
        if (this.getReferencedType() != null) {
            return this.getReferencedType().getBaseType();
        } else if (this.m_underlyingType instanceof ArrayImplementationDataType) {
            return ((ArrayImplementationDataType) this.m_underlyingType).getBaseType();
        }
        return this.m_underlyingType;
    }

    @Override
    public boolean isByteArrayType() {
        AbstractImplementationDataType baseType = this.getBaseType();
        // Byte arrays are those whose primitive base type occupies 1 to 8 bits; non-primitive
        // bases count as 0 bits and are excluded.
        final long sizeOfBits = baseType instanceof PrimitiveImplementationDataType ? ((PrimitiveImplementationDataType) baseType).getSizeOfBits() : 0L;
        return sizeOfBits > 0L && sizeOfBits <= 8L;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public ArrayImplementationDataType getReferencedType() {
        // In every constructor here that passes a referenced type, that type is an
        // ArrayImplementationDataType.
        return (ArrayImplementationDataType) super.getReferencedType();
    }

    // -----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public CArrayValue getZeroInitializationValue() {
        final CArrayValue value = new CArrayValue();
        // Builds one zero value per element of this dimension from the next dimension: int[2][3]
        // gives two arrays of three zeros. A length of 0 or a negative sentinel yields an empty
        // array.
        final AbstractImplementationDataType nextDimensionType = this.getNextDimensionType();
        final long length = this.getLengthOfCurrentDimension();
        for (long i = 0L; i < length; ++i) {
            value.addCValue(nextDimensionType.getZeroInitializationValue());
        }
        // Flags the aggregate itself as a zero initializer, not only its elements.
        value.setZeroInitValue(true);
        return value;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public ArrayImplementationDataType createTypeReference(final IImplementationDataType typeRef) {
        // The new reference takes this type as its target and owns no dimension data itself.
        return new ArrayImplementationDataType(typeRef, this);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public AbstractImplementationDataType createTypeReference(final String name) {
        // Name-only reference; true is the createTypeDefinition argument.
        return new ArrayImplementationDataType(name, this, true);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public CArray createCVariable(final CharSequence name, final EnumSet<CVariable.Options> options, final CScope scope) {
        return new CArray(this, name, null, options, scope);
    }

    // -----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public int getSizeOfBits() {
        // Total bits are base bits times the flattened length, for example a 16-bit base over
        // [3][4] gives 192. The long length is narrowed with an int cast before the int
        // multiplication.
        return this.getBaseType().getSizeOfBits() * (int) this.getLengthOfAllDimensions();
    }

    // -----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public int getSizeOfBitsWithoutPadding() {
        // Same product as getSizeOfBits, but using the base type's unpadded width.
        return this.getBaseType().getSizeOfBitsWithoutPadding() * (int) this.getLengthOfAllDimensions();
    }

    // -----------------------------------------------------------------------------------------------------------------------------------

    private void initInvalidValue(final IIdentifiable srcType) {
        ISwDataDefProps dataDefProps = null;

        if (srcType instanceof IImplementationDataType) {
            // For an ARRAY-category source, the properties of its first sub-element are used;
            // otherwise the source's own properties are used.
            dataDefProps = "ARRAY".equals((srcType).getCategory())
                    ? ((IImplementationDataTypeElement) ((IImplementationDataType) srcType).getSubElements().values().iterator().next()).getSwDataDefProps()
                    : ((IImplementationDataType) srcType).getSwDataDefProps();
        } else if (srcType instanceof IImplementationDataTypeElement) {
            dataDefProps = "ARRAY".equals(srcType.getCategory())
                    ? ((IImplementationDataTypeElement) ((IImplementationDataTypeElement) srcType).getSubElements().values().iterator().next()).getSwDataDefProps()
                    : ((IImplementationDataTypeElement) srcType).getSwDataDefProps();
        }

        if (dataDefProps != null) {
            final IValueSpecification invalidValueSpec = dataDefProps.getInvalidValue();
            // Only primitive base types take an invalid value; non-primitive bases fall through to
            // the fallback.
            if (invalidValueSpec != null && this.getBaseType() instanceof PrimitiveImplementationDataType) {
                final PrimitiveImplementationDataType primitiveType = (PrimitiveImplementationDataType) this.getBaseType();
                CPrimitiveValue value;
                // Transformed with a fresh OK status and a throwaway error context, so a failing
                // specification reports nothing and just leaves the value null.
                if (primitiveType != null && (value = primitiveType.transformValueSpec(invalidValueSpec, APIOperationStatus.getOkStatus(), new StringBuilder())) != null) {
                    m_invalidValue = value;
                }
                // Returns without the fallback: once a primitive invalid value specification
                // exists, a failed transformation is not replaced by the referenced type's value.
                return;
            }
        }
        // fall back to the invalid value of the referenced type
        if (m_invalidValue == null && getReferencedType() != null) {
            // Reuses the target's already computed invalid value; the name-based constructor,
            // which passes null, reaches only this step.
            m_invalidValue = getReferencedType().getInvalidValue();
        }
        return;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public CValue getInvalidValue() {
        // Null when no invalid value was found, including for outer dimensions of nested arrays
        // built from model elements and for types built from a base type and a length.
        return this.m_invalidValue;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected CArrayValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status, StringBuilder errorContext) {

        // The resolved specification replaces the input, and every check below applies to it.
        valueSpec = DataTypeUtils.resolveValueSpecification(valueSpec);
        if (valueSpec instanceof IArrayValueSpecification) {

            final IArrayValueSpecification arrayValueSpec = (IArrayValueSpecification) valueSpec;
            final CArrayValue valueList = new CArrayValue();

            int arrayIndex = 0;
            for (final IValueSpecification element : arrayValueSpec.getElements()) {

                // A null element type makes the current index fail at once.
                final AbstractImplementationDataType baseType = this.getNextDimensionType();

                StringBuilder subErrorContext = new StringBuilder();
                List<CValue> values;
                // Each element may expand to several values, and any null aborts the array.
                // errorContext then gets "[i]" followed by whatever the element wrote into
                // subErrorContext.
                if (baseType == null || (values = baseType.transformValueSpec(element, status, subErrorContext, arrayIndex, this.getLengthOfCurrentDimension())).contains(null)) {
                    errorContext.append("[" + arrayIndex + "]").append(subErrorContext);
                    return null;
                }
                // Counts values, so each later element's index reflects all values produced so
                // far.
                arrayIndex += values.size();
                values.forEach(value -> valueList.addCValue(value));
            }

            // constr_1274
            if (valueList.size() != this.getLengthOfCurrentDimension()) {
                // Only the current dimension's length is compared, for example 3 at the outer
                // level of int[3][4].
                status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(this.getNameNotNull(), Integer.toString(valueList.size()),
                        Long.toString(this.getLengthOfCurrentDimension()), ((IClassEntity) valueSpec).getOrigin(), "[constr_1274]"));
                return null;
            }
            return valueList;
        } else if (valueSpec instanceof ITextValueSpecification) {
            final ITextValueSpecification textValueSpec = (ITextValueSpecification) valueSpec;

            // Text is trimmed before the length checks, so surrounding whitespace neither counts
            // nor is stored.
            final String stringValueStr = textValueSpec.getValue().trim();
            final CArrayValue valueList = new CArrayValue();

            // Text fills the flattened array, so char[2][5] holds up to 9 characters.
            final long length = getLengthOfAllDimensions();

            // the text needs room for the terminating '\0'
            if (stringValueStr.length() == length) {
                // With length 5, "hello" is rejected here, and "hell" is the longest text
                // accepted.
                status.addStatus(RteOperationStatus.TEXT_VALUE_SPECIFICATION_SIZE_EQUAL_TO_ARRAY_SIZE(getNameNotNull(), DataModelAccess.getASPath(valueSpec)));
                return null;
            }
            else if (stringValueStr.length() > length) {
                // The message quotes length - 1, the largest accepted character count.
                status.addStatus(RteOperationStatus.TEXT_VALUE_SPECIFICATION_SIZE_GREATER_THAN_ARRAY_SIZE(getNameNotNull(), Long.toString(length - 1),
                        DataModelAccess.getASPath(valueSpec)));
                return null;
            }

            final char[] characters = stringValueStr.toCharArray();
            // Pads with '\0' up to the full length: "abc" in char[5] gives a, b, c, 0, 0, so at
            // least one terminator is always present.
            for (int charCount = 0; charCount < length; charCount++) {
                if (charCount < length && charCount < characters.length) {
                    valueList.addCValue(CPrimitiveValue.charValue(characters[charCount]));
                } else {
                    valueList.addCValue(CPrimitiveValue.charValue('\0'));
                }

            }
            return valueList;
        }
        // Any other specification kind, including null, is reported as a type mismatch; for null,
        // the class name and origin are empty strings.
        status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(this.getNameNotNull(),
                valueSpec != null ? valueSpec.getClass().getSimpleName() : "", "ARRAY-VALUE-SPECIFICATION" + " or " + "TEXT-VALUE-SPECIFICATION",
                valueSpec != null ? ((IClassEntity) valueSpec).getOrigin() : ""));
        return null;
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected RuleArgValues getRuleArgVals(final IAbstractRuleBasedValueSpecification ruleBasedValSpec, final AbstractSwcBswInstance context,
            final AbstractImplementationDataType imImplDataType, final StringBuilder subErrorContext, APIOperationStatus status) {
        // Rule arguments for arrays are gathered by getCompositeRuleArgVals with the same
        // parameters.
        return getCompositeRuleArgVals(ruleBasedValSpec, context, imImplDataType, subErrorContext, status);
    }

    // ----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean isCastToVoidRequired(final PointerImplementationDataType targetType) {

        // Compares base types, so a pointer to int and a pointer to an int array both match an int
        // array without a cast.
        AbstractImplementationDataType referencedType = targetType.getTargetType();

        if (referencedType instanceof ArrayImplementationDataType) {
            referencedType = ((ArrayImplementationDataType) referencedType).getBaseType();
        }

        if (this.getBaseType().equals(referencedType)) {
            return false;
        } else {
            // When the base types differ, the superclass decides rather than a cast being forced.
            return super.isCastToVoidRequired(targetType);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------------------

    @XmlElement(name = "rawSubArrayTypeRef")
    @XmlIDREF
    public ArrayImplementationDataType getRawSubArrayType() {
        // Unlike getNextDimensionType, this never delegates to a referenced type, so references
        // yield null.
        return this.m_hasSubArrayType ? (ArrayImplementationDataType) this.m_underlyingType : null;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------

    @XmlElement(name = "nextDimensionTypeRef")
    @XmlIDREF
    public AbstractImplementationDataType getNextDimensionType() {
        // Uses the local underlying type for nested dimensions and unreferenced types; references,
        // whose m_underlyingType is null, ask their target.
        return this.m_hasSubArrayType || this.getReferencedType() == null ? this.m_underlyingType : this.getReferencedType().getNextDimensionType();
    }

    @Override
    public int getAlignment() {
        // Arrays align like their innermost base type.
        return this.getBaseType().getAlignment();
    }

    @XmlElement(name = "arraySizeSemantics")
    public ArraySizeSemanticType getArraySizeSemantics() {

        // Read from the first sub-element of the model source and mapped by constant name, so
        // valueOf throws if the names differ. The result is null when the source is not a model
        // implementation data type or has no sub-elements or no semantics.
        if (this.getSrcType() instanceof IImplementationDataType) {
            IImplementationDataType dataType = (IImplementationDataType) this.getSrcType();

            if (dataType.getSubElements() != null && !dataType.getSubElements().isEmpty()) {
                IImplementationDataTypeElement dataTypeElement = (IImplementationDataTypeElement) dataType.getSubElements().values().iterator().next();
                if (dataTypeElement.getArraySizeSemantics() != null) {
                    return ArraySizeSemanticType.valueOf(dataTypeElement.getArraySizeSemantics().name());
                }
            }
        }
        return null;
    }

}
