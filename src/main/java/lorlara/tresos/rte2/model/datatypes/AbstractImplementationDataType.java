package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.ICompositeRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A class that represents an Autosar ImplementationDataType element
 * It wraps a CObject and is basically responsible to provide data from
 * the Model to the wrapped CObject
 * 
 * The specializations will then instantiate the CObjects.
 */
public abstract class AbstractImplementationDataType
    extends AbstractDataType
{
    /***************************************************************************
     * Enum Type
     **************************************************************************/
    public enum TYPE
    {
        ARRAY,
        STRUCT,
        UNION,
        INTEGER,
        FLOAT,
        POINTER
    }

    /***************************************************************************
     * Fields
     **************************************************************************/
    /**
     * Optimization buffer (generateVarDecl may be called many times for types
     * which don't change).
     */
    protected CharSequence m_variableDeclarationType = null;
    /**
     * type of implementation data type
     */
    @XmlElement(name = "type")
    private final TYPE m_type;
    /**
     * Autosar Model reference
     */
    @XmlJavaTypeAdapter(IdentifiableAdapter.class)
    @XmlElement(name = "srcType")
    private final IIdentifiable m_srcType;
    /**
     * flag to indicate whether implementation data type is atomically
     * accessible
     */
    @XmlElement(name = "atomicAccess")
    private final boolean m_atomicAccess;
    /**
     * flag to indicate whether the implementation data type may be used on the
     * RTE's interfaces
     */
    @XmlElement(name = "isRteEmitter")
    private final boolean m_createTypeDefinition;
    /**
     * referenced implementation data type if this implementation data type is
     * a subtype of another implementation data type, otherwise null
     */
    @XmlElement(name = "referencedType")
    @XmlIDREF
    private final AbstractImplementationDataType m_referencedType;

    /***************************************************************************
     * Constructors
     **************************************************************************/

    /**
     * Constructor
     * 
     * @param dataType
     *        Autosar Model reference
     * @param type
     *        implementation data type class
     * @param isAtomicAccess
     *        flag to indicate whether implementation data type is atomically
     *        accessible
     */
    public AbstractImplementationDataType(
        IIdentifiable dataType,
        final AbstractImplementationDataType.TYPE type,
        boolean isAtomicAccess)
    {
        // The name is the model element's short name; a null dataType fails here before any field
        // is set.
        super(dataType.getShortName()); // fixed name
        m_srcType = dataType;
        m_referencedType = null;
        m_type = type;
        m_atomicAccess = isAtomicAccess;
        // Whether a typedef is emitted is decided by the allocator from the model element, not
        // passed in by the caller.
        m_createTypeDefinition = DataTypesAllocator
            .isRteTypeEmitter(dataType);
    }

    /**
     * Constructor if implementation data type is subtype of another
     * implementation data type
     * 
     * @param typeRef
     *        Autosar Model reference to referencing implementation data type
     * @param referencedType
     *        referenced implementation data type
     */
    protected AbstractImplementationDataType(
        IIdentifiable typeRef,
        AbstractImplementationDataType referencedType)
    {
        // Type References obtain name from typeRef
        super(typeRef.getShortName());
        // The source element is the referencing type, so getSrcTypeQualifiedName and getCategory
        // describe the alias, not its target.
        m_srcType = typeRef;

        // A non-null referenced type makes isTypedef true, so generateTypeDefinition and
        // getLastTypeOfTypeReferenceChain follow the reference.
        m_referencedType = referencedType;
        // Kind and atomic access are copied from the referenced type so the alias classifies the
        // same way; referencedType must not be null.
        m_type = referencedType.m_type;
        m_atomicAccess = referencedType.m_atomicAccess;
        // Unlike kind and atomic access, the emitter flag is taken from the alias itself, so an
        // alias and its target may differ.
        m_createTypeDefinition = DataTypesAllocator
            .isRteTypeEmitter(typeRef);
    }

    /**
     * Constructor
     * 
     * @param typeName
     *        name of implementation data type
     * @param referencedType
     *        additional type reference
     * @param createTypeDefinition
     *        flag to indicate whether the reference may be used on RTE
     *        interfaces
     */
    protected AbstractImplementationDataType(
        String typeName,
        AbstractImplementationDataType referencedType,
        boolean createTypeDefinition)
    {
        // No model element backs this type, so getSwImplPolicy, getCategory and
        // getSrcTypeQualifiedName return null for it.
        super(typeName);
        m_srcType = null;
        m_referencedType = referencedType;
        // referencedType must not be null; kind and atomic access are inherited from it.
        m_type = referencedType.m_type;
        m_atomicAccess = referencedType.m_atomicAccess;
        m_createTypeDefinition = createTypeDefinition;
    }

    /**
     * Constructor
     * 
     * @param name
     *        implementation data type name
     * @param atomicAccess
     *        flag to indicate whether implementation data type is atomically
     *        accessible
     * @param createTypeDefinition
     *        flag to indicate whether the implementation data type may be used
     *        on RTE interfaces
     * @param type
     *        implementation data type class
     */
    protected AbstractImplementationDataType(
        String name,
        boolean atomicAccess,
        boolean createTypeDefinition,
        AbstractImplementationDataType.TYPE type)
    {
        // A standalone type with no model element and no reference, so isTypedef is false.
        super(name);
        m_srcType = null;
        m_referencedType = null;
        m_type = type;
        m_atomicAccess = atomicAccess;
        m_createTypeDefinition = createTypeDefinition;

    }

    /***************************************************************************
     * Methods
     **************************************************************************/
    /**
     * Check if implementation data type is an array
     * 
     * @return true if implementation data type is an array, otherwise false
     */
    public boolean isArrayType()
    {
        // Only the kind is checked, so an alias of an array type also counts as an array.
        return m_type == TYPE.ARRAY;
    }

    public boolean isByteArrayType()
    {
        // Overriden in Implementation Data Type Array
        return false;
    }

    /**
     * Get Autosar Model referenced element
     * 
     * @return Autosar Model referenced element
     */
    public IIdentifiable getSrcType()
    {
        return m_srcType;
    }

    /**
     * get source type of implementation data type
     * 
     * @return source type of implementation data type or null if not available
     */
    public String getSrcTypeQualifiedName()
    {
        // Only IImplementationDataType sources have a path here; any other identifiable, or none,
        // yields null.
        return m_srcType instanceof IImplementationDataType
            ? DataModelAccess.getASPath(m_srcType) : null;
    }

    /**
     * get Software implementation policy of implementation data type
     * 
     * @return Software implementation policy of implementation data type or null
     *         if not available
     */
    @XmlElement(name = "swImplPolicy")
    public SwImplPolicyEnum getSwImplPolicy()
    {
        // Both the source kind and the presence of swDataDefProps are checked so that types
        // without properties return null instead of failing.
        if (m_srcType instanceof IImplementationDataType
            && ((IImplementationDataType) m_srcType)
                .getSwDataDefProps() != null)
        {
            return ((IImplementationDataType) m_srcType).getSwDataDefProps()
                .getSwImplPolicy();
        }
        return null;
    }

    /**
     * Check if implementation data type is atomically accessible
     * 
     * @return true if implementation data type is atomically accessible,
     *         otherwise false
     */
    public boolean isAtomicAccess()
    {
        return m_atomicAccess;
    }

    /**
     * Check if implementation data type is complex
     * 
     * @return true if implementation data type is complex, otherwise false
     */
    public boolean isComplexType()
    {
        // Pointers, integers and floats count as non-complex even when they are aliased.
        return m_type == TYPE.ARRAY
            || m_type == TYPE.STRUCT
            || m_type == TYPE.UNION;
    }

    /**
     * Check if implementation data type may be used on RTE interfaces
     * 
     * @return true if implementation data type may be used on RTE interfaces,
     *         otherwise false
     */
    public boolean isCreateTypeDefinition()
    {
        return m_createTypeDefinition;
    }

    /**
     * Check if implementation data type is an integer
     * 
     * @return true if implementation data type is an integer, otherwise false
     */
    public boolean isIntegerType()
    {
        return m_type == TYPE.INTEGER;
    }

    /**
     * Check if implementation data type is an structure or union type
     * 
     * @return true if implementation data type is an structure or union type,
     *         otherwise false
     */
    public boolean isStructOrUnionType()
    {
        return isStructType() || isUnionType();
    }

    /**
     * Check if implementation data type is an structure type
     * 
     * @return true if implementation data type is an structure type, otherwise
     *         false
     */
    public boolean isStructType()
    {
        return m_type == TYPE.STRUCT;
    }

    /**
     * Check if implementation data type is an union type
     * 
     * @return true if implementation data type is an union type, otherwise
     *         false
     */
    public boolean isUnionType()
    {
        return m_type == TYPE.UNION;
    }

    /**
     * get implementation data type's class
     * 
     * @return implementation data type's class
     */
    public AbstractImplementationDataType.TYPE getType()
    {
        return m_type;
    }

    /**
     * get implementation data type's category
     * 
     * @return implementation data type's category
     */
    @XmlElement(name = "category")
    public String getCategory()
    {
        // Null when the type was built from a name rather than a model element.
        return getSrcType() != null ? getSrcType().getCategory() : null;
    }
    
    /**
     * Generates the C type definition of this implementation data type
     * 
     * @return the type definition
     */
    public String generateTypeDefinition()
    {
        // An alias is emitted as "typedef " plus a declaration of the referenced type under this
        // type's name, so the target's declarator form is reused.
        if (isTypedef())
        {
            return "typedef " //$NON-NLS-1$
                + getReferencedType()
                    .createCVariable(
                        getName(), null, CScope.TYPEDEF)
                    .generateVariableDeclaration();
        }

        // With an empty variable name only the type part of the declaration is kept, which is the
        // full type text for a non-alias.
        return createCVariable(
            "", null, CScope.TYPEDEF) //$NON-NLS-1$
                .generateVariableDeclaration()
                .getType()
                .toString();
    }

    /**
     * get implementation data type referenced in case the implementation data
     * type is an reference to another one
     * 
     * @return implementation data type referenced or null if there is
     *         none
     */
    public AbstractImplementationDataType getReferencedType()
    {
        return m_referencedType;
    }

    /**
     * if implementation data type is an reference to another implementation
     * data type then get last referenced implementation data type in the chain
     * of implementation data types inclusive <b>this</b>
     * 
     * @return last implementation data type in the referenced chain inclusive
     *         this
     */
    @XmlElement
    @XmlIDREF
    public AbstractImplementationDataType getLastTypeOfTypeReferenceChain()
    {
        // Recurses until a type with no reference is reached; a cycle of references would never
        // end.
        return isTypedef()
            ? getReferencedType().getLastTypeOfTypeReferenceChain()
            : this;
    }

    /**
     * Helper to initialize a variable of this implementation data type
     * containing zero values (according to SWS)
     *
     * @return the zero initialization value
     */
    public abstract CValue getZeroInitializationValue();

    /**
     * Factory method to instantiate an implementation data type from
     * an identifiable
     * 
     * @param typeRef
     *        the identifiable reference
     * @return the created implementation data type object
     * @throws OperationStatusException
     */
    public abstract AbstractImplementationDataType createTypeReference(
        final IImplementationDataType typeRef)
        throws OperationStatusException;

    /**
     * Factory method to instantiate a type reference (mostly required for
     * Implementation Data Type Arrays)
     * 
     * @param typeName
     *        the type name
     * @return the created implementation data type object
     */
    public abstract AbstractImplementationDataType createTypeReference(
        final String typeName);

    /**
     * Factory method to instantiate variable from implementation data type
     * 
     * @param name
     *        name of variable
     * @param options
     *        additional initialization options
     * @param scope
     *        scope of the variable
     * @return the created CVariable
     */
    public abstract CVariable createCVariable(
        CharSequence name,
        EnumSet<CVariable.Options> options,
        CScope scope);

    /**
     * get invalid value specified via attribute swDataDefProps if any
     * available. Returns Leaf Value with full length empty initializer
     *
     * @param context
     *        context information usually swc or bsw
     *
     * @param status
     *        status object required for error messages
     * @return invalid value or null if not available
     */
    @Override
    @Deprecated
    public CValue getInvalidValue(
        AbstractSwcBswInstance context,
        APIOperationStatus status)
    {
        /*
         * Deprecation reason: context and ApiOperationStatus are not needed in
         * new CValue Model
         */
        return getInvalidValue();
    }

    /**
     * get invalid value specified via attribute swDataDefProps if any
     * available. Returns Leaf Value with full length empty initializer
     *
     * @return invalid value or null if not available
     */
    public CValue getInvalidValue()
    {
        // Only the value is returned; the element that held it is dropped.
        LeafValue invalid = getInvalid();
        return invalid != null ? invalid.value : null;
    }

    /**
     * Return the size of this data type in Bits including any padding /
     * alignment between Structure fields.
     *
     * @return The size of the type in number of Bits.
     */
    public int getSizeOfBits()
    {
        // default impl. may be overwritten in types like strings and arrays
        return 0;
    }

    /**
     * Return the size of this data type in Bits without padding / alignment
     * between Structure fields.
     *
     * @return The size of the type in number of Bits.
     */
    public int getSizeOfBitsWithoutPadding()
    {
        // Without an override this is the same as the padded size.
        return getSizeOfBits();
    }

    /**
     * Return the size of this data type in Bytes including any padding /
     * alignment between Structure fields.
     *
     * @return The size of the type in number of Bytes.
     */
    @XmlElement
    public int getSizeOf()
    {
        // Bits are rounded up to whole bytes by the helper; with the default of 0 bits the result
        // is 0 bytes.
        int sizeInBits = getSizeOfBits();
        return GeneralHelpers.getRequiredBytes(sizeInBits);
    }

    /**
     * Return the size of this data type in Bytes without padding / alignment
     * between Structure fields.
     *
     * @return The size of the type in number of Bytes.
     */
    public int getSizeOfWithoutPadding()
    {
        return GeneralHelpers.getRequiredBytes(getSizeOfBitsWithoutPadding());
    }

    /**
     * @return Return the alignment size of this data type; by default the
     *         size of the type in number of Bits.
     */
    public int getAlignment()
    {
        // The default alignment is the full bit size, e.g. a 32-bit type aligns to 32; 0 means
        // unknown and is shown as "UNSPECIFIED".
        int alignment = getSizeOfBits();
        return alignment;
    }

    /**
     * Returns the elements of the variable in a depth first traversal.
     * 
     * @return list of elements in depth first traversal
     */
    public List<CVariable> getElementsInDepthFirstTraversal()
    {
        // can not be static as otherwise we can not access the method
        // createCVariable
        return getElementsInDepthFirstTraversal(null);
    }

    /**
     * Returns the elements of the variable in a depth first traversal.
     * 
     * @param adt
     *        the applicationdatatype
     * @return list of elements in depth first traversal
     */
    public List<CVariable> getElementsInDepthFirstTraversal(
        final AbstractApplicationDataType adt)
    {
        // can not be static as otherwise we can not access the method
        // createCVariable
        final CVariable var =
            createCVariable("", null, CScope.GLOBAL); //$NON-NLS-1$
        // The application type is attached before traversal so elements can be read against it;
        // null means none.
        var.setApplDataType(adt);
        return var.getElementsInDepthFirstTraversal();
    }

    /**
     * gets invalid value for valid data type
     * 
     * @return the first invalid value and corresponding element that was found
     *         depth first
     */
    public LeafValue getInvalid()
    {
        // A throwaway const local variable is built only so its leaf elements can be walked.
        final CVariable var =
            this.createCVariable(
                this.getName() + "_Invalid", //$NON-NLS-1$
                EnumSet.of(CVariable.Options.CONST),
                CScope.LOCAL);

        // Elements are visited depth first and the first one with an invalid value wins; later
        // ones are ignored.
        for (final CVariable subVar : var.getElementsInDepthFirstTraversal())
        {
            final CValue invalid = subVar.getInvalidValue();
            if (invalid != null)
            {
                final VariableDescriptor vd =
                    new VariableDescriptor(subVar);
                return new LeafValue(vd, invalid);
            }
        }
        return null;
    }

    /**
     * Transforms a value specification to an CValue
     *
     * @param valueSpec
     *        the value specification
     * @param status
     *        status object required for error messages
     * @param rteStatusCtx
     *        context of operation status to clarify the path for errors
     * @return CValue object for leaf (null in case of errors or whitespace
     *         ValueSpecs are passed)
     */
    protected abstract CValue transformValueSpec(
        final IValueSpecification valueSpec,
        final APIOperationStatus status,
        StringBuilder rteStatusCtx);

    /**
     * Same as above but transforms rule based value specifications into the
     * list of their values
     * 
     * @param valueSpec the argument value spec
     * @param status status object required for error messages
     * @param rteStatusCtx context for error messages
     * @param avIndex the index this argument is at in its available values
     * @param avSize the size of the complete available values spec
     * @return the available value
     */
    protected List<CValue> transformValueSpec(
        final IValueSpecification valueSpec,
        final APIOperationStatus status,
        StringBuilder rteStatusCtx,
        int avIndex,
        long avSize)
    {
        // Rule-based specs expand to many values; the count left is the total minus this index,
        // e.g. size 10 at index 3 allows 7.
        if (valueSpec instanceof IAbstractRuleBasedValueSpecification)
        {
            return transformRuleBasedValueSpec(
                (IAbstractRuleBasedValueSpecification)valueSpec,
                null, null,
                avSize - avIndex, rteStatusCtx, status);
        }
        // Arrays.asList accepts a null element, so a failed transform gives a one-element list
        // holding null, not an empty list.
        return Arrays.asList(transformValueSpec(valueSpec, status, rteStatusCtx));
    }
    
    /**
     * Simply call transformValueSpec for all Argumets
     */
    @Override
    protected List<CValue> getCompositeRuleArgCValues(
        ICompositeRuleBasedValueSpecification compRBVS,
        AbstractSwcBswInstance context,
        AbstractImplementationDataType imImplDataType,
        StringBuilder subErrorContext,
        APIOperationStatus status)
    {
        // Each argument is transformed alone; failed ones become null entries in the list.
        return compRBVS.getArguments().stream()
                .map(vs -> transformValueSpec(vs, status, subErrorContext))
                .collect(Collectors.toList());
    }

    /**
     * Transforms a value specification to an CValue. This is a convenience
     * method which hides the StringBuilder needed for better error messages.
     *
     * @param valueSpec
     *        the value specification
     * @param status
     *        status object required for error messages
     * @return CValue object for leaf (null in case of errors or whitespace
     *         ValueSpecs are passed)
     */
    public CValue transformValueSpec(
        final IValueSpecification valueSpec,
        final APIOperationStatus status)
    {
        // Sub-transforms write error paths into this builder; an empty builder afterwards means no
        // mismatch was found.
        StringBuilder context = new StringBuilder();
        CValue retValue = transformValueSpec(valueSpec, status, context);

        // Enhance status context if an error happened
        if (context.length() > 0)
        {
            // The path is prefixed with this type's name so the error names the full location.
            context.insert(0, this.getName());
            status.addStatus(
                RteOperationStatus.VALUE_SPECIFICATION_DOES_NOT_MATCH_DATATYPE(
                    context.toString()));
        }
        return retValue;
    }

    /**
     * helper method for simple pointer types
     * 
     * @param targetType
     *        the pointer target implementation data type
     * @return true if the initializer has to be cast to avoid possible warnings
     *         by the compiler
     */
    public boolean isCastToVoidRequired(PointerImplementationDataType targetType)
    {
        // A cast is needed for every pointer target except void.
        return !(targetType.getTargetType() instanceof VoidImplementationDataType);
    }
    
    @XmlElement
    public boolean isTypedef()
    {
        // Any referenced type makes this an alias, whichever constructor set it.
        return getReferencedType() != null;
    }

    @XmlElement
    public String getAlignmentPostfix()
    {
        int alignment = getAlignment();
        // A non-positive alignment is written as "UNSPECIFIED" rather than a number.
        return alignment > 0 ? Integer.toString(alignment) : "UNSPECIFIED";  //$NON-NLS-1$
    }

    @Override
    public String toString()
    {
        // toString builds a CVariable each time, so calling it is not cheap.
        return generateTypeDefinition();
    }
    
    /**
     * Returns the type of the variable. That is
     * 
     * all arrays are decomposed to their elements.
     * 
     * for all pointers optional pointers are reduced to pointers
     * 
     * @return returns the variable of the type as char sequence
     */
    public CharSequence generateVariableDeclarationType()
    {
        // The result is cached on first use; subclasses that change the layout must reset the
        // field to null, as addElement does.
        if (m_variableDeclarationType == null)
        {
            m_variableDeclarationType = 
                 createCVariable("", null, CScope.LOCAL)
                 .generateVariableDeclaration().getType();
        }
        return m_variableDeclarationType;
    }
    
    /**
     * get payload data type, i.e. the data type of the signal that is
     * transmitted on the bus.
     * 
     * @return implementation data type
     */
    public AbstractImplementationDataType getPayloadDataType()
    {
        return this;
    }
    
    /**
     * Simple utility function to return the name.
     * If the name is {@code null} then the whole type definition is returned
     *
     * @return the name or if null the type definition.
     */
    public String getNameNotNull()
    {
        // A null name happens for unnamed types, for which the full definition text stands in.
        String name = this.getName();
        if (name == null)
        {
            name = this.generateTypeDefinition();
        }
        return name;
    }
}
