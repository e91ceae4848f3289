package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IRecordValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Represents an {@link AbstractImplementationDataType} containing {@link CVariable} as elements.
 */
public class StructureImplementationDataType extends AbstractStructureUnionImplementationDataType
{
    private final Map<CVariable, Integer> m_optionalElementIndexMap;

    /**
     * Creates a new {@link StructureImplementationDataType} 
     * @param dataType The implementation data type whose sub elements make up the structure.
     * @param dta the data type allocator used for type creation
     * @throws OperationStatusException In case of any error.
     */
    public StructureImplementationDataType(final IImplementationDataType dataType, DataTypesAllocator dta) throws OperationStatusException
    {
        // The private constructor builds the element list and optional-index map; this outer
        // instance then refers to it as its referenced type, carrying only the type reference.
        this(dataType, new StructureImplementationDataType(dataType.getSubElements(), dta));
    }
    
    /**
     * Creates a new StructureImplementationDataType
     * @param dataTypeElement the implementation data type element whose sub elements make up the structure
     * @param dta the data type allocator used for type creation
     * @throws OperationStatusException
     */
    public StructureImplementationDataType(final IImplementationDataTypeElement dataTypeElement, DataTypesAllocator dta)
            throws OperationStatusException
    {
        this(dataTypeElement.getSubElements(), dta);
    }
    
    /**
     * Creates an empty {@link StructureImplementationDataType} which is used to encapsulate operations.
     */
    private StructureImplementationDataType() {
        super("", AbstractImplementationDataType.TYPE.STRUCT);
        // Helper instances have no elements, so no optional indices.
        m_optionalElementIndexMap = Collections.emptyMap();
    }

    protected StructureImplementationDataType(final String name) {
        this(name, new StructureImplementationDataType(), false);
    }

    public StructureImplementationDataType(final String name, final boolean createTypeDefinition) {
        this(name, new StructureImplementationDataType(), createTypeDefinition);
    }

    /**
     * Used for cloning the instances.
     * 
     * @param typeRef
     * @param referencedType
     */
    protected StructureImplementationDataType(final IImplementationDataType typeRef,
            final StructureImplementationDataType referencedType) {
        super(typeRef, referencedType);
        m_optionalElementIndexMap = Collections.emptyMap();
    }

    protected StructureImplementationDataType(final String typeName, StructureImplementationDataType referencedType,
            final boolean createTypeDefinition) {
        super(typeName, referencedType, createTypeDefinition);
        m_optionalElementIndexMap = Collections.emptyMap();

    }

    /**
     * @param name
     * @param comparator
     */
    public StructureImplementationDataType(final String name, final Comparator<CVariable> comparator) {
        super(name, AbstractImplementationDataType.TYPE.STRUCT, comparator);
        m_optionalElementIndexMap = Collections.emptyMap();
    }


    private StructureImplementationDataType(Map<String, ? extends IImplementationDataTypeElement> subElements, DataTypesAllocator dta)
            throws OperationStatusException
    {
        super(subElements, AbstractImplementationDataType.TYPE.STRUCT, dta);
        
        // A LinkedHashSet keeps the declaration order, and that order assigns the indices.
        final Collection<? extends IImplementationDataTypeElement> optionalElements = subElements.values()
                .stream()
                .filter(element -> element.getIsOptional())
                .collect(Collectors.toCollection(LinkedHashSet::new));
        
        int optionalElementCount = 0;
        // A load factor of 1 with exact capacity avoids rehashing; the shared empty map is used
        // when nothing is optional.
        m_optionalElementIndexMap = (optionalElements.size() > 0)
                ? new LinkedHashMap<>(optionalElements.size(), 1f)
                : Collections.emptyMap();
        for (final IImplementationDataTypeElement subElement : optionalElements) {
            final CVariable subElementVariable = this.getElement(subElement.getShortName());
            // Every optional sub element must have been turned into an element by the super
            // constructor.
            Assert.assertNotNull("optional element", subElementVariable);
            // Indices count only optional elements: with elements a, b?, c, d? the indices are b=0
            // and d=1.
            m_optionalElementIndexMap.put(subElementVariable, optionalElementCount);
            ++optionalElementCount;            
        }        
    }
    
    
    /**
     * Create and return a reference to this type. The new type contains an empty list of elements.
     * 
     * @param typeRef the implementation data type of the type reference
     * @return the type reference
     */
    @Override
    public StructureImplementationDataType createTypeReference(IImplementationDataType typeRef) {
        final StructureImplementationDataType clonedType = new StructureImplementationDataType(typeRef, this);
        // The elements of this type will be empty so that no type dependency is added. Instead, the new type must have
        // a dependency to its base type (this).
        return clonedType;
    }

    @Override
    public AbstractImplementationDataType createTypeReference(String name) {
        return new StructureImplementationDataType(name, this, true);
    }

    @Override
    public CStructure createCVariable(final CharSequence name, final EnumSet<CVariable.Options> options, final CScope scope) {
        return new CStructure(this, name, null, options, scope);
    }

    @Override
    public CStructure createPrototype(final Comparator<CVariable> comparator) {
        return new CStructure(this, comparator);
    }

    @Override
    public CComplexValue getZeroInitializationValue() {
        final CComplexValue value = new CComplexValue();
        for (final CVariable element : getElements()) {
            value.addCValue(element.getDataType().getZeroInitializationValue());
        }
        // The flag marks the value as zero initialization as a whole, beyond the values added per
        // element.
        value.setZeroInitValue(Boolean.TRUE);
        return value;
    }

    @Override
    public StructureImplementationDataType getReferencedType(){
        return (StructureImplementationDataType) super.getReferencedType();
    }

    /**
     * Returns a flat list of names of all sub elements of this structure, including elements of referenced types and
     * of unnamed structures.
     */
    public List<String> getSubElementNames() {
        final List<CVariable> elements = getElementsInDepthFirstTraversal();
        final List<String> subElementNames = new ArrayList<>(elements.size());
        for (final CVariable element : elements) {
            subElementNames.add(element.toString());
        }
        return subElementNames;
    }

    @Override
    public int getSizeOfBitsWithoutPadding() {
        int bitSize = 0;
        for (final CVariable elem : getElements()) {
            bitSize += elem.getDataType().getSizeOfBitsWithoutPadding();
        }
        return bitSize;
    }
    
    @Override
    public int getSizeOfBits() {
        return calculateSizeAndAlignment().getFirst();
    }

    @Override
    public int getAlignment() {
        return calculateSizeAndAlignment().getLast();
    }

    private Pair<Integer, Integer> calculateSizeAndAlignment() {
        int totalBitSize = 0;
        int maxAlignment = 0;

        for (final CVariable elem : getElements()) {
            int alignment = elem.getDataType().getAlignment();
            maxAlignment = Math.max(maxAlignment, alignment);
            // Each element starts on a multiple of its own alignment; for example a 32-bit element
            // after 8 bits of data starts at bit 32.
            totalBitSize = getSizeWithPadding(totalBitSize, alignment);
            totalBitSize += elem.getDataType().getSizeOfBits();
        }

        // The tail is padded to the largest member alignment, so array elements stay aligned.
        totalBitSize = getSizeWithPadding(totalBitSize, maxAlignment);

        // An empty structure skips the platform struct alignment and stays at size 0.
        if (totalBitSize > 0) {
            int platfSpecAlignment = IntermediateModel.getInstance().getDataTypeAllocator()
                    .getBaseTypePropertiesAccessor().getStructAlignment(totalBitSize);
            // The platform may require a coarser alignment depending on the total size; this can
            // increase both the size and the reported alignment.
            totalBitSize = getSizeWithPadding(totalBitSize, platfSpecAlignment);
            maxAlignment = Math.max(maxAlignment, platfSpecAlignment);
        }

        return new Pair<>(totalBitSize, maxAlignment);
    }

    private static int getSizeWithPadding(int bitSize, int alignment) {
        // An alignment of 0 or below means no padding; otherwise the size is rounded up, for
        // example 40 bits at alignment 32 gives 64.
        if ((alignment >= 1) && ((bitSize % alignment) != 0)) {
            bitSize = alignment * ((bitSize / alignment) + 1);
        }
        return bitSize;
    }

    @Override
    protected CComplexValue transformValueSpec(IValueSpecification valueSpec, final APIOperationStatus status, final StringBuilder errorContext) {
        // resolve the possible indirection to constant values etc.
        valueSpec = DataTypeUtils.resolveValueSpecification(valueSpec);

        if (valueSpec instanceof IRecordValueSpecification) {
            final Collection<? extends IValueSpecification> fields = ((IRecordValueSpecification) valueSpec).getFields();
            // The field count must match the element count exactly (constr_1272); an
            // availabilityBitfield element is not filtered out here.
            if (fields.size() != getElements().size()) {
                status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(this.getName(), Integer
                        .toString(fields.size()), Integer.toString(getElements().size()), ((IClassEntity) valueSpec)
                        .getOrigin(), "[constr_1272]"));
                return null;
            }

            final CComplexValue valueList = new CComplexValue();
            final Iterator<CVariable> elementsIt = getElements().iterator();
            for (IValueSpecification fieldValueSpec : fields) {
                final CVariable element = elementsIt.next();
                final AbstractImplementationDataType dataType = element.getDataType();
                final StringBuilder subErrorContext = new StringBuilder();
                final CValue value = dataType.transformValueSpec(fieldValueSpec, status, subErrorContext);

                if (value != null) {
                    valueList.addCValue(value);
                } else {
                    errorContext.append("." + element.getName());
                    errorContext.append(subErrorContext);
                    return null;
                }
            }
            return valueList;
        } else {
            // A null specification is reported with empty type and origin text instead of failing.
            status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(this.getName(),
                    valueSpec!=null ? valueSpec.getClass().getSimpleName() : "", 
                    "RECORD-VALUE-SPECIFICATION", valueSpec!=null ? ((IClassEntity) valueSpec).getOrigin() : ""));
        }
        return null;
    }

    /**
     * @return index (range: 0 ... n-1) of the corresponding optional element if the passed element is optional, else
     *         null
     */
    public Integer getOptionalElementIndex(final CVariable element) {
        // References carry no index map of their own, so the lookup goes to the base type.
        return (getReferencedType() != null)
                ? getReferencedType().getOptionalElementIndex(element)
                : m_optionalElementIndexMap.get(element);
    }

    /**
     * check if the passed element is optional
     */
    public boolean isOptionalElement(final CVariable element) {
        return getOptionalElementIndex(element) != null;
    }

    /**
     * a list of optional element index numbers for all sub elements. The list is empty if there are no optional
     * elements.
     * 
     * @return collection of the index numbers; range: 0 ... n-1 and -1 whereas -1 means non-optional.
     */
    @XmlElementWrapper(name = "optionalElementIndices")
    @XmlElement(name = "optionalElementIndex")
    public Collection<Integer> getOptionalElementIndices() {
        final Collection<Integer> indices = new ArrayList<>();
        // Without optional elements the list is left empty instead of being filled with -1 values.
        if (!m_optionalElementIndexMap.isEmpty()) {
            for (CVariable element : getSubElementList()) {
                // One entry per sub element in order, with -1 for non-optional elements; for a,
                // b?, c the list is -1, 0, -1.
                indices.add(m_optionalElementIndexMap.getOrDefault(element, -1));
            }
        }
        return indices;
    }
    
    /**
     * Check whether the implementation data type idt is a partial record of this record.
     * 
     * @param idt The implementation data type to check.
     * @return  True if idt is a partial record of this record, else false.
     */
    public boolean isPartialRecord(AbstractImplementationDataType idt)
    {
        // Only the element counts are compared: any difference counts as partial, and the names
        // and types are not checked.
        if (idt instanceof StructureImplementationDataType) {
            final Collection<CVariable> elements = getElements() ;
            if (((StructureImplementationDataType)idt).getElements().size() != elements.size()) {
                return true;
            }
        }
        return false;
    }

}
