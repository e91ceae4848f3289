/*
 * Models an application-level array data type and turns array value specifications into C array
 * values for it. The constructor resolves the element type through DataTypesAllocator into another
 * application data type and reads the maximum element count; both stay fixed afterwards. clone
 * copies both while swapping the conversion semantics. Value transformation first offers the
 * specification to the superclass through getConstantReferenceValue. Otherwise it walks array
 * specifications element by element, pairs the element application type with the next dimension of
 * the given implementation array type, and finally checks the value count against the size.
 * Problems are reported through the passed status and signalled by a null result.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IArrayValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationArrayElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;

import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class ArrayApplicationDataType extends AbstractApplicationDataType {

    /**
     * Element type, serialized by ID reference; clones share it rather than rebuilding it.
     */
    @XmlElement(name = "baseType")
    @XmlIDREF
    private final AbstractApplicationDataType m_baseType;

    /**
     * Expected number of values after transformation, compared against the flattened value count
     * in transformArrayValueSpec.
     */
    @XmlElement(name = "length")
    private final int                         m_size;

    // ---------------------------------------------------------------------------------------------------------------------------------

    public ArrayApplicationDataType(final IApplicationArrayDataType datatype) throws OperationStatusException {
        super(datatype);
        // Element type and length both come from the single element description of the model array
        // type.
        m_baseType = DataTypesAllocator.createApplicationDataType(datatype.getElement().getType());
        m_size = datatype.getElement().getMaxNumberOfElements().intValue();
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    protected ArrayApplicationDataType(final ArrayApplicationDataType origin, final Collection<CompuScaleSemantics> internalToPhysSemantics) {
        // Used by clone: only the internal-to-physical semantics differ, while base type and size
        // are shared with origin.
        super(origin.getApplicationDataType(), internalToPhysSemantics);
        this.m_baseType = origin.m_baseType;
        this.m_size = origin.m_size;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    public AbstractApplicationDataType getBaseType() {
        return this.m_baseType;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    public int getSize() {
        return this.m_size;
    }

    @Override
    public CValue getInvalidValue(final AbstractSwcBswInstance context, final APIOperationStatus status) {
        // Application arrays provide no invalid value here, so callers get null whatever the
        // context and status.
        return null;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected CValue transformValueSpec(final IValueSpecification valueSpec, final AbstractSwcBswInstance context, final AbstractImplementationDataType imImplDataType,
            final APIOperationStatus status, final StringBuilder errorContext) {

        // Whatever the superclass transformation yields wins; only a null result falls through to
        // the array-specific handling below.
        final CValue constantRefValue = getConstantReferenceValue(valueSpec, context, imImplDataType, status, errorContext);

        if (constantRefValue != null) {
            return constantRefValue;
        } else if (valueSpec instanceof IArrayValueSpecification) {
            return transformArrayValueSpec((IArrayValueSpecification) valueSpec, context, imImplDataType, status, errorContext);
        } else {
            // Only the first problem is reported: if status already carries an error, the mismatch
            // is not added again, but null is still returned.
            if (status.isOk()) {
                status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(getName(), valueSpec.getClass().getSimpleName(),
                        "ARRAY-VALUE-SPECIFICATION", ((IClassEntity) valueSpec).getOrigin()));
            }
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    protected CArrayValue transformArrayValueSpec(final IArrayValueSpecification arrayValueSpec, final AbstractSwcBswInstance context,
            final AbstractImplementationDataType imImplDataType, final APIOperationStatus status, StringBuilder errorContext) {

        // When the implementation type is not an array, or there is no base type, this empty list
        // is returned without the size check.
        CArrayValue valueList = new CArrayValue();
        if (imImplDataType instanceof ArrayImplementationDataType) {

            final AbstractApplicationDataType baseType = this.getBaseType();
            if (baseType != null) {
                // Each element is matched against the implementation type one dimension down,
                // while the application base type stays the same for every element.
                AbstractImplementationDataType implBaseType = ((ArrayImplementationDataType) imImplDataType).getNextDimensionType();
                int arrayIndex = 0;
                for (final IValueSpecification elementValueSpec : arrayValueSpec.getElements()) {

                    StringBuilder subErrorContext = new StringBuilder();
                    List<CValue> values;
                    // One element specification may produce several values. A null among them
                    // aborts the whole array, and the error path gets an index prefix: a failure
                    // in element 2 yields "[2]" followed by the nested context.
                    if ((values = baseType.transformValueSpec(elementValueSpec, context, implBaseType, status, subErrorContext, arrayIndex, m_size)).contains(null)) {
                        errorContext.append("[" + arrayIndex + "]").append(subErrorContext);
                        return null;
                    }
                    // arrayIndex counts values, not specifications: if element 0 yields 3 values,
                    // element 1 starts at index 3.
                    arrayIndex += values.size();
                    values.forEach(value -> valueList.addCValue(value));
                }

                // constr_1273
                if (valueList.size() != this.m_size) {
                    // Example: with m_size 4 and three elements each yielding one value, 3 differs
                    // from 4 and the array fails. The message quotes the number of element
                    // specifications and the expected size.
                    status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(this.getName(), Integer.toString(arrayValueSpec.getElements().size()),
                            Integer.toString(m_size), ((IClassEntity) arrayValueSpec).getOrigin(), "[constr_1273]"));
                    return null;
                }
            }
        }
        return valueList;
    }

    protected CValue getConstantReferenceValue(IValueSpecification valueSpec, AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, APIOperationStatus status,
            StringBuilder errorContext) {
        // Hook for subclasses; by default it is the plain superclass transformation, whose
        // non-null result short-circuits transformValueSpec.
        return super.transformValueSpec(valueSpec, context, imImplDataType, status, errorContext);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public ArrayApplicationDataType clone(final Collection<CompuScaleSemantics> internalToPhysSemantics) {
        return new ArrayApplicationDataType(this, internalToPhysSemantics);
    }

    @Override
    protected RuleArgValues getRuleArgVals(final IAbstractRuleBasedValueSpecification ruleBasedValSpec, final AbstractSwcBswInstance context,
            final AbstractImplementationDataType imImplDataType, final StringBuilder subErrorContext, APIOperationStatus status) {
        // Rule arguments for arrays are gathered by getCompositeRuleArgVals with the same
        // parameters.
        return getCompositeRuleArgVals(ruleBasedValSpec, context, imImplDataType, subErrorContext, status);
    }

    @XmlElement(name = "arraySizeSemantics")
    public ArraySizeSemanticType getArraySizeSemantics() {

        if (getApplicationDataType() instanceof IApplicationArrayDataType) {
            IApplicationArrayDataType applicationDataType = (IApplicationArrayDataType) getApplicationDataType();

            IApplicationArrayElement element = applicationDataType.getElement();
            if (element != null && element.getArraySizeSemantics() != null) {
                // The model's enum is mapped by constant name, so valueOf throws
                // IllegalArgumentException if the names differ. The result is null when the source
                // is not an array type or has no element or no semantics.
                return ArraySizeSemanticType.valueOf(element.getArraySizeSemantics().name());
            }
        }
        return null;
    }
}
